/*
 * Robolectric tests of device maintenance reminders. A reminder saved on a device's info screen is
 * stored both on the fake server and in the local database, and it schedules an alarm. due() takes
 * the next scheduled alarm and hands its intent straight to AlarmReceiver, as the system would,
 * and the test then reads the notification whose id is the device's sn. A once-only reminder stops
 * scheduling after its repeat, a daily one keeps one alarm, and deleting the reminder clears the
 * server, the schedule and the local table; each device keeps its own alarm and notification.
 */
package com.valdabex.device;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.bean.DeviceClock;
import com.valdabex.recevers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceClockTest {

	@Test
	public void aNewReminderIsKeptNotifiesWhenDueAndIsEditedAndDeleted() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		Context app = RuntimeEnvironment.getApplication();
		// Through the shadow AlarmManager the test can read and fire the scheduled alarms.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		host.click(R.id.main_home_tab_device_list);
		host.tap("空调-1");
		host.click(R.id.device_info_btn);
		host.click(R.id.btn_alarm);
		// The title joins zone, collector and device names with dashes.
		assertEquals("一号机房-一号采集器-空调-1", ((TextView) host.view(R.id.titleText)).getText().toString());
		host.type(R.id.textView_content, "更换滤网");
		host.click(R.id.btn_save); // once only, from now
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JsonObject held = host.server.list("clocks").get(0);
		assertEquals(1, held.get("deviceSn").getAsInt());
		assertEquals("更换滤网", held.get("content").getAsString());
		// The same reminder is also kept in the local database, read back through DBManager.
		assertEquals("更换滤网", ValdaBexApplication.getDBManager(app).query(DeviceClock.class, null).get(0).content);

		due(app, alarms);
		// The notification id is the device's sn, 1 for this air conditioner.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("维保提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("设备空调-11", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		due(app, alarms); // its one repeat counted under the device: the polling stops
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		host.back();
		host.click(R.id.main_home_tab_attention);
		host.click(R.id.btn_device_fix_alarm);
		host.tap("空调-1");
		host.type(R.id.textView_content, "清洗滤网");
		((Spinner) host.view(R.id.textView_period)).setSelection(1); // every day
		host.click(R.id.btn_save);
		held = host.server.list("clocks").get(0);
		assertEquals("清洗滤网", held.get("content").getAsString());
		// Spinner position 1 is stored on the server as period 2.
		assertEquals(2, held.get("period").getAsInt());
		due(app, alarms);
		due(app, alarms);
		// After two deliveries, a daily reminder still has its one scheduled alarm.
		assertEquals(1, alarms.getScheduledAlarms().size()); // a daily one goes on

		host.tap("空调-1");
		// The title's right button deletes the reminder that is open.
		host.click(R.id.titleBtn_right);
		assertTrue(host.server.list("clocks").isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Deleting also empties the local reminder table.
		assertTrue(ValdaBexApplication.getDBManager(app).query(DeviceClock.class, null).isEmpty());
		assertFalse(host.describe().contains("空调-1"));
	}

	@Test
	public void eachDevicesReminderHasItsOwnAlarm() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		host.click(R.id.main_home_tab_device_list);
		for (String device : new String[] { "空调-1", "UPS-1" }) {
			host.tap(device);
			host.click(R.id.device_info_btn);
			host.click(R.id.btn_alarm);
			host.type(R.id.textView_content, "巡检");
			host.click(R.id.btn_save);
			host.back();
		}
		// Each device's reminder keeps its own alarm, so two are scheduled.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// each device's notification opens its own reminder
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int sn : new int[] { 1, 2 }) {
			// Each notification's content intent carries the DEVICE_CLOCK for the device whose sn
			// is its id.
			Intent opens = shadowOf(shadowOf(notifications).getNotification(sn).contentIntent).getSavedIntent();
			assertEquals(sn, ((DeviceClock) opens.getSerializableExtra("DEVICE_CLOCK")).deviceSn);
		}
		host.click(R.id.main_home_tab_attention);
		host.click(R.id.btn_device_fix_alarm);
		host.tap("空调-1");
		host.click(R.id.titleBtn_right);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Only the alarm of device sn 2 is left, found through the SN extra of its intent.
		assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("SN", 0));
	}

	/** The system delivers the due alarm's broadcast to the receiver its intent names. */
	static void due(Context app, ShadowAlarmManager alarms) {
		// Fires the earliest scheduled alarm, after checking that its intent names AlarmReceiver.
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		new AlarmReceiver().onReceive(app, fired);
	}
}
