/*
 * Shows a form for creating, editing or deleting one maintenance reminder (a DeviceClock) for a
 * device, chosen by the TYPE extra: 1 creates a new reminder for the DEVICE extra, 2 edits the
 * DEVICE_CLOCK extra, and 3 loads a clock from the local database by SN and then acts as 2. The
 * views, the period spinner listener and the fields period and repeatTime are shared state that
 * save reads back. Each of add, update and delete writes the local database, adjusts polling
 * through SystemUtil and sends a server request. Update and delete also broadcast the clock so
 * other screens can refresh.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.adapter.SpinnerAdapter;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceClock;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDateTimePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceClockActivity extends BaseActivity implements OnClickListener {
	private TextView navTextView;
	private Button btn_back, btn_ok;
	int type = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_new);

		// Extras are read in one try block, so a missing extras bundle is swallowed: type keeps
		// its default 1 and device and deviceClock stay null.
		try {
			device = (Device) getIntent().getSerializableExtra("DEVICE");
			type = getIntent().getExtras().getInt("TYPE");

			deviceClock = (DeviceClock) getIntent().getSerializableExtra("DEVICE_CLOCK");

		} catch (Exception e) {
		}

		context = this;
		initNav();
		initView();
	}

	Device device;
	DeviceClock deviceClock;

	@Override
	public void initData() {
		// Type 1 pre-fills the current time as start time and titles the screen from the device;
		// type 2 fills every field from the existing clock.
		if (type == 1) {
			startTime = SystemUtil.getDate("yyyy-MM-dd HH:mm:ss");
			textView_startTime.setText(startTime);
			navTextView.setText(device.zoneName + "-" + device.rtuName + "-" + device.name);
		} else if (type == 2) {
			textView_startTime.setText(deviceClock.startTime);
			textView_content.setText(deviceClock.content);
			// Stored period is 1-based while spinner positions are 0-based, the inverse of the
			// mapping in onItemSelected (period 3 selects position 2).
			textView_period.setSelection(deviceClock.period - 1);
			navTextView.setText(deviceClock.zoneName + "-" + deviceClock.rtuName + "-" + deviceClock.deviceName);
		} else if (type == 3) {
			int sn = getIntent().getExtras().getInt("SN");
			List<DeviceClock> clocks = ValdaBexApplication.getDBManager(this).query(DeviceClock.class, "where sn=" + sn);
			// Only when the first queried row really has the requested sn is it adopted: type
			// becomes 2 and initData recurses once to fill the form exactly as an edit.
			if (clocks.get(0).sn == sn) {
				deviceClock = clocks.get(0);
				type = 2;
				initData();
			}
		}
	}

	Button btn_save;

	@Override
	public void onDestroy() {
		// Save and delete call finish right after starting their request, so a loading dialog
		// still showing when the screen goes away is dismissed here.
		SystemUtil.dismiessDialog();
		super.onDestroy();
	}

	private void initView() {
		textView_period = (Spinner) findViewById(R.id.textView_period);
		textView_startTime = (TextView) findViewById(R.id.textView_startTime);
		textView_content = (EditText) findViewById(R.id.textView_content);
		textView_startTime.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);

		// The same button saves a new reminder for type 1 and updates an existing one for any
		// other type, matching the branch in onClick.
		if (type == 1) {
			btn_save.setText("保存");
		} else {
			btn_save.setText("更新");
		}

		btn_save.setOnClickListener(this);

		SpinnerAdapter adapter = new SpinnerAdapter(this, periodName);
		textView_period.setAdapter(adapter);
		textView_period.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position plus one gives the stored period, and the switch picks the day count;
				// for example position 2 (weekly) gives period 3 and repeatTime 7.
				period = position + 1;
				// repeat interval in days for the chosen period
				switch (position) {
				case 0:
					repeatTime = 0;
					break;
				case 1:
					repeatTime = 1;
					break;
				case 2:
					repeatTime = 7;
					break;
				case 3:
					repeatTime = 30;
					break;
				case 4:
					repeatTime = 90;
					break;
				case 5:
					repeatTime = 180;
					break;
				case 6:
					repeatTime = 365;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Starts on the first entry (one time only), so period is set to 1 to match without
		// waiting for the listener.
		textView_period.setSelection(0);
		period = 1;
	}

	Spinner textView_period;
	TextView textView_startTime;
	EditText textView_content;

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		navTextView = (TextView) findViewById(R.id.titleText);

		btn_back.setVisibility(View.VISIBLE);
		btn_ok.setVisibility(View.VISIBLE);

		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("维保提醒");

		btn_ok.setText("删除");
		btn_ok.setBackgroundResource(R.drawable.nav_ok);

		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent and bundle are built up front but only sent for update and delete; cancel and
		// the picker ignore them.
		Intent intent = new Intent("com.valdabex.update.CLOCK");
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.textView_startTime:
			createDateTimePickerDialog();
			break;
		case R.id.btn_save:
			if (type == 1) {
				getText();
				addClock();
			} else {
				// Editing copies the form straight into the existing clock object, so the same
				// instance is written locally, sent to the server and broadcast.
				deviceClock.startTime = textView_startTime.getText().toString();
				// The string round trip just yields the position plus one, the same 1-based period
				// that onItemSelected stores.
				deviceClock.period = Integer.parseInt((textView_period.getSelectedItemPosition() + 1) + "");
				deviceClock.content = textView_content.getText().toString();
				// repeat comes from periodTime at the same index as the spinner, so position 0
				// gives 1 and every other position gives -1.
				deviceClock.repeat = periodTime.get(textView_period.getSelectedItemPosition());
				deviceClock.repeatTime = repeatTime;

				updateClock();

				// Listeners of com.valdabex.update.CLOCK tell actions apart by VALUE: 1 means
				// updated, 2 means deleted. Both carry the clock.
				bundle.putSerializable("DEVICE_CLOCK", deviceClock);
				intent.putExtra("VALUE", 1);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			finish();
			break;
		case R.id.titleBtn_right:
			deleteCloclk();

			bundle.putSerializable("DEVICE_CLOCK", deviceClock);
			intent.putExtras(bundle);
			intent.putExtra("VALUE", 2);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}

	CustomDateTimePickerDialog customDialog;
	int period = 1;
	String startTime = "";
	String name = "";
	String content = "";
	
	/**
	 * Display labels for the spinner, in the same order as the cases in onItemSelected and as
	 * periodTime; both lists hold seven entries and must stay aligned by index.
	 */
	List<String> periodName = new ArrayList<String>() {
		{
			add("仅一次");
			add("每天");
			add("每周");
			add("每月");
			add("每三个月");
			add("每半年");
			add("每年");
		}
	};
	
	int repeatTime=0;
	/**
	 * Per-period repeat flag indexed like periodName: the one-time entry maps to 1, every
	 * repeating entry to -1.
	 */
	List<Integer> periodTime = new ArrayList<Integer>() {
		{			
			add(1);
			add(-1);
			add(-1);
			add(-1);
			add(-1);
			add(-1);
			add(-1);
		}
	};
	
	/**
	 * Snapshots the form into period, startTime and content for addClock, which reads these fields
	 * rather than the views.
	 */
	public void getText() {
		period = textView_period.getSelectedItemPosition() + 1;
		startTime = textView_startTime.getText().toString();
		content = textView_content.getText().toString();
	}

	/**
	 * Polling starts before either save. A failed local insert is only logged, and the server
	 * request is still sent. The loading dialog is dismissed on success or when the screen is destroyed.
	 */
	public void addClock() {
		// A fresh local object is built here, so the deviceClock field is not changed by adding.
		DeviceClock deviceClock = new DeviceClock();

		deviceClock.deviceSn = device.sn;
		deviceClock.deviceName = device.name;
		deviceClock.startTime = startTime;
		deviceClock.period = period;
		deviceClock.content = content + "";
		// repeat is read from the spinner position directly, while repeatTime comes from the value
		// the selection listener last stored.
		deviceClock.repeat=periodTime.get(textView_period.getSelectedItemPosition());
		deviceClock.repeatTime=repeatTime;
		
		SystemUtil.startPolling(this, deviceClock);

		try {
			ValdaBexApplication.getDBManager(this).add(deviceClock);
			SystemLog.toastMsg(context, "添加成功", 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

		SystemUtil.createDialog(this, "正在添加");

		ValdabexDao.addDeviceClock(deviceClock, new ResponseHandler<Void>() {

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "添加成功", 2000);

			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemLog.toastMsg(context, message, 2000);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemLog.toastMsg(context, error.toString(), 2000);
			}

		});

	}

	/**
	 * Polling is stopped and started again so it runs with the edited fields; the local update and
	 * the server request then follow regardless of each other's outcome.
	 */
	public void updateClock() {
		SystemUtil.stopPolling(this, deviceClock);
		SystemUtil.startPolling(this, deviceClock);
		try {
			ValdaBexApplication.getDBManager(this).update(deviceClock);
			SystemLog.toastMsg(context, "更新成功", 1000);
		} catch (Exception e) {
			e.printStackTrace();
			SystemLog.toastMsg(context, "更新失败", 1000);
		}

		SystemUtil.createDialog(this, "正在更新");
		ValdabexDao.updateDeviceClockInfo(deviceClock, new ResponseHandler<Void>() {

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemLog.toastMsg(context, message, 2000);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);

				SystemLog.toastMsg(context, error.toString(), 2000);
			}

		});
	}

	/**
	 * The outer try turns anything thrown outside the inner database block, including the polling
	 * or server call, into one generic failure toast; the caller still broadcasts the delete and
	 * finishes.
	 */
	public void deleteCloclk() {

		try {

			SystemUtil.stopPolling(this, deviceClock);

			try {
				ValdaBexApplication.getDBManager(this).delete(deviceClock);
				SystemLog.toastMsg(context, "删除成功", 1000);
			} catch (Exception e) {
				e.printStackTrace();
				SystemLog.toastMsg(context, "删除失败", 1000);
			}

			SystemUtil.createDialog(this, "正在删除");
			// The server delete is keyed by the clock's deviceSn, converted to a string.
			ValdabexDao.deleteDeviceClockInfo(deviceClock.deviceSn + "", new ResponseHandler<Void>() {

				@Override
				public void success(Void data, HttpResponse response) {
					super.success(data, response);
					SystemUtil.dismiessDialog();
					SystemLog.toastMsg(context, "删除成功", 2000);
				}

				@Override
				public void error(String message, HttpResponse response) {
					super.error(message, response);
					SystemLog.toastMsg(context, message, 2000);
				}

				@Override
				public void failure(NetworkError error) {
					super.failure(error);
					SystemLog.toastMsg(context, error.toString(), 2000);
				}

			});
		} catch (Exception e) {

			SystemLog.toastMsg(context, "操作失败，请重新操作！", 2000);
		}

	}

	/**
	 * Opens the date and time picker; confirming writes its getTime result into the start time
	 * view, which save later reads as the start time.
	 */
	public void createDateTimePickerDialog() {

		customDialog = new CustomDateTimePickerDialog(context, R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
		customDialog.dialogTitle.setText("请选择日期");

		customDialog.cancleBtn.setText("取消");
		customDialog.cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.okBtn.setText("确定");
		customDialog.okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				String colckTime = customDialog.getTime();
				textView_startTime.setText(colckTime + "");

			}
		});

	}

}
