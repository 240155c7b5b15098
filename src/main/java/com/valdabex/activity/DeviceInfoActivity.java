/*
 * Shows one device's details on a three-tab screen (live data, properties, alarm history) and lets
 * the user rename, re-zone, relabel, relocate or delete it through server calls in ValdabexDao.
 * Loading is a chain of asynchronous callbacks: getDeviceInfo replaces device with the server copy
 * and calls InitUIData, which fills the info fields, requests config, alarms and zones, and builds
 * the list adapters. getDeviceCfg stores the config in deviceConfigMap before it calls
 * getDeviceDate, because the battery layout built for type 15 reads its group and battery counts
 * from that map. The data and alarm parsers clear and refill lists and maps that the adapters were
 * given by reference, then notify the adapters. Each successful edit, and a failed rename or zone
 * change, calls getDeviceInfo again, directly or through the Handler, so the screen is rebuilt
 * from the server's copy.
 */
package com.valdabex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.adapter.BatDataAdapter;
import com.valdabex.adapter.DeviceDataAdapter2;
import com.valdabex.adapter.DeviceRealTimeDataAdapter;
import com.valdabex.adapter.NewDeviceHistoryListAdapter;
import com.valdabex.adapter.SpinnerAdapter;
import com.valdabex.bean.AlarmGroup;
import com.valdabex.bean.AttentionDevice;
import com.valdabex.bean.BatDataGroup;
import com.valdabex.bean.BatDataItem;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.DeviceAlarmValue;
import com.valdabex.bean.DeviceClock;
import com.valdabex.bean.DeviceConfig;
import com.valdabex.bean.DeviceData;
import com.valdabex.bean.DeviceDataGroup;
import com.valdabex.bean.DeviceDataValue;
import com.valdabex.bean.UserZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.BatUtil;
import com.valdabex.utils.Contants;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is its own click listener: onClick dispatches on view id for the tabs, title
 * buttons, editable rows, delete and clock buttons, while the name row and the two pull-to-refresh
 * lists get their own listeners in initView.
 */
public class DeviceInfoActivity extends BaseActivity implements
		OnClickListener {

	private TextView navTextView;
	private Button btn_alarm;
	private Button btn_back, titleBtn_right,btn_delete;
	private Context context;
	ExpandableListView actualListView;
	ExpandableListView actualAlarmListView;
	
	
	/**
	 * Declared as the base type because InitUIData picks BatDataAdapter for type-15 devices and
	 * DeviceDataAdapter2 for the rest; it stays null until the first getDeviceInfo success.
	 */
	private BaseExpandableListAdapter dataAdapter;
	private NewDeviceHistoryListAdapter deviceAlarmAdapter;
	private DeviceRealTimeDataAdapter realTimeDataAdapter;

	private PullToRefreshExpandableListView device_data_list;
	LinearLayout device_local_layout;
	LinearLayout device_model_layout;
	LinearLayout device_pinpai_layout;
	LinearLayout device_zone_layout;
	LinearLayout device_name_layout;
	private boolean isPullRefresh = false;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Zone names offered in the zone popup; getUserZones refills it from the keys of
	 * Contants.ZONE_NAME_SN, and showPopupWindow maps a picked name back to its zone sn through
	 * that same map.
	 */
	private List<String> deviceZoneList = new ArrayList<String>();
	private  int selectZonePos = 0;
	private LinearLayout dataList;

	/**
	 * Group titles in display order, shared by whichever data adapter is active; both parsers
	 * clear it and append a title the first time each group is created.
	 */
	private List<String> deviceDataGroupName = new ArrayList<String>();
	/**
	 * Groups for non-battery devices keyed by title; the TreeMap holds them in key order, while
	 * the order they are listed in comes from deviceDataGroupName.
	 */
	private Map<String, DeviceDataGroup> deviceDataGroups = new TreeMap<String, DeviceDataGroup>();
	
	//电池数据
	private Map<String, BatDataGroup> batDataGroups = new TreeMap<String, BatDataGroup>();
	/**
	 * Number of battery groups, parsed from the 电池组数 config entry; as a field it keeps its
	 * previous value when a later config has no such entry, and it starts at 0, so no battery
	 * group is built until a config supplies it.
	 */
	int groupNum;
	/**
	 * Batteries per group from 每组电池个数; together with groupNum it sizes each group's batDataList
	 * and the total shown in the summary (2 groups of 12 give 24).
	 */
	int groupBatNum;
	//告警列表
	private List<BatDataItem> batVAlarmList = new ArrayList<BatDataItem>();
	/**
	 * The four battery alarm lists are cleared and refilled by getBatDeviceData and handed to
	 * BatDataAdapter; within one load each battery lands in at most one of them.
	 */
	private List<BatDataItem> batTAlarmList = new ArrayList<BatDataItem>();
	private List<BatDataItem> batRAlarmList = new ArrayList<BatDataItem>();
	private List<BatDataItem> batOfflineAlarmList = new ArrayList<BatDataItem>();
	
	/**
	 * Alarm group titles in the order their first alarm arrived; this list carries the order,
	 * since the HashMap below keeps none.
	 */
	private List<String> deviceAlarmGroupName = new ArrayList<String>();
	private Map<String, AlarmGroup> deviceAlarmGroups = new HashMap<String, AlarmGroup>();
	
	/**
	 * Config entries keyed by name, filled by getDeviceCfg before getDeviceDate runs; the map is
	 * never cleared, so an entry from an earlier load stays until a newer entry with the same name
	 * replaces it.
	 */
	private Map<String, DeviceConfig> deviceConfigMap = new HashMap<String, DeviceConfig>();

	private LinearLayout device_data_btn;
	private LinearLayout device_info_btn;
	private LinearLayout device_alarm_btn;

	private ImageView device_data_btn_img;
	private ImageView device_info_btn_img;
	private ImageView device_alarm_btn_img;

	private TextView device_data_btn_text;
	private TextView device_info_btn_text;
	private TextView device_alarm_btn_text;

	private LinearLayout device_data_layout;
	private LinearLayout device_info_layout;
	private LinearLayout device_alarm_layout;

	private TextView device_name_text;
	private TextView device_id_text;
	private TextView device_type_text;
	private TextView device_pinpai_text;
	private TextView device_model_text;
	private TextView device_zone_text;
	private TextView device_local_text;
	private TextView device_status_text;

	private PullToRefreshExpandableListView device_alarm_list;

	/**
	 * Replaced wholesale by each getDeviceInfo and updateData success; the edit dialogs change its
	 * fields before sending it, so until the next reload it can hold values the server refused.
	 */
	Device device;
	private SpinnerAdapter zoneAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_info);
		try{
			// Only the sn of this extra is used before the server copy replaces it in initData.
			// Search and Terminal rows pass only that sn, under DEVICE_SN.
			device = (Device) getIntent().getSerializableExtra("DEVICE");
			// When no Device extra exists only DEVICE_SN is read; if that extra is missing or not
			// a number, parseInt throws after the empty Device was assigned, the catch swallows
			// the exception, and device keeps the default sn.
			if (device == null) {
				device = new Device();
				device.sn = Integer.parseInt(getIntent().getStringExtra("DEVICE_SN"));
			}
		}catch(Exception e){
			
		}
		
		// context is set after the extras are read and before initNav and initView register
		// listeners that use it.
		context = this;
		initNav();
		initView();
	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	/**
	 * Looks up every view and wires listeners; it sends no request, so the adapters and field
	 * texts stay empty until the getDeviceInfo chain started by initData completes.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_alarm = (Button)findViewById(R.id.btn_alarm);
		
		device_data_btn = (LinearLayout) findViewById(R.id.device_data_btn);
		device_alarm_btn = (LinearLayout) findViewById(R.id.device_alarm_btn);
		device_info_btn = (LinearLayout) findViewById(R.id.device_info_btn);

		this.device_data_btn_text = (TextView) findViewById(R.id.device_data_btn_text);
		device_alarm_btn_text = (TextView) findViewById(R.id.device_alarm_btn_text);
		device_info_btn_text = (TextView) findViewById(R.id.device_info_btn_text);

		device_name_text = (TextView) findViewById(R.id.device_name_text);
		device_id_text = (TextView) findViewById(R.id.device_id_text);
		device_type_text = (TextView) findViewById(R.id.device_type_text);
		device_pinpai_text = (TextView) findViewById(R.id.device_pinpai_text);
		device_model_text = (TextView) findViewById(R.id.device_model_text);
		device_zone_text = (TextView) findViewById(R.id.device_zone_text);
		device_local_text = (TextView) findViewById(R.id.device_local_text);
		device_status_text = (TextView) findViewById(R.id.device_status_text);

		device_data_btn_img = (ImageView) findViewById(R.id.device_data_btn_img);
		device_alarm_btn_img = (ImageView) findViewById(R.id.device_alarm_btn_img);
		device_info_btn_img = (ImageView) findViewById(R.id.device_info_btn_img);

		device_name_layout = (LinearLayout) findViewById(R.id.device_name_layout);
		device_zone_layout = (LinearLayout) findViewById(R.id.device_zone_layout);
		device_pinpai_layout = (LinearLayout) findViewById(R.id.device_pinpai_layout);
		device_model_layout = (LinearLayout) findViewById(R.id.device_model_layout);
		device_local_layout = (LinearLayout) findViewById(R.id.device_local_layout);

		device_data_layout = (LinearLayout) findViewById(R.id.device_data_layout);
		device_alarm_layout = (LinearLayout) findViewById(R.id.device_alarm_layout);
		device_info_layout = (LinearLayout) findViewById(R.id.device_info_layout);

		device_data_list = (PullToRefreshExpandableListView) findViewById(R.id.device_data_list);
		device_alarm_list = (PullToRefreshExpandableListView) findViewById(R.id.device_alarm_list);

		device_local_layout.setOnClickListener(this);
		device_model_layout.setOnClickListener(this);
		device_pinpai_layout.setOnClickListener(this);
		device_zone_layout.setOnClickListener(this);
		device_data_btn.setOnClickListener(this);
		device_alarm_btn.setOnClickListener(this);
		device_info_btn.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_alarm.setOnClickListener(this);

		dataList = (LinearLayout) findViewById(R.id.dataList);
		
		
		device_data_list.setMode(Mode.PULL_FROM_START);
		device_data_list
				.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// The refresh work is posted to handler, so it runs from the handler's
						// message queue after the pull callback returns; updateData then reloads
						// device, config and data, and the indicator is completed at the end of
						// that chain.
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex++;
								updateData(device.sn+"");
							}
						});
					}
				});

		device_alarm_list.setMode(Mode.PULL_FROM_START);
		device_alarm_list
				.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// The alarm list refresh only re-requests alarms; getDeviceAlarm completes
						// the indicator on success, error or failure.
						handler.post(new Runnable() {
							@Override
							public void run() {
								isPullRefresh = true;
								pageIndex++;
								getDeviceAlarm(device.sn+"");
							}
						});
					}
				});

		// The name row opens the shared text dialog prefilled with the current name; because the
		// dialog is cancelled before validation, an empty entry closes it with a toast, while a
		// non-empty one is written into device.name and sent by updateDeviceName.
		device_name_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View textEntryView = LayoutInflater.from(DeviceInfoActivity.this).inflate(
						R.layout.normal_diolog, null);
				final AlertDialog dlgdelete = new AlertDialog.Builder(DeviceInfoActivity.this)
						.create();
				dlgdelete.setCancelable(false);
				dlgdelete.setView(textEntryView);
				dlgdelete.show();

				final EditText deviceName = (EditText) textEntryView.findViewById(R.id.edit_content);
				deviceName.setText(device.name);
				Button sureBndel = (Button) textEntryView.findViewById(R.id.sure);
				Button cancleBndel = (Button) textEntryView
						.findViewById(R.id.cancle);

				sureBndel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlgdelete.cancel();
						if(TextUtils.isEmpty(deviceName.getText()) ){
							SystemLog.toastMsg(context, "设备名称不能为空！", 0);
						}else{
							// device.name changes locally before the request; the Handler reloads
							// the server copy on success and on failure, so a rejected rename does
							// not stay on screen.
							device.name = deviceName.getText().toString();
							updateDeviceName(device.sn+"", device);
						}
						
					}
				});
				cancleBndel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlgdelete.cancel();
					}
				});
			}
		});

	}
	

	
	
	@Override
	public void initData() {
		getDeviceInfo(String.valueOf(device.sn));
	}
	
	/**
	 * Runs after every getDeviceInfo success, so each reload reissues the config, alarm and zone
	 * requests and builds fresh adapters over the same shared collections.
	 */
	public void InitUIData(){
		showDeviceInfo();
		this.getDeviceCfg(device.sn+"");
		this.getDeviceAlarm(device.sn+"");
		this.getUserZones();
		
		
		//确定表格
		switch(device.type){
			case 15:
				dataAdapter = new BatDataAdapter(context, deviceDataGroupName, batDataGroups,
						batVAlarmList, batTAlarmList, batRAlarmList,
						batOfflineAlarmList, device);
			break;
			default:
				dataAdapter = new DeviceDataAdapter2(context, deviceDataGroupName,deviceDataGroups,device);
			break;
		}
		
		// getDeviceDate's success uses dataAdapter and actualListView, which are assigned here
		// after the requests above were issued.
		actualListView = device_data_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(dataAdapter);
		actualListView.setGroupIndicator(null);
		actualListView.setId(R.id.addBox_addr);
		
		deviceAlarmAdapter = new NewDeviceHistoryListAdapter(context, deviceAlarmGroupName, deviceAlarmGroups, "deviceAlarmAdapter");
		actualAlarmListView = device_alarm_list.getRefreshableView();
		registerForContextMenu(actualAlarmListView);
		actualAlarmListView.setAdapter(deviceAlarmAdapter);
		actualAlarmListView.setGroupIndicator(null);
		actualAlarmListView.setId(R.id.addBox_id);
	}

	/**
	 * Copies the server copy of the device into the title and the info tab.
	 */
	public void showDeviceInfo() {
		navTextView.setText(device.name);
		if (device != null) {
			// Any exception in this block, for example a null location, skips the remaining fields
			// including the status and is only printed.
			try{
				device_name_text.setText(device.name);
				device_id_text.setText(device.rtuName);
				device_type_text.setText(device.typeName);
				// The brand text is vendor and model joined without a separator, only when both
				// are present; otherwise it is cleared so an earlier value does not linger.
				if(device.vendorName!=null&&device.modelName!=null){
					device_pinpai_text.setText(device.vendorName+device.modelName);
				}else{
					device_pinpai_text.setText("");
				}
				
				device_model_text.setText(device.productName);
				device_zone_text.setText(device.zoneName);
				device_local_text.setText(device.location.local);
				// Status 2 shows a network interruption, 1 shows an alarm, and any other value
				// shows normal; the data parsers use the same mapping for their status row.
				if(device.status == 2){
					device_status_text.setText("网络中断");
				}else if (device.status == 1) {
					device_status_text.setText("告警");
				}else{
					device_status_text.setText("正常");
				}
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * This is used by pull-to-refresh on the data list. The chain is device, then config, then
	 * data. The refresh indicator is completed by the error paths here and in getDeviceCfg, or by
	 * getDeviceDate.
	 */
	public void updateData(String devicesn) {
		// Unlike getDeviceInfo, success here does not rebuild the screen through InitUIData; it
		// refreshes device and then config and data only, and an error keeps the activity open.
		ValdabexDao.getDeviceInfo(devicesn, new ResponseHandler<Device>() {

			@Override
			public void success(Device data, HttpResponse response) {
				super.success(data, response);
				device = data;
				getDeviceCfg(devicesn);
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemLog.toastMsg(DeviceInfoActivity.this, message, 1000);
				device_data_list.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemLog.toastMsg(DeviceInfoActivity.this, error.toString(), 1000);
				device_data_list.onRefreshComplete();
			}
		});
	}


	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		titleBtn_right = (Button) findViewById(R.id.titleBtn_right);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		// A generic title that showDeviceInfo replaces with the device name once the device record
		// arrives.
		navTextView.setText("设备信息");
		btn_back.setOnClickListener(this);
		titleBtn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			((Activity) context).finish();
			break;
		case R.id.titleBtn_right:
			// The config screen gets the sn as a string; like the vendor and location screens it
			// uses request code 1, and onActivityResult reloads only when the child returns result
			// code 1.
			Intent Configintent = new Intent(this,DeviceConfigActivity.class);
			Configintent.putExtra("sn", device.sn+"");
			startActivityForResult(Configintent, 1);
			break;
		// Each tab case paints its own label and indicator in the selected colour, resets the
		// other two, and shows only its own layout, so exactly one of the three layouts is visible
		// after any tab click.
		case R.id.device_data_btn:
			device_data_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
			device_data_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
			device_info_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
			device_info_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
			device_alarm_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
			device_alarm_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
			device_data_layout.setVisibility(View.VISIBLE);
			device_info_layout.setVisibility(View.GONE);
			device_alarm_layout.setVisibility(View.GONE);
			break;
		case R.id.device_info_btn:
			device_data_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
			device_data_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
			device_info_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
			device_info_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
			device_alarm_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
			device_alarm_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
			device_data_layout.setVisibility(View.GONE);
			device_info_layout.setVisibility(View.VISIBLE);
			device_alarm_layout.setVisibility(View.GONE);
			break;
		case R.id.device_alarm_btn:
			device_data_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
			device_data_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
			device_info_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
			device_info_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
			device_alarm_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
			device_alarm_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
			device_data_layout.setVisibility(View.GONE);
			device_info_layout.setVisibility(View.GONE);
			device_alarm_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.device_zone_layout:
			// The zone popup is built from deviceZoneList, which stays empty until getUserZones
			// succeeds.
			showPopupWindow();
			break;
		case R.id.device_pinpai_layout:
			Intent Vendorsintent = new Intent(this,DeviceVendorSelectActivity.class);
			Vendorsintent.putExtra("deviceTypeSn", device.type+"");
			Vendorsintent.putExtra("sn", device.sn+"");
			startActivityForResult(Vendorsintent, 1);
			break;

		case R.id.device_model_layout:
			// Product name dialog: unlike the name dialog, an empty entry keeps it open with a
			// toast; a valid entry is stored in device.productName and sent by updateDevice, which
			// reloads on success.
			View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.normal_diolog, null);
			final AlertDialog dlgdelete = new AlertDialog.Builder(this)
					.create();
			dlgdelete.setCancelable(false);
			dlgdelete.setView(textEntryView);
			dlgdelete.show();

			final EditText deviceName = (EditText) textEntryView.findViewById(R.id.edit_content);
			deviceName.setText(device.productName);
			Button sureBndel = (Button) textEntryView.findViewById(R.id.sure);
			Button cancleBndel = (Button) textEntryView
					.findViewById(R.id.cancle);

			sureBndel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(TextUtils.isEmpty(deviceName.getText()) ){
						SystemLog.toastMsg(context, "设备型号不能为空！", 0);
					}else{
						dlgdelete.cancel();
						device.productName=deviceName.getText().toString();
						updateDevice();
					}
				}
			});
			cancleBndel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlgdelete.cancel();
				}
			});

			break;

		case R.id.device_local_layout:
			// The location screen receives name, sn, address text and coordinates, so
			// device.location must be non-null here or the click throws.
			Intent localintent = new Intent(this, DeviceLocationActivity.class);
			localintent.putExtra("devicename", device.name+"");
			localintent.putExtra("deviceSn", device.sn+"");
			localintent.putExtra("local", device.location.local);
			localintent.putExtra("lat", device.location.latitude);
			localintent.putExtra("lon", device.location.longitude);
			startActivityForResult(localintent, 1);
			break;
			
		case R.id.btn_delete:
			// Users whose role string is "4" only get a notice that an administrator is required;
			// anyone else must confirm before deleteDevice runs.
			if (SystemUtil.getUserRole().equals("4")) {
				new AlertDialog.Builder(context)
						.setTitle("管理员才能删除设备")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			} else {
				new AlertDialog.Builder(context)
						.setTitle("确定要删除该设备？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										deleteDevice(device);
									}
								})
						.setNegativeButton("取消", null)
						.show();
			}
			break;
		case R.id.btn_alarm:
			// The clock screen receives TYPE 1 and the whole device and is started without a
			// result, so returning from it does not reload anything.
			Intent intent = new Intent(this,DeviceClockActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("TYPE", 1);
			bundle.putSerializable("DEVICE", device);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Third step of the load chain: the parser is chosen from device.type at response time, and
	 * the loading dialog and refresh indicator are closed on every outcome.
	 */
	public void getDeviceDate(String deviceSn) {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getDeviceData(deviceSn,
				new ResponseHandler<DeviceData>() {
					@Override
					public void success(DeviceData data, HttpResponse response) {
						super.success(data, response);
						SystemUtil.dismiessDialog();
						Logger.logger("DeviceData success ");
						switch(device.type){
							case 15:
								getBatDeviceData(data);
							break;
							default:
								getDefaultDeviceData(data);
							break;
						}

						
						// Every group is expanded and then the adapter is notified; for a
						// non-battery device that is online, getDefaultDeviceData has already
						// expanded them once.
						for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
							actualListView.expandGroup(i);
						}
			 			dataAdapter.notifyDataSetChanged();
						device_data_list.onRefreshComplete();
					}

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						Logger.logger("DeviceData  error:" + message);
						 SystemUtil.dismiessDialog();
						 device_data_list.onRefreshComplete();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						Logger.logger("DeviceData error:" + error.toString());
						 SystemUtil.dismiessDialog();
						 device_data_list.onRefreshComplete();
					}
				});
	}
	
	
	
	
	
	/**
	 * Requests alarms between two fixed 14-digit timestamps that bracket the whole history, then
	 * regroups them; both collections are cleared first so each response fully replaces the alarm
	 * list.
	 */
	public void getDeviceAlarm(String deviceSn) {
		String startTime = "20010101000000";
		String endTime = "21000101235959";
		ValdabexDao.getDeviceAlarmInfo(deviceSn, startTime, endTime,
				new ResponseHandler<DeviceAlarm[]>() {
					@Override
					public void success(DeviceAlarm[] data,
							HttpResponse response) {
						super.success(data, response);
						deviceAlarmGroupName.clear();
						deviceAlarmGroups.clear();
						for (DeviceAlarm deviceAlarm : data) {
							
							// The group key is TimeUtil.getYMFromDate(genTime): alarms that yield
							// the same key share one AlarmGroup, and a new key appends its name,
							// so group order follows the order the server returns alarms.
							String groupName = TimeUtil.getYMFromDate(deviceAlarm.genTime);
							AlarmGroup alarmHistoryGroupItem = deviceAlarmGroups
									.get(groupName);
							if (alarmHistoryGroupItem == null) {
								alarmHistoryGroupItem = new AlarmGroup();
								deviceAlarmGroups.put(groupName,
										alarmHistoryGroupItem);
								alarmHistoryGroupItem.groupName = groupName;
								deviceAlarmGroupName.add(groupName);
							}
							alarmHistoryGroupItem.alarmList.add(deviceAlarm);
						}
						int groupCount = deviceAlarmAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							actualAlarmListView.expandGroup(i);
						}
						deviceAlarmAdapter.notifyDataSetChanged();
						device_alarm_list.onRefreshComplete();
					}

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						device_alarm_list.onRefreshComplete();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						device_alarm_list.onRefreshComplete();
					}
				});

	}
	
	
	
	
	/**
	 * Second step of the load chain: each entry is stored under its name, so a later duplicate
	 * name overwrites an earlier one, and only then is data requested, so getBatDeviceData sees
	 * this response's counts. Errors stop the chain and complete the data list's refresh
	 * indicator.
	 */
	public void getDeviceCfg(final String deviceSn) {
		ValdabexDao.getDeviceConfig(deviceSn,new ResponseHandler<DeviceConfig[]>() {
					@Override
					public void success(DeviceConfig[] data,HttpResponse response) {
						super.success(data, response);
						for(DeviceConfig deviceConfig:data){
							deviceConfigMap.put(deviceConfig.name, deviceConfig);
						}
						getDeviceDate(deviceSn);
					}

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						SystemLog.toastMsg(DeviceInfoActivity.this, message, 1000);
						device_data_list.onRefreshComplete();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						SystemLog.toastMsg(DeviceInfoActivity.this, error.toString(), 1000);
						device_data_list.onRefreshComplete();
					}
				});

	}
	
	
	
	/**
	 * First step of the load chain: success replaces device and reruns InitUIData, while an error
	 * or network failure shows the message and finishes the activity.
	 */
	public void getDeviceInfo(String devicesn) {
		ValdabexDao.getDeviceInfo(devicesn, new ResponseHandler<Device>() {

			@Override
			public void success(Device data, HttpResponse response) {
				super.success(data, response);
				device = data;
				InitUIData();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemLog.toastMsg(DeviceInfoActivity.this, message, 1000);
				finish();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemLog.toastMsg(DeviceInfoActivity.this, error.toString(), 1000);
				finish();
			}
		});
	}

	/**
	 * 保存设备闹钟到本地数据库
	 * @param deviceClock 设备闹钟对象
	 */
	private void addData(DeviceClock deviceClock) {
		ValdaBexApplication.getDBManager(this).add(deviceClock);
	}
	
	
	
	/**
	 * Sends the rename and reports through handler messages: success carries the returned Integer,
	 * error and failure carry the message text, and the Handler reloads the device for every
	 * outcome.
	 */
	public void updateDeviceName(String deviceSn, Device device){
		ValdabexDao.updateDeviceName(deviceSn, device, new ResponseHandler<Integer>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("update device error:" + message);
				
				Message msg = new Message();
				msg.what = UPDATE_DEVICE_NAME_FAILED;
				msg.obj = message;
				handler.sendMessage(msg);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Message msg = new Message();
				msg.what = UPDATE_DEVICE_NAME_FAILED;
				msg.obj = error.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void success(Integer sn, HttpResponse response) {
				super.success(sn, response);
				Logger.logger("add device success-->zonesn:" + sn);

				Message msg = new Message();
				msg.what = UPDATE_DEVICE_NAME_SUCCESS;
				msg.obj = sn;
				handler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * Deletes by sn; on success it broadcasts com.valdabex.delete.device and closes this screen,
	 * while an error or network failure ends with only the base handler's behaviour.
	 */
	public void deleteDevice(Device device) {
		ValdabexDao.deleteDevice(device.sn,
				new ResponseHandler<DeviceData>() {
					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
					}

					@Override
					public void success(DeviceData data, HttpResponse response) {
						super.success(data, response);
						Intent intent=new Intent("com.valdabex.delete.device");
						context.sendBroadcast(intent);
						((Activity) context).finish();
					}
				});

	}
	
	//用于更新设备名称时用于消息的传递
		public static final int UPDATE_DEVICE_NAME = 3;
		/**
		 * These message codes must differ from each other and from 0 and 1, which the Handler also
		 * handles.
		 */
		private static final int UPDATE_DEVICE_NAME_FAILED = 5;
		private static final int UPDATE_DEVICE_NAME_SUCCESS = 4;
		
		//更换设备区域
		public static final int UPDATE_DEVICE_ZONE = 2;
		private static final int UPDATE_DEVICE_ZONE_FAILED = 7;
		private static final int UPDATE_DEVICE_ZONE_SUCCESS = 6;
		/**
		 * Handles the rename and zone results on the handler's thread: each success or failure
		 * shows a toast and reloads with getDeviceInfo, and the successes also send
		 * com.valdabex.delete.device, the same action deleteDevice sends.
		 */
		private Handler handler = new Handler() {
			@Override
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

				case UPDATE_DEVICE_NAME:
					// UPDATE_DEVICE_NAME expects obj to hold the new name; it is applied to device
					// and sent as a rename.
					String newDeviceName = msg.obj.toString();
					device.name = newDeviceName;
					updateDeviceName(device.sn+"", device);
					break;

				case UPDATE_DEVICE_NAME_SUCCESS:
					SystemLog.toastMsg(context, "设备名称修改成功！", 1000);
					getDeviceInfo(device.sn+"");
					sendBroadcast(new Intent("com.valdabex.delete.device"));
					break;
				case UPDATE_DEVICE_NAME_FAILED:
					String strMsg = "设备名称修改失败，请重新操作！";
					SystemLog.toastMsg(context, strMsg, 1000);
					getDeviceInfo(device.sn+"");
					break;

				case UPDATE_DEVICE_ZONE_SUCCESS:
					SystemLog.toastMsg(context, "设备区域修改成功！", 1000);
					getDeviceInfo(device.sn+"");
					Intent intent=new Intent("com.valdabex.delete.device");
					sendBroadcast(intent);
					break;
				case UPDATE_DEVICE_ZONE_FAILED:
					String mMsg = "设备区域修改失败，请重新操作！";
					SystemLog.toastMsg(context, mMsg, 1000);
					getDeviceInfo(device.sn+"");
					break;

				default:
					break;
				}
			}
		};
		/**
		 * Loads the zones the user administers into the shared Contants.ZONE_NAME_SN, replacing
		 * its previous contents, and rebuilds deviceZoneList from its keys.
		 */
		private void getUserZones() {
			SystemUtil.createDialog(this, "正在获取区域列表");
			ValdabexDao.getUserAdminZones(SystemUtil.getUserId(),
					new ResponseHandler<UserZone[]>() {
						@Override
						public void success(UserZone[] data,
								HttpResponse response) {
							Contants.ZONE_NAME_SN.clear();
							super.success(data, response);
							SystemUtil.dismiessDialog();
							for (UserZone userZone : data) {
								Contants.ZONE_NAME_SN.put(userZone.zoneName, userZone.zoneSn);
							}
							
							// The device's current zone may not be one the user administers; it is
							// added with device.zoneId so the popup still lists it and the
							// same-zone check in showPopupWindow can match it.
							if(Contants.ZONE_NAME_SN.get(device.zoneName) == null){
								Contants.ZONE_NAME_SN.put(device.zoneName, device.zoneId);
								
							}
							deviceZoneList.clear();
							deviceZoneList.addAll(Contants.ZONE_NAME_SN.keySet());
							// pos ends at the index of the current zone, or at the list size when
							// that zone is absent.
							int pos = 0;
							for(String item:deviceZoneList){
								if(item.equals(device.zoneName)){
									break;
								}
								pos++;
							}
						}
						
						@Override
						public void error(String message, HttpResponse response) {
							super.error(message, response);
							SystemUtil.dismiessDialog();
						}

						@Override
						public void failure(NetworkError error) {
							super.failure(error);
							SystemUtil.dismiessDialog();
						}
					});
		}
		/**
		 * Kept as a field so the item click listener, created before the popup itself, can dismiss
		 * it when an item is picked.
		 */
		PopupWindow popupWindow =null;
		private void showPopupWindow() {
			
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.share_pop_layout, null);
			final ListView listView = (ListView)view.findViewById(R.id.listview);
			zoneAdapter = new SpinnerAdapter(this, deviceZoneList);
			listView.setAdapter(zoneAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// Picking the current zone only closes the popup; a different zone is sent by
					// its sn from Contants.ZONE_NAME_SN, which must contain the picked name or
					// intValue throws.
					if(deviceZoneList.get(position)!=null&&
							!deviceZoneList.get(position).equals(device.zoneName)){
						updateDeviceZone(Contants.ZONE_NAME_SN.get(deviceZoneList.get(position)).intValue(), device.sn);
					}
				}
			});
			
			
			popupWindow = new PopupWindow(this);
			// On Android a background drawable together with outside touch is what lets a tap
			// outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(view);
			popupWindow.setWidth(android.view.WindowManager.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.mystyle);
			popupWindow.showAtLocation(device_zone_layout, Gravity.BOTTOM, 0, 0);
		}
		
		// 更新设备区域
		public void updateDeviceZone(final int zoneSn, final int deviceSn) {
			// The move is requested by adding a one-element AttentionDevice array to the target
			// zone; the result reaches the Handler the same way a rename does.
			final AttentionDevice attentionDevice = new AttentionDevice();
			attentionDevice.deviceSn = deviceSn;
			ValdabexDao.addZoneDevice(zoneSn + "",
					new AttentionDevice[] { attentionDevice },
					new ResponseHandler<Integer>() {
						@Override
						public void error(String message, HttpResponse response) {
							super.error(message, response);
							Logger.logger("delete zone device error:" + message);
							
							Message msg = new Message();
							msg.what = UPDATE_DEVICE_ZONE_FAILED;
							msg.obj = message;
							handler.sendMessage(msg);
						}

						@Override
						public void failure(NetworkError error) {
							super.failure(error);
							Message msg = new Message();
							msg.what = UPDATE_DEVICE_ZONE_FAILED;
							msg.obj = error.toString();
							handler.sendMessage(msg);
						}

						@Override
						public void success(Integer sn, HttpResponse response) {
							super.success(sn, response);
							Logger.logger("add zone device success-->zonesn:" + sn);
							Message msg = new Message();
							msg.what = UPDATE_DEVICE_ZONE_SUCCESS;
							msg.obj = sn;
							handler.sendMessage(msg);
						}
					});
		}
		
		
		/**
		 * Rebuilds the non-battery groups: a 概况 group always comes first with a status row, and
		 * for an offline device (status 2) that row is its only content. Otherwise rows follow in
		 * this order: data time, each alarm whose value is not "0" (named by the alarm name,
		 * valued by valueTitle), then every data value in its own group, created in arrival order.
		 */
		private void getDefaultDeviceData(DeviceData data){
			deviceDataGroupName.clear();
			deviceDataGroups.clear();
			DeviceDataValue dataValueExt = new DeviceDataValue();
			dataValueExt.group = "概况";
			dataValueExt.name = "当前状态";
			if(device.status == 2){
				dataValueExt.name = "当前设备离线，请检查网络连接!";
				dataValueExt.value="";
			}else{
				if(device.status == 1){
					dataValueExt.name = "当前状态";
					dataValueExt.value="告警";
				}else{
					dataValueExt.name = "当前状态";
					dataValueExt.value="正常";
				}
			}
			// The maps were just cleared, so this lookup always creates the 概况 group.
			DeviceDataGroup deviceDataGroupItem = deviceDataGroups.get(dataValueExt.group);
			if (deviceDataGroupItem == null) {
				deviceDataGroupItem = new DeviceDataGroup();
				deviceDataGroups.put(dataValueExt.group, deviceDataGroupItem);
				deviceDataGroupItem.groupName = dataValueExt.group;
				deviceDataGroupName.add(dataValueExt.group);
			}
			deviceDataGroupItem.deviceDataList.add(dataValueExt);
			if(device.status == 2){
				return ;
			}else{
				dataValueExt = new DeviceDataValue();
				dataValueExt.group = "概况";
				dataValueExt.name = "数据时间";
				dataValueExt.value = data.timeStamp;
				deviceDataGroupItem.deviceDataList.add(dataValueExt);
				for(DeviceAlarmValue alarmValue: data.alarms){
					// Alarm value "0" counts as inactive and is skipped; for example alarms valued
					// "0", "1" and "2" add two rows.
					if(!alarmValue.value.equals("0")){
						DeviceDataValue dataValueExt1 = new DeviceDataValue();
						dataValueExt1.group = "概况";
						dataValueExt1.name = alarmValue.name;
						dataValueExt1.value = alarmValue.valueTitle;
						DeviceDataGroup deviceDataGroupItem1 = deviceDataGroups.get(dataValueExt1.group);
						if (deviceDataGroupItem1 == null) {
							deviceDataGroupItem1 = new DeviceDataGroup();
							deviceDataGroups.put(dataValueExt1.group, deviceDataGroupItem1);
							deviceDataGroupItem1.groupName = dataValueExt1.group;
							deviceDataGroupName.add(dataValueExt1.group);
						}
						deviceDataGroupItem1.deviceDataList.add(dataValueExt1);
					}
				}
				// A data value whose group is 概况 joins the summary group after the alarm rows.
				for (DeviceDataValue dataValue : data.values) {
					DeviceDataGroup deviceDataGroupItem1 = deviceDataGroups.get(dataValue.group);
					if (deviceDataGroupItem1 == null) {
						deviceDataGroupItem1 = new DeviceDataGroup();
						deviceDataGroups.put(dataValue.group, deviceDataGroupItem1);
						deviceDataGroupItem1.groupName = dataValue.group;
						deviceDataGroupName.add(dataValue.group);
					}
					deviceDataGroupItem1.deviceDataList.add(dataValue);
				}
				for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
					actualListView.expandGroup(i);
				}
				return;
			}
		}
		
		

		/**
		 * Battery layout: the 概况 summary comes first, then a 告警信息 group only when status is 1,
		 * then one group per battery group sized from config and pre-filled with empty
		 * BatDataItems. Data and alarm values are then matched into those slots, and alarms are
		 * tallied per group and into the four lists.
		 */
		private void getBatDeviceData(DeviceData data){
			deviceDataGroupName.clear();
			batDataGroups.clear();
			
			batVAlarmList.clear();
			batRAlarmList.clear();
			batTAlarmList.clear();
			batOfflineAlarmList.clear();
			
			BatDataGroup gjGroup = null;
			
			
			
			DeviceDataValue dataValueExt = new DeviceDataValue();
			
			dataValueExt.group = "概况";
			dataValueExt.name = "当前状态";
			if(device.status == 2){
				dataValueExt.name = "当前设备离线，请检查网络连接!";
				dataValueExt.value="";
			}else{
				if(device.status == 1){
					dataValueExt.name = "当前状态";
					dataValueExt.value="告警";
				}else{
					dataValueExt.name = "当前状态";
					dataValueExt.value="正常";
				}
			}
			
			BatDataGroup batDataGroupItem = batDataGroups.get(dataValueExt.group);
			if (batDataGroupItem == null) {
				batDataGroupItem = new BatDataGroup();
				batDataGroups.put(dataValueExt.group, batDataGroupItem);
				batDataGroupItem.groupName = dataValueExt.group;
				deviceDataGroupName.add(dataValueExt.group);
			}
			batDataGroupItem.batBriefList.add(dataValueExt);
			
			BatDataGroup gkGroup = batDataGroupItem;
				
			// The alarm group exists only for status 1, so the alarm count rows at the end appear
			// only then, even if batteries are flagged.
			if(device.status == 1){
				gjGroup = new BatDataGroup();
				gjGroup.groupName = "告警信息";
				batDataGroups.put(gjGroup.groupName, gjGroup);
				deviceDataGroupName.add(gjGroup.groupName);
			}
				
				
			if(device.status == 2){
				return ;
			}else{
				dataValueExt = new DeviceDataValue();
				dataValueExt.group = "概况";
				dataValueExt.name = "数据时间";
				dataValueExt.value = data.timeStamp;
				batDataGroupItem.batBriefList.add(dataValueExt);
				
				//先检测配置是否存在，保证后续可以读取
				DeviceConfig groupNumCfg = this.deviceConfigMap.get("电池组数");
				DeviceConfig groupBatNumCfg = this.deviceConfigMap.get("每组电池个数");
				DeviceConfig batREnable = this.deviceConfigMap.get("是否测量内阻");
				if(groupNumCfg!=null){
					//识别电池组数
					groupNum = Integer.parseInt(groupNumCfg.value);
					dataValueExt = new DeviceDataValue();
					dataValueExt.group = "概况";
					dataValueExt.name = "电池组数";
					dataValueExt.value = groupNumCfg.value;
					batDataGroupItem.batBriefList.add(dataValueExt);
				}
				
				if(groupBatNumCfg!=null){
					//识别总共电池数目
					groupBatNum = Integer.parseInt(groupBatNumCfg.value);
					dataValueExt = new DeviceDataValue();
					dataValueExt.group = "概况";
					dataValueExt.name = "电池个数";
					// Product of the two counts, e.g. 3 groups of 8 gives "24"; if the per-group
					// entry is missing this row is skipped, but groupBatNum keeps its last value
					// and still sizes the groups.
					dataValueExt.value = groupNum*groupBatNum+"";
					batDataGroupItem.batBriefList.add(dataValueExt);
				}
				
				
				
				// Groups are titled by BatUtil.getBatGroupNum(i+1) with a 1-based groupId; items
				// get a 0-based batNum but 1-based names, so battery n of a group sits at index
				// n-1.
				for(int i=0;i<groupNum;i++){
					BatDataGroup batDataGroupItem1 = new BatDataGroup();
					batDataGroupItem1.groupName = BatUtil.getBatGroupNum(i+1);
					batDataGroupItem1.groupId = i+1;
					batDataGroupItem1.groupBatNum = groupBatNum;
					batDataGroups.put(batDataGroupItem1.groupName, batDataGroupItem1);
					deviceDataGroupName.add(batDataGroupItem1.groupName);
					for(int j=0;j<groupBatNum;j++){
						BatDataItem item = new BatDataItem();
						item.batNum = j;
						item.name = BatUtil.getBatNum(i+1,j+1);
						batDataGroupItem1.batDataList.add(item);
					}
				}
				
				for (DeviceDataValue dataValue : data.values) {
					BatDataGroup batDataGroupItem1 = null;
					String groupId;
					// The group id is the text before the first "-" (a name "2-…" gives "2"),
					// otherwise the text before "组"; a name with neither at a position past 0 is
					// skipped. The id goes through the same getBatGroupNum used for the titles, so
					// an id that matches no built group finds nothing and its value is dropped.
					if(dataValue.name.indexOf("-")>0){
						groupId = dataValue.name.substring(0, dataValue.name.indexOf("-"));
					}else{
						if(dataValue.name.indexOf("组")>0){
							groupId = dataValue.name.substring(0, dataValue.name.indexOf("组"));
						}else{
							continue;
						}
					}
					dataValue.group = BatUtil.getBatGroupNum(groupId);
					batDataGroupItem1 = batDataGroups.get(dataValue.group);
					
					if(batDataGroupItem1!=null){
						// Group-level current and state go to the group's summary list; every
						// other name is treated as a per-battery reading.
						if(dataValue.name.indexOf("电池电流")>0){
							batDataGroupItem1.batBriefList.add(dataValue);
						}else if(dataValue.name.indexOf("电池状态")>0){
							
							// State codes 0, 1 and 2 become float-charge, charging and discharging
							// labels; any other value is shown unchanged.
							if(dataValue.value.equals("0")){
								dataValue.value = "浮充";
							}else if(dataValue.value.equals("1")){
								dataValue.value = "充电";
							}else if(dataValue.value.equals("2")){
								dataValue.value = "放电";
							}
							
							batDataGroupItem1.batBriefList.add(dataValue);
						}else{
							int batNum = BatUtil.getBatNumFromName(dataValue.name);
							// The battery number from BatUtil.getBatNumFromName is 1-based and
							// must fall within the pre-built list, e.g. 12 slots accept 1 to 12;
							// readings out of range are dropped rather than growing the list.
							if(batNum>0&&(batNum-1)<batDataGroupItem1.batDataList.size()){
								BatDataItem batDataItem = batDataGroupItem1.batDataList.get(batNum-1);
								if(batDataItem!=null){
									if(dataValue.name.indexOf("电池电压")>0){
										batDataItem.batV = dataValue.value;
										// The reading's sn is kept next to its value, as a string.
										batDataItem.batVSn = dataValue.sn+"";
									}else if(dataValue.name.indexOf("电池温度")>0){
										batDataItem.batT = dataValue.value;
										batDataItem.batTSn = dataValue.sn+"";
									}else if(dataValue.name.indexOf("电池内阻")>0){
										batDataItem.batR = dataValue.value;
										batDataItem.batRSn = dataValue.sn+"";
									}
								}
							}
						}
					}
				}
				
				
				// Alarms match only in the "-" form; each sets the status string for the matching
				// reading kind, which the tally below compares with "1".
				for (DeviceAlarmValue alarmValue : data.alarms) {
					BatDataGroup batDataGroupItem1 = null;
					if(alarmValue.name.indexOf("-")>0){
						String groupId = alarmValue.name.substring(0, alarmValue.name.indexOf("-"));
						batDataGroupItem1 = batDataGroups.get(BatUtil.getBatGroupNum(groupId));
						if(batDataGroupItem1!=null){
							int batNum = BatUtil.getBatNumFromName(alarmValue.name);
							if(batNum>0&&(batNum-1)<batDataGroupItem1.batDataList.size()){
								BatDataItem batDataItem = batDataGroupItem1.batDataList.get(batNum-1);
								if(batDataItem!=null){
									if(alarmValue.name.indexOf("电池电压")>0){
										batDataItem.batVStatus = alarmValue.value;
									}else if(alarmValue.name.indexOf("电池温度")>0){
										batDataItem.batTStatus = alarmValue.value;
									}else if(alarmValue.name.indexOf("电池内阻")>0){
										batDataItem.batRStatus = alarmValue.value;
									}
								}
							}
						}
					}
	
				}
				
				//统计告警信息
				for (BatDataGroup item : batDataGroups.values()){
					// Only battery groups, whose titles contain " 组", get a drill-down row; 概况 and
					// 告警信息 do not match and get no battery items here, so they add nothing to the
					// tally.
					if(item.groupName.indexOf(" 组")>0){
						dataValueExt = new DeviceDataValue();
						dataValueExt.group = item.groupName;
						dataValueExt.name = item.groupName.substring(0, item.groupName.indexOf(" 组"))+"组电池数据";
						dataValueExt.value="点击查看";
						item.batBriefList.add(dataValueExt);						
					}
					//计数器初始化
					item.alarmNum = 0; 
					//遍历统计
					//缺少电压、温度（启用内阻测量时还有内阻）测量值的电池计为未采集到数据
					for(BatDataItem dataItem:item.batDataList){
						boolean alarmFlag = false;
						// A battery missing voltage or temperature, or resistance when 是否测量内阻 is
						// "1", counts as having no data and is not checked for status alarms.
						// Otherwise only the first flagged kind, in the order voltage,
						// temperature, resistance, is listed, so a battery flagged for both
						// voltage and temperature appears once, in the voltage list.
						if(dataItem.batV.isEmpty()||dataItem.batT.isEmpty()||(dataItem.batR.isEmpty()&&batREnable!=null&&batREnable.value.equals("1"))){
							batOfflineAlarmList.add(dataItem);
							alarmFlag = true;
						}else{
							if(dataItem.batVStatus.equals("1")){
								batVAlarmList.add(dataItem);
								alarmFlag = true;
							}else if(dataItem.batTStatus.equals("1")){
								batTAlarmList.add(dataItem);
								alarmFlag = true;
							}else if(dataItem.batRStatus.equals("1")){
								batRAlarmList.add(dataItem);
								alarmFlag = true;
							}
						}
						// alarmNum counts batteries, not alarms: at most one per battery.
						if(alarmFlag){
							item.alarmNum++;
						}
					}
				}
				
				
				// Each non-empty list adds a count row such as "3节电池电压告警" to the alarm group, and
				// only when that group exists.
				if(batVAlarmList.size()>0&&gjGroup!=null){
					dataValueExt = new DeviceDataValue();
					dataValueExt.group = gkGroup.groupName;
					dataValueExt.name = batVAlarmList.size()+"节电池电压告警";
					dataValueExt.value = "点击查看"; 
					gjGroup.batBriefList.add(dataValueExt);
				}
				
				if(batTAlarmList.size()>0&&gjGroup!=null){
					dataValueExt = new DeviceDataValue();
					dataValueExt.group = gkGroup.groupName;
					dataValueExt.name = batTAlarmList.size()+"节电池温度告警";
					dataValueExt.value = "点击查看";
					gjGroup.batBriefList.add(dataValueExt);
				}
				
				if(batRAlarmList.size()>0&&gjGroup!=null){
					dataValueExt = new DeviceDataValue();
					dataValueExt.group = gkGroup.groupName;
					dataValueExt.name = batRAlarmList.size()+"节电池内阻告警";
					dataValueExt.value = "点击查看";
					gjGroup.batBriefList.add(dataValueExt);
				}
				
				if(batOfflineAlarmList.size()>0&&gjGroup!=null){
					dataValueExt = new DeviceDataValue();
					dataValueExt.group = gkGroup.groupName;
					dataValueExt.name = batOfflineAlarmList.size()+"节电池未采集到数据";
					dataValueExt.value = "点击查看";
					gjGroup.batBriefList.add(dataValueExt);
				}
				return ;
			}
		}
		
		
		
		
		
		/**
		 * Sends the whole device with its edited productName and reloads on success; on failure
		 * the local productName stays edited until the next reload.
		 */
		public void updateDevice() {
			SystemUtil.createDialog(context, "正在提交中");
			ValdabexDao.updateDevicepruductName(device,new ResponseHandler<Void>() {
						@Override
						public void success(Void data,HttpResponse response) {
							super.success(data, response);
							SystemUtil.dismiessDialog();
							getDeviceInfo(device.sn+"");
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
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
			// Any request code with result code 1 reloads; other result codes, including
			// Activity.RESULT_OK, leave the screen as it is.
			if (resultCode == 1) {
				getDeviceInfo(device.sn+"");
			}
		};
}
