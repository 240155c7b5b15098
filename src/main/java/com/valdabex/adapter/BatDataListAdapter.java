/*
 * Fills one list row per BatDataItem with its name and three readings (batV, batT, batR), showing
 * "--" for a missing reading and a yellow background when the matching status is "1". Each reading
 * cell gets its own click listener, which opens DeviceReportActivity for that reading. The
 * listener passes the adapter-wide deviceSn together with the reading's own serial (batVSn, batTSn
 * or batRSn).
 */
package com.valdabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceReportActivity;
import com.valdabex.bean.BatDataItem;

import java.util.List;

@SuppressLint("WrongViewCast")
public class BatDataListAdapter extends BaseAdapter {
	
	Context context; 
	List<BatDataItem> batDataList;
	private LayoutInflater mInflater;  
	/**
	 * Serial shared by every row; each click listener gets this same value alongside the
	 * per-reading serial.
	 */
	String deviceSn;
	
	public BatDataListAdapter(Context context, List<BatDataItem> batDataList, String deviceSn) {
		this.context = context;
		this.batDataList = batDataList;
		this.deviceSn = deviceSn;
		mInflater = LayoutInflater.from(context);
	}
	
	

	public int getCount() {
		return batDataList.size();
	}

	public Object getItem(int position) {
		return batDataList.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list contents change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are recycled, so everything below must reset every cell it touches rather than rely
		// on a fresh layout.
		if (view == null) {
			view = mInflater.inflate(R.layout.listview_item_bat, null);
		}
		BatDataItem item = (BatDataItem) getItem(position);
		
		// For a null item the reused view is returned unchanged, still showing whatever row it
		// last displayed.
		if(item != null) {
			
			TextView item_bat_num = (TextView) view.findViewById(R.id.item_bat_num);
			TextView item_batV = (TextView) view.findViewById(R.id.item_batV);
			TextView item_batT = (TextView) view.findViewById(R.id.item_batT);
			TextView item_batR = (TextView) view.findViewById(R.id.item_batR);

			// Listeners are re-created on each bind so a recycled cell opens the report for the
			// current item, not the one it last showed.
			item_batV.setOnClickListener(new DevicItemOnclick(context, deviceSn, item.batVSn));
			item_batT.setOnClickListener(new DevicItemOnclick(context, deviceSn, item.batTSn));
			item_batR.setOnClickListener(new DevicItemOnclick(context, deviceSn, item.batRSn));
			
			item_bat_num.setText(item.name);
			// The status is only read when a value is present; a null or empty value shows "--"
			// with a transparent background.
			if(item.batV != null && !item.batV.isEmpty()){
				item_batV.setText(item.batV);
				// Any status other than "1" clears the background, which matters because a
				// recycled cell keeps the previous row's highlight otherwise.
				if(item.batVStatus.equals("1")){
					item_batV.setBackgroundColor(context.getResources().getColor(R.color.energy_yellow_1));
				}else{
					item_batV.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
			}else{
				item_batV.setText("--");
				item_batV.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			if(item.batT != null && !item.batT.isEmpty()){
				item_batT.setText(item.batT);
				if(item.batTStatus.equals("1")){
					item_batT.setBackgroundColor(context.getResources().getColor(R.color.energy_yellow_1));
				}else{
					item_batT.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
			}else{
				item_batT.setText("--");
				item_batT.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			if(item.batR != null && !item.batR.isEmpty()){
				item_batR.setText(item.batR);
				if(item.batRStatus.equals("1")){
					item_batR.setBackgroundColor(context.getResources().getColor(R.color.energy_yellow_1));
				}else{
					item_batR.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
			}else{
				item_batR.setText("--");
				item_batR.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			
		} 
		return view;
	}
	
	/**
	 * Captures the context and both serials at bind time, so a click uses the values from when the
	 * row was last drawn.
	 */
	class DevicItemOnclick implements View.OnClickListener {
		
		Context context;
		String deviceSn, attrSn;
		
		public DevicItemOnclick(Context context, String deviceSn, String attrSn) {
			this.context= context;
			this.deviceSn = deviceSn;
			this.attrSn = attrSn;
		}

		@Override
		public void onClick(View view) {
			// Only the three reading cells launch the report; a click on any other view id does
			// nothing.
			switch (view.getId()) {
			 case R.id.item_batV:
			 case R.id.item_batT:
			 case R.id.item_batR:
                 Intent intent = new Intent(context, DeviceReportActivity.class);
                 // The report screen receives the device serial under "DEVICE_SN" and the clicked
                 // reading's serial under "ATTR_SN".
                 intent.putExtra("DEVICE_SN", deviceSn);
                 intent.putExtra("ATTR_SN", attrSn);
                 context.startActivity(intent);
                 break;
			default:
				break;
			}
		}
	}
}
