/*
 * Feeds an expandable list in which the groups list gives the order of group keys and the map
 * links each key to a MessageGroup whose alarmList holds UserMessageBean children. Child lookups
 * guard against group positions past the end and keys missing from the map, giving null or a count
 * of 0. Group headers show the key, the child count and an open or closed arrow. Child rows show a
 * type badge, a chat-style time, the title and the content. Ids are plain positions, so
 * hasStableIds reports false, and children are not selectable.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.bean.MessageGroup;
import com.valdabex.bean.UserMessageBean;
import com.valdabex.utils.TimeUtil;

import java.util.List;
import java.util.Map;

public class MyMessageListAdapter extends BaseExpandableListAdapter {
	Context context;
	static final boolean DEBUG = false;
	static final String LOG_TAG = "DeviceAlarmListAdapter";

	private List<String> groups;
	private Map<String, MessageGroup> alarmGroups;
	private LayoutInflater mInflater;
	private String tag;

	public MyMessageListAdapter(Context context, List<String> groups,
	                            Map<String, MessageGroup> alarmGroups, String tag) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.alarmGroups = alarmGroups;
		this.groups = groups;
		this.tag = tag;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the group position is past the end, the key has no map entry, or the
		// child position is past the list; e.g. groups ["A"] with no "A" in the map gives null for
		// any child.
		Object o = null;
		if (groupPosition < groups.size()) {
			MessageGroup alarmGroup = alarmGroups.get(groups.get(groupPosition));
			if (alarmGroup != null && childPosition < alarmGroup.alarmList.size()) {
				o = alarmGroup.alarmList.get(childPosition);
			}
		}
		return o;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
	                         boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The cast result is used without a null check; the list asks only for children below
		// getChildrenCount, which applies the same guards as getChild.
		UserMessageBean deviceAlarmBean = (UserMessageBean) getChild(
				groupPosition, childPosition);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_view, null);
			holder.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			holder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.device_date = (TextView) convertView
					.findViewById(R.id.device_date);
			holder.device_alarm_info = (TextView) convertView
					.findViewById(R.id.device_alarm_info);
			holder.device_alarm_status = (TextView) convertView
					.findViewById(R.id.device_alarm_status);
			holder.device_btn = (Button) convertView
					.findViewById(R.id.device_btn);
			holder.group_TextView = (TextView) convertView
					.findViewById(R.id.group_name_text);
			holder.device_status = (TextView) convertView
					.findViewById(R.id.device_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Types 0 and 3 use the blue shape, 1 red and 2 orange; any other type leaves the badge
		// text and background from the recycled view unchanged.
		if (deviceAlarmBean.messagesType==0) {
			holder.device_status.setText("系统");
			holder.device_status.setBackgroundResource(R.drawable.shape_blue_normal);
		} else if (deviceAlarmBean.messagesType==1) {
			holder.device_status.setText("告警");
			holder.device_status.setBackgroundResource(R.drawable.shape_red_normal);
		}  else if (deviceAlarmBean.messagesType==2) {
			holder.device_status.setText("设备");
			holder.device_status.setBackgroundResource(R.drawable.shape_orange_normal);
		}   else if (deviceAlarmBean.messagesType==3) {
			holder.device_status.setText("用户");
			holder.device_status.setBackgroundResource(R.drawable.shape_blue_normal);
		}



		holder.device_date.setText(TimeUtil.getChatTime(deviceAlarmBean.messagesTime));
		holder.device_name.setText(deviceAlarmBean.messagesTitle);
		holder.device_alarm_info.setText(deviceAlarmBean.messagesContent);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The map entry is looked up on each call; a key missing from the map counts as an empty
		// group.
		if (groupPosition < groups.size()) {
			MessageGroup alarmGroup = alarmGroups.get(groups.get(groupPosition));
			if (alarmGroup != null) {
				return alarmGroup.alarmList.size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for positions at or past the end instead of throwing.
		return groupPosition >= groups.size() ? null : groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
	                         View convertView, ViewGroup parent) {
		// No holder is used for group rows; the three child views are looked up on every bind.
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.listview_item_2, null);
		}

		// For a position past the end the view is returned without being filled in.
		if (groupPosition < groups.size()) {
			TextView title = (TextView) view.findViewById(R.id.head_left);
			title.setText(groups.get(groupPosition));
			TextView count = (TextView) view.findViewById(R.id.head_right);
			// The count comes from getChildrenCount, so a key missing from the map shows 0.
			count.setText(getChildrenCount(groupPosition) + "");

			ImageView image = (ImageView) view.findViewById(R.id.item_img);
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.group_open);
			} else {
				image.setBackgroundResource(R.drawable.group_close);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions from getGroupId and getChildId, so they are not stable when data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable, so the list delivers no child click events.
		return false;
	}

	public final class ViewHolder {
		public RelativeLayout item_layout;
		public TextView device_date;
		public TextView device_name;

		public TextView device_alarm_info;
		public TextView device_alarm_status;

		public TextView device_accpter;

		public LinearLayout group_layout;
		public Button device_btn;
		public TextView group_TextView;
		//设备状态
		public TextView device_status;
		public ImageView device_status_img;
	}


	class DeviceAlarmItemOnclick implements View.OnClickListener {
		UserMessageBean bean;
		Context context;
		int index = 0;
		String role;

		public DeviceAlarmItemOnclick(Context context, UserMessageBean bean, int index) {
			this.bean = bean;
			this.context = context;
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				default:
					break;
			}

		}
	}

}
