/*
 * One data sample: value and timeStamp, with DeviceDataValue and DeviceAlarmValue arrays that stay
 * null unless set.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceData {

	@Expose
	public String value;
	
	@Expose
	public String timeStamp;
	
	@Expose
	public DeviceDataValue[] values;
	
	@Expose
	public DeviceAlarmValue[] alarms;
}
