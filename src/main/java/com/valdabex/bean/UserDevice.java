/*
 * Exposed fields that link one user to one device, with separate view, control and notify
 * permission values.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class UserDevice {
	@Expose
	public int userSn;
	@Expose
	public String userName;
	@Expose
	public int deviceSn;
	@Expose
	public String deviceName;
	@Expose
	public int authView;
	@Expose
	public int authControl;
	@Expose
	public int authNotify;
}
