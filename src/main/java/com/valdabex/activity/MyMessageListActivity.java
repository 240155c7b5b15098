/*
 * Lists the user's messages in a pull-to-refresh expandable list, grouped by the key
 * TimeUtil.getYMFromDate derives from each message time. initData binds the adapter to the
 * group-name list and group map and loads all messages; a pull from either end reloads the whole
 * set. On success the groups are rebuilt from scratch, every group is expanded, and a separate
 * request marks the messages as read. The handler ends any running refresh before acting on a
 * message code.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.adapter.MyMessageListAdapter;
import com.valdabex.bean.CountInfo;
import com.valdabex.bean.ExpressRespneBean;
import com.valdabex.bean.MessageGroup;
import com.valdabex.bean.UserMessageBean;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;
import com.valdabex.view.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageListActivity extends BaseActivity implements
		View.OnClickListener {

	private Button back;

	private MyMessageListAdapter alarmHistoryAdapter;
	ExpandableListView alarmHistoryListView;
	/**
	 * Holds each group key once, in the order its first message arrived, next to the map below
	 * that holds the group for that key.
	 */
	List<String> alarmHistoryGroupName = new ArrayList<String>();
	Map<String, MessageGroup> alarmHistoryGroups = new HashMap<String, MessageGroup>();
	private PullToRefreshExpandableListView alarmHistoryPull;
	private int alarmCount = 10;

	/**
	 * Smallest message sn from the last successful load; 0 means none seen yet.
	 */
	private int lastAlarmSn;

	CustomDatePickerDialog customDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessagelistactivity);
		initView();
	}

	private void initView() {

		findViewById(R.id.back).setOnClickListener(this);

		alarmHistoryPull = (PullToRefreshExpandableListView) findViewById(R.id.alarm_history_list);
		// BOTH enables pulling from the top and the bottom; both directions run the same full
		// reload.
		alarmHistoryPull.setMode(PullToRefreshBase.Mode.BOTH);
		alarmHistoryPull
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									getAllMessagesList();
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									getAllMessagesList();
								}
							});
						}
					}
				});
	}

	@Override
	public void initData() {
		alarmHistoryGroups.clear();
		alarmHistoryAdapter = new MyMessageListAdapter(this,
				alarmHistoryGroupName, alarmHistoryGroups, "alarmHistoryAdapter");
		// alarmHistoryPull must already exist from initView, which onCreate runs.
		alarmHistoryListView = alarmHistoryPull.getRefreshableView();
		registerForContextMenu(alarmHistoryListView);
		alarmHistoryListView.setAdapter(alarmHistoryAdapter);
		alarmHistoryListView.setId(R.id.addBox_id);
		// Passing null removes the default expand/collapse indicator from group headers.
		alarmHistoryListView.setGroupIndicator(null);

		getAllMessagesList();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		Logger.logger("11111111111111");

		if (requestCode == 8 && resultCode == 9) {
			Logger.logger("11111111111111");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	private void parseExpressList() {
		// Expands every group so all messages show without tapping a header.
		int count = alarmHistoryAdapter.getGroupCount();

		for (int i = 0; i < count; i++) {
			alarmHistoryListView.expandGroup(i);
		}
	}

	public void getAllMessagesList() {
		// The dialog is dismissed in each of the callbacks below.
		SystemUtil.createDialog(this, "数据加载中");
		ValdabexDao.getAllMessages(new ResponseHandler<UserMessageBean[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  DeviceAlarm list  error:" + message);
				SystemUtil.dismiessDialog();
				// On error or failure the previous groups are left as they were; only the dialog
				// and the pull animation are cleared.
				alarmHistoryPull.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  DeviceAlarm list error:" + error.toString());
				SystemUtil.dismiessDialog();
				alarmHistoryPull.onRefreshComplete();
			}

			@Override
			public void success(UserMessageBean[] data, HttpResponse response) {
				super.success(data, response);

				SystemUtil.dismiessDialog();

				lastAlarmSn = 0;
				String groupName = "";
				// Both collections are cleared and refilled rather than reassigned, so the
				// instances handed to the adapter in initData remain the ones being changed.
				alarmHistoryGroupName.clear();
				alarmHistoryGroups.clear();
				for (UserMessageBean deviceAlarm : data) {

					groupName = TimeUtil.getYMFromDate(deviceAlarm.messagesTime);
					MessageGroup alarmHistoryGroupItem = alarmHistoryGroups
							.get(groupName);
					// A message whose key has no group yet creates one and appends the key to the
					// name list, so messages keyed A, B, A yield names [A, B] with two messages
					// under A and one under B.
					if (alarmHistoryGroupItem == null) {
						alarmHistoryGroupItem = new MessageGroup();
						alarmHistoryGroups
								.put(groupName, alarmHistoryGroupItem);
						alarmHistoryGroupItem.groupName = groupName;

						alarmHistoryGroupName.add(groupName);
					}

					alarmHistoryGroupItem.alarmList.add(deviceAlarm);
					// Keeps the minimum sn: for sns 12, 7, 9 it becomes 12, then 7, and stays 7.
					if (lastAlarmSn == 0 || deviceAlarm.sn < lastAlarmSn) {
						lastAlarmSn = deviceAlarm.sn;
					}
				}
				alarmHistoryAdapter.notifyDataSetChanged();
				alarmHistoryPull.onRefreshComplete();

				// Expanding runs after notifyDataSetChanged so the new group count is the one
				// used.
				int count = alarmHistoryAdapter.getGroupCount();

				for (int i = 0; i < count; i++) {
					alarmHistoryListView.expandGroup(i);
				}

				// Mark-as-read is sent only after a successful load; its outcome changes nothing
				// on screen.
				updateRead();
			}
		});
	}

	public void updateRead() {
		ValdabexDao.getUpdateReaded(new ResponseHandler<Void>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
			}

			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				System.out.println("---->处理成功");
			}
		});

	}

	/**
	 * Fetches count info and only logs the outcome; nothing is stored or shown.
	 */
	public void getCount() {
		ValdabexDao.getCountInfo(new ResponseHandler<CountInfo>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  CountInfo  error:" + message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  CountInfo error:" + error.toString());
			}

			@Override
			public void success(CountInfo data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("get  CountInfo success ");
			}
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Any pull still animating is completed first, whatever the message code.
			if (alarmHistoryPull.isRefreshing()) {
				alarmHistoryPull.onRefreshComplete();
			}

			switch (msg.what) {
			case 0:
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(MyMessageListActivity.this, "获取快件列表失败", 1000);
				break;
			case 1:
				ExpressRespneBean obj = (ExpressRespneBean) msg.obj;
				parseExpressList();
				SystemUtil.dismiessDialog();
				break;
			case 2: {
				ExpressRespneBean expressRespneBean = (ExpressRespneBean) msg.obj;
				SystemLog.toastMsg(MyMessageListActivity.this,
						expressRespneBean.getCount() + "", 2000);
			}

				break;
			case 3: {
				ExpressRespneBean expressRespneBean = (ExpressRespneBean) msg.obj;
				SystemLog.toastMsg(MyMessageListActivity.this,
						expressRespneBean.getCount() + "", 2000);
			}
				break;
			case 4:
				SystemUtil.dismiessDialog();
				break;
			}
		}
	};
}
