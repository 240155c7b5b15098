/*
 * Pairs an alarm level number with a name string.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceAlarmLevel {

	@Expose
	public int level;
	
	@Expose
	public String name;
}
