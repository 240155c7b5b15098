/*
 * Backs an expandable list of device alarm history: each group is a string key from groups, and
 * its children are the alarmList of the AlarmGroup that alarmGroups maps that key to. The list
 * view asks for group and child counts and views. Child rows show an alarm's level, content, time
 * and recovery or confirmation state, and a tap on a row opens the alarm detail screen for a
 * result. updateAlarm sends a status change for an alarm to the server, shows a progress dialog
 * until a callback arrives, and broadcasts the device number on success. Both collections are
 * stored by reference, so later changes the caller makes to them appear in the list.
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

public class NewDeviceHistoryListAdapter extends BaseExpandableListAdapter {
	/**
	 * Maps each group key to its alarms. A key missing from this map gives a group with no
	 * children rather than an error.
	 */
	private Map<String, AlarmGroup> alarmGroups;
	/**
	 * Sets the group order: position n shows groups.get(n) and the alarms stored under that key.
	 */
	private List<String> groups;
	private LayoutInflater mInflater;
	public Device deviceInfo;
	static final String LOG_TAG = "DeviceAlarmListAdapter";
	Context context;
	private String tag;
	static final boolean DEBUG = false;

	/**
	 * 
	 * @param context
	 * @param groups
	 *            父目录
	 * @param alarmGroups
	 *            子目录的数据对象
	 */
	public NewDeviceHistoryListAdapter(Context context, List<String> groups,
			Map<String, AlarmGroup> alarmGroups, String tag) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.alarmGroups = alarmGroups;
		this.groups = groups;
		this.tag = tag;
	}

	/**
	 * Returns null instead of throwing in three cases: the group index is past the end, the key
	 * has no AlarmGroup, or the child index is past that group's list. For example, groupPosition
	 * 5 with three groups gives null.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Object DeviceAlarmBean = null;
		if (groupPosition < groups.size()) {
			AlarmGroup alarmGroup = alarmGroups.get(groups.get(groupPosition));
			if (alarmGroup != null) {
				if (childPosition < alarmGroup.alarmList.size()) {
					DeviceAlarmBean = alarmGroup.alarmList.get(childPosition);
				}

			}

		}
		return DeviceAlarmBean;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates the row layout only when no recycled view is given and caches its widgets in a
	 * ViewHolder stored as the view's tag, so later binds reach them through getTag without
	 * searching again.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		DeviceAlarm deviceAlarmBean = (DeviceAlarm) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_device_history_style_2, null);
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

		// The numeric level is turned into display text through the Contants.ALARM_LEVEL map.
		holder.head_img_text.setText(Contants.ALARM_LEVEL.get(deviceAlarmBean.level));
		holder.head_left.setText(deviceAlarmBean.context);

		holder.head_right.setText(TimeUtil.getChatTime(deviceAlarmBean.genTime));

		// A recovery time takes precedence over confirmation. A non-empty recoverTime gives '于
		// <time> 恢复' (recovered at <time>). Otherwise the text is '未恢复' (not recovered), with ',
		// 已由 <name> 确认' (confirmed by <name>) appended when accepterName is non-empty. For
		// example, no recoverTime and accepterName 'ops' gives '未恢复, 已由 ops 确认'.
		String msg_text;
		if (deviceAlarmBean.recoverTime != null && !deviceAlarmBean.recoverTime.equals("")) {
			msg_text = "于 "+ TimeUtil.getChatTime(deviceAlarmBean.recoverTime) + " 恢复";
		}else{
			msg_text = "未恢复"; 
			if(deviceAlarmBean.accepterName != null && !deviceAlarmBean.accepterName.equals("")){
				msg_text +=", 已由 "+deviceAlarmBean.accepterName+" 确认";
			}
		}
		
		holder.msg_text.setText(msg_text);

		// A fresh listener is attached on every bind, so a recycled row opens the alarm it now
		// shows and not the one it was first built for.
		holder.item_layout.setOnClickListener(new DeviceAlarmItemOnclick(
				context, deviceAlarmBean, deviceAlarmBean.sn));
		return convertView;
	}

	/**
	 * Uses the same guards as getChild, so the count it reports matches what getChild can return;
	 * an unmapped key gives 0.
	 */
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		if (groupPosition < groups.size()) {
			AlarmGroup alarmGroup = alarmGroups.get(groups.get(groupPosition));
			if (alarmGroup != null) {
				size = alarmGroup.alarmList.size();
			}
		}
		return size;
	}

	public Object getGroup(int groupPosition) {
		if (groupPosition < groups.size()) {
			return groups.get(groupPosition);
		}
		return null;
	}

	/**
	 * 返回组对象的数量
	 */
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 返回组对象的ID
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 返回组的view
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows reuse convertView when one is given. The texts and the arrow image are
		// rebound only for positions inside groups.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.listview_history_item, null);
		}
		if (groupPosition < groups.size()) {
			TextView groupName = (TextView) convertView
					.findViewById(R.id.head_left);
			groupName.setText(groups.get(groupPosition));

			TextView countText = (TextView) convertView
					.findViewById(R.id.head_right);
			// Shows the child count as text, so an empty or unmapped group displays 0.
			countText.setText(getChildrenCount(groupPosition) + "");

			ImageView iv2 = (ImageView) convertView.findViewById(R.id.item_img);
			// Expanded groups get the group_close_style3 background and collapsed groups get
			// group_open_style3.
			if (isExpanded) {
				iv2.setBackgroundResource(R.drawable.group_close_style3);
			} else {
				iv2.setBackgroundResource(R.drawable.group_open_style3);
			}
		}
		return convertView;
	}

	/**
	 * Ids are plain positions (see getGroupId and getChildId), and these shift when the lists
	 * change, so they are reported as not stable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children report as not selectable. Row taps go through the click listener set on item_layout
	 * in getChildView.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Handles clicks for one alarm. The constructor's index argument receives the alarm's sn.
	 */
	class DeviceAlarmItemOnclick implements View.OnClickListener {
		DeviceAlarm bean;
		Context context;
		int index;
		String role;

		public DeviceAlarmItemOnclick(Context context, DeviceAlarm bean,
				int index) {
			this.bean = bean;
			this.context = context;
			this.index = index;

		}

		/**
		 * Tapping the row starts DeviceAlarmActivity with the alarm serialized under DEVICE_ALARM
		 * and request code 8. The cast requires the adapter's context to be an Activity.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_layout:
				Intent intent = new Intent(context, DeviceAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE_ALARM", bean);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 8);
				break;
			case R.id.device_btn:
				updateAlarm(bean,bean.sn);
				break;
			}
		}

	}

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

	/**
	 * Marks the alarm with status 3 and the current user's number, then sends it through
	 * ValdabexDao.updateDeviceAlarm. The progress dialog opened first is dismissed in each of the
	 * three callbacks. The bean is changed before the request, and the error paths leave those
	 * changes in place.
	 */
	public void updateAlarm(DeviceAlarm alarm,final int SN) {

		SystemUtil.createDialog(context, "正在处理");
		alarm.status = 3;
		// Integer.parseInt throws NumberFormatException if the stored user id is not a decimal
		// integer.
		alarm.userSn = Integer.parseInt(SystemUtil.getUserId());
		ValdabexDao.updateDeviceAlarm(alarm, new ResponseHandler<Void>() {

			@Override
			public void error(String error, HttpResponse rsp) {
				super.error(error, rsp);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, error, 2000);
			}

			@Override
			public void failure(NetworkError networkError) {
				super.failure(networkError);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, networkError.toString(), 2000);
			}

			@Override
			public void success(Void value, HttpResponse rsp) {
				super.success(value, rsp);
				// On success, the device sn is broadcast on the com.valdabex.update.alarm action
				// as the DEVICE_SN extra, then the toast '处理成功' (processed successfully) is shown.
				Intent intent = new Intent("com.valdabex.update.alarm");
				intent.putExtra("DEVICE_SN", SN);
				context.sendBroadcast(intent);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "处理成功", 2000);
				
			}
		});
	}

}
