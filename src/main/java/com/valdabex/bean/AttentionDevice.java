/*
 * Wraps a single exposed device serial number, deviceSn, for Gson exchange.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class AttentionDevice {

	@Expose
	public int deviceSn;
}
