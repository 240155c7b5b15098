/*
 * Searches locally stored devices as the user types and shows the matches in a pull-to-refresh
 * list. Every text change runs searchDevice, which refills the shared devices list from the local
 * SQLite Device table and then calls parseExpressList to redraw. The redraw goes through the
 * adapter that initData attaches to that same list. getTernimalDevices also appends to the list,
 * from a network response. The adapter must exist, through initData, before any text change or
 * refresh reaches parseExpressList.
 */
package com.valdabex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.valdabex.ValdaBexApplication;
import com.valdabex.adapter.DeviceAdapter;
import com.valdabex.bean.Device;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备 界面
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for the adapter, for toasts and for closing the
	 * screen.
	 */
	private Context context;

	// 导航
	private Button btn_back;// 左侧按钮
	private TextView navTextView;// 导航标题

	private ListView listView;
	private PullToRefreshListView search_list;

	private DeviceAdapter deviceAdapter;

	private LinearLayout dataList, noData;

	private boolean isPullRefresh = false;// 是否下拉
	private int pageIndex = 1;
	private int pageSize = 10;

	private String rtuName;
	private int rtuSn;

	/**
	 * One list shared with deviceAdapter. It is cleared and refilled in place rather than
	 * replaced, so the adapter always sees the current rows.
	 */
	private List<Device> devices;

	ListView actualListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		devices = new ArrayList<Device>();
		context = this;
		// With no extras, getExtras() returns null and the exception is swallowed. rtuSn then
		// stays 0 and rtuName stays null; rtuSn is read only by getTernimalDevices.
		try {
			rtuSn = getIntent().getExtras().getInt("rtuSn");
			rtuName = getIntent().getExtras().getString("rtuName");
		} catch (Exception e) {
		}
		initNav();
		initView();
	}

	private EditText search_input;

	private void initView() {
		search_input = (EditText) findViewById(R.id.search_input);
		// onTextChanged runs the query on every keystroke, synchronously on the UI thread. The
		// other two callbacks do nothing.
		search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchDevice();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_list = (PullToRefreshListView) findViewById(R.id.search_list);

		noData = (LinearLayout) findViewById(R.id.noData);
		dataList = (LinearLayout) findViewById(R.id.dataList);
		// MANUAL_REFRESH_ONLY turns off the pull gesture, so this listener runs only when a
		// refresh is started from code.
		search_list.setMode(Mode.MANUAL_REFRESH_ONLY);
		search_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Posted to the handler so the redraw runs on the main thread. It only re-renders
				// the current list; pageIndex is bumped but no further rows are loaded.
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

	/**
	 * Reloads devices for the current input from the local database, replacing the previous
	 * results, and then redraws.
	 */
	public void searchDevice() {
		String key = search_input.getText().toString();
		// An empty box is replaced by a fixed key, so the query still runs with a non-empty
		// prefix.
		if (key.isEmpty()) {
			key = "OxFFFF";
		}
		devices.clear();
		// Both placeholders get key plus %, which is a prefix match on sn or name. Typing 12 binds
		// 12%, which matches sn 123 or a name starting with 12. The values are bound rather than
		// concatenated, so quotes in the input stay literal.
		Cursor cursor = ValdaBexApplication
				.getDBManager(this)
				.getDatabase()
				.rawQuery(
						"SELECT * FROM Device WHERE sn LIKE ? or name LIKE ?",
						new String[] { key + "%", key + "%" });
		// Each row is copied into a new Device by column name, so the column order of SELECT *
		// does not matter.
		while (cursor.moveToNext()) {
			Device d = new Device();
			d.sn = cursor.getInt(cursor.getColumnIndex("sn"));
			d.name = cursor.getString(cursor.getColumnIndex("name"));
			d.rtuSn = cursor.getInt(cursor.getColumnIndex("rtuSn"));
			d.rtuName = cursor.getString(cursor.getColumnIndex("rtuName"));
			d.status = cursor.getInt(cursor.getColumnIndex("status"));
			d.type = cursor.getInt(cursor.getColumnIndex("type"));
			d.zoneId = cursor.getInt(cursor.getColumnIndex("zoneId"));
			d.zoneName = cursor.getString(cursor.getColumnIndex("zoneName"));
			d.typeName = cursor.getString(cursor.getColumnIndex("typeName"));
			d.deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
			d.deviceSn = cursor.getInt(cursor.getColumnIndex("deviceSn"));
			devices.add(d);
		}
		// Closed once all rows are copied. With no matches, devices stays empty and the redraw
		// shows an empty list.
		cursor.close();
		parseExpressList();
	}

	@Override
	public void initData() {
		// 设置数据
		deviceAdapter = new DeviceAdapter(context, devices, 3);
		// The adapter goes on the inner ListView held by the pull-to-refresh wrapper, which is
		// also registered for context menus.
		actualListView = search_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(deviceAdapter);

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

		navTextView.setText("搜索设备");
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
	 * 刷新列表数据
	 */
	private void parseExpressList() {
		// Needs deviceAdapter from initData. onRefreshComplete then hides the refresh indicator.
		deviceAdapter.notifyDataSetChanged();
		search_list.onRefreshComplete();
	}

	/**
	 * 根据 终端 查询所有的 设备 列表
	 */
	public void getTernimalDevices() {
		// Appends every device returned for rtuSn without clearing the list first, so rows already
		// shown stay. Errors and failures are only logged.
		ValdabexDao.getTernimalDevicesList(rtuSn + "",
				new ResponseHandler<Device[]>() {

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						Logger.logger("get  Device  error:" + message);
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						Logger.logger("get  Device error:" + error.toString());
					}

					@Override
					public void success(Device[] data, HttpResponse response) {
						super.success(data, response);
						Logger.logger("get  Device success ");
						for (Device d : data) {
							devices.add(d);
						}
						parseExpressList();
					}
				});
	}
}
