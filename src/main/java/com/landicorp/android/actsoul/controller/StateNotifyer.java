/*
 * Announces controller state as broadcasts whose action is built from "state_changed" and the
 * controller id. The detailed form copies the state's extras into a new intent and adds the state
 * id and controller name.
 */
package com.landicorp.android.actsoul.controller;

import android.content.Context;
import android.content.Intent;

/**
 * notify a controller's state.
 * 
 */
public class StateNotifyer {
	private String controllerId;
	private Context context;
	public StateNotifyer(String controllerId,Context context){
		this.controllerId=controllerId;
		this.context=context;
	}
	
	/**
	 * Sends only the action, with no state id or details.
	 */
	public void notifyState(){
		Intent intent = new Intent();
		intent.setAction(ControllerBroadcastReceiver.getFilterAction(
				"state_changed", controllerId));
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * wrapper state of state interface to detail intent.
	 * @param stateId
	 * @param stateDetail
	 * @return
	 */
	public Intent wrapperState(int stateId,Intent stateDetail){
		Intent intent = new Intent();
		// A null detail is allowed and just adds no extras, as when a caller reports state -1.
		if(stateDetail!=null)
			intent.putExtras(stateDetail);
		// Added after the copied extras, so these two keys replace any same-named entries from
		// stateDetail.
		intent.putExtra("ctl/state_id", stateId);
		intent.putExtra("ctl/controller_name",
				controllerId);
		return intent;
	}
	
	public void notifyState(int stateId,Intent stateDetail){
		Intent intent=wrapperState(stateId, stateDetail);
		intent.setAction(ControllerBroadcastReceiver.getFilterAction(
				"state_changed", controllerId));
		context.sendBroadcast(intent);
	}
}
