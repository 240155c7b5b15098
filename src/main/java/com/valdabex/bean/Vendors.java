/*
 * Plain record of vendor and model names, the vendor and device sn, and a selection flag that
 * starts false.
 */
package com.valdabex.bean;

/**
 * 设备厂商/型号
 */
public class Vendors {
	public String vendorName;
	public String modelName;
	public String vendorSn;
	public String deviceSn;

	// 选中标志
	public boolean isCheck = false;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
