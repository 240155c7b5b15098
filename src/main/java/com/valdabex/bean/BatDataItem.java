/*
 * One battery's readings kept as strings: batV, batT and batR, each paired with its own Sn and
 * Status field.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BatDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int batNum;
	
	/**
	 * Every string field starts as an empty string rather than null until a value is assigned.
	 */
	@Expose
	public String name = "";
	
	@Expose
	public String batV = "";

	@Expose
	public String batVSn = "";
	
	@Expose
	public String batVStatus = "";
	
	@Expose
	public String batT = "";	
	
	@Expose
	public String batTSn = "";
	
	@Expose
	public String batTStatus = "";	

	@Expose
	public String batR = "";
	
	@Expose
	public String batRSn = "";
	
	@Expose
	public String batRStatus = "";	
}
