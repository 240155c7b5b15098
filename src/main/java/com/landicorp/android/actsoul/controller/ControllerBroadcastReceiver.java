/*
 * Base receiver that reads the service name, controller name and transaction code from intent
 * extras. It lets subclasses decide through doFilter whether the broadcast concerns them, and only
 * then passes it on with the transaction code.
 */
package com.landicorp.android.actsoul.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ControllerBroadcastReceiver extends BroadcastReceiver {

	protected abstract boolean doFilter(String serviceName, String controllerName, String transactionCode);
	
	@Override
	public final void onReceive(Context context, Intent intent){
		String serviceName = intent.getStringExtra("ctl/service_name");
		String controllerName = intent.getStringExtra("ctl/controller_name");
		String transactionCode = intent.getStringExtra("ctl/what");
		
		if(!doFilter(serviceName, controllerName, transactionCode)){
			return;
		}
		
		onReceive(context, intent, transactionCode);
	}
	
	protected abstract void onReceive(Context context, Intent intent, String controllerKey);
	
	/**
	 * Joins this class's name, the service name and the controller name with underscores; for svc
	 * and ctl the action is <class>_svc_ctl.
	 */
	static public String getFilterAction(String serviceName, String controllerName){
		StringBuilder sb = new StringBuilder(ControllerBroadcastReceiver.class.getName());
		sb.append("_").append(serviceName).append("_").append(controllerName);
		return sb.toString();
	}
}
