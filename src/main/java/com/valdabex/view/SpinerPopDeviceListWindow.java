/*
 * Dropdown popup filled with each bean's text in list order, with the first item checked at the
 * start.
 */
package com.valdabex.view;

import android.content.Context;

import com.valdabex.bean.SpinerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备类型/状态下拉弹窗
 */
public class SpinerPopDeviceListWindow extends SpinerPopWindow {

	public SpinerPopDeviceListWindow(Context context, List<SpinerBean> list) {
		super(context);
		List<String> items = new ArrayList<String>();
		for (SpinerBean bean : list) {
			items.add(bean.getContent());
		}
		refreshData(items, 0);
	}
}
