/*
 * Shows a pull-to-refresh list of Vendors entries, fetched as models for the device type and
 * vendor serials passed in the Intent. onCreate reads those extras and wires the title buttons and
 * the refresh listener. initData builds the VendorsAdapter over the shared vendors list, attaches
 * it and makes the first fetch. getVendors replaces the list contents with each response and
 * notifies the adapter, and each of its callbacks ends the refresh spinner. The right title button
 * opens AddUserActivity unless the user role is "4", which gets an info dialog instead.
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
import android.widget.Button;
import android.widget.ListView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.VendorsAdapter;
import com.valdabex.bean.Vendors;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelSelectActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private Button btn_ok;

	public PullToRefreshListView user_list;
	ListView actualListView;
	VendorsAdapter vendorsAdapter;
	List<Vendors> vendors;
	String deviceTypeSn,vendorSn,sn;
	private boolean isPullRefresh = false;
	/**
	 * Starts at 1 and grows by one on each pull, so it reads 2 after the first pull and 3 after
	 * the second.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private int pageCount = 0;

	/**
	 * what 1 shows a toast and finishes context cast to Activity. what 0 toasts msg.obj, so that
	 * message needs a non-null obj. The refresh listener also posts its fetch through this
	 * handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);
				((Activity) context).finish();
				break;
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(),
						1000);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_model_select);
		deviceTypeSn = getIntent().getStringExtra("deviceTypeSn");
		vendorSn = getIntent().getStringExtra("vendorSn");
		sn = getIntent().getStringExtra("sn");
		// The adapter holds this same list object, so getVendors must change it in place;
		// assigning a new list would leave the adapter showing the old one.
		vendors = new ArrayList<Vendors>();
		// The inherited context must be set before initNav, initView and initData use it.
		context = this;
		initNav();
		initView();
	}

	@Override
	public void initData() {
		// The adapter is given deviceTypeSn, sn and a constant 1.
		vendorsAdapter = new VendorsAdapter(context, vendors,deviceTypeSn , sn, 1);
		actualListView = user_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(vendorsAdapter);
		getVendors();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	private void initView() {
		user_list = (PullToRefreshListView) findViewById(R.id.user_list);
		// Only a downward pull from the top of the list starts a refresh.
		user_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		user_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						pageIndex += 1;
						getVendors();
					}
				});
			}
		});
	}

	private void parseExpressList() {
		// Must run after the list is filled, so that the adapter redraws with the new rows before
		// the spinner stops.
		vendorsAdapter.notifyDataSetChanged();
		user_list.onRefreshComplete();
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * 标题栏按钮点击处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			// Role "4" gets only an info dialog, and its OK button does nothing beyond closing it.
			if (SystemUtil.getUserRole().equals("4")) {
				new AlertDialog.Builder(context)
						.setTitle("非管理员不能创建新用户!")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			} else {
				Intent intent = new Intent(this, AddUserActivity.class);
				// Request code 1. onActivityResult only calls super, so the returned result is not
				// acted on here.
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}

	}
	
	public void getVendors() {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getModels(deviceTypeSn,vendorSn,new ResponseHandler<Vendors[]>() {

			@Override
			public void success(Vendors[] data, HttpResponse response) {
				super.success(data, response);
				// The clear runs before the null check, so a null body empties the list; each call
				// replaces the rows rather than appending.
				vendors.clear();
				SystemUtil.dismiessDialog();
				if (data != null) {
					for (Vendors user : data) {
						vendors.add(user);
					}
				}
				parseExpressList();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				Logger.logger("------>error");
				// On failure or error the list keeps its previous rows; only the dialog and the
				// spinner are closed.
				user_list.onRefreshComplete();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				Logger.logger("------>" + message);
				user_list.onRefreshComplete();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
