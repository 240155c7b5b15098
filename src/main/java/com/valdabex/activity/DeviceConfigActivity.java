/*
 * Lists the configuration entries of one device, identified by the sn extra, in a pull-to-refresh
 * list backed by the deviceConfigs list. getDeviceConfig fetches the whole list from the server,
 * replaces the list's contents and refreshes the adapter; pulling down, returning to the screen
 * and a message 3 from the adapter all reload through it. A handler shared with the adapter also
 * shows toasts and can close the screen. The right title button opens AddUserActivity unless the
 * user role is "4", and result code 1 from it is passed back up.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.DeviceConfigAdapter;
import com.valdabex.bean.DeviceConfig;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfigActivity extends BaseActivity implements OnClickListener {
	private boolean isPullRefresh = false;
	public PullToRefreshListView user_list;
	private int pageIndex = 1;
	private int pageSize = 20;
	private int pageCount = 0;

	DeviceConfigAdapter deviceConfigAdapter;
	ListView actualListView;
	String sn;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_config);

		sn = getIntent().getStringExtra("sn");
		deviceConfigs = new ArrayList<DeviceConfig>();
		context = this;
		initNav();
		initView();

	}

	List<DeviceConfig> deviceConfigs;

	@Override
	public void initData() {
		// The handler is given to the adapter so rows can post messages back to this screen, such
		// as 3 to reload.
		deviceConfigAdapter = new DeviceConfigAdapter(context, deviceConfigs, sn, 0, handler);
		actualListView = user_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(deviceConfigAdapter);

		getDeviceConfig();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Returning to the screen builds a new empty list and a new adapter over it, then fetches
		// again.
		deviceConfigs = new ArrayList<DeviceConfig>();
		initData();
	}

	private void initView() {
		user_list = (PullToRefreshListView) findViewById(R.id.user_list);
		user_list.setMode(Mode.PULL_FROM_START);
		user_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reload is posted to the handler so it runs on the main thread after the
				// refresh callback returns.
				handler.post(new Runnable() {
					@Override
					public void run() {

						isPullRefresh = true;
						pageIndex++;
						getDeviceConfig();
					}
				});
			}
		});
	}

	private void parseExpressList() {
		deviceConfigAdapter.notifyDataSetChanged();
		user_list.onRefreshComplete();
	}

	private Button btn_back, btn_ok;

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			if (SystemUtil.getUserRole().equals("4")) {

				new AlertDialog.Builder(context).setTitle("非管理员不能创建新用户!").setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			} else {
				Intent intent = new Intent(this,AddUserActivity.class);
				startActivityForResult(intent,1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Message 0 toasts msg.obj, so it needs a non-null obj; 1 toasts and finishes the screen; 3
	 * reloads the list; other codes are ignored.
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
			case 3:
				getDeviceConfig();
				break;
			default:
				break;
			}
		}
	};

	public void getDeviceConfig() {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getDeviceConfig(sn, new ResponseHandler<DeviceConfig[]>() {

			@Override
			public void success(DeviceConfig[] data, HttpResponse response) {
				super.success(data, response);
				// The list is cleared before filling, so it holds exactly the latest response; a
				// null array leaves it empty.
				deviceConfigs.clear();
				SystemUtil.dismiessDialog();
				if (data != null) {
					for (DeviceConfig user : data) {
						deviceConfigs.add(user);
					}
				}
				parseExpressList();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				// Error paths still end the pull-to-refresh animation, since parseExpressList is
				// only reached on success.
				user_list.onRefreshComplete();
				Logger.logger("------>error");
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				user_list.onRefreshComplete();
				Logger.logger("------>" + message);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only result code 1 is acted on: it is passed up with setResult and this screen closes
		// too.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
