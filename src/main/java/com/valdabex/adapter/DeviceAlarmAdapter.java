/*
 * Backs a list view of DeviceAlarm rows. Each row shows the device name, a relative generation
 * time, a coloured level badge, and a message noting recovery or acknowledgement. Clicking a row
 * starts DeviceAlarmActivity for result with request code 8, which requires the context to be an
 * Activity. updateAlarm marks an alarm as handled by the current user and sends it through
 * ValdabexDao. On success it broadcasts com.valdabex.update.alarm carrying the serial number. A
 * progress dialog opens before the request and is dismissed in each of the three outcomes.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

public class DeviceAlarmAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Kept by reference; getCount and getItem read it live.
	 */
	private List<DeviceAlarm> deviceAlarmBeans;
	private int type=0;
	private String group="";
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;
	/**
	 * Overwritten with the row being bound on every getView call.
	 */
	public DeviceAlarm deviceAlarmBean;
	public DeviceAlarmAdapter(Context context,List<DeviceAlarm> deviceAlarmBeans,int type){
		this.context=context;
		this.deviceAlarmBeans=deviceAlarmBeans;
		this.mInflater = LayoutInflater.from(context);
		this.type=type;
	}

	@Override
	public int getCount() {
		return deviceAlarmBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceAlarmBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		 deviceAlarmBean = deviceAlarmBeans.get(position);

			// Views are inflated and looked up only for new rows; recycled rows reuse the tagged
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_device_alarm_, null);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				holder.device_name=(TextView)convertView.findViewById(R.id.device_name);
				holder.device_date=(TextView)convertView.findViewById(R.id.device_date);
				holder.device_alarm_info=(TextView)convertView.findViewById(R.id.device_alarm_info);
				holder.device_alarm_status=(TextView)convertView.findViewById(R.id.device_alarm_status);
				holder.device_btn=(Button)convertView.findViewById(R.id.device_btn);
				holder.group_TextView=(TextView)convertView.findViewById(R.id.group_name_text);
				holder.device_status=(TextView)convertView.findViewById(R.id.device_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The badge text starts as the ALARM_LEVEL entry for the level. Levels 1, 2 and 3 then
			// overwrite it with fixed labels on red, orange and blue backgrounds; any other level
			// keeps the map's text.
			holder.device_status.setText(Contants.ALARM_LEVEL.get(deviceAlarmBean.level));
			if(deviceAlarmBean.level==1)
			{
				holder.device_status.setText("紧急");
				holder.device_status.setBackgroundResource(R.drawable.shape_red_normal);
				
			}else if(deviceAlarmBean.level==2)
			{
				holder.device_status.setText("提示");
				holder.device_status.setBackgroundResource(R.drawable.shape_orange_normal);	
			}else if(deviceAlarmBean.level==3)
			{
				holder.device_status.setText("一般");
				holder.device_status.setBackgroundResource(R.drawable.shape_blue_normal);
			}else
			{
				// The background is set in every branch so a recycled row never keeps the previous
				// row's colour.
				holder.device_status.setBackgroundResource(R.drawable.shape_blue_normal);
			}

			holder.device_date.setText(TimeUtil.getChatTime(deviceAlarmBean.genTime));
			holder.device_name.setText(deviceAlarmBean.deviceName);
			// At most one suffix is added. A non-empty recoverTime wins over accepterName, and
			// empty strings count as absent. A null context becomes the text null.
			String msg_text=deviceAlarmBean.context + "";
			if(deviceAlarmBean.recoverTime != null && !deviceAlarmBean.recoverTime.equals(""))
				msg_text += "，于 " + TimeUtil.getChatTime(deviceAlarmBean.recoverTime) + " 恢复";
			else if(deviceAlarmBean.accepterName != null && !deviceAlarmBean.accepterName.equals(""))
				msg_text += "，已由 " + deviceAlarmBean.accepterName + " 确认";
				
			holder.device_alarm_info.setText(msg_text);
				
			// The listener is rebuilt on each bind so a recycled row opens the alarm it now shows.
			holder.item_layout.setOnClickListener(new DeviceAlarmItemOnclick(context, deviceAlarmBean, deviceAlarmBean.sn));
			
			return convertView;
	}

	public final class ViewHolder {
		public LinearLayout group_layout;
		public RelativeLayout item_layout;
		public TextView group_TextView;
		public TextView device_date;
		public TextView device_name;
		public TextView device_status;
		public TextView device_alarm_info;
		public TextView device_alarm_status;
		public TextView device_accpter;
		public Button device_btn;
	}
	
	class DeviceAlarmItemOnclick implements View.OnClickListener {
		String role;
		DeviceAlarm bean;
		Context context;
		
		int index = 0;

		public DeviceAlarmItemOnclick(Context context, DeviceAlarm bean, int index) {
			this.bean = bean;
			this.context = context;
			this.index = index ;
		}
		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			// Passes the alarm as a Serializable under DEVICE_ALARM and casts context to Activity
			// to request result code 8.
			case R.id.item_layout:
				intent = new Intent(context, DeviceAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DEVICE_ALARM", bean);
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent, 8);
				break;
			// A click on device_btn handles the alarm in place instead of opening it.
			case R.id.device_btn:
				updateAlarm(bean, bean.sn);
				break;
			default:
				break;
			}
		}
	}	
	
	/**
	 * Mutates the given alarm before the request: status becomes 3 and userSn is parsed from the
	 * current user id. These changes stay on the object whatever the server answers.
	 */
	public void updateAlarm(DeviceAlarm alarm, final int SN){
		SystemUtil.createDialog(context, "正在处理");
		alarm.status = 3;
		alarm.userSn = Integer.parseInt(SystemUtil.getUserId());
		
		ValdabexDao.updateDeviceAlarm(alarm, new ResponseHandler<Void>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, message, 2000);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, error.toString(), 2000);
			}

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				// The broadcast carries the SN argument under DEVICE_SN; this adapter's own list
				// is not changed here.
				Intent intent = new Intent("com.valdabex.update.alarm");
				
				intent.putExtra("DEVICE_SN", SN );
				context.sendBroadcast(intent);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "处理成功", 2000);
			}
		});
	}
}
