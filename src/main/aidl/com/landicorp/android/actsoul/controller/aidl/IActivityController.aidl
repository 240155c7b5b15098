package com.landicorp.android.actsoul.controller.aidl;

import android.content.Intent;
import android.os.Bundle;

/**
 * ActivityController的Binder接口，activity参数为IRemoteActivity的Binder
 */
interface IActivityController {
	int onStart(IBinder activity, int stepId, in Intent param);

	int onDone(IBinder activity, int stepId, int resultCode);

	void onStop();

	boolean onExecute(String name, in Intent param);

	Bundle onExecuteInterface(String name, in Bundle param);

	boolean onCheckState();

	boolean isRunning();

	String getId();

	boolean stopOnBackPressed(boolean forceFinishing, int stepId);

	void registerCurrentActivity(int stepId, in Intent startIntent, int taskId);

	int getResultCode();

	Intent getResultIntent();

	Intent getState();

	boolean isAutoFinish();
}
