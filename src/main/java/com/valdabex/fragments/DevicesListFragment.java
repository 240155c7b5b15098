/*
 * Shows a pull-to-refresh expandable list of devices grouped by zone, with two popup pickers that
 * filter the list by device type and by status. getDevices fetches a page through ValdabexDao,
 * rebuilds the master lists deviceAllGroupName and deviceAllGroups, resets both filters and
 * rebuilds the type picker from the types it saw. setSpinerData then derives the displayed lists
 * deviceParentGroupName and deviceParentGroups from the master lists. The adapter holds the
 * displayed lists by reference, so they are only changed in place and followed by
 * parseExpressList. initData relies on device_all_pull, which initView sets during
 * onActivityCreated.
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.activity.AddDeviceActivity;
import com.valdabex.adapter.AbstractSpinerAdapter;
import com.valdabex.adapter.DeviceExpandableListAdapter;
import com.valdabex.bean.Device;
import com.valdabex.bean.SpinerBean;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.SpinerPopDeviceListWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesListFragment extends BaseFragment implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {
	private Context context;

	private Button btn_back;
	private Button btn_right;
	ExpandableListView actualAllListView;
	private LinearLayout layout_pop;
	private View top_line;
	private TextView devicecount;
	private LinearLayout device_all_Type;
	private TextView device_type_text;
	private LinearLayout device_all_status;
	private TextView device_status_text;
	private ImageButton selectschoolDropDown_1;
	private ImageButton selectschoolDropDown_2;

	private PullToRefreshExpandableListView device_all_pull;

	private boolean isPullRefresh = false;
	/**
	 * Page number sent with each request; a pull-to-refresh increments it before fetching, and
	 * each successful response replaces the whole list rather than appending to it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	/**
	 * Used only as a seen-set of zone names, so each zone becomes one group, in the order the zone
	 * first appears in the response.
	 */
	Map<String, String> separateDataMap = new HashMap<String, String>();
	/**
	 * Seen-set of device type names; its keys become the entries of the type picker in
	 * setSpiner1Data.
	 */
	Map<String, String> deviceAllTypeMap = new HashMap<String, String>();

	private DeviceExpandableListAdapter deviceAllAdapter;
	private BaseBundle tempDevices;

	int deviceAllCount;

	List<SpinerBean> deviceAlltype = null;
	List<SpinerBean> deviceAllStatus = null;

	/*
	 * 每组的名字（所有设备）
	 */
	List<String> deviceAllGroupName = new ArrayList<String>();

	/*
	 * 每组的子分类（所有设备）
	 */
	List<List<Device>> deviceAllGroups = new ArrayList<List<Device>>();

	/*
	 * 每组的名字（筛选后显示的设备）
	 */
	List<String> deviceParentGroupName = new ArrayList<String>();

	/*
	 * 每组的子分类（筛选后显示的设备）
	 */
	List<List<Device>> deviceParentGroups = new ArrayList<List<Device>>();

	private ListView listView;
	/*
	 * 弹窗
	 */
	private SpinerPopDeviceListWindow mSpinerPopWindow1;
	private SpinerPopDeviceListWindow mSpinerPopWindow2;

	/**
	 * Current filter. "所有设备" means any type, and statusCode "-1" means any status; getDevices
	 * restores these defaults after every load.
	 */
	String type = "所有设备";
	String status = "所有状态";

	String statusCode = "-1";

	private View view;
	/**
	 * Id of the view last clicked, recorded by onClick so that setSpinerData can tell whether the
	 * chosen position belongs to the type list or the status list.
	 */
	private int viewID;

	/**
	 * Closes the loading dialog for message codes 0, 1 and 4 and ignores all other codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemUtil.dismiessDialog();
				break;
			case 1:
				SystemUtil.dismiessDialog();
				break;
			case 4:
				SystemUtil.dismiessDialog();
				break;
			default:
				break;
			}
		}
	};
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is cached, so a view re-created after the fragment is recreated
		// keeps its widgets and list state.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_device_list, null);
		}
		// A cached view may still be attached to its previous container; it is detached first,
		// because a view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onActivityCreated.
		context.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();
		context = getActivity();

		// 注册消息广播过滤器
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("com.centerm.ctbox.update_overdue_express");
		mfilter.addAction("com.valdabex.delete.device");
		context.registerReceiver(broadcastReceiver, mfilter);

		sender = new HttpSender(context);

		// Order matters: the widgets must be looked up and their listeners set before setupViews
		// builds the status popup.
		initNav();
		initView();
		setupViews();
	}

	/*
	 * 顶部弹窗
	 */
	@SuppressWarnings("deprecation")
	public void showSpinWindow1() {
		// mSpinerPopWindow1 is created only after the first successful load, so before that the
		// exception is swallowed and the tap does nothing.
		try {
			mSpinerPopWindow1.setWidth(top_line.getWidth());
			mSpinerPopWindow1.showAsDropDown(top_line);
		} catch (Exception e) {
		}
	}

	/*
	 * 顶部弹窗
	 */
	@SuppressWarnings("deprecation")
	public void showSpinWindow2() {
		try {
			mSpinerPopWindow2.setWidth(top_line.getWidth());
			mSpinerPopWindow2.showAsDropDown(top_line);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the status picker once from the devices_status string array; the type picker is built
	 * later, because its entries come from the loaded data.
	 */
	public void setupViews() {

		deviceAllStatus = new ArrayList<SpinerBean>();
		String[] devices_status = getResources()
				.getStringArray(R.array.devices_status);
		for (int i = 0; i < devices_status.length; i++) {
			SpinerBean spinerBean = new SpinerBean();
			spinerBean.setContent(devices_status[i]);
			deviceAllStatus.add(spinerBean);
		}

		// 状态弹窗，选中后回调onItemClick
		mSpinerPopWindow2 = new SpinerPopDeviceListWindow(getActivity(),
				deviceAllStatus);
		mSpinerPopWindow2.setItemListener(this);

	}

	/**
	 * 根据弹窗中选择的类型或状态筛选设备列表
	 */
	public void setSpinerData(int pos) {
		// The position is applied to the type list when the type header or its arrow opened the
		// popup, and to the status list otherwise, each time only if it is within that list's
		// range.
		if ((deviceAlltype != null && pos >= 0 && pos < deviceAlltype.size())
				&& viewID == R.id.type_dropdown_1
				|| (deviceAlltype != null && pos >= 0 && pos < deviceAlltype.size())
				&& viewID == R.id.device_all_Type) {
			type = deviceAlltype.get(pos).getContent();
			device_type_text.setText(type);
		} else if ((pos >= 0 && pos < deviceAllStatus.size())
				&& viewID == R.id.type_dropdown_2 || (pos >= 0 && pos < deviceAllStatus.size())
				&& viewID == R.id.device_all_status) {
			status = deviceAllStatus.get(pos).getContent();
			device_status_text.setText(status);

			// Maps the displayed status label to the code compared with Device.status; a label
			// outside these four leaves the previous code unchanged.
			if (status.equals("所有状态")) {
				statusCode = "-1";
			} else if (status.equals("正常")) {
				statusCode = "0";
			} else if (status.equals("告警")) {
				statusCode = "1";
			} else if (status.equals("离线")) {
				statusCode = "2";
			}
		}

		/**
		 * 
		 * pos从0开始，三种情况
		 * 
		 * 
		 * type 等于所有设备并且pos=- 1 拿全部数据
		 * 
		 * pos之前的状态不等于- 1 重新分配数据 type不等于0，status字段等于选择的code pos之前的类型不等于0，拿type字段=选择的type数据
		 * 
		 */
		deviceParentGroupName.clear();
		deviceParentGroups.clear();
		// Starts from the full data. The inner lists are shared with deviceAllGroups but are
		// replaced by new filtered lists below, so the master groups are never altered.
		deviceParentGroupName.addAll(deviceAllGroupName);
		deviceParentGroups.addAll(deviceAllGroups);

		deviceAllCount = 0;
		// First pass keeps, for each group, only devices that match the type and status filters.
		// For example, zone A holds d1 (type X, status 0) and d2 (type Y, status 1) and zone B
		// holds d3 (type Y, status 2); choosing type Y and "告警" (code "1") gives A = [d2] and B =
		// [].
		List<List<Device>> tempdeviceParentGroups = new ArrayList<List<Device>>();
		for (int i = 0; i < deviceParentGroupName.size(); i++) {
			List<Device> tempDevices = new ArrayList<Device>();
			for (int j = 0; j < deviceParentGroups.get(i).size(); j++) {
				if (type.equals("所有设备") && statusCode.equals("-1")) {
					tempDevices.add(deviceParentGroups.get(i).get(j));
				} else if (type.equals("所有设备") && !statusCode.equals("-1")) {
					if (statusCode.equals("" + deviceParentGroups.get(i).get(j).status)) {
						tempDevices.add(deviceParentGroups.get(i).get(j));
					}
				} else if (!type.equals("所有设备") && statusCode.equals("-1")) {
					if (type.equals(deviceParentGroups.get(i).get(j).typeName)) {
						tempDevices.add(deviceParentGroups.get(i).get(j));
					}
				} else if (!type.equals("所有设备") && !statusCode.equals("-1")) {
					if (type.equals(deviceParentGroups.get(i).get(j).typeName)
							&& statusCode
									.equals("" + deviceParentGroups.get(i).get(j).status)) {
						tempDevices.add(deviceParentGroups.get(i).get(j));
					}
				}
			}
			tempdeviceParentGroups.add(tempDevices);
		}
		deviceParentGroups.clear();
		deviceParentGroups.addAll(tempdeviceParentGroups);

		List<String> tempgroup = new ArrayList<String>();

		tempdeviceParentGroups = new ArrayList<List<Device>>();
		// Second pass drops groups left empty and adds up the remaining devices; in the example
		// above, B is removed and the count becomes 1.
		for (int i = 0; i < deviceParentGroups.size(); i++) {
			if (deviceParentGroups.get(i).size() > 0) {
				try {
					List<Device> tempDevices = new ArrayList<Device>();
					tempDevices.addAll(deviceParentGroups.get(i));
					tempgroup.add(deviceParentGroupName.get(i));
					deviceAllCount += deviceParentGroups.get(i).size();
					tempdeviceParentGroups.add(tempDevices);
				} catch (Exception e) {
				}
			}
		}
		deviceParentGroups.clear();
		deviceParentGroups.addAll(tempdeviceParentGroups);
		deviceParentGroupName.clear();
		deviceParentGroupName.addAll(tempgroup);
		devicecount.setText("设备数:" + deviceAllCount);
		parseExpressList();

	}

	private void initView() {
		layout_pop = (LinearLayout) view.findViewById(R.id.layout_pop);
		top_line = (View) view.findViewById(R.id.top_line);
		devicecount = (TextView) view.findViewById(R.id.devicecount);

		device_all_Type = (LinearLayout) view
				.findViewById(R.id.device_all_Type);
		device_all_Type.setOnClickListener(this);
		device_type_text = (TextView) view.findViewById(R.id.device_type_text);

		device_all_status = (LinearLayout) view
				.findViewById(R.id.device_all_status);
		device_all_status.setOnClickListener(this);
		device_status_text = (TextView) view
				.findViewById(R.id.device_status_text);

		selectschoolDropDown_1 = (ImageButton) view
				.findViewById(R.id.type_dropdown_1);
		selectschoolDropDown_1.setOnClickListener(this);
		selectschoolDropDown_2 = (ImageButton) view
				.findViewById(R.id.type_dropdown_2);
		selectschoolDropDown_2.setOnClickListener(this);

		// Only pulling down from the top is enabled, so there is no load-more gesture at the
		// bottom.
		device_all_pull = (PullToRefreshExpandableListView) view
				.findViewById(R.id.device_all_list);

		device_all_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		device_all_pull
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// The refresh work is posted to the handler, so it runs on the main thread
						// after the current callback returns.
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex++;
								getDevices();
							}
						});
					}
				});
	}

	@Override
	public void initData() {
		actualAllListView = device_all_pull.getRefreshableView();
		actualAllListView.setId(R.id.addBox_addr);
		registerForContextMenu(actualAllListView);

		// The adapter keeps references to the displayed lists; reassigning those fields instead of
		// mutating them would disconnect the list from its data.
		deviceAllAdapter = new DeviceExpandableListAdapter(getActivity(),
				deviceParentGroupName, deviceParentGroups, "AllList");
		actualAllListView.setAdapter(deviceAllAdapter);

		actualAllListView.setGroupIndicator(null);

		getDevices();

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

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context arg0, final Intent arg1) {
			if (arg1.getAction().equals(
					"com.centerm.ctbox.update_overdue_express")) {

			} else if (arg1.getAction().equals("com.valdabex.delete.device")) {

				// A device deletion broadcast triggers a reload; the other registered action is
				// received but ignored.
				getDevices();
			}
		}
	};

	private void initNav() {
		btn_back = (Button) view.findViewById(R.id.titleBtn_left);
		btn_right = (Button) view.findViewById(R.id.titleBtn_right);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Stored before the switch, because a popup selection arrives later through onItemClick
		// and needs to know which header opened it.
		viewID = arg0.getId();
		switch (arg0.getId()) {
		case R.id.titleBtn_left:
			((Activity) context).finish();
			break;
		case R.id.type_dropdown_1:
			showSpinWindow1();
			break;
		// Users whose role is "4" are shown a toast instead of the add-device screen.
		case R.id.titleBtn_right:
			/*
			 * 判断不是访客的时候
			 */
			if(!SystemUtil.getUserRole().equals("4")){
				Intent intent = new Intent(context, AddDeviceActivity.class);
				startActivityForResult(intent, 1);
			}else{
				SystemLog.toastMsg(context, "您还没有添加设备的权限", 1000);
			}
			break;
		case R.id.device_all_Type:
			showSpinWindow1();
			break;
		case R.id.device_all_status:
			showSpinWindow2();
			break;
		case R.id.type_dropdown_2:
			showSpinWindow2();
			break;
		}
	}

	private void parseExpressList() {
		// 刷新分组列表并展开所有分组
		deviceAllAdapter.notifyDataSetChanged();
		devicecount.setText("设备数:" + deviceAllCount);

		// Every group is expanded after each data change, so devices are visible without tapping a
		// zone.
		int groupCount = deviceAllAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			actualAllListView.expandGroup(i);
		}
	}

	/**
	 * 分页获取设备列表，并按区域分组
	 */
	public void getDevices() {
		// The loading dialog is dismissed in each of the three callbacks, whether the request
		// succeeds, is rejected or fails.
		SystemUtil.createDialog(context, "数据加载中");

		ValdabexDao.getDeviceList(pageIndex,pageSize,new ResponseHandler<Device[]>() {
			@Override
			public void success(Device[] data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				// A new response clears every derived list and resets both filters and their
				// labels, so the display always starts unfiltered.
				separateDataMap.clear();
				deviceAllTypeMap.clear();
				
				deviceAllGroupName.clear();
				deviceAllGroups.clear();
				
				deviceParentGroupName.clear();
				deviceParentGroups.clear();
				
				deviceAllCount=0;
				device_type_text.setText("所有设备");
				device_status_text.setText("所有状态");
				type = "所有设备";
				status = "所有状态";
				statusCode = "-1";
				
				List<Device> devices = new ArrayList<Device>();
				// Each group name is added to both the master and the displayed name lists,
				// keeping their indexes aligned.
				for(Device device:data){
					devices.add(device);
					if(!separateDataMap.containsKey(device.zoneName)){
						separateDataMap.put(device.zoneName, device.zoneName);
						deviceAllGroupName.add(device.zoneName);
						deviceParentGroupName.add(device.zoneName);
					}
					if(!deviceAllTypeMap.containsKey(device.typeName)){
						deviceAllTypeMap.put(device.typeName, device.typeName);
					}
				}
				deviceAllCount = devices.size();
				// For each zone, collects the devices of that zone in response order; the same
				// child list object goes into both group lists.
				for (String groupname : deviceAllGroupName) {
					List<Device> child = new ArrayList<Device>();
					for (int i = 0; i < devices.size(); i++) {
						if (devices.get(i).zoneName.equals(groupname)) {
							child.add(devices.get(i));
						}
					}
					deviceAllGroups.add(child);
					deviceParentGroups.add(child);
				}
				// The type picker is rebuilt after the list, so it offers only types present in
				// this response.
				parseExpressList();
				setSpiner1Data();
				
				// Ends the pull-to-refresh animation; the error and failure callbacks do the same,
				// so the spinner never stays visible.
				device_all_pull.onRefreshComplete();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  device list  error:"+message);
				System.err.println("error:  get  device list  error:"+message+"response:"+response.toString());
				SystemUtil.dismiessDialog();
				device_all_pull.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				System.err.println("failure:get  device list error:"+error.toString());
				Logger.logger("get  device list error:"+error.toString());
				SystemUtil.dismiessDialog();
				device_all_pull.onRefreshComplete();
			}

		});

	}

	/*
	 * 设置spiner1
	 */
	public void setSpiner1Data() {
		// The first entry is always "所有设备", which selects every type; the other entries follow
		// HashMap key order, which is not sorted.
		deviceAlltype = new ArrayList<SpinerBean>();
		deviceAllTypeMap.entrySet().iterator();
		
		SpinerBean spinerBean0 = new SpinerBean();
		spinerBean0.setContent("所有设备");
		deviceAlltype.add(spinerBean0);
		for (String key : deviceAllTypeMap.keySet()) {
			SpinerBean spinerBean = new SpinerBean();
			spinerBean.setContent(deviceAllTypeMap.get(key));
			deviceAlltype.add(spinerBean);
		}
		mSpinerPopWindow1 = new SpinerPopDeviceListWindow(getActivity(),
				deviceAlltype);
		mSpinerPopWindow1.setItemListener(this);

	}

	@Override
	public void onItemClick(int pos) {
		// Called by either popup; setSpinerData uses viewID to interpret the position.
		setSpinerData(pos);
	}

}
