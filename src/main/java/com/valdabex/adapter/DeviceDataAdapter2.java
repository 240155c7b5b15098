/*
 * Backs a two-level expandable list of a device's data points. Each group name in groups is a key
 * into deviceDataGroups, and that group's deviceDataList supplies the child rows. The list widget
 * reads counts through getGroupCount and getChildrenCount, then builds rows with getGroupView and
 * getChildView, which fetches its item through getChild. Rows whose value carries a unit get a
 * click listener that opens DeviceReportActivity for that device and attribute. Rows without a
 * unit only show their value.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceReportActivity;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceDataGroup;
import com.valdabex.bean.DeviceDataValue;

import java.util.List;
import java.util.Map;

//数据列表的二级展示适配器
public class DeviceDataAdapter2 extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Keyed by the strings in groups. A group name with no entry here shows as an empty group
	 * instead of failing.
	 */
	private Map<String, DeviceDataGroup> deviceDataGroups;
	private List<String> groups;
	Context context;
	public Device deviceInfo;
	private String tag = "";

	public DeviceDataAdapter2(Context context, List<String> groups,
			Map<String, DeviceDataGroup> deviceDataGroups, Device deviceInfo) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.deviceDataGroups = deviceDataGroups;
		this.groups = groups;
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Returns null when the group position is past the end of groups, when the group's key has no
	 * map entry, or when childPosition is past that group's list. In that case getChildView
	 * returns the view without setting its texts.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Object returnItem = null;
		if (groupPosition < groups.size()) {
			DeviceDataGroup deviceGroup = deviceDataGroups.get(groups.get(groupPosition));
			if (deviceGroup != null) {
				if (childPosition < deviceGroup.deviceDataList.size()) {
					returnItem = deviceGroup.deviceDataList.get(childPosition);
				}
			}
		}
		return returnItem;
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false: the same id can name a
	 * different row after the data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_data_item, null);
		}

		DeviceDataValue deviceDataValue = (DeviceDataValue) this.getChild(
				groupPosition, childPosition);

		if (deviceDataValue != null) {
			
			LinearLayout left_layout = (LinearLayout) convertView
					.findViewById(R.id.left_layout);
			TextView device_data_name = (TextView) convertView
					.findViewById(R.id.device_data_name);
			TextView device_data_value = (TextView) convertView
					.findViewById(R.id.device_data_value);
			device_data_name.setText(deviceDataValue.name);
			//有单位的数据可点击进入历史数据
			if (deviceDataValue.unit != null) {
				// A unit marks data that has history, so the unit is appended to the value (value
				// "12" and unit "V" show as "12V") and tapping the left area opens the report
				// screen.
				device_data_value.setText(deviceDataValue.value
						+ deviceDataValue.unit);
				// A new listener is built on every bind so a recycled row never keeps the previous
				// row's serial numbers. The + "" turns each sn into a String, and a null sn
				// becomes "null".
				left_layout
						.setOnClickListener(new DevicItemOnclick(
								this.context, deviceDataValue.name,
								0,
								deviceInfo.sn+"",
								deviceDataValue.sn+""));
				// VISIBLE is set again because a recycled view may have been made INVISIBLE by a
				// row without a unit.
				left_layout.setVisibility(View.VISIBLE);
			} else {
				device_data_value.setText(deviceDataValue.value + "");
				// INVISIBLE hides the left area but, unlike GONE, keeps its space in the layout.
				left_layout.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		int returnSize = 0;
		// Uses the same guards as getChild, so for a valid group every child index below the
		// returned count resolves to a row in getChild.
		if (groupPosition < groups.size()) {
			DeviceDataGroup deviceDataGroup = deviceDataGroups.get(groups.get(groupPosition));
			if (deviceDataGroup != null) {
				returnSize = deviceDataGroup.deviceDataList.size();
			}

		}
		return returnSize;
	}

	public Object getGroup(int groupPosition) {
		Object returnItem = null;
		if (groupPosition < groups.size()) {
			returnItem = groups.get(groupPosition);
		}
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
			convertView = mInflater.inflate(R.layout.listview_actual_item,
					null);
		}

		if (groupPosition < groups.size()) {
			TextView title = (TextView) convertView
					.findViewById(R.id.head_left);
			title.setText(groups.get(groupPosition));

			TextView count = (TextView) convertView
					.findViewById(R.id.head_right);
			// The right-hand header text is taken out of the layout; this adapter shows no
			// per-group count.
			count.setVisibility(View.GONE);

			ImageView image = (ImageView) convertView
					.findViewById(R.id.item_img);
			// The icon is set on every bind, not only on inflation, because a recycled header may
			// come from a group in the opposite state.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.icon_group_down);
			} else {
				image.setBackgroundResource(R.drawable.icon_group_up);
			}

		}

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The list itself treats children as not selectable; taps on a row are handled only by the
	 * listener on left_layout.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Carries the display name, a mode and the device and attribute serial numbers as strings.
	 * Only mode 0 does anything, and getChildView always passes 0.
	 */
	class DevicItemOnclick implements View.OnClickListener {

		String bean;
		Context context;
		String deviceSn;
		String attrSn;
		int type = 0;

		public DevicItemOnclick(Context context, String bean, int type,
				String deviceSn, String attrSn) {
			this.bean = bean;
			this.context = context;
			this.type = type;
			this.deviceSn = deviceSn;
			this.attrSn = attrSn;
		}

		@Override
		public void onClick(View view) {
			// Acts only when the clicked view is left_layout, the view the listener is attached
			// to. The serials reach DeviceReportActivity as the DEVICE_SN and ATTR_SN extras.
			switch (view.getId()) {
			case R.id.left_layout: {
				if (type == 0) {
					Intent intent = new Intent(this.context,
							DeviceReportActivity.class);
					intent.putExtra("DEVICE_SN", this.deviceSn);
					intent.putExtra("ATTR_SN", this.attrSn);
					this.context.startActivity(intent);
				}
				
				break;
			}
			default:
				break;

			}
		}

	}

	static final String LOG_TAG = "DeviceDataAdapter";
	static final boolean DEBUG = false;

}
