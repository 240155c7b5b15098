/*
 * One alarm record: generation time, level and type, the device, RTU, zone and location it
 * concerns, its context and detail text, the accepter, and recovery, status, comments and userSn
 * with their times.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceAlarm implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int sn;
	
	@Expose
	public String genTime;
	
	@Expose
	public int level;
	
	@Expose
	public int type;
	
	/**
	 * typeName, deviceName and rtuName default to empty strings; every other string field starts
	 * null.
	 */
	@Expose
	public String typeName = "";
	
	@Expose
	public String zoneName;
	
	@Expose
	public int deviceSn;
	
	@Expose
	public String deviceName = "";
	
	@Expose
	public int rtuSn;
	
	@Expose
	public String rtuName = "";
	
	@Expose
	public Location location;
	
	@Expose
	public String context;
	
	@Expose
	public String alarmDetail;
	
	@Expose
	public int accepter;
	
	@Expose
	public String accepterName;
	
	@Expose
	public String recoveryDetail;
	
	@Expose
	public int status;
	
	@Expose
	public String comments;
	
	@Expose
	public int userSn;
	
	@Expose
	public String recoverTime;
	
	@Expose
	public String acceptTime;
}
