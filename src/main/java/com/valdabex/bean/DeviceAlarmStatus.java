/*
 * Pairs an alarm status code with a name string.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceAlarmStatus {

	@Expose
	public int status;
	
	@Expose
	public String name;
}
