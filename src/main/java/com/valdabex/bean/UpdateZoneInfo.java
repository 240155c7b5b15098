/*
 * Plain pair of ints without @Expose, both 0 on a new instance.
 */
package com.valdabex.bean;

public class UpdateZoneInfo {

	//要更新的监控区域或告警区域的Sn
	public int zoneSn;
	//权限标识
	public int auth;
}
