/*
 * Groups DeviceDataValue items under a name; the list starts empty.
 */
package com.valdabex.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataGroup {

	public String groupName;
	
	public List<DeviceDataValue> deviceDataList = new ArrayList<DeviceDataValue>();
}
