/*
 * Pairs a terminal type serial number with a name string.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class TerminalType {

	@Expose
	public int sn;
	
	@Expose
	public String name;
}
