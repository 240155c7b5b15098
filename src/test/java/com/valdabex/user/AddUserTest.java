/*
 * Walks through adding a user from the user manager: choosing a role, the toasts for empty fields
 * and for mismatched passwords, and the save that returns to the list. The server's user list is
 * checked after each refusal to show that nothing was stored, and after the save to check the new
 * user's fields.
 */
package com.valdabex.user;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.activity.AddUserActivity;
import com.valdabex.activity.UserManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

	@Test
	public void addsTheUserWithThePickedRoleOnceEveryFieldIsFilledAndThePasswordsMatch() throws Exception {
		AppHost host = Screens.my("demo", "demo123", null);
		host.click(R.id.btn_user_managerment);
		host.click(R.id.titleBtn_right);
		host.click(R.id.edit_register_user_role);
		// Choosing 管理员 writes that label into the role field, and the server later stores it as
		// role 3.
		host.click("管理员");
		assertEquals("管理员", Screens.text(host, R.id.edit_register_user_role));
		host.type(R.id.edit_register_user_name, "li");
		host.type(R.id.edit_register_user_password, "li123");
		host.type(R.id.edit_register_comfirm_passwd, "li123");
		host.click(R.id.btn_register_save);
		// Phone and email are still empty, so the save is refused before the passwords are
		// compared.
		assertEquals("信息不能为空", Screens.toast());
		host.type(R.id.edit_register_user_phone, "13700000003");
		host.type(R.id.edit_register_user_email, "li@example.com");
		// Every field is now filled but the confirmation differs, which triggers the second
		// refusal.
		host.type(R.id.edit_register_comfirm_passwd, "li124");
		host.click(R.id.btn_register_save);
		assertEquals("确认密码不一致，请检查！", Screens.toast());
		assertTrue(host.current() instanceof AddUserActivity);
		// The server still holds only the two sample users, so neither refusal reached it.
		assertEquals(2, host.server.users().size());

		host.type(R.id.edit_register_comfirm_passwd, "li123");
		host.click(R.id.btn_register_save);
		// The save answers from a worker thread, so the test waits for the list screen to appear.
		Screens.waitFor(host, () -> host.current() instanceof UserManagerActivity);
		assertEquals("注册成功", Screens.toast());
		assertTrue(Screens.names(host).contains("li"));
		// Index 2 is the third user, after demo and zhang from the sample data.
		JsonObject li = host.server.users().get(2);
		assertEquals("li", li.get("username").getAsString());
		assertEquals(3, li.get("role").getAsInt());
		assertEquals("13700000003", li.get("phone").getAsString());
	}
}
