/*
 * Opens the terminal screen for rtuSn 2 directly by intent and checks that its title is the passed
 * rtuName, that it lists the devices of that terminal but not 空调-1, and that tapping a device
 * opens DeviceInfoActivity titled with that device's name.
 */
package com.valdabex.device;

import android.content.Intent;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.activity.TerminalActivity;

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
public class TerminalTest {

	@Test
	public void aTerminalsDevicesAreListedAndEachOpensItsInfo() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		// Both extras are passed as Strings, rtuSn included.
		host.open(new Intent(host.current(), TerminalActivity.class).putExtra("rtuSn", "2").putExtra("rtuName", "二号采集器"));
		assertEquals("二号采集器", ((TextView) host.view(R.id.titleText)).getText().toString());
		String shown = host.describe();
		assertTrue(shown.contains("蓄电池组-1") && shown.contains("温湿度-2") && shown.contains("空调-2"));
		assertFalse(shown.contains("空调-1"));
		host.tap("空调-2");
		assertTrue(host.current() instanceof DeviceInfoActivity);
		assertEquals("空调-2", ((TextView) host.view(R.id.titleText)).getText().toString());
	}
}
