/*
 * Binds a list of DeviceMessage records to rows of the item_device_message layout, and reuses row
 * views through a ViewHolder kept as each view's tag. Each row shows the message time, a
 * "title:content" line and a type badge picked from messagesType. A check marker shows only when
 * relatedSn is nonzero. Each bind attaches a DevicItemOnclick that holds that row's message. On
 * tap it opens the alarm screen for type 1 or the device info screen for type 2, through
 * startActivityForResult, so the context given to the constructor must be an Activity.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceMessage;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

public class DeviceMessageAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call, so it holds the most recently bound row, not a selected
	 * one; click listeners receive their own reference at bind time.
	 */
	public DeviceMessage user; // 存储单条数据。
	private List<DeviceMessage> users;
	 private CustomDialog customDialog;
	 private CustomInputDialog customInputDialog;


	/**
	 * The caller's list is kept by reference; getCount and getItem read it directly, so changes to
	 * it appear after notifyDataSetChanged.
	 */
	public DeviceMessageAdapter(Context context,List<DeviceMessage> users) {
		this.context = context;
		mInflater=LayoutInflater.from(context);
		this.users=users;
		}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids move when list order changes.
		return position;
	}

	private String groupType = "";


	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		user = users.get(position);
		if(convertView==null){
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_device_message, null);
			holder.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.photoimg=(Button)convertView.findViewById(R.id.photoimg);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.button_check=(TextView)convertView.findViewById(R.id.button_check);
			holder.content=(TextView)convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder)convertView.getTag();
		}
		holder.title.setText(user.messagesTime);
		holder.content.setText(user.messagesTitle+":"+user.messagesContent);

		// Types 2 and 3 share the equipment background, and 4, 5 and any other value share the
		// system background; for example, type 7 falls to the final else branch.
		if(user.messagesType==1){
			holder.photoimg.setText("告警");
			holder.photoimg.setBackgroundResource(R.drawable.produce_bg);
		}
		else if(user.messagesType==2){
			holder.photoimg.setText("设备");
			holder.photoimg.setBackgroundResource(R.drawable.equipment_bg);
		}
		else if(user.messagesType==3){
			holder.photoimg.setText("用户");
			holder.photoimg.setBackgroundResource(R.drawable.equipment_bg);
		}
		else if(user.messagesType==4){
			holder.photoimg.setText("运维");
			holder.photoimg.setBackgroundResource(R.drawable.system_bg);
		}else if(user.messagesType==5){
			holder.photoimg.setText("系统");
			holder.photoimg.setBackgroundResource(R.drawable.system_bg);
		}else {
			holder.photoimg.setText("其他");
			holder.photoimg.setBackgroundResource(R.drawable.system_bg);
		}

		// A relatedSn of 0 means no linked device, so the marker is hidden and the row layout is
		// disabled.
		if(user.relatedSn==0){
			holder.button_check.setVisibility(View.GONE);
			holder.item_layout.setEnabled(false);
		}else {
			holder.button_check.setVisibility(View.VISIBLE);
			holder.item_layout.setEnabled(true);
		}


		// A fresh listener is set on every bind so a recycled row never keeps the message of the
		// position it showed before.
		holder.item_layout.setOnClickListener(new DevicItemOnclick(context,user,position));
		return convertView;
	}

	public final class ViewHolder {
		public Button photoimg;
		public TextView title;
		public TextView content;
		public LinearLayout item_layout;
		public TextView button_check;
	}

	/**
	 * Carries the message captured at bind time, so the tap acts on that row even after `user` has
	 * moved on.
	 */
	class DevicItemOnclick implements View.OnClickListener {
		DeviceMessage bean;
		Context context;
		int position = 0;

		public DevicItemOnclick(Context context,DeviceMessage bean,int index) {
			this.bean = bean;
			this.context = context;
			this.position=index;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent=null;
			// Only taps on item_layout act, and within it only message types 1 and 2 build an
			// intent.
			switch (arg0.getId()) {
				case R.id.item_layout:
					int status=bean.messagesType;
					if(status==1) {
						intent = new Intent(context, DeviceAlarmActivity.class);
						// The serial travels as a String, e.g. relatedSn 12345 becomes "12345",
						// while the device branch sends a Device object instead.
						intent.putExtra("sn", bean.relatedSn+"");
					}
					else if(status==2){
						Device device=new Device();
						device.sn=bean.relatedSn;
						intent = new Intent(context, DeviceInfoActivity.class);
						intent.putExtra("DEVICE", device);
					}

					// only alarm and device messages have a target screen
					if(intent!=null) {
						((Activity) context).startActivityForResult(intent, 1);
					}
					break;
			}

		}}

}
