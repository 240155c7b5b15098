/*
 * Pairs a message type serial with a name; Serializable with version 1L.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceMessageType implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public int sn;
	
	@Expose
	public String name;
}
