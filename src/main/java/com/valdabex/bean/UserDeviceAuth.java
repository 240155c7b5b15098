/*
 * Per-device permission entry for a user, adding RTU, type and zone names that default to empty
 * strings rather than null, plus a local selection flag read, set and flipped by the three
 * methods.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class UserDeviceAuth {
	@Expose
	public int userSn;
	@Expose
	public int deviceSn;
	@Expose
	public String deviceName = "";
	@Expose
	public int rtuSn;
	@Expose
	public String rtuName = "";
	@Expose
	public int type;
	@Expose
	public String typeName = "";
	@Expose
	public int zoneSn;
	@Expose
	public String zoneName = "";
	@Expose
	public int zoneId;
	@Expose
	public int authView;
	@Expose
	public int authControl;
	@Expose
	public int authNotify;

	// 选中标志
	public boolean isChecked = false;

	// 只读 是否选中
	public boolean isChecked() {
		return isChecked;
	}

	// 设置选中
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	// 取反
	public void toggle() {
		this.isChecked = !this.isChecked;
	}

}
