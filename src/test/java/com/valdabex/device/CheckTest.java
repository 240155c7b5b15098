/*
 * A Robolectric test opens the inspection from the attention tab, checks its device and alarm
 * counts, and checks the text handed to the share chooser.
 */
package com.valdabex.device;

import android.content.Intent;
import android.widget.TextView;

import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CheckTest {

	@Test
	public void theInspectionCountsDevicesAndCurrentAlarmsAndSharesThem() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		host.click(R.id.main_home_tab_attention);
		host.click(R.id.btn_device_check);
		assertEquals("6台", text(host, R.id.device_cont));
		assertEquals("3台", text(host, R.id.device_exception));
		assertEquals("2条", text(host, R.id.alarm_count));
		assertEquals("1条", text(host, R.id.alarm_eme));
		assertEquals("1条", text(host, R.id.alarm_normal));
		host.click(R.id.titleBtn_right);
		// The share button's first handed-on intent is the chooser, which wraps the send intent
		// under EXTRA_INTENT.
		Intent chooser = host.handedOn.get(0);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The text ends with the five counts, then the device names listed under each alarm level.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n巡检设备:6台\n异常设备:3台\n当前告警:2条\n严重告警:1条\n一般告警:1条"
				+ "\n严重告警设备列表\nUPS-1\n一般告警设备列表\n空调-2\n"));
	}

	static String text(AppHost host, int id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
