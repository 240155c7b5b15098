/*
 * Describes one battery group: its name, id, battery and alarm counts, a brief value list and the
 * per-battery items.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatDataGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String groupName;
		
	/**
	 * Counts default to 0 and both lists start empty, so a new instance has no null collections.
	 */
	@Expose
	public int groupId = 0;
	
	@Expose
	public int groupBatNum = 0;
	
	@Expose
	public int alarmNum = 0;

	// 电池组概括数据 分为电压、温度、内阻
	@Expose
	public List<DeviceDataValue> batBriefList = new ArrayList<DeviceDataValue>();

	// 电池组列表
	@Expose
	public List<BatDataItem> batDataList = new ArrayList<BatDataItem>();
}
