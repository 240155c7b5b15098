/*
 * Lists the devices of one terminal, fetched from the server and kept sorted. onCreate reads the
 * terminal's serial and name from the intent, and initNav puts the name in the title. initData
 * attaches the adapter to the shared devices list and starts getTernimalDevices. Its success
 * callback appends the returned devices and calls parseExpressList to sort and redraw. A pull from
 * the top only re-sorts and redraws what is already loaded.
 */
package com.valdabex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.DeviceAdapter;
import com.valdabex.bean.Device;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SortClassType;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 终端设备列表 界面
 * 
 */
public class TerminalActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	// 导航
	private Button btn_back;// 左侧按钮
	private TextView navTextView;// 导航标题

	private ListView listView;
	private PullToRefreshListView ternimal_device_list;

	private DeviceAdapter deviceAdapter;

	private LinearLayout dataList, noData;

	private boolean isPullRefresh = false;// 是否下拉
	private int pageIndex = 1;
	private int pageSize = 10;

	private String rtuName;
	private int rtuSn;

	/**
	 * Shared with deviceAdapter and changed in place; parseExpressList sorts it directly.
	 */
	private List<Device> devices;

	ListView actualListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ternimal_device_list);
		devices = new ArrayList<Device>();
		context = this;
		// rtuSn arrives as a String extra, and a missing extra or non-numeric text throws here
		// with nothing to catch it. Both extras must be read before initNav, which shows rtuName.
		rtuSn = Integer.parseInt(getIntent().getExtras().getString("rtuSn"));
		rtuName = getIntent().getExtras().getString("rtuName");
		initNav();
		initView();
	}

	private void initView() {
		ternimal_device_list = (PullToRefreshListView) findViewById(R.id.ternimal_device_list);
		noData = (LinearLayout) findViewById(R.id.noData);
		dataList = (LinearLayout) findViewById(R.id.dataList);
		// PULL_FROM_START allows only the pull-down gesture at the top of the list.
		ternimal_device_list.setMode(Mode.PULL_FROM_START);
		ternimal_device_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Runs on the main thread through the handler. No request is made; the loaded list
				// is re-sorted and redrawn, and pageIndex is bumped.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 不作下拉加载处理，仅刷新列表
						isPullRefresh = true;
						pageIndex += 1;
						parseExpressList();
					}
				});
			}
		});
	}

	@Override
	public void initData() {
		// 设置数据
		deviceAdapter = new DeviceAdapter(context, devices, 3);
		// The adapter is set before getTernimalDevices starts, because its success path calls
		// parseExpressList, which needs deviceAdapter.
		actualListView = ternimal_device_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(deviceAdapter);
		getTernimalDevices();

	}

	@SuppressLint("HandlerLeak")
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
			}
		}
	};

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);

		navTextView.setText(rtuName);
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

	/**
	 * 排序并刷新列表数据
	 */
	private void parseExpressList() {
		// Sorts in place with SortClassType as the comparator before notifying, so the adapter
		// sees the new order. Collections.sort is stable, so entries that compare equal keep their
		// load order.
		SortClassType sct = new SortClassType();
		Collections.sort(devices, sct);
		deviceAdapter.notifyDataSetChanged();
		ternimal_device_list.onRefreshComplete();
	}
	

	/**
	 * 根据 终端 查询所有的 设备 列表
	 */
	public void getTernimalDevices() {
		// The loading dialog opened here is dismissed in each of the three callbacks, so it closes
		// whether the request succeeds, errors or fails.
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getTernimalDevicesList(rtuSn + "",
				new ResponseHandler<Device[]>() {

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						Logger.logger("get  Device  error:" + message);
						SystemUtil.dismiessDialog();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						Logger.logger("get  Device error:" + error.toString());
						SystemUtil.dismiessDialog();
					}

					@Override
					public void success(Device[] data, HttpResponse response) {
						super.success(data, response);
						SystemUtil.dismiessDialog();
						Logger.logger("get  Device success ");
						// Appended to what is already in the list; the list is not cleared first.
						for (Device d : data) {
							devices.add(d);
						}
						parseExpressList();
					}
				});
	}
}
