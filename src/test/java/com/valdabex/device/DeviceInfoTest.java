/*
 * Robolectric tests of a device's info screens, reached from the devices tab of a logged-in host.
 * They check the data, info and alarm tabs, that a config which fails to load still ends the
 * loading dialog and the pull, renaming and changing the model, group, vendor, location and a
 * config value, and deleting, which one account is refused. stored() reads the fake server's
 * device record by sn so each edit can be checked there, and shows() asserts that texts appear in
 * the host's screen description. Every test makes a new host, so the server data starts fresh each
 * time.
 */
package com.valdabex.device;


import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.activity.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceInfoTest {

	/**
	 * Set by openDevice or by a test itself; stored() and shows() read it.
	 */
	private AppHost host;

	/** From the app's start: log in, the devices tab, the device's row. */
	private void openDevice(String user, String pass, String name) throws Exception {
		host = AppHost.loggedIn(user, pass, null);
		host.click(R.id.main_home_tab_devices);
		host.click(name);
		assertTrue(host.current() instanceof DeviceInfoActivity);
	}

	/**
	 * Scans the server's devices for a matching sn; null means the device is gone, as after a
	 * delete.
	 */
	private JsonObject stored(int sn) {
		for (JsonObject d : host.server.list("devices"))
			if (d.get("sn").getAsInt() == sn)
				return d;
		return null;
	}

	/**
	 * Each text must appear in one screen description, which also serves as the failure message.
	 */
	private void shows(String... texts) {
		String screen = host.describe();
		for (String t : texts)
			assertTrue(screen, screen.contains(t));
	}

	@Test
	public void showsTheDataInfoAndAlarmTabs() throws Exception {
		openDevice("demo", "demo123", "空调-1");
		shows("当前状态", "正常", "数据时间", "2025-06-03 09:00:00", "回风温度", "23.5℃", "运行状态", "制冷");
		host.click(R.id.device_info_btn);
		// The description lists each info view as its id name, a colon, then its text.
		shows("device_name_text: 空调-1", "device_id_text: 一号采集器", "device_pinpai_text: 艾默生DME12M", "device_model_text: 精密空调",
				"device_zone_text: 一号机房", "device_local_text: 一号机房东侧", "device_status_text: 正常");
		host.click(R.id.device_alarm_btn);
		shows("回风温度 29.5℃", "于 2025-05-20 15:10 恢复");
	}

	@Test
	public void aConfigThatFailsToLoadEndsTheLoadingAndThePull() throws Exception {
		host = AppHost.loggedIn("demo", "demo123", null);
		stored(1).add("config", new JsonObject()); // the server answers no list
		host.click(R.id.main_home_tab_devices);
		host.click("空调-1");
		// Even though the config did not load, the loading dialog was closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
		// Clears earlier toasts, so the check below can only see one from the pull.
		ShadowToast.reset();
		host.pull(R.id.device_data_list, false);
		// The failed pull still ends its refreshing state and shows some toast.
		assertFalse(((PullToRefreshExpandableListView) host.view(R.id.device_data_list)).isRefreshing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renamesAndChangesModelAndGroup() throws Exception {
		openDevice("demo", "demo123", "空调-1");
		host.click(R.id.device_info_btn);
		host.click(R.id.device_name_layout);
		// Clearing the name and confirming is refused with an empty-name toast.
		host.type(R.id.edit_content, "");
		host.click(R.id.sure);
		assertEquals("设备名称不能为空！", ShadowToast.getTextOfLatestToast());
		host.click(R.id.device_name_layout);
		host.type(R.id.edit_content, "空调-A");
		host.click(R.id.sure);
		assertEquals("设备名称修改成功！", ShadowToast.getTextOfLatestToast());

		host.click(R.id.device_model_layout);
		host.type(R.id.edit_content, "");
		host.click(R.id.sure);
		assertEquals("设备型号不能为空！", ShadowToast.getTextOfLatestToast());
		host.type(R.id.edit_content, "行级空调"); // the dialog stays open
		host.click(R.id.sure);

		host.click(R.id.device_zone_layout);
		host.click("二号机房");
		assertEquals("设备区域修改成功！", ShadowToast.getTextOfLatestToast());
		// All three edits reach the server record of device sn 1.
		JsonObject d = stored(1);
		assertEquals("空调-A", d.get("name").getAsString());
		assertEquals("行级空调", d.get("productName").getAsString());
		assertEquals(2, d.get("zoneId").getAsInt());
		shows("device_name_text: 空调-A", "device_model_text: 行级空调", "device_zone_text: 二号机房");
	}

	@Test
	public void setsVendorAndModelLocationAndConfig() throws Exception {
		openDevice("demo", "demo123", "空调-1");
		host.click(R.id.device_info_btn);
		host.click(R.id.device_pinpai_layout);
		host.tap("施耐德");
		// Picking a vendor and then a model returns to the info screen, which shows the two
		// joined.
		host.tap("NetShelter");
		assertTrue(host.current() instanceof DeviceInfoActivity);
		shows("device_pinpai_text: 施耐德NetShelter");
		assertEquals("NetShelter", stored(1).get("modelName").getAsString());

		host.click(R.id.device_local_layout);
		host.type(R.id.locationStr, "");
		host.click(R.id.surebn);
		assertEquals("请输入地址！", ShadowToast.getTextOfLatestToast());
		host.<MapView>view(R.id.bmapView).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.92, 116.46))); // a drag
		host.type(R.id.locationStr, "二号机房门口");
		host.click(R.id.surebn);
		assertEquals("修改位置成功", ShadowToast.getTextOfLatestToast());
		shows("device_local_text: 二号机房门口");
		JsonObject at = stored(1).getAsJsonObject("location");
		// The dragged map centre is saved as the device's latitude and longitude strings.
		assertEquals("39.92", at.get("latitude").getAsString());
		assertEquals("116.46", at.get("longitude").getAsString());

		host.click(R.id.titleBtn_right); // DeviceConfig
		host.tap("温度设定");
		host.type(R.id.edit_content, "");
		host.click(R.id.sure);
		assertEquals("设备参数不能为空！", ShadowToast.getTextOfLatestToast());
		host.tap("温度设定");
		host.type(R.id.edit_content, "20");
		host.click(R.id.sure);
		shows("value: 20℃");
		// The new value lands in the first entry of the device's config on the server.
		assertEquals("20", stored(1).getAsJsonArray("config").get(0).getAsJsonObject().get("value").getAsString());
	}

	@Test
	public void deletesTheDeviceOnConfirm() throws Exception {
		openDevice("demo", "demo123", "空调-1");
		host.click(R.id.device_info_btn);
		host.click(R.id.btn_delete);
		shows("确定要删除该设备？");
		host.click("确定");
		assertNull(stored(1));
		assertTrue(host.current() instanceof MainHomeActivity);
		// The device count falls from 6 to 5 after the delete.
		shows("所有设备(5)");
		assertFalse(host.describe().contains("空调-1"));
	}

	@Test
	public void deleteIsRefusedForRole4() throws Exception {
		// A second account's delete gets a refusal message instead of the confirm question, and
		// confirming it keeps the device on the server and the screen open.
		openDevice("zhang", "zhang123", "空调-1");
		host.click(R.id.device_info_btn);
		host.click(R.id.btn_delete);
		shows("管理员才能删除设备");
		host.click("确定");
		assertNotNull(stored(1));
		assertTrue(host.current() instanceof DeviceInfoActivity);
	}
}
