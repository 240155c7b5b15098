/*
 * Checks the group manager for demo: its groups in three sections (created, administered, joined),
 * the empty-name refusal, and where a newly created group appears and how it is stored. A second
 * test checks that a role-4 user gets no create button and sees only the group it joined.
 */
package com.valdabex.user;

import android.view.View;

import com.google.gson.JsonObject;
import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZoneManagerTest {

	/** Two groups of zhang's: demo administers 三号机房 and has joined 四号机房. */
	private static final String ZHANGS_GROUPS = "{\"zones\": [{\"sn\": 3, \"name\": \"三号机房\", \"companySn\": 1, \"ownerUserSn\": 2},"
			+ " {\"sn\": 4, \"name\": \"四号机房\", \"companySn\": 1, \"ownerUserSn\": 2}],"
			+ " \"members\": [{\"zoneSn\": 3, \"userSn\": 2, \"auth\": 1, \"isAdmin\": 1, \"isOwner\": 1},"
			+ " {\"zoneSn\": 4, \"userSn\": 2, \"auth\": 1, \"isAdmin\": 1, \"isOwner\": 1},"
			+ " {\"zoneSn\": 4, \"userSn\": 1, \"auth\": 1, \"isAdmin\": 0, \"isOwner\": 0},"
			+ " {\"zoneSn\": 3, \"userSn\": 1, \"auth\": 1, \"isAdmin\": 1, \"isOwner\": 0}]}";

	@Test
	public void showsOwnAdministeredAndJoinedGroupsAndCreatesOne() throws Exception {
		AppHost host = Screens.my("demo", "demo123", ZHANGS_GROUPS);
		host.click(R.id.btn_device_zone);
		// Demo's own groups 一号 and 二号 come first, then 三号, which it administers, then 四号, which it
		// joined.
		assertEquals(Arrays.asList("一号机房", "二号机房", "三号机房", "四号机房"), Screens.names(host));
		String shown = host.describe();
		// The section headers must appear in that order in the screen description: created,
		// administered, joined.
		assertTrue(shown, shown.indexOf("我创建的组") < shown.indexOf("我管理的组") && shown.indexOf("我管理的组") < shown.indexOf("我加入的组"));

		host.click(R.id.titleBtn_right);
		host.click(R.id.sure);
		assertEquals("名称不能为空！", Screens.toast());
		host.click(R.id.titleBtn_right);
		host.type(R.id.edit_content, "五号机房");
		host.click(R.id.sure);
		// The new group joins demo's own section, ahead of the administered and joined groups.
		assertEquals(Arrays.asList("一号机房", "二号机房", "五号机房", "三号机房", "四号机房"), Screens.names(host));
		// Index 4 is the fifth zone: the two sample zones, the two added in ZHANGS_GROUPS, then
		// the new one.
		JsonObject zone = host.server.list("zones").get(4);
		assertEquals("五号机房", zone.get("name").getAsString());
		// The creator, demo as user 1, becomes the owner.
		assertEquals(1, zone.get("ownerUserSn").getAsInt());
	}

	@Test
	public void role4HasNoCreateButton() throws Exception {
		AppHost host = Screens.my("zhang", "zhang123", null);
		host.click(R.id.btn_device_zone);
		// Zhang, with role 4, gets no create button and sees only 一号机房, which it joined.
		assertEquals(View.GONE, host.view(R.id.titleBtn_right).getVisibility());
		assertEquals(Arrays.asList("一号机房"), Screens.names(host));
		assertTrue(host.describe().contains("我加入的组"));
	}
}
