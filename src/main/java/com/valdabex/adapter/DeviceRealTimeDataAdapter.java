/*
 * Binds three parallel string lists to rows: labels (deviceDatas, which sets the row count),
 * attribute serials (deviceDatas1) and values (deviceDatasValue). The type flag picks the row
 * layout and the click behaviour. With type 0 every row opens a report screen for the device
 * serial and that row's attribute serial. With any other type only position 0 (rename dialog) and
 * position 3 (zone list) react to taps. A confirmed new name goes back to the owner through the
 * given Handler as a message with what 3. Per-row values go through shared fields into the
 * ViewHolder before the views are filled.
 */
package com.valdabex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceReportActivity;
import com.valdabex.activity.ZoneListActivity;
import com.valdabex.bean.ExpressBean;
import com.valdabex.utils.DataConverter;
import com.valdabex.utils.SystemLog;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

public class DeviceRealTimeDataAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater;
	private List<String> deviceDatas;
	List<String> deviceDatasValue;
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;
	/**
	 * deviceData, attrSn and value are scratch fields overwritten on every getView; listeners take
	 * copies from the holder, not from these fields.
	 */
	public  String deviceData;
	private int type=0;
	private String groupType = "";
	private String deviceSn;
	private List<String> deviceDatas1;
	String attrSn="";
	String value="";

	private Handler mHandler;

	/**
	 * Only deviceDatas must cover every position; the serial and value lists may be shorter, and
	 * missing entries bind as empty strings.
	 */
	public DeviceRealTimeDataAdapter(Context context,List<String> deviceDatas,List<String> deviceDatas1,List<String> deviceDatasValue,int type,String deviceSn,Handler mHandler) {
		this.context = context;
		mInflater=LayoutInflater.from(context);
		this.deviceDatas=deviceDatas;
		this.type=type;
		this.deviceSn=deviceSn;
		this.deviceDatas1=deviceDatas1;
		this.deviceDatasValue=deviceDatasValue;
		this.mHandler=mHandler;
	}

	public int getCount() {
		return deviceDatas.size();
	}

	public Object getItem(int position) {
		return deviceDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}



	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		deviceData=deviceDatas.get(position);
		// When a shorter list has no entry at this position, the exception is swallowed. attrSn
		// (and value below) is then left empty.
		try {
			attrSn = deviceDatas1.get(position);
		}catch (Exception e){attrSn="";}

		try {
			value = deviceDatasValue.get(position);
		}catch (Exception e){value="";}

		// The layout is fixed when the view is first inflated; because type never changes after
		// construction, recycled views always match the current layout.
		if(convertView==null){
			holder=new ViewHolder();
			//传感器
			if(type==0) {
				convertView = mInflater.inflate(R.layout.item_device_real_time_data, null);
				holder.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
				holder.device_real_time_info=(TextView)convertView.findViewById(R.id.device_real_time_info);
				holder.device_real_time_value=(TextView)convertView.findViewById(R.id.device_real_time_value);
			}//设备属性设置
			else {
				convertView = mInflater.inflate(R.layout.item_device_real_time_data_01, null);
				holder.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
				holder.device_real_time_info=(TextView)convertView.findViewById(R.id.device_real_time_info);
				holder.device_real_time_value=(TextView)convertView.findViewById(R.id.device_real_time_value);

			}
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder)convertView.getTag();
		}
		// The holder keeps the values of the row it currently shows, so listeners built from it
		// match this position, not the previous use of the view.
		holder.attrSn=attrSn;
		holder.deviceData=deviceData;
		holder.value=value;
		holder.device_real_time_info.setText(holder.deviceData);
		holder.device_real_time_value.setText(holder.value);
		if(type==0) {
			// Each tap target gets a new listener holding the label, device serial and attribute
			// serial of this row.
			holder.item_layout.setOnClickListener(new DevicItemOnclick(context, holder.deviceData, type,deviceSn,holder.attrSn));
		}else {
			// Clears any listener a recycled view carried from position 0 or 3, so other positions
			// do nothing on tap.
			holder.item_layout.setOnClickListener(null);
			if(position==3){

				holder.item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							Intent intent = new Intent(context, ZoneListActivity.class);
							// The value is read at tap time, not bind time; if the list has no
							// entry for position 3, the exception is swallowed and no screen
							// opens.
							intent.putExtra("zone_name", deviceDatasValue.get(position));
							intent.putExtra("device_sn", deviceSn);
							context.startActivity(intent);
						}catch (Exception e){

						}
					}
				});
			}
			if(position==0){
				holder.item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText deviceName=new EditText(context);
						// The field is prefilled only when a value exists for row 0; otherwise it
						// starts empty.
						if(position<deviceDatasValue.size()) deviceName.setText(deviceDatasValue.get(position));
						new AlertDialog.Builder(context).setTitle("设备名称修改")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage("请输入设备名称:")
								.setView(deviceName)
								.setPositiveButton("修改", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Empty input only shows a toast; nothing is sent to the
										// handler.
										if(TextUtils.isEmpty(deviceName.getText())){
											SystemLog.toastMsg(context,"设备名称不能为空！",0);
										}else{
											// what 3 tells the handler's owner that obj holds the
											// new device name as a String.
											Message msg = new Message();
											msg.what=3;
											msg.obj=deviceName.getText().toString();
											mHandler.sendMessage(msg);
											dialog.dismiss();
										}

									}
								})
								.setNegativeButton("取消", null)
								.show();

					}
				});
			}

		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView device_real_time_info;
		public TextView device_real_time_value;
		public String deviceData;
		public String value;
		public String attrSn;
		public LinearLayout item_layout;
	}

	/**
	 * Shows a summary of an ExpressBean: the trimmed chest number joined to the box number, which
	 * goes to DataConverter.addZeroLeft with width 2, then the order number, pickup phone and
	 * trimmed station name. The dialog is shown before its text and buttons are set, and both
	 * buttons only dismiss it.
	 */
	public void createConfrimInfo(ExpressBean boxBean){
		customDialog=new CustomDialog(context,R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
		customDialog.dialogTitle.setText("是否取消存件");
		customDialog.dialogText.setText("柜    子："+boxBean.getChestNo().toString().trim()+DataConverter.addZeroLeft(boxBean.getBoxNo(), 2)+"\n"
				+ "运单号："+boxBean.getOrderNo()+"\n"
				+ "手机号："+boxBean.getPickupPhone()+"\n"
				+ "地    址："
				+boxBean.getStationName().toString().trim());
		customDialog.cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.okBtn.setText("确定");
		customDialog.okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}



	/**
	 * Acts only when type is 0 and the tapped view is item_layout.
	 */
	class DevicItemOnclick implements View.OnClickListener {
		String bean;
		Context context;
		int type=0;
		String deviceSn="";
		String attrSn="";

		public DevicItemOnclick(Context context,String bean,int type,String deviceSn,String attrSn) {
			this.bean = bean;
			this.context = context;
			this.type=type;
			this.deviceSn=deviceSn;
			this.attrSn=attrSn;

		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.item_layout:
					if(type==0) {
						Intent intent = new Intent(context, DeviceReportActivity.class);
						intent.putExtra("DEVICE_SN", deviceSn);
						intent.putExtra("ATTR_SN", attrSn);
						context.startActivity(intent);
					}
			break;
			}
		}
	}

}
