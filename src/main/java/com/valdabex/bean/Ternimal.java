/*
 * One terminal: serial, name, type and typeName, hwId, zoneSn, location, ip and an int online
 * field.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class Ternimal {

	@Expose
	public int sn;
	
	@Expose
	public String name;
	
	@Expose
	public int type;
	
	@Expose
	public String typeName;
	
	@Expose
	public String hwId;
	
	@Expose
	public int zoneSn;
	
	@Expose
	public Location location;
	
	@Expose
	public String ip;
	
	@Expose
	public int online;
}
