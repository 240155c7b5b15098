/*
 * Holds status, comments and userSn, the same three fields DeviceAlarm exposes.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceAlarmRecordStatus {

	@Expose
	public int status;
	
	@Expose
	public String comments;
	
	@Expose
	public int userSn;
}
