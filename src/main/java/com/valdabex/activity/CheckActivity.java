/*
 * Shows a device inspection screen that loads the device list and then the alarm list, and
 * displays counts plus two alarm lists. The chain is getDevices, then getDeviceAlarmList from its
 * success handler, then parseExpressList from the alarm success handler. The field lists are
 * shared state: the request handlers fill them, the adapters display them, and intetnShara reads
 * them to build a plain-text summary. The loading dialog opened in getDevices stays up across both
 * requests and is dismissed by whichever handler ends the chain.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.DeviceAlarmAdapter;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private Button btn_ok;
	private TextView navTextView;
	TextView startTime;
	/**
	 * Both requests use these values, so only the first page of up to 50 items is fetched; nothing
	 * here changes pageIndex.
	 */
	int pageIndex = 1;
	int pageSize = 50;
	private EditText share_msg_text;

	TextView alarm_count;
	TextView device_exception;

	ListView actualEmergAlarmListView;
	ListView actualNormalAlarmListView;
	PullToRefreshListView alarm_list_eme, alarm_list_normal;
	/**
	 * Each adapter keeps a reference to one of these list objects. The handlers must clear and
	 * refill them in place rather than assign new lists, or the adapters would keep showing the
	 * old data.
	 */
	private List<DeviceAlarm> alarmAllAlarmInfos = new ArrayList<DeviceAlarm>();
	private List<DeviceAlarm> deviceEmergAlarmInfos = new ArrayList<DeviceAlarm>();
	private List<DeviceAlarm> deviceNormalAlarmInfos = new ArrayList<DeviceAlarm>();
	DeviceAlarmAdapter deviceEmergAlarmAdapter;
	DeviceAlarmAdapter deviceNormalAdapter;
	TextView device_cont;
	TextView alarm_eme, alarm_normal;
	String sartTimeStr;
	String endTime;

	/**
	 * deviceAlarms holds the subset of deviceBeans whose status is nonzero; its size is shown and
	 * shared as the abnormal device count.
	 */
	private List<Device> deviceBeans = new ArrayList<Device>();
	List<Device> deviceAlarms = new ArrayList<Device>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		context = this;
		initNav();
		initView();
	}

	private void initView() {
		startTime = (TextView) findViewById(R.id.startTime);
		device_cont = (TextView) findViewById(R.id.device_cont);
		device_exception = (TextView) findViewById(R.id.device_exception);
		alarm_count = (TextView) findViewById(R.id.alarm_count);
		alarm_eme = (TextView) findViewById(R.id.alarm_eme);
		alarm_normal = (TextView) findViewById(R.id.alarm_normal);

		alarm_list_eme = (PullToRefreshListView) findViewById(R.id.alarm_list_eme);
		alarm_list_normal = (PullToRefreshListView) findViewById(R.id.alarm_list_normal);
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		// 设置左边的返回按钮
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("设备巡检");
		btn_back.setOnClickListener(this);

		// 设置右边的分享按钮
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setText("分享");
		btn_ok.setBackgroundResource(R.drawable.nav_ok);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The trailing 3 is passed unchanged to both adapters.
		deviceEmergAlarmAdapter = new DeviceAlarmAdapter(context, deviceEmergAlarmInfos, 3);
		actualEmergAlarmListView = alarm_list_eme.getRefreshableView();
		registerForContextMenu(actualEmergAlarmListView);
		actualEmergAlarmListView.setAdapter(deviceEmergAlarmAdapter);

		deviceNormalAdapter = new DeviceAlarmAdapter(context, deviceNormalAlarmInfos, 3);
		// The field is reassigned here, so after initData it refers to the normal list's inner
		// view.
		actualEmergAlarmListView = alarm_list_normal.getRefreshableView();
		registerForContextMenu(actualEmergAlarmListView);
		actualEmergAlarmListView.setAdapter(deviceNormalAdapter);

		getDevices();
	}

	/**
	 * Builds the share text from the current list sizes, so sharing before loading finishes
	 * reports zeros. Each alarm then adds its deviceName on its own line, emergency alarms first
	 * and normal ones second.
	 */
	private void intetnShara() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("巡检时间:" + startTime.getText() + "\n" + 
				"巡检设备:" + deviceBeans.size() + "台" + "\n" + 
				"异常设备:" + deviceAlarms.size() + "台" + "\n" + 
				"当前告警:" + alarmAllAlarmInfos.size() + "条" + "\n" + 
				"严重告警:" + deviceEmergAlarmInfos.size() + "条" + "\n" + 
				"一般告警:" + deviceNormalAlarmInfos.size() + "条");
		
		stringBuffer.append("\n严重告警设备列表\n");
		for (DeviceAlarm deviceAlarm : deviceEmergAlarmInfos) {
			stringBuffer.append(deviceAlarm.deviceName + "\n");
		}
		stringBuffer.append("一般告警设备列表\n");
		for (DeviceAlarm deviceAlarm : deviceNormalAlarmInfos) {
			stringBuffer.append(deviceAlarm.deviceName + "\n");
		}
		
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, "分享");
		it.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
		// NEW_TASK lets the receiving app start in its own task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(it, "分享"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;

		case R.id.titleBtn_right:
			intetnShara();

			break;
		}
	}

	// 所有告警查询
	public void getDeviceAlarmList() {
		ValdabexDao.getDeviceAlarmList(pageIndex, pageSize, new ResponseHandler<DeviceAlarm[]>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  DeviceAlarm list  error:" + message);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(CheckActivity.this.context, message.toString(), 2000);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  DeviceAlarm list error:" + error.toString());
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(CheckActivity.this.context, error.toString(), 2000);
			}

			@Override
			public void success(DeviceAlarm[] data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				alarmAllAlarmInfos.clear();
				endTime = SystemUtil.getDate("yyyy-MM-dd HH:mm:ss");

				for (DeviceAlarm deviceAlarm : data) {
					alarmAllAlarmInfos.clear();
					deviceEmergAlarmInfos.clear();
					deviceNormalAlarmInfos.clear();
					for (DeviceAlarm alarm : data) {
						alarmAllAlarmInfos.add(alarm);
						// Level 1 counts as emergency and level 2 as normal. Other levels are
						// counted only in the total, so levels [1,2,3] give a total of 3, one
						// emergency and one normal.
						if (alarm.level == 1) {
							deviceEmergAlarmInfos.add(alarm);
						} else if(alarm.level == 2) {
							deviceNormalAlarmInfos.add(alarm);
						}
					}
				}
				parseExpressList();
			}
		});
	}

	// 设备查询
	public void getDevices() {
		// The start time is recorded when the device request is sent, and parseExpressList
		// displays it as the inspection time.
		sartTimeStr = SystemUtil.getDate("yyyy-MM-dd HH:mm:ss");
		SystemUtil.createDialog(context, "正在获取数据");
		ValdabexDao.getDeviceList(pageIndex, pageSize, new ResponseHandler<Device[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  device list  error:" + message);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(CheckActivity.this.context, message, 2000);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(CheckActivity.this.context, error.toString(), 2000);
			}

			@Override
			public void success(Device[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("get  device list success ");
				// The lists are appended to without being cleared, so calling getDevices again
				// adds the new devices to the earlier ones.
				for (Device device : data) {
					deviceBeans.add(device);
					if (device.status != 0) {
						deviceAlarms.add(device);
					}
				}
				// The dialog is not dismissed here; the alarm request's handlers dismiss it, so it
				// covers both requests.
				getDeviceAlarmList();
			}
		});
	}

	// 解析列表
	private void parseExpressList() {
		// Must run after both requests succeed, because it reads the counts from both.
		startTime.setText(sartTimeStr);
		device_cont.setText(deviceBeans.size() + "台");
		device_exception.setText(deviceAlarms.size() + "台");

		alarm_count.setText(alarmAllAlarmInfos.size() + "条");
		alarm_eme.setText(deviceEmergAlarmInfos.size() + "条");
		alarm_normal.setText(deviceNormalAlarmInfos.size() + "条");

		alarm_count.setText(alarmAllAlarmInfos.size() + "条");
		// An empty list is hidden instead of being shown with zero height.
		if (deviceEmergAlarmInfos.size() > 0) {
			deviceEmergAlarmAdapter.notifyDataSetChanged();
			alarm_list_eme.onRefreshComplete();
			alarm_list_eme.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams linearParams = alarm_list_eme.getLayoutParams(); // 取列表当前的布局参数
			// The list is given a fixed pixel height of 250 per alarm, so 4 alarms give 1000
			// pixels and every row shows without the list scrolling by itself.
			linearParams.height = deviceEmergAlarmInfos.size() * 250;// 每条告警高250像素
			alarm_list_eme.setLayoutParams(linearParams); // 应用设置好的布局参数
		} else {
			alarm_list_eme.setVisibility(View.GONE);
		}

		// Works the same way as the emergency list above, but for level 2 alarms.
		if (deviceNormalAlarmInfos.size() > 0) {
			deviceNormalAdapter.notifyDataSetChanged();
			alarm_list_normal.onRefreshComplete();
			alarm_list_normal.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams linearParams = alarm_list_normal.getLayoutParams(); // 取列表当前的布局参数
			linearParams.height = deviceNormalAlarmInfos.size() * 250;// 每条告警高250像素
			alarm_list_normal.setLayoutParams(linearParams); // 应用设置好的布局参数
		} else {
			alarm_list_normal.setVisibility(View.GONE);
		}
	}
}
