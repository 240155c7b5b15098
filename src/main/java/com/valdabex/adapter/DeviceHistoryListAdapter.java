/*
 * Fills one list row per device alarm record with its level label and icon, alarm text, raise
 * time, and recovery or confirmation state. Views are recycled with a ViewHolder kept as the row
 * view's tag, so lookups happen once per inflated row. A tap on a row starts DeviceAlarmActivity
 * for a result, handing over the tapped DeviceAlarm as a serializable extra.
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

//设备告警历史显示适配器
public class DeviceHistoryListAdapter extends BaseAdapter {

	Context context;
	private List<DeviceAlarm> deviceAlarmBeans;
	private LayoutInflater mInflater;
	/**
	 * Replaced by each getView call, so it refers to whichever alarm was bound last.
	 */
	public DeviceAlarm deviceAlarmBean;

	public DeviceHistoryListAdapter(Context context, List<DeviceAlarm> deviceAlarmBeans) {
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
			// A new view gets its six child views looked up and stored in a fresh holder; a reused
			// view takes the stored holder from its tag.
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

		// Contants.ALARM_LEVEL supplies the label for the level. Level 1 is red with
		// ic_warn_three, 2 blue with ic_warn_two, 3 green with ic_warn_one, and other levels leave
		// color and icon untouched.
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

		// Recovered alarms show "于 <time> 恢复". Unrecovered ones keep "未恢复" and add ", 已由 <name>
		// 确认" only when accepterName is non-empty; an empty accepterName leaves just "未恢复".
		String msgValue = "未恢复";
		if (deviceAlarmBean.recoverTime != null && !deviceAlarmBean.recoverTime.equals("")) {
			msgValue = "于 " + TimeUtil.getChatTime(deviceAlarmBean.recoverTime) + " 恢复";
		} else {

			if (deviceAlarmBean.accepterName != null && !deviceAlarmBean.accepterName.equals("")) {
				msgValue += ", 已由 " + deviceAlarmBean.accepterName + " 确认";
			}
		}

		holder.msg_text.setText(msgValue);
		// A fresh listener per bind ties the row to its own alarm; the alarm's sn goes in as
		// index.
		holder.item_layout.setOnClickListener(new DeviceAlarmItemOnclick(this.context, deviceAlarmBean,
				deviceAlarmBean.sn));

		return convertView;
	}

	/**
	 * Stores the alarm behind a row; a click only uses bean.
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

				// Launched through a cast to Activity with request code 8, so the adapter's
				// context has to be an Activity or the cast throws ClassCastException.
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
	 * Only six of these fields are filled by getView: item_layout, head_img, head_img_text,
	 * head_left, head_right and msg_text.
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
