/*
 * Shows devices grouped under named headers in an expandable list, where groups and deviceGroups
 * are parallel lists: the name at index i heads the devices in deviceGroups at index i. Each
 * header shows its child count, taken from getChildrenCount. Each child row shows the device name,
 * last update time, and a status label with a matching icon. Tapping a device opens
 * DeviceInfoActivity for a result, passing the Device as a serializable extra.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.bean.Device;
import com.valdabex.utils.TimeUtil;

import java.util.List;

//设备列表展示展示适配器
public class DeviceExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Must hold one inner list per entry in groups, in the same order.
	 */
	private List<List<Device>> deviceGroups;
	private List<String> groups;
	Activity context;
	public Device deviceInfo;
	private String tag;

	public DeviceExpandableListAdapter(Activity context, List<String> groups,
			List<List<Device>> deviceGroups, String tag) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.deviceGroups = deviceGroups;
		this.groups = groups;
		this.tag = tag;
	}

	public Object getChild(int groupPosition, int childPosition) {

		// Both positions must be valid for the outer and the inner list, since they index straight
		// into them.
		return deviceGroups.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_3, null);
		}

		Device bean = (Device) this.getChild(groupPosition, childPosition);

		if (bean != null) {
			LinearLayout item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			TextView head_name = (TextView) convertView
					.findViewById(R.id.head_name);
			TextView head_date = (TextView) convertView
					.findViewById(R.id.head_date);
			TextView content_left = (TextView) convertView
					.findViewById(R.id.content_left);
			ImageView item_img = (ImageView) convertView
					.findViewById(R.id.item_img);

			head_name.setText(bean.name);
			// A null or empty update time clears the date text, so a row recycled from a device
			// that had a date does not show it.
			if (bean.updateTime != null && !bean.updateTime.equals("")) {
				head_date.setText(TimeUtil.getChatTime2(bean.updateTime));
			} else {
				head_date.setText("");
			}
			// Status 0, 1 and 2 map to normal, alarm and offline text and icons. Any other value
			// matches no branch and leaves both views as they were.
			if (bean.status == 0) {
				content_left.setText("正常");
				item_img.setBackgroundResource(R.drawable.device_icon_1);
			} else if (bean.status == 1) {
				content_left.setText("告警");
				item_img.setBackgroundResource(R.drawable.device_icon_3);
			} else if (bean.status == 2) {
				content_left.setText("离线");
				item_img.setBackgroundResource(R.drawable.device_icon_2);
			}

			// A new listener on each bind holds this row's Device, so a recycled view opens the
			// device now shown.
			item_layout.setOnClickListener(new DevicItemOnclick(this.context,
					bean));
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a position past the end of groups; inside that range it relies on
		// deviceGroups having the same length.
		if (groupPosition < this.groups.size()) {
			return deviceGroups.get(groupPosition).size();
		}
		return 0;
	}

	public Object getGroup(int groupPosition) {
		Object returnItem = null;
		if (groupPosition < groups.size())
			returnItem = groups.get(groupPosition);
		return returnItem;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_2, null);
		}

		if (groupPosition < this.groups.size()) {
			TextView title = (TextView) convertView
					.findViewById(R.id.head_left);
			title.setText(this.groups.get(groupPosition));

			TextView count = (TextView) convertView
					.findViewById(R.id.head_right);
			// The header's right text is the number of devices in the group; a group of 3 devices
			// shows "3".
			count.setText(getChildrenCount(groupPosition) + "");

			ImageView image = (ImageView) convertView
					.findViewById(R.id.item_img);
			// Set on every bind because a recycled header may come from a group in the other
			// state.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.group_open);
			} else {
				image.setBackgroundResource(R.drawable.group_close);
			}

		}

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable, but the device screen is opened by the item_layout
		// listener.
		return true;
	}

	class DevicItemOnclick implements View.OnClickListener {

		Device bean;
		Activity context;

		public DevicItemOnclick(Activity context, Device bean) {
			this.bean = bean;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_layout: {
				Intent intent = new Intent(this.context, DeviceInfoActivity.class);
				Bundle bundle = new Bundle();
				// putSerializable requires Device to be Serializable; the receiver reads it under
				// the "DEVICE" key.
				bundle.putSerializable("DEVICE", this.bean);
				intent.putExtras(bundle);
				// Request code 1 lets the hosting Activity tell this result apart in its
				// onActivityResult.
				context.startActivityForResult(intent, 1);
				break;
			}
			default:
				break;

			}
		}

	}

	static final String LOG_TAG = "DeviceListAdapter";
	static final boolean DEBUG = false;

}
