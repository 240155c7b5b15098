/*
 * Robolectric tests of an alarm's detail screen: confirming a current alarm updates the server and
 * removes it from the alarm tab, and an alarm that is already recovered shows its whole timeline
 * with no confirm button.
 */
package com.valdabex.device;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.activity.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceAlarmTest {

	@Test
	public void confirmingAnAlarmReachesTheServerAndTheAlarmList() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		host.click(R.id.main_home_tab_alarm);
		// The demo data starts with two unrecovered alarms.
		assertEquals("未恢复(2)", text(host, R.id.alarm_now_btn_text));
		host.tap("UPS-1");
		assertTrue(host.current() instanceof DeviceAlarmActivity);
		assertEquals("紧急", text(host, R.id.textView_level));
		assertEquals("产生", text(host, R.id.button_1));
		assertEquals("市电输入中断", text(host, R.id.textView_alarm_detail));
		host.click(R.id.btn_confirm);
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof MainHomeActivity);
		// After the confirm, the unrecovered count drops to 1 and UPS-1 leaves the list.
		assertEquals("未恢复(1)", text(host, R.id.alarm_now_btn_text));
		assertFalse(host.describe().contains("UPS-1"));
		JsonObject alarm = host.server.list("alarms").get(0);
		// The server stores the confirmation as status 3, with the logged-in user as accepter.
		assertEquals(3, alarm.get("status").getAsInt());
		assertEquals("demo", alarm.get("accepterName").getAsString());
	}

	@Test
	public void theTimelineShowsGeneratedConfirmedRecoveredInTimeOrder() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		host.click(R.id.main_home_tab_device_list);
		host.tap("空调-1");
		host.click(R.id.device_alarm_btn);
		host.tap("回风温度 29.5℃"); // generated 14:00, confirmed 14:30, recovered 15:10
		assertEquals("产生", text(host, R.id.button_1));
		assertEquals("确认", text(host, R.id.button_2));
		assertEquals("已由 demo 确认", text(host, R.id.textView_recovery_detail));
		assertEquals("恢复", text(host, R.id.button_3));
		assertEquals("2025-05-20 15:10:00", text(host, R.id.textView_acceptTime));
		// An alarm that is already recovered offers no confirm button.
		assertFalse(host.view(R.id.btn_confirm).isShown());
	}

	static String text(AppHost host, int id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
