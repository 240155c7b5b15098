/*
 * Shows device maintenance reminders in a pull-to-refresh list backed by the shared deviceClocks
 * list. onCreate builds the title bar and list view and registers a receiver for clock-update
 * broadcasts. initData then binds the adapter and makes the first request. Each successful fetch
 * replaces the list and the locally stored DeviceClock records with the server's array, while
 * broadcasts patch single entries by sn. Both paths end in parseExpressList, which refreshes the
 * adapter and stops the pull animation.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.adapter.DeviceClockAdapter;
import com.valdabex.bean.DeviceClock;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceColckActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private DeviceClockAdapter deviceClockAdapter;
	private Button btn_back;
	private TextView navTextView;
	private List<DeviceClock> deviceClocks;// 提醒列表
	private boolean isPullRefresh = false;
	private Button btn_alarm;
	private LinearLayout noData;
	private LinearLayout dataList;
	private int pageIndex = 1;
	private int pageSize = 10;
	private ListView listView;
	private Button btn_delete;;
	private PullToRefreshListView device_clock_list;
	
	ListView clockListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_clock_devices);
		// Created before initData so the adapter built there receives this same instance; later
		// updates change its contents rather than reassigning the field.
		deviceClocks = new ArrayList<DeviceClock>();
		context = this;
		initNav();
		initView();

		// The receiver registered here is unregistered in onDestroy, so the two calls stay paired
		// over the activity's life.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valdabex.update.CLOCK");
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void initView() {
		device_clock_list = (PullToRefreshListView) findViewById(R.id.device_clock_list);
		// Only pulling down from the top of the list triggers a refresh.
		device_clock_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		device_clock_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The reload is posted to the handler's thread rather than run directly
						// inside the listener callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex++;
								getClockDevices();
							}
						});
					}
				});
	}

	@Override
	public void initData() {
		deviceClockAdapter = new DeviceClockAdapter(context, deviceClocks, 0);
		// device_clock_list must already be set by initView, because this reads the ListView
		// inside it.
		clockListView = device_clock_list.getRefreshableView();
		registerForContextMenu(clockListView);
		clockListView.setAdapter(deviceClockAdapter);
		getClockDevices();
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("维保提醒");
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titleBtn_left:
			((Activity) context).finish();
			break;

		default:
			break;
		}
	}

	public void getClockDevices() {
		
			// Shows a progress dialog; each of the three callbacks below dismisses it.
			SystemUtil.createDialog(MyDeviceColckActivity.this, "正在获取设备提醒列表");
			
			ValdabexDao.getDeviceClockList(new ResponseHandler<DeviceClock[]>() {

						@Override
						public void success(DeviceClock[] data, HttpResponse response) {
							super.success(data, response);
							
							SystemUtil.dismiessDialog();
							
							// The in-memory list is emptied and the DB manager's delete is called
							// for DeviceClock before each received clock is added to both, so e.g.
							// a reply of 3 clocks leaves the list holding exactly those 3.
							deviceClocks.clear();
							ValdaBexApplication.getDBManager(MyDeviceColckActivity.this).delete(DeviceClock.class, "");
							for(DeviceClock deviceClock:data)
							{
								deviceClocks.add(deviceClock);
								ValdaBexApplication.getDBManager(
										MyDeviceColckActivity.this).add(
												deviceClock);
							}
							
							parseExpressList();
						}

						@Override
						public void error(String message, HttpResponse response) {
							super.error(message, response);
							SystemUtil.dismiessDialog();
							// Error and failure end the pull animation themselves, since
							// parseExpressList is reached only on success; the previous list stays
							// on screen.
							device_clock_list.onRefreshComplete();
							SystemLog.toastMsg(context, message, 2000);
						}

						@Override
						public void failure(NetworkError error) {
							super.failure(error);
							SystemUtil.dismiessDialog();
							device_clock_list.onRefreshComplete();
							SystemLog.toastMsg(context, error.toString(), 2000);
						}
					});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logger("1111111111111111111");
	}

	// 广播接收者，接收设备提醒更新的广播
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only the update action registered in onCreate is handled.
			if (intent.getAction().equals("com.valdabex.update.CLOCK")) {
				Logger.logger("------------");

				DeviceClock clock = new DeviceClock();
				clock = (DeviceClock) intent.getSerializableExtra("DEVICE_CLOCK");

				// A VALUE of 1 replaces the matching entry with the sent clock; any other value
				// removes it.
				int type = intent.getExtras().getInt("VALUE");

				for (int i = 0; i < deviceClocks.size(); i++) {

					// Entries are matched by their sn field.
					if (deviceClocks.get(i).sn == clock.sn) {

						if (type == 1) {

							deviceClocks.set(i, clock);
						} else {
							deviceClocks.remove(i);
						}
					}

				}

				// Redraws even when no sn matched.
				parseExpressList();
			}

		}
	};

	
	private void parseExpressList() {
		// Tells the adapter to redraw from its data and ends any pull-refresh still showing; both
		// the fetch and the broadcast paths rely on this.
		deviceClockAdapter.notifyDataSetChanged();
		device_clock_list.onRefreshComplete();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Used here to run posted reloads on the thread that created it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);
				((Activity) context).finish();
				break;
			}
		}
	};

}
