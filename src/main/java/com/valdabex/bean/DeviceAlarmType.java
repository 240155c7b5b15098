/*
 * Holds an alarm type number, its level number and a name.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceAlarmType {

	@Expose
	public int level;
	
	@Expose
	public int type;
	
	@Expose
	public String name;
}
