/*
 * Backs a list view of Device rows whose layout, grouping and click behaviour depend on an integer
 * type fixed at construction. getView inflates one of three row layouts. It compares each device
 * with the one before it to decide whether to show a group header: by zone for type 0, by device
 * type for type 1. It then attaches listeners that open DeviceInfoActivity. For type 2 a long
 * click leads to createExitDialog, whose OK button calls delete. delete asks the server to drop
 * the watched device and, on success, removes it from the list and refreshes. The list is kept by
 * reference, so those removals change the caller's list too.
 */
package com.valdabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.bean.AttentionDevice;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

@SuppressLint("WrongViewCast")
public class DeviceAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater mInflater;
	private List<Device> deviceBeans;
	/**
	 * Picks the row layout in getView (below 0, 0 to 3, or above 3) and, for 0, 1 and 2, the
	 * grouping and listeners.
	 */
	private int type=0;
	private String groupType="";
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;

	/**
	 * Overwritten with the row being bound on every getView call, so after a layout pass it holds
	 * the last row bound.
	 */
	public Device deviceInfo;
	/**
	 * Stores the list by reference; getCount and getItem read it live, so it must not be null.
	 */
	public DeviceAdapter(Context context,List<Device> deviceBeans,int type){
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
		this.deviceBeans=deviceBeans;
		this.type=type;
	}

	@Override
	public int getCount() {
		return deviceBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}
	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		 deviceInfo=deviceBeans.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				// The layout is chosen only when a row is first inflated. Type below 0 gets
				// item_device with date and alarm fields. Types 0 to 3 get item_device_01 with a
				// clickable item_layout and status text. Higher types get
				// item_device_real_time_data_01, whose single text view is stored as device_name.
				if(type<0)
				{
				convertView = mInflater.inflate(R.layout.item_device, null);
				holder.group_layout=(LinearLayout)convertView.findViewById(R.id.group_layout);
				holder.group_name_text=(TextView)convertView.findViewById(R.id.group_name_text);
				holder.device_date=(TextView)convertView.findViewById(R.id.device_date);
				holder.device_name=(TextView)convertView.findViewById(R.id.device_name);
				holder.device_alarm_info=(Button)convertView.findViewById(R.id.device_alarm_info);
				holder.device_alarm_status=(Button)convertView.findViewById(R.id.device_alarm_status);
				}else if(type>=0&&type<=3)
				{
					convertView = mInflater.inflate(R.layout.item_device_01, null);
					holder.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
					holder.group_layout=(LinearLayout)convertView.findViewById(R.id.group_layout);
					holder.group_name_text=(TextView)convertView.findViewById(R.id.group_name_text);
					holder.device_name=(TextView)convertView.findViewById(R.id.device_name);
					holder.device_status=(TextView)convertView.findViewById(R.id.device_status);
				}else
				{
					convertView = mInflater.inflate(R.layout.item_device_real_time_data_01, null);
					holder.device_name=(TextView)convertView.findViewById(R.id.device_real_time_info);
				}
				holder.device = deviceInfo;
				// Tagging the holder lets a recycled convertView skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// the first row has no predecessor and keeps an empty device
			Device lastDevice =new Device();
			try{
		 // For position 0, get(-1) throws and the catch swallows it, leaving lastDevice as the
		 // empty Device.
		 lastDevice=deviceBeans.get(position-1);}catch(Exception e){}

			Logger.logger("lastDevice.rtuName:"+lastDevice.rtuName);
			Logger.logger("deviceInfo.rtuName:"+deviceInfo.rtuName);
			Logger.logger("lastDevice.typeName:"+lastDevice.typeName);
			Logger.logger("deviceInfo.typeName:"+deviceInfo.typeName);
			// Type 0 groups by zone: a header shows only where zoneId differs from the previous
			// row's. For example, zone ids 5, 5, 7 give headers on rows 1 and 3, provided the
			// empty Device's zoneId is not 5.
			if(type==0)
			{		if(lastDevice.zoneId!=deviceInfo.zoneId)
				{
					holder.group_layout.setVisibility(View.VISIBLE);	
					groupType=deviceInfo.zoneName+"";
				}else 
				{
					holder.group_layout.setVisibility(View.GONE);					
				}
				holder.group_name_text.setText(deviceInfo.zoneName);

				holder.device_name.setText(deviceInfo.name);
				
				String title="";
				// Status 0, 1 and 2 each map to a fixed label; any other value leaves the status
				// text empty.
				if(deviceInfo.status==0)
					title="正常";
				else if(deviceInfo.status==1)
					title="告警";
				else if(deviceInfo.status==2)
					title="离线";
				
				holder.device_status.setText(title);
				holder.item_layout.setOnClickListener(new DevicItemOnclick(context,deviceInfo,type));
			
						
					
			}else if(type==1)
			{
				// Type 1 groups by device type: the header appears where the string form of type
				// differs from the previous row's, and it is labelled with typeName.
				if(!(lastDevice.type+"").equals(deviceInfo.type+""))
				{
					holder.group_layout.setVisibility(View.VISIBLE);	
					groupType=deviceInfo.type+"";
				}else 
				{
					holder.group_layout.setVisibility(View.GONE);					
				}
				holder.group_name_text.setText(deviceInfo.typeName);

				holder.device_name.setText(deviceInfo.name);


				holder.item_layout.setOnClickListener(new DevicItemOnclick(context,deviceInfo,type));
				
			}else if(type==2)
			{
				// Type 2 shows no headers and is the only type given a long-click listener, which
				// offers removal.
				holder.group_layout.setVisibility(View.GONE);	
					holder.device_name.setText(deviceInfo.name);
					holder.item_layout.setOnClickListener(new DevicItemOnclick(context,deviceInfo,type));
					holder.item_layout.setOnLongClickListener(new DevicItemOnLongclick(context,deviceInfo,type));
				
			}else
			{
				// Any remaining type gets a click listener and no header.
				holder.group_layout.setVisibility(View.GONE);	
				holder.device_name.setText(deviceInfo.name);
				holder.item_layout.setOnClickListener(new DevicItemOnclick(context,deviceInfo,type));
			}

			return convertView;
	}
	/**
	 * Reacts only to clicks on item_layout; other view ids fall through to the no-op default.
	 */
	class DevicItemOnclick implements View.OnClickListener{
		int type=0;
		Device bean;
		Context context;
		public DevicItemOnclick(Context context,Device bean,int type) {
			this.bean = bean;
			this.context = context;
			this.type=type;
		}

	
		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.item_layout:
				intent = new Intent(context, DeviceInfoActivity.class);
				Bundle bundle = new Bundle();
				// Types up to 2 pass the whole Device as a Serializable under DEVICE; higher types
				// pass only its serial number, as a string, under DEVICE_SN.
				if(type<=2)
				{
				bundle.putSerializable("DEVICE", bean);
				intent.putExtras(bundle);}else
				{
					bundle.putString("DEVICE_SN",bean.sn+"");
					intent.putExtras(bundle);
				}
				context.startActivity(intent);
				break;
				default:
					break;
			}
		}
	}
	class DevicItemOnLongclick implements View.OnLongClickListener{
		int type=0;
		Device bean;
		Context context;
		public DevicItemOnLongclick(Context context,Device bean,int type) {
			this.bean = bean;
			this.context = context;
			this.type=type;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.item_layout:
				Logger.logger("0000000000");
				// Only the serial number is copied into the AttentionDevice; the name is passed
				// separately for the dialog text.
				AttentionDevice attentionDevice=new AttentionDevice();
				attentionDevice.deviceSn = bean.sn;
				createExitDialog(bean.name,new AttentionDevice[]{attentionDevice});
				break;
				default:
					break;
			}

			// Returns true for every view, so the long press is consumed and no click follows it.
			return true;
		}
	}

	/**
	 * Sends the removal for the current user. Error and failure only defer to the base handler, so
	 * the local list changes only on success.
	 */
	public  void delete(final AttentionDevice[] attentionDevice) {
		ValdabexDao.deleteAttentionDeviceList(SystemUtil.getUserId(), attentionDevice, new ResponseHandler<Void>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
			}

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				for(int i=0;i<deviceBeans.size();i++)
				{
					// Matching uses the first array element's deviceSn, and notifyDataSetChanged
					// then redraws from the shortened list.
					if(deviceBeans.get(i).sn==attentionDevice[0].deviceSn)
					{
						deviceBeans.remove(i);
					}
				}
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Caches the row views; fields a given layout does not contain stay null.
	 */
	public static class ViewHolder {
		public Device device;
		public LinearLayout group_layout;
		public LinearLayout item_layout;
		public TextView group_name_text;
		public TextView device_date;
		public TextView device_name;
		public TextView device_status;
		public TextView device_alarm_info;
		public TextView device_alarm_status;
	}

	/**
	 * Creates a new dialog on each call and replaces customDialog, then sets its texts after
	 * show(). Cancel only dismisses; OK dismisses and then calls delete with the same array.
	 */
	public void  createExitDialog(String text,final AttentionDevice[] attentionDevice) {
		customDialog = new CustomDialog(context, R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
		customDialog.dialogTitle.setText("提示");
		customDialog.dialogText.setText("是否删除关注设备："+text+"?");
		customDialog.cancleBtn.setText("取消");
		customDialog.cancleBtn
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.okBtn.setText("确定");
		customDialog.okBtn
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				customDialog.dismiss();
				delete(attentionDevice);
			}
		});
	}
	
	/**
	 * Opens DeviceAlarmActivity with the alarm under DEVICE when item_layout is clicked.
	 */
	class DevicAlarmItemOnclick implements View.OnClickListener{
		int type=0;
		DeviceAlarm bean;
		Context context;
		public DevicAlarmItemOnclick(Context context,DeviceAlarm bean,int type) {
			this.bean = bean;
			this.context = context;
			this.type=type;
		}

	
		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.item_layout:
				intent = new Intent(context, DeviceAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE", bean);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
				default:
					break;
			}
		}
	}
}
