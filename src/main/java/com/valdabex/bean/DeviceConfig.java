/*
 * One configuration value of a device: sn, name, uint, configID and value.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceConfig {

	@Expose
	public int sn;
	
	@Expose
	public String name;
	
	@Expose
	public String uint;
	
	@Expose
	public String configID;
	
	@Expose
	public String value;
}
