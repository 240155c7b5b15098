/*
 * Shows one list row per device-permission entry, with a checkbox that mirrors the entry's
 * authView, and shows a group header only where the grouping key differs from the row above.
 * Ticking a box sets that entry's authView to 1 or 0 and appends the entry to a pending list.
 * save() sends the pending list to the server through ValdabexDao and reports the result to a
 * DeviceAuthListener. The adapter keeps the caller's list and edits its entries in place. save()
 * must run before updateUserDeviceAuth's callbacks, since it sets the listener they call.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.Device;
import com.valdabex.bean.User;
import com.valdabex.bean.UserDeviceAuth;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.listeners.DeviceAuthListener;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceManagerAdapter extends BaseAdapter {

	private DeviceAuthListener deviceAuthListener;
	private List<UserDeviceAuth> deviceAuths;
	/**
	 * Entries whose checkbox changed, in tap order; an entry toggled several times appears once
	 * per toggle.
	 */
	private List<UserDeviceAuth> updateDeviceAuths;
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;
	private LayoutInflater mInflater;
	/**
	 * Chooses the header grouping: 0 groups by rtuSn, 1 shows no header, 2 groups by device type.
	 */
	private int type=0;
	private String groupType = "";
	Context context;


	public UserDeviceManagerAdapter(Context context,
			List<UserDeviceAuth> deviceAuths, int type) {

		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.deviceAuths = deviceAuths;
		this.type = type;
		updateDeviceAuths = new ArrayList<UserDeviceAuth>();
	}

	@Override
	public int getCount() {
		return deviceAuths.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceAuths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each getView call overwrites this with the row being bound, so after a layout pass it holds
	 * the last row drawn.
	 */
	public UserDeviceAuth deviceAuth;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		deviceAuth = deviceAuths.get(position);
		UserDeviceAuth lastDevice = new UserDeviceAuth();
		// For position 0, get(-1) throws, so lastDevice stays a fresh entry and its default key is
		// what the first row is compared against.
		try {
			lastDevice = deviceAuths.get(position - 1);
		} catch (Exception e) {
			// first row has no previous device
		}
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_device_manager, null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.auth_name = (TextView) convertView
					.findViewById(R.id.auth_name);
			holder.check_auto_browse = (CheckBox) convertView
					.findViewById(R.id.check_auto_browse);
			holder.group_layout = (LinearLayout) convertView
					.findViewById(R.id.group_layout);
			holder.group_name_text = (TextView) convertView
					.findViewById(R.id.group_name_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.auth_name.setText(deviceAuth.deviceName + "");
		// detach the listener of a recycled row before resetting its state
		holder.check_auto_browse.setOnCheckedChangeListener(null);
		if (deviceAuth.authView == 1) {
			holder.check_auto_browse.setChecked(true);
		} else {
			holder.check_auto_browse.setChecked(false);
		}
		if (type == 0) {
			// Keys are compared as text from String.valueOf, so a null key compares as "null". A
			// header appears only where the key changes, so the list is expected to be sorted by
			// key: rtuSn values A, A, B give headers on rows 0 and 2.
			if (!new StringBuilder(String.valueOf(lastDevice.rtuSn)).toString().equals(
					new StringBuilder(String.valueOf(deviceAuth.rtuSn)).toString())) {
				holder.group_layout.setVisibility(View.VISIBLE);
			} else {
				holder.group_layout.setVisibility(View.GONE);
			}
			holder.group_name_text.setText(deviceAuth.rtuName);
		} else if (type == 1) {
			holder.group_layout.setVisibility(View.GONE);
			holder.group_name_text.setText(deviceAuth.deviceName);
		} else if(type == 2) {
			if (!new StringBuilder(String.valueOf(lastDevice.type)).toString().equals(
					new StringBuilder(String.valueOf(deviceAuth.type)).toString())) {
				holder.group_layout.setVisibility(View.VISIBLE);
			} else {
				holder.group_layout.setVisibility(View.GONE);
			}
			holder.group_name_text.setText(deviceAuth.typeName);
		}
		// The listener is attached after setChecked, so setting the box while binding does not
		// fire it, and each bind gives it the entry for this position.
		holder.check_auto_browse.setOnCheckedChangeListener(new CheckItemOnclick(
				context, deviceAuth, position));
		
		return convertView;
	}

	/**
	 * Replaces the entry at the same position; an index outside the list throws from remove.
	 */
	public void updateDeviceAuth(UserDeviceAuth bean, int index) {
		deviceAuths.remove(index);
		deviceAuths.add(index, bean);
	}

	public void save(User user,
			DeviceAuthListener deviceAuthListener) {
		this.deviceAuthListener = deviceAuthListener;
		UserDeviceAuth[] userDeviceAuths = new UserDeviceAuth[updateDeviceAuths
				.size()];
		for (int i = 0; i < updateDeviceAuths.size(); i++) {
			userDeviceAuths[i] = updateDeviceAuths.get(i);
		}
		updateUserDeviceAuth(
				new StringBuilder(String.valueOf(user.userSn)).toString(), userDeviceAuths);
	}

	public void updateUserDeviceAuth(String userId,
			UserDeviceAuth[] userDeviceAuths) {
		// An empty pending list makes no request and reports an error to the listener.
		if (userDeviceAuths.length > 0) {
			SystemUtil.createDialog(context, "数据提交中");
			ValdabexDao.updateUserDevicesAuth(userId, userDeviceAuths,
					new ResponseHandler<Void>() {

						@Override
						public void error(String message, HttpResponse response) {
							super.error(message, response);
							Logger.logger("update device auth error:" + message);
							deviceAuthListener.error(message);

						}

						@Override
						public void failure(NetworkError error) {
							super.failure(error);
							Logger.logger("update device auth error:"
									+ error.toString());
							deviceAuthListener.error(error.toString());
						}

						@Override
						public void success(Void data, HttpResponse response) {
							super.success(data, response);
							Logger.logger("update device auth success ");
							// On success the listener gets the whole list, not only the changed
							// entries.
							deviceAuthListener.successs(deviceAuths);
						}

					});
		} else {
			deviceAuthListener.error("请选择需要修改的设备");
		}
	}

	public final class ViewHolder {
		public TextView auth_name;
		public LinearLayout item_layout;
		public CheckBox check_auto_browse;
		public Device device;
		public LinearLayout group_layout;
		public TextView group_name_text;
	}

	class CheckItemOnclick implements CompoundButton.OnCheckedChangeListener {
		UserDeviceAuth bean;
		Context context;
		int type = 0;
		int index = 0;

		public CheckItemOnclick(Context context, UserDeviceAuth bean, int index) {
			this.bean = bean;
			this.context = context;
			this.index = index;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the checkbox id changes authView; any other button still queues the entry
			// unchanged.
			switch (buttonView.getId()) {
			case R.id.check_auto_browse:
				if (isChecked) {
					bean.authView = 1;
				} else {
					bean.authView = 0;
				}
				break;
			default:
				break;
			}
			// A box toggled twice adds the same entry twice, and both copies send its latest
			// authView.
			updateDeviceAuths.add(bean);
		}
	}

}
