/*
 * A Robolectric test adds a terminal from the main screen's left menu, checks that a missing group
 * or an empty new group name is refused, creates a new group and picks it, then finds the
 * terminal's device listed under that group. The screen is configured 2000dp high.
 */
package com.valdabex.device;

import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.AddDeviceActivity;
import com.valdabex.activity.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddDeviceTest {

	@Test
	public void addsATerminalIntoANewGroupFromTheLeftMenu() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		((MainHomeActivity) host.current()).showMenu(); // the menu slides in on a swipe from the left edge
		host.settle();
		host.click("添加设备");
		assertTrue(host.current() instanceof AddDeviceActivity);
		host.type(R.id.device_id, "RTU0003");
		host.click(R.id.device_add_btn);
		// The add is refused while no group is chosen.
		assertEquals("请选择群名！", ShadowToast.getTextOfLatestToast());

		host.click(R.id.device_type); // AddDeviceZone: a new group, then pick it
		host.click("+ 新建分组");
		host.click(R.id.sure);
		// Confirming the new-group dialog with no name is refused, so the dialog is opened again
		// before a name is typed.
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
		host.click("+ 新建分组");
		host.type(R.id.edit_content, "三号机房");
		host.click(R.id.sure);
		host.click("三号机房");
		assertEquals("三号机房", ((TextView) host.view(R.id.device_type)).getText().toString());
		host.click(R.id.device_add_btn);
		// The success toast names the terminal by the server's name for the typed id and counts
		// its one device.
		assertEquals("已添加终端三号采集器，共1个设备", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof MainHomeActivity);

		host.click(R.id.main_home_tab_device_list); // the list by group now holds the terminal's device
		String list = host.describe();
		// The device count grows to 7, and the new group heads the device that came with the
		// terminal.
		assertTrue(list, list.contains("设备数:7") && list.contains("head_left: 三号机房") && list.contains("head_name: 温湿度-3"));
	}
}
