/*
 * Common base for the example activities. It points controller hosting at
 * ActivityControllerService within this app and leaves the three controller event hooks empty. As
 * a result, pre-start notices, unprepared controllers and remote errors are ignored.
 */
package com.landicorp.android.actsoul.example;

import android.content.Intent;
import android.os.RemoteException;

import com.landicorp.android.actsoul.ASEMotion;
import com.landicorp.android.actsoul.activity.ASEActivity;
import com.landicorp.android.actsoul.controller.ActivityControllerService;

/**
 * The caller's base activity: names the service that hosts its controllers.
 */
public abstract class ExampleActivity extends ASEActivity {

	@Override
	protected Intent onCreateControllerServiceIntent() {
		return new Intent(this, ActivityControllerService.class);
	}

	@Override
	protected void onBeforeControllerStartActivity(Intent intent, int requestCode) {
	}

	@Override
	protected void onControllerNotPrepared(ASEMotion motion) {
	}

	@Override
	protected void onControllerRemoteException(ASEMotion motion, RemoteException e) {
	}
}
