/*
 * Checks the devices tab and the device list tab. names reads a pull-to-refresh list's rows
 * through Main.rows and takes each Device's name, and zones turns the expandable device list's
 * adapter into zone names each followed by its devices, so groupings and order are compared as one
 * string. The tests cover the tab counts and the lists behind them, the type and status filters
 * alone and together, a list whose load failed, and a visitor who may not add devices.
 */
package com.valdabex.main;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.activity.AddDeviceActivity;
import com.valdabex.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	private AppHost host;

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private List<String> names(int pullListId) {
		List<String> r = new ArrayList<String>();
		for (Object d : Main.rows((ListView) ((PullToRefreshBase<?>) host.view(pullListId)).getRefreshableView())) {
			r.add(((Device) d).name);
		}
		return r;
	}

	/** Each shown zone with its devices, e.g. "二号机房[空调-2]". */
	private String zones() {
		// Groups print by their own text and children by Device name, so order within a zone
		// counts.
		ExpandableListAdapter a = ((PullToRefreshExpandableListView) host.view(R.id.device_all_list)).getRefreshableView()
				.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getGroupCount(); i++) {
			List<String> names = new ArrayList<String>();
			for (int j = 0; j < a.getChildrenCount(i); j++) {
				names.add(((Device) a.getChild(i, j)).name);
			}
			sb.append(a.getGroup(i)).append(names);
		}
		return sb.toString();
	}

	@Test
	public void devicesTabsShowTheirCountsAndDevices() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_devices);
		// The counts in the labels are checked against the lists below: six names in the all list,
		// two in the alarm list and one offline.
		assertEquals("所有设备(6)", text(R.id.device_all_btn_text));
		assertEquals("离线设备(1)", text(R.id.device_translate_btn_text));
		assertEquals("告警设备(2)", text(R.id.device_alarm_btn_text));
		assertEquals(6, names(R.id.device_all_list).size());
		host.click(R.id.device_alarm_btn);
		assertEquals(View.VISIBLE, host.view(R.id.device_alarm_layout).getVisibility());
		assertEquals(View.GONE, host.view(R.id.device_all_layout).getVisibility());
		assertEquals("[UPS-1, 空调-2]", names(R.id.device_alarm_list).toString());
		host.click(R.id.device_translate_btn);
		assertEquals(View.VISIBLE, host.view(R.id.device_translate_layout).getVisibility());
		assertEquals("[温湿度-2]", names(R.id.device_translate_list).toString());
		host.click(R.id.titleBtn_right);
		assertTrue(host.current() instanceof AddDeviceActivity);
	}

	@Test
	public void deviceListGroupsByZoneAndFiltersByTypeAndStatus() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_device_list);
		assertEquals("设备数:6", text(R.id.devicecount));
		// The six devices split three and three over the two zones, in the order the adapter holds
		// them.
		assertEquals("一号机房[空调-1, UPS-1, 温湿度-1]二号机房[蓄电池组-1, 温湿度-2, 空调-2]", zones());
		host.click(R.id.device_all_Type);
		host.click("空调");
		assertEquals("空调", text(R.id.device_type_text));
		assertEquals("设备数:2", text(R.id.devicecount));
		assertEquals("一号机房[空调-1]二号机房[空调-2]", zones());
		// The type stays on 空调 while the status is set, so both filters apply and only 空调-2 is
		// left.
		host.click(R.id.type_dropdown_2);
		host.click("告警");
		assertEquals("设备数:1", text(R.id.devicecount));
		assertEquals("二号机房[空调-2]", zones());
		// Going back to all types keeps the status filter, so both alarming devices, UPS-1 and
		// 空调-2, appear.
		host.click(R.id.device_all_Type);
		host.click("所有设备");
		assertEquals("一号机房[UPS-1]二号机房[空调-2]", zones());
		// Choosing a status replaces the previous one: offline alone gives the one offline device.
		host.click(R.id.device_all_status);
		host.click("离线");
		assertEquals("二号机房[温湿度-2]", zones());
	}

	@Test
	public void theStatusFilterOfAListThatFailedToLoadShowsNothing() throws Exception {
		host = Main.login("demo", "demo123");
		// host.server is stopped before the tab opens, so the list cannot load; the filter then
		// gives no zone groups at all.
		host.server.stop();
		host.click(R.id.main_home_tab_device_list);
		host.click(R.id.device_all_status);
		host.click("告警");
		assertEquals("", zones());
	}

	@Test
	public void aVisitorMayNotAddDevices() throws Exception {
		host = Main.login("zhang", "zhang123");
		host.click(R.id.main_home_tab_devices);
		host.click(R.id.titleBtn_right);
		assertEquals("您还没有添加设备的权限", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the second check cannot pass on the first toast's text.
		ShadowToast.reset();
		host.click(R.id.main_home_tab_device_list);
		host.click(R.id.titleBtn_right);
		assertEquals("您还没有添加设备的权限", ShadowToast.getTextOfLatestToast());
	}
}
