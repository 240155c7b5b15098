/*
 * Exposed pair of a device's serial number and display name.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class ZoneDevice {
	@Expose
	public int deviceSn;
	@Expose
	public String deviceName;
}
