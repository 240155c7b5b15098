/*
 * Edits zhang's phone and then email through the shared update screen and checks that an empty
 * value is refused with its own toast. Each saved value shows on user info at once and is stored
 * on the server.
 */
package com.valdabex.user;

import com.valdabex.R;
import com.valdabex.activity.UserInfoActivity;
import com.valdabex.activity.UserInfoUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUpdateTest {

	@Test
	public void phoneAndEmailMayNotBeEmptyAndAreSavedAndShown() throws Exception {
		AppHost host = Screens.my("demo", "demo123", null);
		host.click(R.id.btn_user_managerment);
		host.tap("zhang");
		host.click(R.id.btn_user_phone);
		host.type(R.id.content, "");
		// An emptied field is refused, and the edit screen stays open.
		host.click(R.id.btn_confirm);
		assertEquals("电话不能为空！", Screens.toast());
		assertTrue(host.current() instanceof UserInfoUpdateActivity);
		host.type(R.id.content, "13911112222");
		host.click(R.id.btn_confirm);
		// A saved phone number returns to user info, which shows the new value right away.
		assertTrue(host.current() instanceof UserInfoActivity);
		assertEquals("13911112222", Screens.text(host, R.id.me_user_phone_text));

		host.click(R.id.btn_user_email);
		host.type(R.id.content, "");
		host.click(R.id.btn_confirm);
		assertEquals("邮箱不能为空！", Screens.toast());
		host.type(R.id.content, "zhang@new.example");
		host.click(R.id.btn_confirm);
		assertEquals("信息修改成功！", Screens.toast());
		assertEquals("zhang@new.example", Screens.text(host, R.id.btn_user_email_text));
		// Index 1 is zhang on the server, after demo at index 0.
		assertEquals("13911112222", host.server.users().get(1).get("phone").getAsString());
		assertEquals("zhang@new.example", host.server.users().get(1).get("email").getAsString());
	}
}
