/*
 * Shows the zones returned by ValdabexDao.getUserAdminZones in a pull-to-refresh list, and lets
 * the user add a zone or assign one device to a chosen zone. Every network callback except a
 * successful list load reports by posting a Message code to the shared handler. handleMessage
 * shows a toast, then reloads after an add or delete, or finishes the activity after a device-zone
 * update. The zones list is shared with ZoneAdapter: getzones clears and refills it in place.
 * initData reads zone_list, so initView must run before it.
 */
package com.valdabex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.ZoneAdapter;
import com.valdabex.bean.AttentionDevice;
import com.valdabex.bean.GroupName;
import com.valdabex.bean.UserZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen that also places one device into a zone when it is started with "zone_name" and
 * "device_sn" extras.
 */
public class ZoneListActivity extends BaseActivity implements View.OnClickListener {

	public PullToRefreshListView zone_list;
	/**
	 * Backing list handed to ZoneAdapter; it is mutated in place so the adapter sees each change
	 * after notifyDataSetChanged.
	 */
	List<UserZone> zones;
	ListView actualListView;
	ZoneAdapter zoneAdapter;
	private AlertDialog addDialog;
	private EditText zoneName;
	private TextView navTextView;
	private Button btn_back, btn_ok;
	/**
	 * Both stay null unless both extras are present; deviceSn is passed to Integer.parseInt in
	 * SELECT_OPR, so that path needs a numeric device_sn.
	 */
	private String selectedSn, deviceSn;
	/**
	 * Message codes for handler; SELECT_OPR, DELETE_OPR and UPDATE_ZONE_SUCESS are public, and
	 * ZoneManagerActivity compares activity result codes against the last two.
	 */
	private static final int GET_LIST_SUCESS = 1;
	private static final int GET_LIST_FAILED = 2;
	private static final int ADD_SUCESS = 3;
	private static final int ADD_FILED = 4;
	private static final int DELETE_SUCESS = 5;
	private static final int DELETE_FAILED = 6;
	public static final int SELECT_OPR = 7;
	public static final int DELETE_OPR = 8;
	public static final int UPDATE_ZONE_SUCESS = 9;
	public static final int UPDATE_ZONE_FAILED = 10;
	

	private boolean isPullRefresh = false;
	/**
	 * Starts at 1 and is incremented before each reload triggered by a pull, an add or a delete.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private int pageCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_list);
		zones = new ArrayList<UserZone>();
		// context is set before initNav and initView because the dialogs and toasts they set up
		// use it.
		context = this;
		initNav();
		initView();
	}

	@Override
	public void initData() {
		// Both extras must be non-null, otherwise the previous values of selectedSn and deviceSn
		// are kept.
		if(getIntent().getStringExtra("zone_name") != null && getIntent().getStringExtra("device_sn") != null){
			selectedSn = getIntent().getStringExtra("zone_name");
			deviceSn = getIntent().getStringExtra("device_sn");
		}
		// The adapter gets the handler, so messages it sends reach handleMessage; selectedSn is
		// passed for the adapter's own use.
		zoneAdapter = new ZoneAdapter(context, zones, handler,selectedSn);
		actualListView = zone_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(zoneAdapter);
		getzones();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// A fresh list is created so that the new adapter built in initData does not share rows
		// with the old one.
		zones = new ArrayList<UserZone>();
		initData();
	}

	private void initView() {
		zone_list = (PullToRefreshListView) findViewById(R.id.zone_list);
		zone_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Only a pull from the top triggers a refresh; the reload is posted to the handler so it
		// runs later on the handler's thread, not inside the listener call.
		zone_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						pageIndex++;
						getzones();
					}
				});
			}
		});
	}

	private void parseExpressList() {
		// Redraws the adapter and ends the pull indicator; it is called on both load success and
		// load failure, so the spinner always stops.
		zoneAdapter.notifyDataSetChanged();
		zone_list.onRefreshComplete();
	}

	private void initNav() {

		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("区域列表");
		btn_back.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		// The add button is hidden here, although its click listener is still attached below.
		btn_ok.setVisibility(View.GONE);
		btn_ok.setText("添加");
		btn_ok.setBackgroundResource(R.drawable.nav_ok);
		btn_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			ZoneListActivity.this.finish();
			break;
		case R.id.titleBtn_right: {
			zoneName = new EditText(this);
			// addDialog is kept so that ADD_SUCESS can dismiss it if it is still showing.
			addDialog = new AlertDialog.Builder(this).setTitle("新增区域")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("请输入区域名称:").setView(zoneName)
					.setPositiveButton("增加", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty name only shows a toast; no request is sent.
							if (TextUtils.isEmpty(zoneName.getText())) {
								SystemLog.toastMsg(context, "区域名称不能为空！", Toast.LENGTH_SHORT);
							} else {
								GroupName zone = new GroupName();
								zone.setName(zoneName.getText().toString());
								addZone(zone);
							}
						}
					}).setNegativeButton("取消", null).show();
		}
			break;
			default:
				break;
		}

	}

	/**
	 * 获取区域列表
	 */
	public void getzones() {
		// Emptying the list and redrawing before the request means the screen shows no rows while
		// loading, and success only appends.
		zones.clear();
		zoneAdapter.notifyDataSetChanged();
		// Each of the three callbacks below dismisses this loading dialog.
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getUserAdminZones(SystemUtil.getUserId(),
				new ResponseHandler<UserZone[]>() {

					@Override
					public void success(UserZone[] data, HttpResponse httpResponse) {
						super.success(data, httpResponse);
						SystemUtil.dismiessDialog();
						// With null data nothing is added, and the call after the loop still ends
						// the refresh; with 3 zones parseExpressList runs 4 times.
						if (data != null) {
							for (UserZone userZone : data) {
								zones.add(userZone);
								// Runs once per added zone.
								parseExpressList();
							}
						}
						parseExpressList();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						SystemUtil.dismiessDialog();
						Logger.logger("------>" + "error");
						// Failures go through the handler, so the toast and refresh completion
						// happen in handleMessage.
						Message msg = new Message();
						msg.what = GET_LIST_FAILED;
						msg.obj = error;
						handler.sendMessage(msg);
					}

					@Override
					public void error(String message, HttpResponse httpResponse) {
						super.error(message, httpResponse);
						SystemUtil.dismiessDialog();
						Logger.logger("------>" + message);
						Message msg = new Message();
						msg.what = GET_LIST_FAILED;
						msg.obj = message;
						handler.sendMessage(msg);
					}
				});
	}
	/**
	 * 添加设备组
	 */
	public void addZone(GroupName zone) {

		// Success posts ADD_SUCESS with the returned sn; error posts ADD_FILED with the message,
		// and failure posts it with error.toString().
		ValdabexDao.addZone(zone, new ResponseHandler<Integer>() {

			@Override
			public void error(String message, HttpResponse httpResponse) {
				super.error(message, httpResponse);
				Logger.logger(
						"add zone success error:" 
								+ message);
				Message msg = new Message();
				msg.what = ADD_FILED;
				msg.obj = message;
				handler.sendMessage(msg);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Message msg = new Message();
				msg.what = ADD_FILED;
				msg.obj = error.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void success(Integer sn, HttpResponse httpResponse) {
				super.success(sn, httpResponse);
				Logger.logger(
						"add zone success-->" + "zonesn:"+sn );
				Message msg = new Message();
				msg.what = ADD_SUCESS;
				msg.obj = sn;
				handler.sendMessage(msg);

			}

		});
	}
	
	public void deleteZone(String zoneSn) {
	
		// Integer.parseInt throws NumberFormatException for a non-numeric zoneSn before any
		// request is made.
		ValdabexDao.deleteZone(Integer.parseInt(zoneSn), new ResponseHandler<Integer>() {
			
			@Override
			public void error(String message, HttpResponse httpResponse) {
				super.error(message, httpResponse);
				Logger.logger(
						"delete zone success error:" 
								+ message);
				Message msg = new Message();
				msg.what = DELETE_FAILED;
				msg.obj = message;
				handler.sendMessage(msg);
			}
			
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Message msg = new Message();
				msg.what = DELETE_FAILED;
				msg.obj = error.toString();
				handler.sendMessage(msg);
			}
			
			@Override
			public void success(Integer sn, HttpResponse httpResponse) {
				super.success(sn, httpResponse);
				Logger.logger(
						"add zone success-->" + "zonesn:"+sn );
				Message msg = new Message();
				msg.what = DELETE_SUCESS;
				msg.obj = sn;
				handler.sendMessage(msg);
				
			}
			
		});
	}
	
	public void updateDeviceZone(String zoneSn,AttentionDevice[] devices) {
		
		// Sends the zone sn as a string together with the device array; the result is routed to
		// UPDATE_ZONE_SUCESS or UPDATE_ZONE_FAILED.
		ValdabexDao.addZoneDevice(zoneSn, devices, new ResponseHandler<Integer>() {
			
			@Override
			public void error(String message, HttpResponse httpResponse) {
				super.error(message, httpResponse);
				Logger.logger(
						"delete zone device error:" 
								+ message);
				Message msg = new Message();
				msg.what = UPDATE_ZONE_FAILED;
				msg.obj = message;
				handler.sendMessage(msg);
			}
			
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Message msg = new Message();
				msg.what = UPDATE_ZONE_FAILED;
				msg.obj = error.toString();
				handler.sendMessage(msg);
			}
			
			@Override
			public void success(Integer sn, HttpResponse httpResponse) {
				super.success(sn, httpResponse);
				Logger.logger(
						"add zone device success-->" + "zonesn:"+sn );
				Message msg = new Message();
				msg.what = UPDATE_ZONE_SUCESS;
				msg.obj = sn;
				handler.sendMessage(msg);
				
			}
			
		});
	}
	/**
	 * Created as a field, so it exists before onCreate and is non-null when initData hands it to
	 * the adapter; with no Looper argument it binds to the thread that builds the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GET_LIST_FAILED:
				SystemLog.toastMsg(context, "获取列表失败，请重新获取！", Toast.LENGTH_SHORT);
				parseExpressList();
				break;
			case ADD_SUCESS: {
				SystemLog.toastMsg(context, "区域增加成功！", Toast.LENGTH_SHORT);
				if (addDialog != null && addDialog.isShowing()) {
					addDialog.dismiss();
				}
				// Reloads the whole list so that the new zone appears.
				isPullRefresh = true;
				pageIndex++;
				getzones();
				
			}
				break;
			case ADD_FILED:
				SystemLog.toastMsg(context, "区域增加失败，请重新操作！",Toast.LENGTH_SHORT);
				break;
			case DELETE_SUCESS:{
				SystemLog.toastMsg(context, "区域删除成功！",Toast.LENGTH_SHORT);
				isPullRefresh = true;
				pageIndex++;
				getzones();
			}
				break;
			case DELETE_FAILED:
				SystemLog.toastMsg(context, "区域删除失败，请重新操作！",Toast.LENGTH_SHORT);

				break;
			case SELECT_OPR:{
				// msg.obj carries the chosen zone sn; the device from the intent is wrapped in a
				// single-element array for updateDeviceZone.
				String zoneSn = msg.obj.toString();
				AttentionDevice attentionDevice = new AttentionDevice();
				attentionDevice.deviceSn = Integer.parseInt(deviceSn);
				updateDeviceZone(zoneSn, new AttentionDevice[] { attentionDevice });		
			}
				break;
			case UPDATE_ZONE_SUCESS:
				SystemLog.toastMsg(context, "区域设置成功！", Toast.LENGTH_SHORT);	
				// A successful assignment closes this screen and returns to the caller.
				finish();
				break;
			case UPDATE_ZONE_FAILED:
				SystemLog.toastMsg(context, "区域设置失败，请重新操作！",Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}

		}
	};
}
