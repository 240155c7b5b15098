/*
 * A Robolectric test lists the followed devices on the attention tab, unfollows one with a long
 * press and confirm, and checks both the screen and the server's list of follows.
 */
package com.valdabex.device;

import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AttentionDeviceTest {

	@Test
	public void followedDevicesAreListedAndALongPressUnfollowsOne() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		host.click(R.id.main_home_tab_attention);
		host.click(R.id.btn_device_attention);
		assertTrue(host.describe().contains("device_name: UPS-1"));
		assertTrue(host.describe().contains("device_name: 蓄电池组-1"));
		host.longPress("UPS-1");
		host.click("确定");
		assertFalse(host.describe().contains("UPS-1"));
		assertTrue(host.describe().contains("device_name: 蓄电池组-1"));
		// One follow remains on the server, and it is for device sn 4, the one still shown.
		assertEquals(1, host.server.list("follows").size());
		assertEquals(4, host.server.list("follows").get(0).get("deviceSn").getAsInt());
	}
}
