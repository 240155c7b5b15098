/*
 * Holds longitude and latitude as strings plus a local string; device, alarm, clock and terminal
 * beans all embed it.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String longitude;
	
	@Expose
	public String latitude;
	
	@Expose
	public String local;
}
