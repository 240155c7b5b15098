/*
 * Checks that the user manager lists the company's users twenty at a time and loads the next page
 * when pulled. It also checks that a role-4 user is refused the add screen by a dialog, and that
 * nothing is stored.
 */
package com.valdabex.user;

import com.valdabex.R;
import com.valdabex.activity.UserManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Test
	public void listsTheCompanysUsersTwentyAPagePullingTheNext() throws Exception {
		StringBuilder more = new StringBuilder("{\"users\": [");
		// Adds users 3 to 22, giving 22 users in the company together with demo and zhang.
		for (int i = 3; i <= 22; i++) {
			more.append(i > 3 ? "," : "").append("{\"userSn\": " + i + ", \"username\": \"u" + i + "\", \"role\": 4, \"companySn\": 1}");
		}
		AppHost host = Screens.my("demo", "demo123", more + "]}");
		host.click(R.id.btn_user_managerment);
		// The first page holds twenty users: demo, zhang, then u3 to u20.
		assertEquals(20, Screens.names(host).size());
		assertEquals(Arrays.asList("demo", "zhang", "u3"), Screens.names(host).subList(0, 3));
		host.pull(R.id.user_list, false);
		// The pull replaces the rows with the next page, the remaining u21 and u22.
		assertEquals(Arrays.asList("u21", "u22"), Screens.names(host));
	}

	@Test
	public void role4IsRefusedTheAddScreen() throws Exception {
		AppHost host = Screens.my("zhang", "zhang123", null);
		host.click(R.id.btn_user_managerment);
		host.click(R.id.titleBtn_right);
		// The refusal is a dialog, so it is found in the screen description rather than as a
		// toast.
		assertTrue(host.describe().contains("非管理员不能创建新用户!"));
		host.click("确定");
		assertTrue(host.current() instanceof UserManagerActivity);
		// Confirming the dialog leaves the list open and the server with its two sample users.
		assertEquals(2, host.server.users().size());
	}
}
