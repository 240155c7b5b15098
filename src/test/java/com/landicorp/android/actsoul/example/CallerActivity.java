/*
 * Test caller that registers itself as the controller result listener and records each outcome as
 * one string.
 */
package com.landicorp.android.actsoul.example;

import android.content.Intent;
import android.os.Bundle;

import com.landicorp.android.actsoul.OnControllerResultListener;

/**
 * Starts the hello flow and gets its result.
 */
public class CallerActivity extends ExampleActivity implements OnControllerResultListener {
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnControllerResultListener(this);
	}

	public void sayHello(String name) {
		// Always uses request code 1 and passes the name in the name extra.
		startController(HelloController.class, 1, new Intent().putExtra("name", name));
	}

	@Override
	public void onControllerFinish(String controllerName, int requestCode, int resultCode, Intent data) {
		// A result of -1 carrying Ada reads as "hello 1 -1 Ada"; missing data prints as null.
		result = controllerName + " " + requestCode + " " + resultCode + " " + (data == null ? null : data.getStringExtra("name"));
	}

	@Override
	public void onControllerException(String controllerName, int requestCode) {
		result = controllerName + " " + requestCode + " failed";
	}
}
