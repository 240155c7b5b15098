package com.valdabex.user;

import com.google.gson.JsonObject;
import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDeviceManagerTest {

	/** zhang's view right of each device of 一号机房 (1, 2, 3) as the server holds it, then zhang's right on that group. */
	private static List<Integer> rights(AppHost host) {
		List<Integer> r = new ArrayList<Integer>();
		for (int d = 1; d <= 3; d++) {
			int v = 0;
			for (JsonObject a : host.server.list("rights")) {
				v = a.get("userSn").getAsInt() == 2 && a.get("deviceSn").getAsInt() == d ? a.get("authView").getAsInt() : v;
			}
			r.add(v);
		}
		for (JsonObject m : host.server.list("members")) {
			if (m.get("userSn").getAsInt() == 2 && m.get("zoneSn").getAsInt() == 1) {
				r.add(m.get("auth").getAsInt());
			}
		}
		return r;
	}

	private static AppHost open() throws Exception {
		AppHost host = Screens.my("demo", "demo123", null);
		host.click(R.id.btn_user_managerment);
		host.tap("zhang");
		host.click(R.id.btn_user_auth1);
		return host;
	}

	@Test
	public void rightsBySelectAllGroupAndDeviceAreSaved() throws Exception {
		AppHost host = open();
		assertEquals("0", Screens.text(host, R.id.selectCount));
		host.click(R.id.checkSelectAll);
		assertEquals("3", Screens.text(host, R.id.selectCount));
		host.click(R.id.titleBtn_right);
		assertEquals("设备权限修改成功！", Screens.toast());
		assertEquals("[1, 1, 1, 1]", rights(host).toString());

		// after the reload the group's box shows its devices all checked: a tap clears them
		host.click(R.id.check_auto_browse_group, "一号机房");
		assertEquals("0", Screens.text(host, R.id.selectCount));
		host.click(R.id.check_auto_browse, "UPS-1");
		assertEquals("1", Screens.text(host, R.id.selectCount));
		host.click(R.id.switch_bn, "一号机房");
		host.click(R.id.titleBtn_right);
		assertEquals("[0, 1, 0, 0]", rights(host).toString());
		// the two answers of the save (devices, group) reload the list once each: it still shows the group once
		assertEquals(1, host.describe().split("一号机房").length - 1);
		assertEquals("1", Screens.text(host, R.id.selectCount));
	}

	@Test
	public void aNewGroupNeedsAName() throws Exception {
		AppHost host = open();
		host.click(R.id.newgroupBn);
		host.click(R.id.sure);
		assertEquals("名称不能为空！", Screens.toast());
		host.click(R.id.newgroupBn);
		host.type(R.id.edit_content, "三号机房");
		host.click(R.id.sure);
		JsonObject zone = host.server.list("zones").get(2);
		assertEquals("三号机房", zone.get("name").getAsString());
		assertEquals(1, zone.get("ownerUserSn").getAsInt());
		assertTrue(host.describe().contains("一号机房"));
	}
}
