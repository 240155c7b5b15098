/*
 * Summary counters: device total, alarm and offline device counts, and alarm totals split into
 * critical, warn and info.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int deviceTotal;
	
	@Expose
	public int deviceAlarm;
	
	@Expose
	public int deviceOffline;
	
	@Expose
	public int alarmTotal;
	
	@Expose
	public int alarmCritical;
	
	@Expose
	public int alarmWarn;
	
	@Expose
	public int alarmInfo;
}
