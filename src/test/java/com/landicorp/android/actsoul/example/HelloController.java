package com.landicorp.android.actsoul.example;

import android.content.Intent;

import com.landicorp.android.actsoul.annotation.ControllerName;
import com.landicorp.android.actsoul.controller.ActivityController;
import com.landicorp.android.actsoul.controller.RemoteActivity;
import com.landicorp.android.actsoul.controller.StateMachine;

/**
 * The flow: greets the name it is started with, shows HelloActivity, and finishes with the name when the activity is done.
 */
@ControllerName("hello")
public class HelloController extends ActivityController implements Greeter {
	private String name;

	@Override
	protected int onStart(RemoteActivity activity, int stepId, Intent param) {
		name = param.getStringExtra("name");
		prepareState(0, new Intent().putExtra("name", name).putExtra("greeting", greet(name)));
		activity.startActivity(newIntent(activity.getIntent(), HelloActivity.class));
		return 0;
	}

	@Override
	protected int onDone(RemoteActivity activity, int stepId, int resultCode) {
		finish(resultCode, new Intent().putExtra("name", name));
		return -1;
	}

	/** Called by name: executeControllerMethod("rename", extras). */
	public boolean rename(Intent extras) {
		name = extras.getStringExtra("name");
		changeStateAndNotify(1, new Intent().putExtra("name", name).putExtra("greeting", greet(name)));
		return true;
	}

	/** Called by name: runs a state machine whose final state says goodbye. */
	public boolean bye(Intent extras) {
		StateMachine machine = createStateMachine(startHandlerThread(1));
		machine.addStates(machine.new FinalState(2, new Intent().putExtra("greeting", "Bye, " + name)));
		machine.start();
		return true;
	}

	@Override
	public String greet(String who) {
		return "Hello, " + who;
	}
}
