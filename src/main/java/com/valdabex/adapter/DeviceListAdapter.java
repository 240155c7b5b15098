/*
 * Shows a flat list of devices, each row with the device name, a status message and a status icon.
 * Tapping a row starts DeviceInfoActivity with the Device as a serializable extra under "DEVICE",
 * without asking for a result.
 */
package com.valdabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.bean.Device;
import com.valdabex.view.CustomDialog;

import java.util.List;

//二级设备列表适配器
@SuppressLint("WrongViewCast")
public class DeviceListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater;
	private List<Device> deviceBeans;
	private CustomDialog customDialog;
	public Device deviceInfo;

	public DeviceListAdapter(Context context, List<Device> deviceBeans) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.deviceBeans = deviceBeans;
	}

	public int getCount() {
		return deviceBeans.size();
	}

	public Object getItem(int position) {
		return deviceBeans.get(position);
	}

	/**
	 * Positions double as item ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A view is inflated only when the list has none to recycle. Texts, icon and listener are set
	 * on every call so a recycled row shows the current device.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_4, null);
		}
		Device bean = (Device) this.getItem(position);
		if (bean != null) {
			LinearLayout item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			TextView content_left = (TextView) convertView
					.findViewById(R.id.content_left);
			TextView content_right = (TextView) convertView
					.findViewById(R.id.content_right);
			ImageView item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			content_left.setText(bean.name);
			// Statuses 0, 1 and 2 give normal, alarm and offline messages with device icons 1, 3
			// and 2. Other values leave the previous text and icon.
			if (bean.status == 0) {
				content_right.setText("设备正常");
				item_img.setBackgroundResource(R.drawable.device_icon_1);
			} else if (bean.status == 1) {
				content_right.setText("设备告警");
				item_img.setBackgroundResource(R.drawable.device_icon_3);
			} else if (bean.status == 2) {
				content_right.setText("设备离线");
				item_img.setBackgroundResource(R.drawable.device_icon_2);
			}

			// Each bind attaches a fresh listener holding this row's Device.
			item_layout
					.setOnClickListener(new DevicItemOnclick(this.context, bean));
		}
		return convertView;

	}

	class DevicItemOnclick implements View.OnClickListener {

		Device bean;
		Context context;

		public DevicItemOnclick(Context context, Device bean) {
			this.bean = bean;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			// Only clicks on item_layout start the activity. Plain startActivity is used, so no
			// result comes back, unlike the expandable device adapter, which uses request code 1.
			switch (view.getId()) {
			case R.id.item_layout: {
				Intent intent = new Intent(this.context, DeviceInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE", this.bean);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			}
			default:
				break;

			}
		}

	}

}
