/*
 * One named reading with sn, id, name, value, unit and a group string; DeviceData.values,
 * DeviceDataGroup and BatDataGroup all hold it.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceDataValue implements Serializable{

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
	public String unit;
	
	@Expose	
	public String group;
}
