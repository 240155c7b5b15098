/*
 * Describes one clock entry for a device: type and typeName, name, device, RTU and zone
 * references, location, status, cmd, content and the timing fields startTime, endTime, period,
 * repeat and repeatTime.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;
import com.landicorp.android.actsoul.annotation.DBTableInfo;

import java.io.Serializable;

/**
 * Names the table DeviceClock with sn as primary key.
 */
@DBTableInfo(name = "DeviceClock", primaryKey = "sn")
public class DeviceClock implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int sn;
	
	@Expose
	public int type;
	
	@Expose
	public String name;
	
	@Expose
	public int deviceSn;
	
	@Expose
	public int rtuSn;
	
	@Expose
	public String rtuName = "";
	
	@Expose
	public int zoneId;
	
	@Expose
	public String zoneName = "";
	
	@Expose
	public Location location;
	
	@Expose
	public String deviceName;
	
	@Expose
	public int status;
	
	@Expose
	public String cmd;
	
	@Expose
	public String content;
	
	@Expose
	public String typeName = "";
	
	@Expose
	public String startTime;
	
	public String endTime;
	
	/**
	 * A new instance has period 1 until it is overwritten.
	 */
	@Expose
	public int period = 1;
	
	public int repeat;
	
	public int repeatTime;
}
