/*
 * Types into the search box of the screen opened by the attention tab's right title button and
 * checks which stored devices are listed after each input.
 */
package com.valdabex.device;

import com.valdabex.R;
import com.valdabex.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

	@Test
	public void theStoredDevicesAreFoundByTheStartOfTheirNameOrSn() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		host.click(R.id.main_home_tab_attention);
		host.click(R.id.titleBtn_right);
		assertTrue(host.current() instanceof SearchActivity);
		host.type(R.id.search_input, "空调");
		host.settle();
		assertTrue(host.describe().contains("device_name: 空调-1") && host.describe().contains("device_name: 空调-2"));
		assertFalse(host.describe().contains("UPS-1"));
		// No shown device name starts with "4", so the one match here comes from its sn.
		host.type(R.id.search_input, "4");
		host.settle();
		assertTrue(host.describe().contains("device_name: 蓄电池组-1"));
		assertFalse(host.describe().contains("空调"));
		// An empty query lists no device at all rather than every device.
		host.type(R.id.search_input, "");
		host.settle();
		assertFalse(host.describe().contains("device_name"));
	}
}
