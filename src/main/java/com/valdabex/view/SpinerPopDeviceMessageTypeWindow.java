/*
 * Dropdown popup listing each message type's name in list order, with the first entry checked at
 * the start.
 */
package com.valdabex.view;

import android.content.Context;

import com.valdabex.bean.DeviceMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息类型下拉弹窗
 */
public class SpinerPopDeviceMessageTypeWindow extends SpinerPopWindow {

	public SpinerPopDeviceMessageTypeWindow(Context context, List<DeviceMessageType> list) {
		super(context);
		List<String> items = new ArrayList<String>();
		for (DeviceMessageType type : list) {
			items.add(type.name);
		}
		refreshData(items, 0);
	}
}
