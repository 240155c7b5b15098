/*
 * Lists DeviceClock entries, one row each, showing the entry's deviceName and startTime. Tapping a
 * row opens DeviceClockActivity with that entry in the "DEVICE_CLOCK" extra and TYPE set to 2. The
 * type passed to the constructor is stored but not read by the row or click code shown.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.activity.DeviceClockActivity;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.DeviceClock;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

public class DeviceClockAdapter extends BaseAdapter {

	private int type = 0;
	private String groupType = "";
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount reads its size on each call, so changes show once the list view
	 * refreshes.
	 */
	private List<DeviceClock> deviceBeans;
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;
	Context context;

	public DeviceClockAdapter(Context context, List<DeviceClock> results,
			int type) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.deviceBeans = results;
		this.type = type;
	}

	public int getCount() {
		return deviceBeans.size();
	}

	public Object getItem(int position) {
		return deviceBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Writes the current item into the shared deviceInfo field and reuses convertView through the
	 * ViewHolder kept in its tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		deviceInfo = deviceBeans.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_device_real_time_data,
					null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.device_real_time_info = (TextView) convertView
					.findViewById(R.id.device_real_time_info);

			holder.device_real_time_value = (TextView) convertView
					.findViewById(R.id.device_real_time_value);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating "" makes a null deviceName display as the text "null" instead of failing.
		holder.device_real_time_info.setText(deviceInfo.deviceName + "");

		holder.device_real_time_value.setText(deviceInfo.startTime);

		// A new listener per bind ties a recycled row to the entry it currently shows.
		holder.item_layout.setOnClickListener(new DevicItemOnclick(context,
				deviceInfo, 0));

		return convertView;
	}

	public static class ViewHolder {
		public LinearLayout item_layout;
		public TextView device_real_time_info;
		public TextView device_real_time_value;

	}

	/**
	 * Holds whichever entry getView bound most recently, not any particular row's entry.
	 */
	public DeviceClock deviceInfo;

	/**
	 * Acts only on clicks from item_layout, using the entry captured when the listener was
	 * created.
	 */
	class DevicItemOnclick implements View.OnClickListener {
		int type = 0;
		DeviceClock bean;
		Context context;

		public DevicItemOnclick(Context context, DeviceClock bean, int type) {
			this.bean = bean;
			this.context = context;
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.item_layout: {
				Intent intent = new Intent(context, DeviceClockActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE_CLOCK", bean);
				// TYPE is always 2 here, whatever type the adapter or listener holds.
				bundle.putInt("TYPE", 2);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Opens DeviceAlarmActivity with the alarm under the "DEVICE" key and request code 1. context
	 * must be an Activity for the cast to succeed.
	 */
	class DevicAlarmItemOnclick implements View.OnClickListener {
		int type = 0;
		DeviceAlarm bean;
		Context context;

		public DevicAlarmItemOnclick(Context context, DeviceAlarm bean, int type) {
			this.bean = bean;
			this.context = context;
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.item_layout: {
				Intent intent = new Intent(context, DeviceAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE", bean);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 1);
				break;
			}
			default:
				break;
			}
		}
	}

}
