/*
 * Lists one device's configuration entries as name and value, with a unit appended when one is
 * set. Tapping a row opens a dialog prefilled with the current value. Confirming a non-empty value
 * writes it onto the list item and sends it with updateDeviceConfig for the device sn. On success
 * the handler gets message what 3; on failure or error the previous value is put back.
 */
package com.valdabex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.DeviceConfig;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

public class DeviceConfigAdapter extends BaseAdapter {

	/**
	 * Device sn sent with every update request from this adapter.
	 */
	private String sn = "";
	private String groupType = "";
	int tag = 0;

	private LayoutInflater mInflater;
	private List<DeviceConfig> deviceConfigs;

	Context context;
	/**
	 * Receives message what 3 after each successful update.
	 */
	Handler handler = null;
	private CustomDialog customDialog;
	private CustomInputDialog customInputDialog;

	public DeviceConfigAdapter(Context context, List<DeviceConfig> users,
			String sn, int tag, Handler handler) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.deviceConfigs = users;
		this.sn = sn;
		this.tag = tag;
		this.handler = handler;
	}

	public int getCount() {
		return deviceConfigs.size();
	}

	public Object getItem(int position) {
		return deviceConfigs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The shared vendors field is set to the current item before the row is filled.
		vendors = deviceConfigs.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_config, null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.right_tag_img = (ImageView) convertView
					.findViewById(R.id.right_tag_img);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.value = (TextView) convertView.findViewById(R.id.value);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.user_name.setText(vendors.name);
		// Example: value "12" with uint "V" shows "12V"; with uint null or "" it shows "12".
		if (vendors.uint == null || vendors.uint.equals("")) {
			holder.value.setText(vendors.value);
		} else {
			holder.value.setText(vendors.value + vendors.uint);
		}
		// A new listener per bind captures the entry, position and tag the row currently shows.
		holder.item_layout.setOnClickListener(new DevicItemOnclick(context,
				vendors, position, tag));
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout item_layout;
		public ImageView right_tag_img;
		public TextView value;
		public TextView user_name;

	}

	/**
	 * Holds the entry getView bound most recently, not any particular row's entry.
	 */
	public DeviceConfig vendors;

	class DevicItemOnclick implements View.OnClickListener {
		int position = 0;
		int tag = 0;
		DeviceConfig bean;
		Context context;

		public DevicItemOnclick(Context context, DeviceConfig bean,
				int position, int tag) {
			this.bean = bean;
			this.context = context;
			this.position = position;
			this.tag = tag;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.item_layout: {
				// A fresh dialog layout is inflated on each tap, so no dialog state carries over
				// between edits.
				View textEntryView = LayoutInflater.from(context).inflate(
						R.layout.normal_diolog, null);

				final AlertDialog dlgdelete = new AlertDialog.Builder(context)
						.create();
				// Not cancelable by back or outside taps, so only the sure and cancle buttons
				// close it.
				dlgdelete.setCancelable(false);
				dlgdelete.setView(textEntryView);
				dlgdelete.show();

				TextView dialog_title = (TextView) textEntryView
						.findViewById(R.id.dialog_title);
				final EditText zoneName = (EditText) textEntryView
						.findViewById(R.id.edit_content);

				dialog_title.setText(bean.name);
				zoneName.setHint("请输入设备参数");
				// Prefilled with the stored value, so confirming without edits resends the same
				// value.
				zoneName.setText(bean.value);

				Button sureBndel = (Button) textEntryView.findViewById(R.id.sure);
				Button cancleBndel = (Button) textEntryView
						.findViewById(R.id.cancle);

				sureBndel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog closes before validation, so after the empty-value toast the
						// user must tap the row again.
						dlgdelete.cancel();
						// isEmpty treats only zero-length input as empty; a value of spaces passes
						// and is sent.
						if (TextUtils.isEmpty(zoneName.getText())) {
							SystemLog.toastMsg(context, "设备参数不能为空！", 0);
						} else {
							// The value is written onto the shared list item before the request
							// and is put back if it fails.
							final String previousValue = bean.value;
							bean.value = zoneName.getText().toString();
							updateDeviceConfig(bean, previousValue);
						}
					}
				});

				cancleBndel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlgdelete.cancel();
					}
				});
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Only success notifies handler, which must then be non-null. Failure and error dismiss
	 * the progress dialog and put back the previous value.
	 */
	public void updateDeviceConfig(final DeviceConfig attr, final String previousValue) {

		SystemUtil.createDialog(context, "正在提交中");

		// Each callback dismisses the progress dialog shown above.
		ValdabexDao.updateDeviceConfig(sn, attr, new ResponseHandler<Void>() {
			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				// Puts back the value held before the edit.
				attr.value = previousValue;
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				attr.value = previousValue;
			}
		});
	}

}
