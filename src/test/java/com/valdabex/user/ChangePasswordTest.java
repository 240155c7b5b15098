/*
 * Changes demo's own password from its user info screen and checks the order of the checks: an
 * empty new password, a mismatched confirmation, a wrong old password, and then success. It then
 * logs out and shows that only the new password logs in.
 */
package com.valdabex.user;

import com.valdabex.R;
import com.valdabex.activity.ChangePasswordActivity;
import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	/**
	 * Types all three fields and presses confirm, so each attempt sets every field afresh.
	 */
	private static void fill(AppHost host, String old, String pass, String confirm) {
		host.type(R.id.edit_old_passwd, old);
		host.type(R.id.edit_new_passwd, pass);
		host.type(R.id.edit_confirm_passwd, confirm);
		host.click(R.id.btn_confirm);
	}

	@Test
	public void checksTheFieldsThenTheNewPasswordLogsIn() throws Exception {
		AppHost host = Screens.my("demo", "demo123", null);
		host.click(R.id.btn_user_managerment);
		host.tap("demo");
		host.click(R.id.btn_user_passwd);
		fill(host, "demo123", "", "");
		assertEquals("请输入密码", Screens.toast());
		fill(host, "demo123", "new456", "new457");
		assertEquals("请确认密码", Screens.toast());
		fill(host, "wrong", "new456", "new456");
		assertTrue(Screens.toast().contains("原密码错误"));
		// A wrong old password keeps the change screen open.
		assertTrue(host.current() instanceof ChangePasswordActivity);
		fill(host, "demo123", "new456", "new456");
		assertEquals("密码修改成功！", Screens.toast());
		assertTrue(host.current() instanceof UserInfoActivity);

		// Two backs lead from user info through the user list to the tab that holds logout.
		host.back();
		host.back();
		host.click(R.id.btn_exit_logout);
		host.click(R.id.dialog_ok_btn);
		assertTrue(host.current() instanceof LoginActivity);
		host.login("demo", "演示企业", "demo123");
		// The old password is refused, so the login screen stays.
		assertTrue(host.current() instanceof LoginActivity);
		host.login("demo", "演示企业", "new456");
		// The new password reaches the main screen; the wait covers a login that answers off the
		// main thread.
		Screens.waitFor(host, () -> host.current() instanceof MainHomeActivity);
	}
}
