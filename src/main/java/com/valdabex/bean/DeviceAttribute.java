/*
 * Holds sn, name and uint as strings; sn is not an int here.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class DeviceAttribute {

	@Expose
	public String sn;
	
	@Expose
	public String name;
	
	@Expose
	public String uint;
}
