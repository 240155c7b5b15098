/*
 * Shows device alarms in an expandable list whose groups are the strings in groups, in list order.
 * Each group's alarms are looked up in alarmGroups by that string. Group rows show the string, the
 * alarm count and an open or closed icon. Child rows show the alarm level, content, time raised
 * and a status line. Tapping a child row opens DeviceAlarmActivity for that alarm. updateAlarm
 * marks an alarm as handled through ValdabexDao and, on success, broadcasts the device sn so
 * listeners can refresh.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.bean.AlarmGroup;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;

import java.util.List;
import java.util.Map;

public class DeviceAlarmListAdapter extends BaseExpandableListAdapter {
	static final String LOG_TAG = "DeviceAlarmListAdapter";
	static final boolean DEBUG = false;
	private LayoutInflater mInflater;
	/**
	 * Keyed by the same strings as groups; a group string with no entry here is shown as a group
	 * with zero children.
	 */
	private Map<String, AlarmGroup> alarmGroups;
	/**
	 * Defines group positions: position n is groups.get(n), and that string is also the key into
	 * alarmGroups.
	 */
	private List<String> groups;

	private String tag;
	Context context;

	public DeviceAlarmListAdapter(Context context, List<String> groups,
			Map<String, AlarmGroup> alarmGroups, String tag) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.alarmGroups = alarmGroups;
		this.groups = groups;
		this.tag = tag;
	}

	/**
	 * Returns null instead of throwing when the group position is past the list, the group has no
	 * AlarmGroup, or the child position is past that group's alarm list.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition >= groups.size())
			return null;
		AlarmGroup alarmGroup = alarmGroups.get(groups.get(groupPosition));
		if (alarmGroup == null || childPosition >= alarmGroup.alarmList.size())
			return null;
		return alarmGroup.alarmList.get(childPosition);
	}

	/**
	 * Ids are just positions, so they shift when the lists change, consistent with hasStableIds
	 * returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Reuses convertView when given, finding the child views once and keeping them in a ViewHolder
	 * stored as the view's tag.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		DeviceAlarm deviceAlarmBean = (DeviceAlarm) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_device_history, null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.head_img);
			holder.head_img_text = (TextView) convertView
					.findViewById(R.id.head_img_text);
			holder.head_left = (TextView) convertView
					.findViewById(R.id.head_left);
			holder.head_right = (TextView) convertView
					.findViewById(R.id.head_right);
			holder.msg_text = (TextView) convertView
					.findViewById(R.id.msg_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The level label is looked up in Contants.ALARM_LEVEL by the alarm's numeric level.
		holder.head_img_text.setText(Contants.ALARM_LEVEL
				.get(deviceAlarmBean.level));
		// Only levels 1, 2 and 3 set a color and icon; for any other level a recycled row keeps
		// the color and icon it last had.
		if (deviceAlarmBean.level == 1) {
			holder.head_img_text.setTextColor(context.getResources().getColor(
					R.color.alarm_red));
			holder.head_img.setBackgroundResource(R.drawable.ic_warn_three);
		} else if (deviceAlarmBean.level == 2) {
			holder.head_img_text.setTextColor(context.getResources().getColor(
					R.color.alarm_blue));
			holder.head_img.setBackgroundResource(R.drawable.ic_warn_two);
		} else if (deviceAlarmBean.level == 3) {
			holder.head_img_text.setTextColor(context.getResources().getColor(
					R.color.alarm_green));
			holder.head_img.setBackgroundResource(R.drawable.ic_warn_one);
		}
		holder.head_left.setText(deviceAlarmBean.context);
		holder.head_right.setText(TimeUtil.getChatTime(deviceAlarmBean.genTime));

		// Example: with recoverTime set, the status reads "于 <time> 恢复". With recoverTime null or
		// empty and accepterName set, the default text is followed by ", 已由 <name> 确认". With
		// neither set, only the default text is shown.
		String msg_text = "未恢复";

		if (!(deviceAlarmBean.recoverTime == null || deviceAlarmBean.recoverTime
				.equals(""))) {
			msg_text = "于 " + TimeUtil.getChatTime(deviceAlarmBean.recoverTime)
					+ " 恢复";
		} else {
			if (deviceAlarmBean.accepterName != null
					&& !deviceAlarmBean.accepterName.equals("")) {
				msg_text = msg_text + ", 已由 " + deviceAlarmBean.accepterName
						+ " 确认";
			}
		}

		holder.msg_text.setText(msg_text);

		// A new listener is set on every bind, so a recycled row opens the alarm it currently
		// shows, not the one it was inflated for.
		holder.item_layout.setOnClickListener(new DeviceAlarmItemOnclick(
				context, deviceAlarmBean, deviceAlarmBean.sn));
		return convertView;
	}

	/**
	 * Uses the same bounds and missing-group checks as getChild and returns 0 where getChild would
	 * return null.
	 */
	public int getChildrenCount(int groupPosition) {
		if (groupPosition >= groups.size())
			return 0;
		AlarmGroup alarmGroup = alarmGroups.get(groups.get(groupPosition));
		if (alarmGroup == null)
			return 0;
		return alarmGroup.alarmList.size();
	}

	public Object getGroup(int groupPosition) {
		return groupPosition >= groups.size() ? null : groups
				.get(groupPosition);
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The row is inflated before the bounds check, so an out-of-range position still gets a view,
	 * just without its texts filled in.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.listview_item_2, null);
		}
		if (groupPosition >= groups.size())
			return view;
		TextView title = (TextView) view.findViewById(R.id.head_left);
		title.setText(groups.get(groupPosition));
		TextView count = (TextView) view.findViewById(R.id.head_right);
		// Appending "" turns the int count into text for setText.
		count.setText(getChildrenCount(groupPosition) + "");
		ImageView image = (ImageView) view.findViewById(R.id.item_img);
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.group_open);
		} else {
			image.setBackgroundResource(R.drawable.group_close);
		}
		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Child rows are not selectable through the list; taps are handled by the listener on
	 * item_layout instead.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Routes a click by the id of the clicked view, using the alarm captured when the listener was
	 * created.
	 */
	class DeviceAlarmItemOnclick implements View.OnClickListener {
		DeviceAlarm bean;
		Context context;
		int index;

		public DeviceAlarmItemOnclick(Context context, DeviceAlarm bean,
				int index) {
			this.bean = bean;
			this.context = context;
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.item_layout: {
				Intent intent = new Intent(context, DeviceAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE_ALARM", bean);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 8);
				break;
			}

			// Uses the outer adapter's updateAlarm, passing the alarm's own sn as the device sn to
			// broadcast.
			case R.id.device_btn:
				updateAlarm(bean, bean.sn);
				break;
			default:
				break;
			}
		}

		String role;
	}

	/**
	 * Holds the views of one child row, found once at inflation and kept as the row's tag.
	 */
	public final class ViewHolder {
		public LinearLayout group_layout;
		public TextView group_name_text;
		public TextView head_time;
		public TextView head_date;
		public LinearLayout item_layout;
		public ImageView head_img;
		public TextView head_img_text;
		public TextView head_left;
		public TextView head_right;
		public TextView msg_text;
	}

	public Device deviceInfo;

	/**
	 * Shows a progress dialog, which every callback dismisses. status and userSn are written onto
	 * the passed alarm object itself before the request is sent, so the shared list item carries
	 * them however the request ends.
	 */
	public void updateAlarm(final DeviceAlarm deviceAlarm, final int SN) {

		SystemUtil.createDialog(context, "正在处理");

		deviceAlarm.status = 3;
		// SystemUtil.getUserId() must return a numeric string, or parseInt throws
		// NumberFormatException before any request is sent.
		deviceAlarm.userSn = Integer.parseInt(SystemUtil.getUserId());

		ValdabexDao.updateDeviceAlarm(deviceAlarm,
				new ResponseHandler<Void>() {
					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						SystemUtil.dismiessDialog();
						SystemLog.toastMsg(context, message, 2000);
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						SystemUtil.dismiessDialog();
						SystemLog.toastMsg(context, error.toString(), 2000);
					}

					@Override
					public void success(Void data, HttpResponse response) {
						super.success(data, response);
						// Receivers of this action get the device sn in DEVICE_SN.
						Intent intent = new Intent("com.valdabex.update.alarm");
						intent.putExtra("DEVICE_SN", SN);
						context.sendBroadcast(intent);
						SystemUtil.dismiessDialog();
						SystemLog.toastMsg(context, "处理成功", 2000);
					}
				});
	}
}
