/*
 * Turns a controller broadcast into a termination callback: onReceive calls onTerminated only when
 * the Intent's boolean extra "ctl/terminated" is true, and a missing extra counts as false.
 */
package com.landicorp.android.actsoul;

import android.content.Context;
import android.content.Intent;

import com.landicorp.android.actsoul.controller.ControllerBroadcastReceiver;

/**
 * Controller命令对应的广播接收器抽象类
 */
abstract class ControllerCommandReceiver extends ControllerBroadcastReceiver{

	protected final void onReceive(Context context, Intent intent,
			String controllerName) {
		boolean terminated = intent.getBooleanExtra(
				"ctl/terminated",
				false);
		if (terminated) {
			onTerminated();
		}
	}
	
	abstract protected void onTerminated();
	
}
