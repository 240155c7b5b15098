/*
 * Drives the zone member screens through AppHost as two users, checking both the names shown and
 * the server's member records. The owner test adds, promotes, demotes and removes a member, then
 * dissolves the zone. The member test checks that each change is refused with a message and leaves
 * the records as they were.
 */
package com.valdabex.user;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.activity.ZoneManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZoneUserTest {

	/**
	 * Condenses a zone's records into one string, so one assertion covers who belongs and who is
	 * admin. For example, "1a 2 " means user 1 is an admin and user 2 is not. Records keep the
	 * server list's order.
	 */
	private static String members(AppHost host, int zone) {
		StringBuilder r = new StringBuilder();
		for (JsonObject m : host.server.list("members")) {
			if (m.get("zoneSn").getAsInt() == zone) {
				r.append(m.get("userSn")).append(m.get("isAdmin").getAsInt() == 1 ? "a " : " ");
			}
		}
		return r.toString();
	}

	/**
	 * Opens the add dialog, types the name and confirms; callers then check the toast or the list.
	 */
	private static void add(AppHost host, String name) {
		host.click(R.id.btn_add);
		host.type(R.id.edit_content, name);
		host.click(R.id.sure);
	}

	@Test
	public void theOwnerAddsMakesAdminRemovesAndDissolves() throws Exception {
		AppHost host = Screens.my("demo", "demo123", null);
		host.click(R.id.btn_device_zone);
		host.tap("二号机房");
		assertEquals(Arrays.asList("demo"), Screens.names(host));
		add(host, "nobody");
		// An unknown name gives this toast and adds no record.
		assertEquals("失败:用户不存在", Screens.toast());
		add(host, "zhang");
		assertEquals(Arrays.asList("demo", "zhang"), Screens.names(host));
		assertEquals("1a 2 ", members(host, 2));

		host.tap("zhang");
		host.click("设为管理员");
		host.click("确定");
		assertEquals("1a 2a ", members(host, 2));
		assertTrue(host.describe().contains("zhang(群管理员)"));
		host.click("取消管理员");
		host.click("确定");
		assertEquals("1a 2 ", members(host, 2));
		host.click("移出分组");
		host.click("确定");
		assertEquals("删除成功", Screens.toast());
		assertEquals(Arrays.asList("demo"), Screens.names(host));
		assertEquals("1a ", members(host, 2));

		// Dissolving returns to the manager screen and leaves one zone on the server.
		host.click(R.id.btn_delete);
		host.click("确定");
		assertTrue(host.current() instanceof ZoneManagerActivity);
		assertEquals(Arrays.asList("一号机房"), Screens.names(host));
		assertEquals(1, host.server.list("zones").size());
	}

	@Test
	public void aPlainMemberMayNotChangeTheGroup() throws Exception {
		AppHost host = Screens.my("zhang", "zhang123", null);
		host.click(R.id.btn_device_zone);
		host.tap("一号机房");
		assertEquals(Arrays.asList("demo", "zhang"), Screens.names(host));
		host.click(R.id.btn_add);
		assertTrue(host.describe().contains("群主或群管理员才能添加用户"));
		host.click("确定");
		host.click(R.id.btn_delete);
		assertTrue(host.describe().contains("群主才能解散群!"));
		host.click("确定");
		host.tap("zhang");
		host.click("设为管理员");
		assertTrue(host.describe().contains("需要群主权限才能设置管理员"));
		host.click("确定");
		host.click("移出分组");
		assertTrue(host.describe().contains("需要群管理员权限才能删除用户"));
		host.click("确定");
		// Zone 1's records and the zone count are unchanged after every refused action.
		assertEquals("1a 2 ", members(host, 1));
		assertEquals(2, host.server.list("zones").size());
	}
}
