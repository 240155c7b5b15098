/*
 * Turns controller broadcasts into state-change callbacks carrying the controller name, state id,
 * final flag and remaining state data.
 */
package com.landicorp.android.actsoul;

import android.content.Context;
import android.content.Intent;

import com.landicorp.android.actsoul.controller.ControllerBroadcastReceiver;

/**
 * 状态改变事件的广播接收器<br>
 * 收到Controller的状态广播后，解析状态id与是否最终状态并回调{@link #onStateChanged(String, int, boolean, Intent)}
 */
public abstract class OnStateChangedReceiver extends ControllerBroadcastReceiver {

	protected final void onReceive(Context context, Intent intent,
			String controllerName) {
		// A broadcast without "ctl/state_id" is replaced by getCurrentState(); a null there drops
		// the event.
		if (!intent
				.hasExtra("ctl/state_id")) {
			intent = getCurrentState();
			if (intent == null) {
				return;
			}
		}
		// Missing values default to -1 and false.
		int stateId = intent
				.getIntExtra(
						"ctl/state_id",
						-1);
		boolean isFinalState = intent
				.getBooleanExtra(
						"ctl/isFinal",
						false);
		// Both keys are stripped so onStateChanged sees only the state data.
		intent.removeExtra("ctl/state_id");
		intent.removeExtra("ctl/isFinal");
		onStateChanged(controllerName, stateId, isFinalState, intent);
	}

	/**
	 * 获取当前的状态<br>
	 * 在onReceive的intent不包含有stateId信息的情况下，提供获取当前状态的信息<br>
	 * @return 当前状态，返回null时不触发状态改变事件
	 */
	abstract public Intent getCurrentState();

	/**
	 * 状态改变事件<br>
	 * @param controllerName 发送广播的Controller名称
	 * @param stateId 状态id
	 * @param isFinal 是否是最终状态
	 * @param state 状态数据
	 */
	public abstract void onStateChanged(String controllerName, int stateId,
			boolean isFinal, Intent state);

}
