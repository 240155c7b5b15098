/*
 * Adds a mutable check flag to a zone. The flag starts unchecked and can be read or written
 * through both the public field and the accessors.
 */
package com.valdabex.bean;

/**
 * 用户的设备组权限（/user/{id}/zones），带选中标志
 */
public class UserDeviceAuthZone extends UserZone {
	private static final long serialVersionUID = 1L;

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
