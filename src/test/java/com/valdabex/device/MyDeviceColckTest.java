/*
 * Checks the reminder list reached from the attention tab: reminders on host.server for the
 * logged-in demo user are shown, the other user's are not, and the local DeviceClock table ends up
 * with only the server's reminders for this user.
 */
package com.valdabex.device;

import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.bean.DeviceClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyDeviceColckTest {

	/** Two reminders of demo's and one of zhang's on the server. */
	static final String CLOCKS = "{\"clocks\":["
			+ "{\"sn\":1,\"userSn\":1,\"deviceSn\":2,\"deviceName\":\"UPS-1\",\"content\":\"更换电池\",\"startTime\":\"2025-06-01 09:00:00\",\"period\":4},"
			+ "{\"sn\":2,\"userSn\":1,\"deviceSn\":6,\"deviceName\":\"空调-2\",\"content\":\"清洗滤网\",\"startTime\":\"2025-06-02 09:00:00\",\"period\":2},"
			+ "{\"sn\":3,\"userSn\":2,\"deviceSn\":1,\"deviceName\":\"空调-1\",\"content\":\"巡检\",\"startTime\":\"2025-06-03 09:00:00\",\"period\":1}]}";

	@Test
	public void theServersRemindersAreListedAndReplaceTheLocalTable() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", CLOCKS);
		// A row with sn 9, which is not on the server, is stored before the list opens, so its
		// absence afterwards shows the table was replaced and not merged into.
		DeviceClock old = new DeviceClock();
		old.sn = 9;
		ValdaBexApplication.getDBManager(host.current()).add(old);
		host.click(R.id.main_home_tab_attention);
		host.click(R.id.btn_device_fix_alarm);
		String shown = host.describe();
		assertTrue(shown.contains("UPS-1") && shown.contains("2025-06-01 09:00:00") && shown.contains("空调-2"));
		// 空调-1 belongs only to the reminder with userSn 2, so its absence shows the list is
		// filtered by user.
		assertFalse(shown.contains("空调-1"));
		List<Integer> stored = new ArrayList<Integer>();
		for (DeviceClock c : ValdaBexApplication.getDBManager(host.current()).query(DeviceClock.class, null))
			stored.add(c.sn);
		// List equality compares in order, so the stored rows must also come back as sn 1 then sn
		// 2.
		assertEquals(Arrays.asList(1, 2), stored);
	}
}
