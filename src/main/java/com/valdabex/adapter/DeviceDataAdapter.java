/*
 * Lists a device's data values under group headers. A header is drawn only where an item's group
 * differs from the previous item's, so items of one group must sit next to each other in the list.
 * Values with a unit get a tappable area that opens DeviceReportActivity with the device sn and
 * the value's attribute sn. Values without a unit hide that area.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceReportActivity;
import com.valdabex.bean.DeviceDataValue;

import java.util.List;

public class DeviceDataAdapter extends BaseAdapter {

	/**
	 * Passed to DeviceReportActivity as DEVICE_SN for every value's report.
	 */
	private String deviceSn = "";
	private Handler mHandler;
	private LayoutInflater mInflater;
	private List<DeviceDataValue> deviceDataValues;

	Context context;

	public DeviceDataAdapter(Context context,
			List<DeviceDataValue> deviceDataValues, String deviceSn) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.deviceSn = deviceSn;
		this.deviceDataValues = deviceDataValues;
	}

	public int getCount() {
		return deviceDataValues.size();
	}

	public Object getItem(int position) {
		return deviceDataValues.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The shared deviceDataValue field is set to the current item; the header check and row
		// texts below read it.
		deviceDataValue = deviceDataValues.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_device_real_time_data_02, null);

			holder.group_layout = (LinearLayout) convertView
					.findViewById(R.id.group_layout);
			holder.group_name_text = (TextView) convertView
					.findViewById(R.id.group_name_text);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);

			holder.left_image_layout = (LinearLayout) convertView
					.findViewById(R.id.left_image_layout);

			holder.device_real_time_info = (TextView) convertView
					.findViewById(R.id.device_real_time_info);

			holder.device_real_time_value = (TextView) convertView
					.findViewById(R.id.device_real_time_value);
			holder.deviceDataValue = deviceDataValue;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The group header is shown only on the first item of each group
		if (position != 0
				&& deviceDataValue.group
						.equals(deviceDataValues.get(position - 1).group)) {
			// Example: groups A, A, B at positions 0, 1, 2: position 1 hides the header, while 0
			// and 2 show "A" and "B". The current item's group must be non-null here, because
			// equals is called on it.
			holder.group_layout.setVisibility(View.GONE);
		} else {
			holder.group_layout.setVisibility(View.VISIBLE);
			holder.group_name_text.setText(deviceDataValue.group);
		}

		holder.device_real_time_info.setText(deviceDataValue.name);

		// Only a null unit hides the report area; an empty unit still shows it. Example: value 3.2
		// with unit "A" shows "3.2A".
		if (deviceDataValue.unit != null) {
			holder.device_real_time_value.setText(deviceDataValue.value
					+ deviceDataValue.unit);
			holder.left_image_layout.setOnClickListener(new DevicItemOnclick(
					context, deviceDataValue.name, 0, deviceSn,
					deviceDataValue.sn + ""));
			holder.left_image_layout.setVisibility(View.VISIBLE);
		} else {
			holder.device_real_time_value.setText(deviceDataValue.value + "");
			// INVISIBLE hides the area but keeps its space in the layout, so rows keep the same
			// alignment.
			holder.left_image_layout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {

		public DeviceDataValue deviceDataValue;

		public LinearLayout group_layout;
		public TextView group_name_text;

		public LinearLayout item_layout;
		public LinearLayout left_image_layout;
		public TextView device_real_time_info;
		public TextView device_real_time_value;
	}

	private DeviceDataValue deviceDataValue;

	/**
	 * bean holds the value's name. Only clicks from left_image_layout with type 0 open the report.
	 */
	class DevicItemOnclick implements View.OnClickListener {
		int type = 0;
		String bean;
		Context context;
		String deviceSn, attrSn;

		public DevicItemOnclick(Context context, String bean, int type,
				String deviceSn, String attrSn) {
			this.bean = bean;
			this.context = context;
			this.type = type;
			this.deviceSn = deviceSn;
			this.attrSn = attrSn;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.left_image_layout: {
				if (type == 0) {
					Intent intent = new Intent(context,
							DeviceReportActivity.class);
					intent.putExtra("DEVICE_SN", deviceSn);
					intent.putExtra("ATTR_SN", attrSn);
					context.startActivity(intent);
				}
				break;
			}

			default:
				break;
			}

		}
	}

}
