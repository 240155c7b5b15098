/*
 * Builds a screen in code from one text view and one button, with ids that match the ids named in
 * its annotations, so that the @Binding processing can fill the annotated fields from the
 * controller's state. It records the id of the last state refresh in refreshedState, and a click
 * on the button reports RESULT_OK through callDone.
 */
package com.landicorp.android.actsoul.example;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landicorp.android.actsoul.annotation.AfterStateRefresh;
import com.landicorp.android.actsoul.annotation.Binding;
import com.landicorp.android.actsoul.annotation.ClickListener;
import com.landicorp.android.actsoul.annotation.Interface;
import com.landicorp.android.actsoul.annotation.State;
import com.landicorp.android.actsoul.annotation.ViewRes;

/**
 * Shows the controller's state: views and fields are filled from it by the annotations.
 */
@Binding
public class HelloActivity extends ExampleActivity {
	@ViewRes(value = android.R.id.text1, states = "greeting")
	TextView greeting;

	@State
	String name;

	@Interface
	Greeter greeter;

	/**
	 * Holds -1 until refreshed() first runs, so a test can tell whether any state refresh reached
	 * the activity.
	 */
	int refreshedState = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		TextView text = new TextView(this);
		// The text1 id is the one @ViewRes names, and the button1 id is the one @ClickListener
		// names; without these ids the annotations would point at no view.
		text.setId(android.R.id.text1);
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		layout.addView(text);
		layout.addView(ok);
		setContentView(layout);
	}

	@AfterStateRefresh
	public void refreshed(int stateId) {
		refreshedState = stateId;
	}

	@ClickListener(android.R.id.button1)
	public void ok() {
		callDone(RESULT_OK);
	}
}
