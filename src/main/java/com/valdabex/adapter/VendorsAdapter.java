/*
 * Lists Vendors entries either by vendor name (tag 0) or by model name (tag 1) and shows a check
 * mark on the entry whose check flag is set. A row click makes that entry the only checked one and
 * redraws the list. In vendor mode the click also opens DeviceModelSelectActivity for a result,
 * passing deviceTypeSn, the vendor's vendorSn and sn. In model mode it writes sn into the entry's
 * deviceSn and sends it through updateDevice, which finishes the hosting activity with result 1
 * once the server accepts it.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.activity.DeviceModelSelectActivity;
import com.valdabex.bean.Vendors;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

/**
 * Vendors / device models adapter.
 */
public class VendorsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Vendors> vendorsList;
	public Vendors vendors;
	Context context;
	/**
	 * Forwarded unchanged to the model screen started from vendor mode.
	 */
	private String deviceTypeSn = "";
	/**
	 * In vendor mode this goes to the model screen as the "sn" extra; in model mode it becomes the
	 * deviceSn of the chosen entry before the update request.
	 */
	private String sn = "";
	
	private String groupType = "";
	
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;

	// 0: list vendors, 1: list models
	int tag = 0;

	public VendorsAdapter(Context context, List<Vendors> users,String deviceTypeSn, String sn, int tag) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.vendorsList = users;
		this.deviceTypeSn = deviceTypeSn;
		this.sn = sn;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return vendorsList.size();
	}

	@Override
	public Object getItem(int position) {

		return vendorsList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vendors = vendorsList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_vendors, null);

			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.photoimg = (ImageView) convertView
					.findViewById(R.id.photoimg);
			holder.right_tag_img = (ImageView) convertView
					.findViewById(R.id.right_tag_img);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label field depends on the mode; the same Vendors type carries both vendorName and
		// modelName.
		if(tag == 0){
			holder.user_name.setText(vendors.vendorName);
		}else if(tag == 1){
			holder.user_name.setText(vendors.modelName);
		}
		

		// Both branches are needed because a recycled row may still show the mark from the entry
		// it last displayed.
		if(vendors.isCheck()){
			holder.right_tag_img.setVisibility(View.VISIBLE);
		}else{
			holder.right_tag_img.setVisibility(View.GONE);
		}
		

		holder.item_layout.setOnClickListener(new DevicItemOnclick(context,
				vendors,deviceTypeSn, position,tag));

		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout item_layout;
		public ImageView photoimg;
		public ImageView right_tag_img;
		public TextView user_name;

	}

	class DevicItemOnclick implements View.OnClickListener {
		Vendors bean;
		Context context;
		String deviceTypeSn = "";
		int position = 0;
		int tag = 0;

		public DevicItemOnclick(Context context, Vendors bean,
				String deviceTypeSn, int position, int tag) {
			this.bean = bean;
			this.context = context;
			this.deviceTypeSn = deviceTypeSn;
			this.position = position;
			this.tag = tag;
		}

		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {
			case R.id.item_layout:
				if(tag == 0){
					// Single-select pass over the whole list: with three entries and position 1
					// the flags become false, true, false.
					for (int i = 0; i < vendorsList.size(); i++) {
						if (i == position) {
							vendorsList.get(i).setCheck(true);
						} else {
							vendorsList.get(i).setCheck(false);
						}
					}
					// Started with request code 1, so the result comes back to this adapter's
					// hosting activity.
					Intent intent = new Intent(context,DeviceModelSelectActivity.class);
					intent.putExtra("deviceTypeSn", deviceTypeSn);
					intent.putExtra("vendorSn", bean.vendorSn);
					intent.putExtra("sn", sn);
					((Activity) context).startActivityForResult(intent, 1);
				}else if(tag == 1){
					// Set before the request so the update carries the device serial this screen
					// was opened with.
					bean.deviceSn = sn;
					// The request runs asynchronously; the check flags below change at once,
					// before the server answers.
					updateDevice(bean);
					for (int i = 0; i < vendorsList.size(); i++) {
						if (i == position) {
							vendorsList.get(i).setCheck(true);
						} else {
							vendorsList.get(i).setCheck(false);
						}
					}
				}
				// Runs in both modes so the changed check flags are drawn immediately.
				VendorsAdapter.this.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a progress dialog that each of the three callbacks dismisses. Only success sets result
	 * 1 and finishes the hosting activity, which returns control to the screen that started it for
	 * a result. Failure and error leave the current screen open.
	 */
	public void updateDevice(Vendors bean){
		SystemUtil.createDialog(context, "正在提交中");
		ValdabexDao.updateDevice(bean, new ResponseHandler<Void>(){
			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				((Activity)context).setResult(1);
				((Activity)context).finish();
			}
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
			}
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
			}
		});
	}
}
