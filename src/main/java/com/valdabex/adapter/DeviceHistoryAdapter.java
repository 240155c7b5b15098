/*
 * Lists a device's alarm records one row each. Each row shows the level label and icon, the alarm
 * text, when the alarm was raised, and whether it has recovered or been confirmed. getView reuses
 * row views through a ViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated. Tapping a row opens DeviceAlarmActivity for a result, passing the DeviceAlarm as
 * a serializable extra.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.utils.Contants;
import com.valdabex.utils.TimeUtil;

import java.util.List;

public class DeviceHistoryAdapter extends BaseAdapter {

	Context context;
	private List<DeviceAlarm> deviceAlarmBeans;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call, so it holds the alarm most recently bound, not
	 * necessarily one on screen.
	 */
	public DeviceAlarm deviceAlarmBean;

	public DeviceHistoryAdapter(Context context, List<DeviceAlarm> deviceAlarmBeans) {
		this.context = context;
		this.deviceAlarmBeans = deviceAlarmBeans;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return deviceAlarmBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceAlarmBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		deviceAlarmBean = deviceAlarmBeans.get(position);
		ViewHolder holder = null;
		// 复用convertView
		if (convertView == null) {
			// On first inflation the six child views are looked up once and saved in the holder; a
			// recycled view gets its holder back from the tag.
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_device_history, null);
			holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.head_img_text = (TextView) convertView.findViewById(R.id.head_img_text);
			holder.head_left = (TextView) convertView.findViewById(R.id.head_left);
			holder.head_right = (TextView) convertView.findViewById(R.id.head_right);
			holder.msg_text = (TextView) convertView.findViewById(R.id.msg_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The level label comes from Contants.ALARM_LEVEL. Levels 1, 2 and 3 then pick red, blue
		// and green text with the three, two and one warning icons; any other level changes
		// neither color nor icon.
		holder.head_img_text.setText(Contants.ALARM_LEVEL.get(this.deviceAlarmBean.level));
		if (this.deviceAlarmBean.level == 1) {
			
			holder.head_img_text.setTextColor(this.context.getResources().getColor(R.color.alarm_red));
			holder.head_img.setBackgroundResource(R.drawable.ic_warn_three);

		} else if (this.deviceAlarmBean.level == 2) {

			holder.head_img_text.setTextColor(this.context.getResources().getColor(R.color.alarm_blue));
			holder.head_img.setBackgroundResource(R.drawable.ic_warn_two);

		} else if (this.deviceAlarmBean.level == 3) {

			holder.head_img_text.setTextColor(this.context.getResources().getColor(R.color.alarm_green));
			holder.head_img.setBackgroundResource(R.drawable.ic_warn_one);
		}
		holder.head_left.setText(this.deviceAlarmBean.context);

		holder.head_right.setText(TimeUtil.getChatTime(deviceAlarmBean.genTime));

		// A recovery time takes priority over confirmation: with recoverTime set, the text becomes
		// "于 <time> 恢复". Otherwise the default "未恢复" stays and, when accepterName is present, gets
		// ", 已由 <name> 确认" appended, so accepterName "ops" gives "未恢复, 已由 ops 确认".
		String msgValue = "未恢复";
		if (deviceAlarmBean.recoverTime != null && !deviceAlarmBean.recoverTime.equals("")) {
			msgValue = "于 " + TimeUtil.getChatTime(deviceAlarmBean.recoverTime) + " 恢复";
		} else {

			if (deviceAlarmBean.accepterName != null && !deviceAlarmBean.accepterName.equals("")) {
				msgValue += ", 已由 " + deviceAlarmBean.accepterName + " 确认";
			}
		}

		holder.msg_text.setText(msgValue);
		// deviceAlarmBean.sn is passed as index. The listener is rebuilt per bind so the tapped
		// row opens its own alarm.
		holder.item_layout.setOnClickListener(new DeviceAlarmItemOnclick(this.context, deviceAlarmBean,
				deviceAlarmBean.sn));

		return convertView;
	}

	/**
	 * Holds the alarm to open; only bean is read when a click arrives.
	 */
	class DeviceAlarmItemOnclick implements View.OnClickListener {

		DeviceAlarm bean;
		Context context;
		int index;
		String role;

		public DeviceAlarmItemOnclick(Context context, DeviceAlarm bean, int index) {
			this.bean = bean;
			this.context = context;
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_layout: {

				// The context is cast to Activity below to start for a result with request code 8,
				// so this adapter must be built with an Activity. Any other Context throws
				// ClassCastException there.
				Intent intent = new Intent(this.context, DeviceAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE_ALARM", this.bean);
				intent.putExtras(bundle);
				((Activity) this.context).startActivityForResult(intent, 8);
				break;
			}

			default:
				break;
			}

		}

	}

	/**
	 * Holds a row's child views. getView fills item_layout, head_img, head_img_text, head_left,
	 * head_right and msg_text; the other fields stay null.
	 */
	public final class ViewHolder {
		public LinearLayout group_layout;
		public TextView group_name_text;
		public LinearLayout item_layout;
		public ImageView head_img;
		public TextView head_img_text;
		public TextView head_left;
		public TextView head_right;
		public TextView head_time;
		public TextView msg_text;
		public TextView head_date;
	}
}
