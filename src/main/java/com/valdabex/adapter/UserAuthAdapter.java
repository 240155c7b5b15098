/*
 * Shows one row per UserDeviceAuth with three check boxes for the notify, view and control rights,
 * optionally under group headers chosen by the type passed in. Toggling a box writes 1 or 0 into
 * the row's bean and appends that bean to a change queue. save sends the queued beans for one user
 * through ValdabexDao.updateUserDevicesAuth and reports the outcome to a DeviceAuthListener.
 * shareChanges lets two adapters append to one queue. Beans are edited in place, so the caller's
 * list sees each change at once.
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
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.ArrayList;
import java.util.List;

public class UserAuthAdapter extends BaseAdapter {

	private List<UserDeviceAuth> deviceAuths;
	/**
	 * This is the change queue. Every check change appends its bean, so a bean toggled twice
	 * appears twice. The entries are the same objects that are held in deviceAuths.
	 */
	private List<UserDeviceAuth> updateDeviceAuths;
	private LayoutInflater mInflater;
	public UserDeviceAuth deviceAuth;
	private int type = 0;
	private String groupType = "";
	Context context;
	private CustomInputDialog customInputDialog;
	private CustomDialog customDialog;

	public UserAuthAdapter(Context context, List<UserDeviceAuth> deviceAuths,
			int type) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.deviceAuths = deviceAuths;
		this.type = type;
		this.updateDeviceAuths = new ArrayList<UserDeviceAuth>();
	}

	public int getCount() {
		return deviceAuths.size();
	}

	public Object getItem(int position) {
		return deviceAuths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		deviceAuth = deviceAuths.get(position);
		UserDeviceAuth lastDevice = new UserDeviceAuth();
		// At position 0, get(-1) throws, the exception is ignored, and the new blank
		// UserDeviceAuth remains as the previous row. The first row is therefore compared against
		// a blank object.
		try {
			lastDevice = deviceAuths.get(position - 1);
		} catch (Exception e) {
		}
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_device_authority,
					null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.auth_name = (TextView) convertView
					.findViewById(R.id.auth_name);
			holder.check_auto_notice = (CheckBox) convertView
					.findViewById(R.id.check_auto_notice);
			holder.check_auto_browse = (CheckBox) convertView
					.findViewById(R.id.check_auto_browse);
			holder.check_auto_operate = (CheckBox) convertView
					.findViewById(R.id.check_auto_operate);

			holder.group_layout = (LinearLayout) convertView
					.findViewById(R.id.group_layout);
			holder.group_name_text = (TextView) convertView
					.findViewById(R.id.group_name_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.auth_name.setText(deviceAuth.deviceName + "");

		// Detach listeners of a recycled row before restoring the check states
		holder.check_auto_browse.setOnCheckedChangeListener(null);
		holder.check_auto_notice.setOnCheckedChangeListener(null);
		holder.check_auto_operate.setOnCheckedChangeListener(null);
		// A right counts as granted only when its stored value is 1; any other value shows the box
		// unchecked.
		holder.check_auto_notice.setChecked(deviceAuth.authNotify == 1);
		holder.check_auto_operate.setChecked(deviceAuth.authControl == 1);
		holder.check_auto_browse.setChecked(deviceAuth.authView == 1);
		// Type 0 groups by rtuSn and type 2 by type, comparing the values as strings. A header is
		// shown only when the value differs from the previous row's; for example, rtuSn values 7,
		// 7, 9 show headers on the first and third rows. Type 1 never shows a header. Any other
		// type leaves the header as the recycled view had it.
		if (type == 0) {
			if (!(lastDevice.rtuSn + "").equals(deviceAuth.rtuSn + "")) {
				holder.group_layout.setVisibility(View.VISIBLE);

			} else {
				holder.group_layout.setVisibility(View.GONE);
			}
			holder.group_name_text.setText(deviceAuth.rtuName);
		} else if (type == 1) {
			holder.group_layout.setVisibility(View.GONE);
			holder.group_name_text.setText(deviceAuth.deviceName);

		} else if (type == 2) {
			if (!(lastDevice.type + "").equals(deviceAuth.type + "")) {
				holder.group_layout.setVisibility(View.VISIBLE);
			} else {
				holder.group_layout.setVisibility(View.GONE);
			}
			holder.group_name_text.setText(deviceAuth.typeName);
		}

		// Listeners are attached only after the states are restored, so the setChecked calls made
		// while binding are not queued as user changes.
		holder.check_auto_browse.setOnCheckedChangeListener(new CheckItemOnclick(
				context, deviceAuth, position));
		holder.check_auto_notice.setOnCheckedChangeListener(new CheckItemOnclick(
				context, deviceAuth, position));
		holder.check_auto_operate.setOnCheckedChangeListener(new CheckItemOnclick(
				context, deviceAuth, position));
		return convertView;
	}

	/**
	 * Dispatches on the check box id to decide which of the three rights to write into the bound
	 * bean.
	 */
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
			switch (buttonView.getId()) {

			case R.id.check_auto_notice:
				if (isChecked) {
					bean.authNotify = 1;
				} else {
					bean.authNotify = 0;
				}

				break;
			case R.id.check_auto_browse:
				if (isChecked) {
					bean.authView = 1;

				} else {
					bean.authView = 0;

				}
				break;
			case R.id.check_auto_operate:
				if (isChecked) {
					bean.authControl = 1;

				} else {
					bean.authControl = 0;
				}

				break;

			}
			// The bean is appended after the switch for any id, including one not matched above,
			// so it is queued whenever a bound box changes.
			updateDeviceAuths.add(bean);

		}

	}

	public final class ViewHolder {
		public LinearLayout group_layout;
		public TextView group_name_text;
		public LinearLayout item_layout;
		public TextView auth_name;
		public CheckBox check_auto_notice;
		public CheckBox check_auto_browse;
		public CheckBox check_auto_operate;
		public Device device;

	}

	/**
	 * Replaces the entry at index by a remove followed by an insert. index must be within
	 * 0..size-1, or remove throws IndexOutOfBoundsException. If the old object was queued, the
	 * queue still holds it.
	 */
	public void updateDeviceAuth(UserDeviceAuth deviceAuth, int index) {
		deviceAuths.remove(index);
		deviceAuths.add(index, deviceAuth);
	}

	/**
	 * The tabs of one screen show the same entries: sharing the queue lets save send the changes
	 * made in any of them.
	 */
	public void shareChanges(UserAuthAdapter other) {
		// Assigns this adapter's list to other, so both adapters append to the same list, and
		// entries other had queued before are no longer reachable from it.
		other.updateDeviceAuths = updateDeviceAuths;
	}

	private DeviceAuthListener deviceAuthListener;

	/**
	 * Stores the listener before sending, because the response callbacks read that field. The
	 * queue is copied into an array in order and sent with user.userSn as a string.
	 */
	public void save(User user, DeviceAuthListener deviceAuthListener) {
		this.deviceAuthListener = deviceAuthListener;
		UserDeviceAuth[] userDeviceAuths = new UserDeviceAuth[updateDeviceAuths
				.size()];
		for (int i = 0; i < updateDeviceAuths.size(); i++) {
			userDeviceAuths[i] = updateDeviceAuths.get(i);
		}
		updateUserDeviceAuth(user.userSn + "", userDeviceAuths);

	}

	public void updateUserDeviceAuth(String userId,
			UserDeviceAuth[] userDeviceAuths) {
		// An empty queue sends nothing and reports '请选择需要修改的设备' (choose the devices to change) to
		// the listener. Calling this method without save leaves deviceAuthListener at its earlier
		// value, which is null if save has never run.
		if (userDeviceAuths.length > 0) {
			ValdabexDao.updateUserDevicesAuth(userId, userDeviceAuths,
					new ResponseHandler<Void>() {

						@Override
						public void error(String error, HttpResponse rsp) {
							super.error(error, rsp);
							Logger.logger("update device auth error:" + error);
							deviceAuthListener.error(error);
						}

						@Override
						public void failure(NetworkError networkError) {
							super.failure(networkError);
							Logger.logger("update device auth error:"
									+ networkError.toString());
							deviceAuthListener.error(networkError.toString());

						}

						@Override
						public void success(Void value, HttpResponse rsp) {
							super.success(value, rsp);

							Logger.logger("update device auth success ");
							// Success reports the whole deviceAuths list, not only the queued
							// changes.
							deviceAuthListener.successs(deviceAuths);

						}
					});

		} else {
			deviceAuthListener.error("请选择需要修改的设备");
		}
	}

}
