/*
 * Describes one device: its name, rtuSn and rtuName, type, zone, product, vendor and model, plus
 * location, status, updateTime and cmd.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;
import com.landicorp.android.actsoul.annotation.DBTableInfo;

import java.io.Serializable;

/**
 * Names the table Device with sn as primary key, so sn must be unique for each stored row.
 */
@DBTableInfo(name = "Device", primaryKey = "sn")
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int sn;
	
	@Expose
	public String name;
	
	@Expose
	public int rtuSn;
	
	/**
	 * rtuName, typeName and zoneName start as empty strings; the other string fields start null.
	 */
	@Expose
	public String rtuName = "";
	
	@Expose
	public int type;
	
	@Expose
	public String typeName = "";
	
	@Expose
	public int zoneId;
	
	@Expose
	public String zoneName = "";
	
	@Expose
	public String deviceName;
	
	@Expose
	public int deviceSn;
	
	@Expose
	public String productName;
	
	@Expose
	public String vendorName;
	
	@Expose
	public String modelName;
	
	@Expose
	public int modelSn;
	
	@Expose
	public String updateTime;
	
	@Expose
	public Location location;
	
	@Expose
	public int status;
	
	@Expose
	public String cmd;
}
