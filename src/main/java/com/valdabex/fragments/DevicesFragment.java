/*
 * Shows devices in three tabbed pull-to-refresh lists (all devices, offline ones and alarming
 * ones), loaded through ValdabexDao.getDeviceList. onActivityCreated creates the three backing
 * lists, registers a broadcast receiver and binds the widgets, and initData needs all of these to
 * build one DeviceAdapter per list and start a load. Each successful response refills the lists by
 * device status, and parseExpressList then sorts them, refreshes the adapters and updates the tab
 * counts. Pull gestures, the delete broadcast and initData all lead into getDevices, and onDestroy
 * unregisters the receiver.
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.activity.AddDeviceActivity;
import com.valdabex.adapter.DeviceAdapter;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.ExpressRespneBean;
import com.valdabex.bean.Ternimal;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SortClassDeviceZone;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicesFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private Context context;
	private LinearLayout device_all_btn;
	private ImageView device_all_btn_img;
	private TextView device_all_btn_text;
	private LinearLayout device_translate_btn;
	private ImageView device_translate_btn_img;
	private TextView device_translate_btn_text;
	private LinearLayout device_alarm_btn;
	private ImageView device_alarm_btn_img;
	private TextView device_alarm_btn_text;

	private LinearLayout device_all_layout;
	private LinearLayout device_translate_layout;
	private LinearLayout device_alarm_layout;

	private PullToRefreshListView device_all_list;
	private PullToRefreshListView device_translate_list;
	private PullToRefreshListView device_alarm_list;

	private ListView listView;
	private LinearLayout noData;
	private LinearLayout dataList;
	private Button btn_back;
	private TextView navTextView;
	private Button btn_right;
	/**
	 * Set to true once a pull gesture starts a reload.
	 */
	private boolean isPullRefresh = false;
	/**
	 * Page number passed to getDeviceList. It starts at 1, and each pull adds one before
	 * reloading, so the first pull requests page 2; pageSize fixes the page length at 10.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private View rootView;

	// 一个Adapter 对应一个要显示的列表，放在每个不同的Adapter 中。
	private List<Device> deviceInfos;
	/**
	 * deviceInfos holds every device from the last response, deviceAlarmInfos those with status 1
	 * and deviceOfflineInfos those with status 2. All three are created in onActivityCreated and
	 * handed by reference to their adapters.
	 */
	private List<Device> deviceAlarmInfos;
	private List<Device> deviceOfflineInfos;
	private DeviceAdapter deviceAdapter;
	private DeviceAdapter deviceAlarmAdapter;
	private DeviceAdapter deviceClassifyAdapter;
	ListView actualListView;
	ListView actualClassifyListView;
	ListView actualAlarmListView;

	List<Device> deviceBeans = new ArrayList<Device>();
	List<Device> deviceAlarms = new ArrayList<Device>();

	List<DeviceAlarm> alarmBeans = new ArrayList<DeviceAlarm>();
	List<DeviceAlarm> alarmEmcBeans = new ArrayList<DeviceAlarm>();

	@Override
	public void initData() {
		// The load starts before the adapters below are assigned, and its success path calls
		// parseExpressList, which uses all three adapters.
		getDevices();
		// The adapter receives the same list object that getDevices fills, so later clear and add
		// calls followed by notifyDataSetChanged update the rows without a new adapter.
		deviceAdapter = new DeviceAdapter(context, deviceInfos, 0);
		actualListView = device_all_list.getRefreshableView();
		// Registering each inner ListView lets a long press raise a context menu; the refreshable
		// view, not the pull wrapper, holds the rows.
		registerForContextMenu(actualListView);
		actualListView.setAdapter(deviceAdapter);

		deviceClassifyAdapter = new DeviceAdapter(context, deviceOfflineInfos,
				0);
		actualClassifyListView = device_translate_list.getRefreshableView();
		registerForContextMenu(actualClassifyListView);
		actualClassifyListView.setAdapter(deviceClassifyAdapter);

		deviceAlarmAdapter = new DeviceAdapter(context, deviceAlarmInfos, 0);
		actualAlarmListView = device_alarm_list.getRefreshableView();
		registerForContextMenu(actualAlarmListView);
		actualAlarmListView.setAdapter(deviceAlarmAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_device, null);
		}
		// The root is cached across view recreations, so it must be detached from any old parent
		// before being returned, or adding it again would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated. Unregistering a receiver that was
		// never registered throws IllegalArgumentException, so this relies on that method having
		// run.
		context.unregisterReceiver(broadcastReceiver);
	}

	private void refresh() {
		// Only the all-devices list decides the placeholder: zero devices show noData, and any
		// device shows the list container.
		if (deviceInfos.size() < 1) {
			noData.setVisibility(View.VISIBLE);
			dataList.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			dataList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		view = getView();
		deviceInfos = new ArrayList<Device>();
		deviceAlarmInfos = new ArrayList<Device>();
		deviceOfflineInfos = new ArrayList<Device>();
		this.context = getActivity();
		// The receiver listens for two actions, but only the device-deletion one triggers a
		// reload.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.centerm.ctbox.update_overdue_express");
		intentFilter.addAction("com.valdabex.delete.device");
		// The receiver is registered on the activity context and stays active until onDestroy
		// removes it.
		context.registerReceiver(broadcastReceiver, intentFilter);
		sender = new HttpSender(context);
		initNav();
		initView();
	}

	private void initView() {
		device_all_btn = (LinearLayout) view.findViewById(R.id.device_all_btn);
		device_translate_btn = (LinearLayout) view
				.findViewById(R.id.device_translate_btn);
		device_alarm_btn = (LinearLayout) view
				.findViewById(R.id.device_alarm_btn);
		device_all_btn_text = (TextView) view
				.findViewById(R.id.device_all_btn_text);
		device_translate_btn_text = (TextView) view
				.findViewById(R.id.device_translate_btn_text);
		device_alarm_btn_text = (TextView) view
				.findViewById(R.id.device_alarm_btn_text);

		device_all_btn_img = (ImageView) view
				.findViewById(R.id.device_all_btn_img);
		device_translate_btn_img = (ImageView) view
				.findViewById(R.id.device_translate_btn_img);
		device_alarm_btn_img = (ImageView) view
				.findViewById(R.id.device_alarm_btn_img);

		device_all_layout = (LinearLayout) view
				.findViewById(R.id.device_all_layout);
		device_translate_layout = (LinearLayout) view
				.findViewById(R.id.device_translate_layout);
		device_alarm_layout = (LinearLayout) view
				.findViewById(R.id.device_alarm_layout);

		device_all_list = (PullToRefreshListView) view
				.findViewById(R.id.device_all_list);
		device_translate_list = (PullToRefreshListView) view
				.findViewById(R.id.device_translate_list);
		device_alarm_list = (PullToRefreshListView) view
				.findViewById(R.id.device_alarm_list);

		device_all_btn.setOnClickListener(this);
		device_translate_btn.setOnClickListener(this);
		device_alarm_btn.setOnClickListener(this);
		noData = (LinearLayout) view.findViewById(R.id.noData);
		dataList = (LinearLayout) view.findViewById(R.id.dataList);

		// Each list allows pulling only from the top, and all three listeners behave the same way:
		// they advance pageIndex and reload every list at once.
		device_all_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		device_all_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Posting defers the reload onto the handler's queue, so it runs after
						// this refresh callback returns.
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex = pageIndex + 1;
								getDevices();
							}

						});
					}
				});

		device_alarm_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		device_alarm_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex = pageIndex + 1;
								getDevices();
							}

						});
					}
				});
		device_translate_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		device_translate_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex = pageIndex + 1;
								getDevices();
							}

						});
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SystemUtil.logger("resultCode:" + resultCode);
	}

	private void initNav() {
		btn_back = (Button) view.findViewById(R.id.titleBtn_left);
		btn_right = (Button) view.findViewById(R.id.titleBtn_right);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			((Activity) context).finish();
			break;
		case R.id.titleBtn_right:
			// Role "4" may not add devices and gets a toast about the missing permission; any
			// other role string opens the add-device screen.
			if (!SystemUtil.getUserRole().equals("4")) {
				Intent intent = new Intent(context, AddDeviceActivity.class);
				startActivity(intent);
			} else {
				SystemLog.toastMsg(context, "您还没有添加设备的权限", 1000);
			}

			break;
		// Each tab case colours its own label and indicator as selected, resets the other two to
		// normal and shows only its matching layout, so a new tab must update all three cases
		// together.
		case R.id.device_translate_btn:
			device_all_btn_text.setTextColor(context.getResources().getColor(
					R.color.tab_text_selected));
			device_all_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_normal));
			device_translate_btn_text.setTextColor(context.getResources()
					.getColor(R.color.tab_selected));
			device_translate_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_selected));
			device_alarm_btn_text.setTextColor(context.getResources().getColor(
					R.color.tab_text_selected));
			device_alarm_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_normal));

			device_all_layout.setVisibility(View.GONE);
			device_translate_layout.setVisibility(View.VISIBLE);
			device_alarm_layout.setVisibility(View.GONE);
			break;
		case R.id.device_alarm_btn:
			device_all_btn_text.setTextColor(context.getResources().getColor(
					R.color.tab_text_selected));
			device_all_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_normal));
			device_translate_btn_text.setTextColor(context.getResources()
					.getColor(R.color.tab_text_selected));
			device_translate_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_normal));
			device_alarm_btn_text.setTextColor(context.getResources().getColor(
					R.color.tab_selected));
			device_alarm_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_selected));

			device_all_layout.setVisibility(View.GONE);
			device_translate_layout.setVisibility(View.GONE);
			device_alarm_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.device_all_btn:
			device_all_btn_text.setTextColor(context.getResources().getColor(
					R.color.tab_selected));
			device_all_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_selected));
			device_translate_btn_text.setTextColor(context.getResources()
					.getColor(R.color.tab_text_selected));
			device_translate_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_normal));
			device_alarm_btn_text.setTextColor(context.getResources().getColor(
					R.color.tab_text_selected));
			device_alarm_btn_img.setBackgroundColor(context.getResources()
					.getColor(R.color.tab_normal));
			device_all_layout.setVisibility(View.VISIBLE);
			device_translate_layout.setVisibility(View.GONE);
			device_alarm_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The express-update action is accepted but does nothing here; only the delete action
			// reloads the device lists.
			if (intent.getAction().equals(
					"com.centerm.ctbox.update_overdue_express")) {
			}
			else if (intent.getAction().equals("com.valdabex.delete.device")) {
				getDevices();
			}
		}
	};

	/**
	 * Sorting is done in place with SortClassDeviceZone before notifyDataSetChanged, so the
	 * adapters render the new order.
	 */
	private void parseExpressList() {
		SortClassDeviceZone sortClassZone = new SortClassDeviceZone();
		Collections.sort(deviceInfos, sortClassZone);
		Collections.sort(deviceAlarmInfos, sortClassZone);
		Collections.sort(deviceOfflineInfos, sortClassZone);
		deviceAdapter.notifyDataSetChanged();
		device_all_list.onRefreshComplete();

		deviceAlarmAdapter.notifyDataSetChanged();
		deviceClassifyAdapter.notifyDataSetChanged();

		device_translate_list.onRefreshComplete();
		device_alarm_list.onRefreshComplete();

		// Each tab label appends its list size. For example, 5 devices with one status-1 and two
		// status-2 entries give all (5), offline (2) and alarm (1).
		device_all_btn_text.setText("所有设备" + "(" + deviceInfos.size() + ")");
		device_translate_btn_text.setText("离线设备" + "(" + deviceOfflineInfos.size()
				+ ")");
		device_alarm_btn_text
				.setText("告警设备" + "(" + deviceAlarmInfos.size() + ")");
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Only the all-devices list is stopped here; the other two are stopped by
			// parseExpressList or by the getDevices error paths.
			if (device_all_list.isRefreshing()) {
				device_all_list.onRefreshComplete();
			}
			// Codes 2 and 3 cast obj to ExpressRespneBean and toast its count. Code 0 toasts a
			// failure, code 1 only closes the dialog, and codes 0 and 4 recompute the empty state.
			switch (msg.what) {
			case 0:
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "获取快件列表失败", 1000);
				refresh();
				break;
			case 1:
				ExpressRespneBean obj = (ExpressRespneBean) msg.obj;
				SystemUtil.dismiessDialog();
				break;
			case 2:
				ExpressRespneBean expressRespneBean = (ExpressRespneBean) msg.obj;
				SystemLog.toastMsg(context, expressRespneBean.getCount() + "",
						2000);
				break;
			case 3:
				expressRespneBean = (ExpressRespneBean) msg.obj;
				SystemLog.toastMsg(context, expressRespneBean.getCount() + "",
						2000);
				break;
			case 4:
				SystemUtil.dismiessDialog();
				refresh();
				break;
			default:
				break;
			}
		}
	};

	public void getDevices() {
		// A loading dialog opens here, and each of the three response paths (error, failure and
		// success) closes it.
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getDeviceList(pageIndex, pageSize,
				new ResponseHandler<Device[]>() {

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);

						Logger.logger("get  device list  error:" + message);
						SystemUtil.dismiessDialog();
						// Both error and failure end the refresh animation on all three lists, so
						// a failed pull leaves no spinner running and the lists keep their
						// previous contents.
						device_all_list.onRefreshComplete();
						device_translate_list.onRefreshComplete();
						device_alarm_list.onRefreshComplete();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);

						Logger.logger("get  device list error:"
								+ error.toString());
						SystemUtil.dismiessDialog();
						device_all_list.onRefreshComplete();
						device_translate_list.onRefreshComplete();
						device_alarm_list.onRefreshComplete();
					}

					@Override
					public void success(Device[] data, HttpResponse response) {
						super.success(data, response);

						SystemUtil.dismiessDialog();
						// All three lists are cleared before refilling, so each response replaces
						// what is shown rather than appending to it.
						deviceInfos.clear();
						deviceAlarmInfos.clear();
						deviceOfflineInfos.clear();
						Logger.logger("get  device list success ");
						for (Device device : data) {
							Logger.logger("deviceSn:" + device.sn);
							deviceInfos.add(device);
							// Every device goes into the all list; status 1 also goes to the alarm
							// list, status 2 to the offline list, and any other status appears
							// only under all. For statuses [1, 2, 0], the lists hold 3, 1 and 1
							// devices.
							if (device.status == 1) {
								deviceAlarmInfos.add(device);
							} else 	if (device.status ==2) {
								deviceOfflineInfos.add(device);
							}
						}
						parseExpressList();
					}
				});
	}

	public void getTerminals() {
		// Requests a terminal page with the same paging fields; every callback only logs, and the
		// returned data is not kept.
		ValdabexDao.getTernimalList(pageIndex, pageSize,
				new ResponseHandler<Ternimal[]>() {

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);

						Logger.logger("getTernimalList  error:" + message);
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);

						Logger.logger("getTernimalListt error:"
								+ error.toString());
					}

					@Override
					public void success(Ternimal[] data, HttpResponse response) {
						super.success(data, response);

						Logger.logger("getTernimalList success ");
					}
				});
	}
}
