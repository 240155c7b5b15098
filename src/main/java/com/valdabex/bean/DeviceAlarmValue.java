/*
 * Entry type of DeviceData.alarms: serial sn plus id, name, value and valueTitle strings;
 * Serializable with version 1L.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceAlarmValue implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int sn;
	
	@Expose
	public String id;
	
	@Expose
	public String name;
	
	@Expose
	public String value;
	
	@Expose
	public String valueTitle;
}
