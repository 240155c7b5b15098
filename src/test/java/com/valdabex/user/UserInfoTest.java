/*
 * Opens zhang's user info from the user manager, checks the account fields shown, and checks that
 * another user's password row is hidden. It then deletes the account and checks that both the list
 * and the server are left with demo only.
 */
package com.valdabex.user;

import android.view.View;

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
public class UserInfoTest {

	@Test
	public void showsTheAccountAndDeleteReturnsToTheListWithoutIt() throws Exception {
		AppHost host = Screens.my("demo", "demo123", null);
		host.click(R.id.btn_user_managerment);
		host.tap("zhang");
		assertEquals("当前账户:zhang", Screens.text(host, R.id.user_name));
		// The role, phone and email are zhang's values from the sample data.
		assertEquals("普通用户", Screens.text(host, R.id.btn_user_role_text));
		assertEquals("13900000002", Screens.text(host, R.id.me_user_phone_text));
		assertEquals("zhang@example.com", Screens.text(host, R.id.btn_user_email_text));
		// another user's password is not changed from here
		assertEquals(View.GONE, host.view(R.id.btn_user_passwd).getVisibility());

		// Delete needs no confirmation here: one click returns straight to the list.
		host.click(R.id.btn_delete);
		assertTrue(host.current() instanceof UserManagerActivity);
		assertEquals("删除成功", Screens.toast());
		assertEquals(Arrays.asList("demo"), Screens.names(host));
		// Only demo is left, both in the list and on the server.
		assertEquals(1, host.server.users().size());
	}
}
