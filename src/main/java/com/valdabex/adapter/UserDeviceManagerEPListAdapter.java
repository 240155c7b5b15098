/*
 * Shows zones as expandable groups with their device-permission entries as children. Each group
 * row has an expand icon, the zone name, an auth switch and a checkbox that shows whether all of
 * its children are on. Each child row has a device checkbox. Taps update the entries in place and
 * fill two queues: deviceAuths for changed devices and selectgroups for zones whose switch was
 * tapped. UpdateDataAuth and UpdateDataZone send these queues through ValdabexDao and report the
 * result through RefreshListener. Because tap handlers and request callbacks call that listener
 * directly, setRefreshListener must be called before the list is used.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.Device;
import com.valdabex.bean.UpdateZoneInfo;
import com.valdabex.bean.UserDeviceAuth;
import com.valdabex.bean.UserDeviceAuthZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceManagerEPListAdapter extends BaseExpandableListAdapter {
	Activity context;
	private List<UserDeviceAuthZone> groupsZones;
	/**
	 * Parallel to groupsZones: deviceChild.get(i) holds the children of groupsZones.get(i).
	 */
	private List<List<UserDeviceAuth>> deviceChild;
	private LayoutInflater mInflater;
	private String tag;
	public Device deviceInfo;

	static final String LOG_TAG = "DeviceListAdapter";
	static final boolean DEBUG = false;
	/**
	 * Queue of device entries to send. Entries are added on binding, child taps and group taps,
	 * and the queue is cleared only after a successful device update.
	 */
	List<UserDeviceAuth> deviceAuths = new ArrayList<UserDeviceAuth>();
	/**
	 * Zones whose auth switch was tapped; cleared only after a successful zone update.
	 */
	private List<UserDeviceAuthZone> selectgroups = new ArrayList<UserDeviceAuthZone>();
	/**
	 * Stays null until setRefreshListener is called.
	 */
	RefreshListener refreshListener = null;

	public UserDeviceManagerEPListAdapter(Activity context,
			List<UserDeviceAuthZone> groups,
			List<UserDeviceAuth> userDeviceGroup,
			List<List<UserDeviceAuth>> deviceGroups, String tag) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.deviceChild = deviceGroups;
		this.groupsZones = groups;
		this.tag = tag;

	}

	public Object getChild(int groupPosition, int childPosition) {
		return deviceChild.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_device_manager_child, null);
		}
		final UserDeviceAuth device = (UserDeviceAuth) getChild(
				groupPosition, childPosition);

		if (device != null) {
			LinearLayout item_layout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			TextView auth_name = (TextView) view
					.findViewById(R.id.auth_name);
			CheckBox check_auto_browse = (CheckBox) view
					.findViewById(R.id.check_auto_browse);
			// Each time a child with authView 1 is drawn it is appended to deviceAuths again, so
			// scrolling can queue the same entry several times.
			if (device.authView == 1) {
				check_auto_browse.setChecked(true);
				deviceAuths.add(deviceChild.get(groupPosition).get(childPosition));
			} else {
				check_auto_browse.setChecked(false);
			}
			auth_name.setText(device.deviceName);
			// Uses a click listener rather than a checked-change listener, so the setChecked call
			// above does not run handleClick.
			check_auto_browse
					.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
			item_layout.setOnClickListener(new DevicItemOnclick(context,
					device));
		}
		return view;
	}

	/**
	 * Takes the child position first and the group position second.
	 */
	public void handleClick(int childPosition, int groupPosition) {

		int childrenCount = deviceChild.get(groupPosition).size();
		boolean childrenAllIsChecked = true;

		// Flips authView: 0 becomes 1, and any other value becomes 0.
		if (deviceChild.get(groupPosition).get(childPosition).authView == 0) {
			deviceChild.get(groupPosition).get(childPosition).authView = 1;
		} else {
			deviceChild.get(groupPosition).get(childPosition).authView = 0;
		}
		// The zone is marked checked only when every child's isChecked() is true; a zone with no
		// children is marked checked.
		for (int i = 0; i < childrenCount; i++) {
			if (!deviceChild.get(groupPosition).get(i).isChecked()) {
				childrenAllIsChecked = false;
			}
		}
		groupsZones.get(groupPosition).setChecked(childrenAllIsChecked);
		deviceAuths.add(deviceChild.get(groupPosition).get(childPosition));
		notifyDataSetChanged();
		refreshListener.refreshCount();

	}

	public int getChildrenCount(int groupPosition) {
		// Positions past the zone list report no children instead of throwing.
		if (groupPosition >= groupsZones.size()) {
			return 0;
		} else {
			return deviceChild.get(groupPosition).size();
		}
	}

	public Object getGroup(int groupPosition) {
		return (groupPosition >= groupsZones.size() ? null : groupsZones.get(groupPosition));
	}

	public int getGroupCount() {
		return groupsZones.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_device_manager_group, null);
		}
		if (groupPosition < groupsZones.size()) { // 判断数据是否具有数据
			CheckBox check_auto_browse_group = (CheckBox) view
					.findViewById(R.id.check_auto_browse_group);
			TextView title = (TextView) view.findViewById(R.id.group_name_text);
			final ImageView switch_bn = (ImageView)view.findViewById(R.id.switch_bn);
			final ImageView image = (ImageView)view.findViewById(R.id.item_img);
			if(isExpanded) {
				image.setBackgroundResource(R.drawable.group_open);
			} else{
				image.setBackgroundResource(R.drawable. group_close);
			}
			title.setText(groupsZones.get(groupPosition).zoneName);
			
			try {
				if(groupsZones.get(groupPosition).auth==1){
					switch_bn.setBackgroundResource(R.drawable.switch_on);
				}else{
					switch_bn.setBackgroundResource(R.drawable.switch_off);
				}
			} catch (Exception e) {
				// keep the current switch image
			}
			// A tap flips the zone's auth between 1 and 0, queues the zone and asks the listener
			// to redraw. The same zone can be queued more than once, and each copy sends its auth
			// as read when the request is built.
			switch_bn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						int at = groupsZones.get(groupPosition).auth;
						if(at==1){
							groupsZones.get(groupPosition).auth = 0;
							switch_bn.setBackgroundResource(R.drawable.switch_on);
						}else{
							groupsZones.get(groupPosition).auth = 1;
							switch_bn.setBackgroundResource(R.drawable.switch_off);
						}
					} catch (Exception e) {
						// If reading auth throws, the zone is set to 0.
						groupsZones.get(groupPosition).auth =0;
						switch_bn.setBackgroundResource(R.drawable.switch_on);
					}
					selectgroups.add(groupsZones.get(groupPosition));
					refreshListener.refreshAdapter();
				}
			});
			
			
			
			if (groupsZones.get(groupPosition).isChecked()) {
				check_auto_browse_group.setChecked(true);
			} else {
				check_auto_browse_group.setChecked(false);
			}
			// The box ends unchecked as soon as any child has authView 0, and checked when all
			// children are nonzero. For authView values 1, 0, 1 it is set checked, then unchecked,
			// and the loop stops. With no children it keeps the zone's own flag.
			int childrenCount = deviceChild.get(groupPosition).size();
			for (int i = 0; i < childrenCount; i++) {

				if (deviceChild.get(groupPosition).get(i).authView == 0) {
					check_auto_browse_group.setChecked(false);
					break;
				} else {
					check_auto_browse_group.setChecked(true);
				}
			}

			// A click listener, so the setChecked calls above do not trigger it.
			check_auto_browse_group
					.setOnClickListener(new Group_CheckBox_Click(groupPosition));

		}

		return view;

	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds one UpdateZoneInfo per queued zone, copying its auth and zoneSn at this moment. If no
	 * zone is queued, nothing is sent.
	 */
	public void UpdateDataZone(String userId) {
		if (selectgroups.size() > 0) {
			UpdateZoneInfo[] updateZoneInfos = new UpdateZoneInfo[selectgroups
					.size()];
			for (int i = 0; i < selectgroups.size(); i++) {
				UpdateZoneInfo updateZoneInfo = new UpdateZoneInfo();
				updateZoneInfo.auth = selectgroups.get(i).auth;
				updateZoneInfo.zoneSn = selectgroups.get(i).zoneSn;
				updateZoneInfos[i] = updateZoneInfo;
			}
			updateUserDeviceAuthZone(new StringBuilder(String.valueOf(userId)).toString(),
					updateZoneInfos);
		}
	}

	public void updateUserDeviceAuthZone(String userId,
			UpdateZoneInfo[] userDeviceAuths) {
		ValdabexDao.updateUserDeviceAuthZone(userId, userDeviceAuths,
				new ResponseHandler<Void>() {

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						Logger.logger("update device auth error:" + message);
						refreshListener.error("update device auth error:"
								+ message);
						SystemUtil.dismiessDialog();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						refreshListener.error("请检查网络");
						Logger.logger("update device auth error:"
								+ error.toString());
						SystemUtil.dismiessDialog();
					}

					@Override
					public void success(Void data, HttpResponse response) {
						super.success(data, response);
						refreshListener.successs("success");
						SystemUtil.dismiessDialog();
						// The queue is cleared only on success, so after an error or failure the
						// queued zones are sent again on the next call.
						selectgroups.clear();
					}

				});
	}

	/**
	 * Unlike UpdateDataZone, this sends a request even when the queue is empty, with an empty
	 * array.
	 */
	public void UpdateDataAuth(String userId) {
		UserDeviceAuth[] userDeviceAuths = new UserDeviceAuth[deviceAuths
				.size()];
		for (int i = 0; i < deviceAuths.size(); i++) {
			userDeviceAuths[i] = deviceAuths.get(i);
		}
		updateUserDeviceAuth(new StringBuilder(String.valueOf(userId)).toString(),
				userDeviceAuths);
	}

	public void updateUserDeviceAuth(String userId,
			UserDeviceAuth[] userDeviceAuths) {
		SystemUtil.createDialog(context, "数据提交中");
		ValdabexDao.updateUserDevicesAuth(userId, userDeviceAuths,
				new ResponseHandler<Void>() {

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						Logger.logger("update device auth error:" + message);
						refreshListener.error(message);
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						Logger.logger("update device auth error:"
								+ error.toString());
						refreshListener.error(error.toString());
					}

					@Override
					public void success(Void data, HttpResponse response) {
						super.success(data, response);
						Logger.logger("update device auth success ");
						refreshListener.successs("success");
						// Cleared only on success, so after a failed request the queued entries
						// are sent again.
						deviceAuths.clear();
					}

				});
	}

	class Child_CheckBox_Click implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		Child_CheckBox_Click(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {

			handleClick(this.childPosition, groupPosition);

		}
	}

	/**
	 * Takes the state the tap gave the zone's box, then sets every child's checked flag and authView (1 or 0) to match, and
	 * queues every child.
	 */
	class Group_CheckBox_Click implements View.OnClickListener {
		private int groupPosition;

		Group_CheckBox_Click(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			boolean groupIsChecked;
			// The box shows the state of the devices, not the zone's flag, so the zone takes the
			// state that the tap gave the box.
			groupsZones.get(groupPosition).setChecked(((CheckBox) v).isChecked());
			int childrenCount = deviceChild.get(groupPosition).size();

			groupIsChecked = groupsZones.get(groupPosition).isChecked();

			for (int i = 0; i < childrenCount; i++) {

				deviceChild.get(groupPosition).get(i)
						.setChecked(groupIsChecked);
				if(!groupIsChecked){
					deviceChild.get(groupPosition).get(i).authView =  0;
				}else{
					deviceChild.get(groupPosition).get(i).authView =  1;
				}
				// Every child is queued, even one already in that state, so one group tap adds as
				// many entries as the zone has children.
				deviceAuths.add(deviceChild.get(groupPosition).get(i));
			}
			notifyDataSetChanged();
			refreshListener.refreshCount();
		}
	}

	/**
	 * refreshCount follows child and group checkbox taps, refreshAdapter follows a switch tap, and
	 * error and successs report the results of the update requests.
	 */
	public interface RefreshListener {
		public void refreshCount();

		public void error(String msg);

		public void successs(String data);

		public void refreshAdapter();
	}

	public void setRefreshListener(RefreshListener refreshListener) {

		this.refreshListener = refreshListener;

	}

	class DevicItemOnclick implements View.OnClickListener {
		UserDeviceAuth bean;
		Activity context;

		public DevicItemOnclick(Activity context, UserDeviceAuth bean) {
			this.bean = bean;
			this.context = context;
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
