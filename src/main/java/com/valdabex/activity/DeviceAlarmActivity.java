/*
 * Shows one device alarm and its timeline, and lets the user confirm it. The alarm comes either as
 * the serialized "DEVICE_ALARM" extra or is fetched by its "sn" extra through ValdabexDao when
 * initData runs. showData fills the views from deviceAlarm. It collects the generated, recovered
 * and accepted events that have a time, sorts them by time, and writes them into three timeline
 * slots in that order. The confirm button calls updateAlarm, which marks the alarm status 3,
 * broadcasts the change, sends the update and closes the screen on success.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.TempAlarmShowInfo;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DeviceAlarmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the alarm on display; it stays null until the intent extra or the fetch in
	 * getAlarmInfo supplies it, and showData and updateAlarm both read it.
	 */
	DeviceAlarm deviceAlarm = null;
	private Button btn_back;
	Button btn_confirm;
	LinearLayout layout_produce;
	LinearLayout layout_affirm;
	LinearLayout layout_recover;
	LinearLayout layout_comment;
	ImageView line_1;
	ImageView line_2;
	ImageView line_3;
	Button button_1;
	Button button_2;
	Button button_3;
	TextView textView_name;
	TextView textView_zone;
	TextView textView_time;
	TextView textView_alarm_id;
	TextView textView_alarm_content;
	TextView textView_alarm_detail;
	TextView textView_level;
	TextView textView_create_date;
	TextView textView_recovery_detail;
	TextView textView_finish_date;
	TextView textView_operate_person;
	TextView textView_acceptTime;
	TextView textView_accepterName;

	String confirmPass;

	private Button btn_ok;
	/**
	 * Alarm serial used for the fetch; it stays "" when the intent carries neither extra, and that
	 * empty value is then passed to getAlarmInfo.
	 */
	private String sn = "";
	/**
	 * Message code 0 toasts the text in msg.obj, and code 1 toasts a success text and finishes
	 * this activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemLog
						.toastMsg(DeviceAlarmActivity.this.context,
								msg.obj.toString(), 1000);
				break;
			case 1:
				SystemLog.toastMsg(DeviceAlarmActivity.this.context, "处理成功！",
						1000);
				((Activity) DeviceAlarmActivity.this.context).finish();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_alarm_info);

		// A serialized alarm takes priority over "sn"; any exception while reading the extras is
		// swallowed, leaving deviceAlarm null and sn as it was.
		try {
			if (getIntent().getSerializableExtra("DEVICE_ALARM") != null) {
				deviceAlarm = (DeviceAlarm) getIntent().getSerializableExtra(
						"DEVICE_ALARM");
			} else {
				if (getIntent().getStringExtra("sn") != null) {
					sn = getIntent().getStringExtra("sn");
				}
			}
		} catch (Exception e) {
		}
		// Set before initNav and initView so that later toasts, dialogs and handlers use this
		// activity as their context.
		context = this;

		initNav();
		initView();

	}

	private void initView() {
		line_1 = (ImageView) findViewById(R.id.line_1);
		line_2 = (ImageView) findViewById(R.id.line_2);
		line_3 = (ImageView) findViewById(R.id.line_3);
		button_1 = (Button) findViewById(R.id.button_1);
		button_2 = (Button) findViewById(R.id.button_2);
		button_3 = (Button) findViewById(R.id.button_3);
		layout_produce = (LinearLayout) findViewById(R.id.layout_produce);
		layout_affirm = (LinearLayout) findViewById(R.id.layout_affirm);
		layout_recover = (LinearLayout) findViewById(R.id.layout_recover);
		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_zone = (TextView) findViewById(R.id.textView_zone);
		textView_time = (TextView) findViewById(R.id.textView_time);
		textView_alarm_id = (TextView) findViewById(R.id.textView_alarm_id);
		textView_alarm_content = (TextView) findViewById(R.id.textView_alarm_content);
		textView_level = (TextView) findViewById(R.id.textView_level);
		textView_create_date = (TextView) findViewById(R.id.textView_create_date);
		textView_alarm_detail = (TextView) findViewById(R.id.textView_alarm_detail);
		textView_finish_date = (TextView) findViewById(R.id.textView_finish_date);
		textView_recovery_detail = (TextView) findViewById(R.id.textView_recovery_detail);
		textView_operate_person = (TextView) findViewById(R.id.textView_operate_person);
		textView_acceptTime = (TextView) findViewById(R.id.textView_acceptTime);
		textView_accepterName = (TextView) findViewById(R.id.textView_accepterName);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);

	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.btn_confirm:
			updateAlarm(deviceAlarm);
			break;
		}
	}

	/**
	 * Chooses the source of the data: with no alarm from the intent it fetches by sn, and showData
	 * then runs in the fetch callback; otherwise it shows the alarm at once.
	 */
	public void initData() {
		if (deviceAlarm == null) {
			getAlarmInfo(sn);
		} else {
			showData();
		}
	}

	/**
	 * Expects deviceAlarm to be non-null. Fields that do not depend on time are set first. The
	 * timeline is then built from only those events whose time is not null or empty, so the list
	 * holds zero to three entries.
	 */
	private void showData() {
		textView_name.setText(deviceAlarm.deviceName);
		textView_zone.setText(deviceAlarm.zoneName);
		textView_time.setText(deviceAlarm.genTime);
		textView_alarm_id.setText(deviceAlarm.sn + "");
		textView_alarm_content.setText(deviceAlarm.context);
		textView_alarm_detail.setText(deviceAlarm.alarmDetail);
		setAlarmTextColor(deviceAlarm.level);
		textView_level.setText(Contants.ALARM_LEVEL.get(deviceAlarm.level));
		textView_create_date.setText(deviceAlarm.genTime);
		String genTime = deviceAlarm.genTime;
		String recoverTime = deviceAlarm.recoverTime;
		String acceptTime = deviceAlarm.acceptTime;
		// Each entry carries a tag for its kind: "1" for generated, "2" for recovered and "3" for
		// accepted. After sorting, the tag decides the label and background of the slot the entry
		// lands in.
		List<TempAlarmShowInfo> showInfos = new ArrayList<TempAlarmShowInfo>();
		TempAlarmShowInfo gtalarmShowInfo = new TempAlarmShowInfo();
		gtalarmShowInfo.setTime(genTime);
		gtalarmShowInfo.setDetail(deviceAlarm.alarmDetail);
		gtalarmShowInfo.setTag("1");
		TempAlarmShowInfo rtalarmShowInfo = new TempAlarmShowInfo();
		rtalarmShowInfo.setTime(recoverTime);
		rtalarmShowInfo.setDetail(deviceAlarm.recoveryDetail);
		rtalarmShowInfo.setTag("2");
		TempAlarmShowInfo atalarmShowInfo = new TempAlarmShowInfo();
		atalarmShowInfo.setTime(acceptTime);
		// The accepted entry's detail is a sentence naming the accepter, not a server text; slot 2
		// shows it in textView_accepterName.
		atalarmShowInfo.setDetail("已由 " + deviceAlarm.accepterName + " 确认");
		atalarmShowInfo.setTag("3");
		// The visibility set here is only the starting state; the slot loop below can show or hide
		// the same layouts again by position.
		if (genTime == null || genTime.equals("")) {

			layout_produce.setVisibility(View.GONE);
		} else {
			showInfos.add(gtalarmShowInfo);
		}
		if (recoverTime == null || recoverTime.equals("")) {

			layout_recover.setVisibility(View.GONE);
			line_1.setVisibility(View.INVISIBLE);
		} else {
			showInfos.add(rtalarmShowInfo);
		}
		// With no acceptance time the confirm button is shown and the affirm block is hidden;
		// otherwise the alarm is already confirmed and the button is hidden.
		if (acceptTime == null || acceptTime.equals("")) {

			line_2.setVisibility(View.INVISIBLE);
			layout_affirm.setVisibility(View.GONE);
			btn_confirm.setVisibility(View.VISIBLE);
		} else {
			showInfos.add(atalarmShowInfo);
			layout_affirm.setVisibility(View.VISIBLE);
			btn_confirm.setVisibility(View.GONE);
		}
		try {
			// Orders the entries by their parsed time, earliest first. Equal times compare as -1,
			// and so does any time that TimeUtil cannot parse, because result keeps its initial
			// value when an exception occurs.
			Collections.sort(showInfos, new Comparator<TempAlarmShowInfo>() {

				@Override
				public int compare(TempAlarmShowInfo lhs, TempAlarmShowInfo rhs) {
					int result = -1;
					try {
						Date date_1 = TimeUtil.stringToDate(lhs.getTime());
						Date date_2 = TimeUtil.stringToDate(rhs.getTime());
						result = date_1.after(date_2) ? 1 : -1;
					} catch (Exception e) {
					}
					return result;
				}

			});
			// Slots are filled by sorted position, not by kind. For example, with a generation and
			// an acceptance time but no recovery time, the list is [tag "1", tag "3"]. Slot 0
			// shows the generation in the produce block, and slot 1 gets the confirm label on
			// button_2, with the acceptance time and accepter sentence in the recovery block's
			// views.
			for (int i = 0; i < showInfos.size(); i++) {
				switch (i) {
				case 0:
					String tag = showInfos.get(0).getTag();
					if (tag.equals("1")) {
						button_1.setText("产生");
						button_1.setBackgroundResource(R.drawable.produce_bg);
					} else if (tag.equals("2")) {
						button_1.setText("恢复");
						button_1.setBackgroundResource(R.drawable.recover_bg);
					} else if (tag.equals("3")) {
						button_1.setText("确认");
						button_1.setBackgroundResource(R.drawable.affirm_bg);
						if (showInfos.get(0).getTime() == null
								|| showInfos.get(0).getTime().equals("")) {
							layout_produce.setVisibility(View.GONE);
							btn_confirm.setVisibility(View.VISIBLE);
						} else {
							layout_produce.setVisibility(View.VISIBLE);
							btn_confirm.setVisibility(View.GONE);
						}
					}
					if (showInfos.get(0).getTime() == null
							|| showInfos.get(0).getTime().equals("")) {
						layout_produce.setVisibility(View.GONE);
					}
					textView_create_date.setText(showInfos.get(0).getTime());
					textView_alarm_detail
							.setText(showInfos.get(0).getDetail());
					break;
				// The second slot writes into the recovery block's views (textView_finish_date,
				// textView_recovery_detail) whatever kind of entry sorted second, and hides that
				// block and line_1 when its time is empty.
				case 1:

					String tag1 = showInfos.get(1).getTag();
					if (tag1.equals("1")) {
						button_2.setText("产生");
						button_2.setBackgroundResource(R.drawable.produce_bg);
					} else if (tag1.equals("2")) {
						button_2.setText("恢复");
						button_2.setBackgroundResource(R.drawable.recover_bg);
					} else if (tag1.equals("3")) {
						button_2.setText("确认");
						button_2.setBackgroundResource(R.drawable.affirm_bg);
						if (showInfos.get(1).getTime() == null
								|| showInfos.get(1).getTime().equals("")) {

							line_1.setVisibility(View.INVISIBLE);
							layout_recover.setVisibility(View.GONE);
							btn_confirm.setVisibility(View.VISIBLE);
						} else {
							layout_recover.setVisibility(View.VISIBLE);
							btn_confirm.setVisibility(View.GONE);
						}
					}
					textView_finish_date.setText(showInfos.get(1).getTime());
					textView_recovery_detail.setText(showInfos.get(1)
							.getDetail());
					if (showInfos.get(1).getTime() == null
							|| showInfos.get(1).getTime().equals("")) {
						layout_recover.setVisibility(View.GONE);
						line_1.setVisibility(View.INVISIBLE);
					}
					break;
				// The third slot exists only when all three times are present, so it always holds
				// the latest event. It writes to the acceptance views.
				case 2:

					String tag2 = showInfos.get(2).getTag();
					if (tag2.equals("1")) {
						button_3.setText("产生");
						button_3.setBackgroundResource(R.drawable.produce_bg);
					} else if (tag2.equals("2")) {
						button_3.setText("恢复");
						button_3.setBackgroundResource(R.drawable.recover_bg);
					} else if (tag2.equals("3")) {
						button_3.setText("确认");
						button_3.setBackgroundResource(R.drawable.affirm_bg);
						if (showInfos.get(2).getTime() == null
								|| showInfos.get(2).getTime().equals("")) {
							line_2.setVisibility(View.INVISIBLE);
							layout_affirm.setVisibility(View.GONE);
							btn_confirm.setVisibility(View.VISIBLE);
						} else {
							layout_affirm.setVisibility(View.VISIBLE);
							btn_confirm.setVisibility(View.GONE);
						}
					}
					textView_acceptTime.setText(showInfos.get(2).getTime());
					textView_accepterName.setText(showInfos.get(2).getDetail());
					if (showInfos.get(2).getTime() == null
							|| showInfos.get(2).getTime().equals("")) {
						layout_affirm.setVisibility(View.GONE);
						line_2.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Levels 1, 2 and 3 map to red, blue and green; any other level leaves the text view's current
	 * color unchanged.
	 */
	private void setAlarmTextColor(int level) {
		switch (level) {
		case 1:
			textView_level
					.setTextColor(getResources().getColor(R.color.alarm_red));
			break;
		case 2:
			textView_level
					.setTextColor(getResources().getColor(R.color.alarm_blue));
			break;
		case 3:
			textView_level
					.setTextColor(getResources().getColor(R.color.alarm_green));
			break;
		}
	}

	/**
	 * Shows a loading dialog and closes it in every callback. Only success stores the alarm and
	 * renders it; on error or failure the screen keeps its unfilled views.
	 */
	private void getAlarmInfo(String sn) {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getSingleDeviceAlarm(sn, new ResponseHandler<DeviceAlarm>() {
			public void error(String message, HttpResponse httpResponse) {
				super.error(message, httpResponse);
				SystemUtil.dismiessDialog();
			}

			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
			}

			public void success(DeviceAlarm data, HttpResponse httpResponse) {
				super.success(data, httpResponse);
				SystemUtil.dismiessDialog();
				// The fetched alarm replaces the field before showData runs, because showData and
				// a later updateAlarm read deviceAlarm directly.
				deviceAlarm = data;
				showData();
			}
		});

	}

	/**
	 * In this file alarm is always deviceAlarm, passed from onClick, so setting status on one and
	 * userSn on the other changes the same object that is sent.
	 */
	public void updateAlarm(DeviceAlarm alarm) {
		deviceAlarm.status = 3;
		// SystemUtil.getUserId must return a numeric string; otherwise parseInt throws
		// NumberFormatException before anything is sent.
		alarm.userSn = Integer.parseInt(SystemUtil.getUserId());

		// This broadcast and result code 9 are emitted before the request starts. Listeners hear
		// about the update even if the server call then fails.
		Intent intent = new Intent("com.valdabex.update.alarm");
		intent.putExtra("DEVICE_SN", deviceAlarm.sn);
		this.setResult(9, intent);
		sendBroadcast(intent);
		SystemUtil.createDialog(context, "正在处理");
		// The dialog opened above is closed in each callback; error and failure toast the message
		// and keep the screen open so the user can retry.
		ValdabexDao.updateDeviceAlarm(alarm,
				new ResponseHandler<Void>() {
					public void error(String message,
							HttpResponse httpResponse) {
						super.error(message, httpResponse);
						SystemUtil.dismiessDialog();
						SystemLog.toastMsg(DeviceAlarmActivity.this.context,
								message, 2000);
					}

					public void failure(NetworkError error) {
						super.failure(error);
						SystemUtil.dismiessDialog();
						SystemLog.toastMsg(DeviceAlarmActivity.this.context,
								error.toString(), 2000);
					}

					public void success(Void data, HttpResponse httpResponse) {
						super.success(data, httpResponse);
						SystemUtil.dismiessDialog();
						// On success the broadcast and result are sent again with the same serial.
						// The activity then finishes, and the toast still uses the finishing
						// activity as its context.
						Intent intent = new Intent("com.valdabex.update.alarm");
						intent.putExtra("DEVICE_SN", deviceAlarm.sn);
						DeviceAlarmActivity.this.setResult(9, intent);
						sendBroadcast(intent);
						DeviceAlarmActivity.this.finish();
						SystemLog.toastMsg(DeviceAlarmActivity.this.context,
								"处理成功", 2000);
					}
				});
	}
}
