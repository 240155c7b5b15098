/*
 * Groups DeviceAlarm entries under a name; the list starts empty, never null.
 */
package com.valdabex.bean;

import java.util.ArrayList;
import java.util.List;

public class AlarmGroup {

	public String groupName;
	
	public List<DeviceAlarm> alarmList = new ArrayList<DeviceAlarm>();
}
