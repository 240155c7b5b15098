/*
 * Starts from the login screen through ToLogin.start and checks what each way in leaves behind.
 * Bad input keeps LoginActivity with a toast; a good login opens MainHomeActivity and fills the
 * SystemUtil session values, the API key and the Contants lookup maps. A remembered password alone
 * only fills the field on the next launch, trial login takes the server's trial account, and a
 * newly registered company's admin can log in.
 */
package com.valdabex.login;

import android.widget.EditText;

import com.valdabex.R;
import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.activity.RegisterActivity;
import com.valdabex.utils.Contants;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private AppHost host;

	@Test
	public void loginSavesTheSessionLoadsTheTablesAndOpensMainHome() throws Exception {
		host = ToLogin.start();
		host.click(R.id.btn_login);
		assertEquals("请输入正确的用户帐号和密码", ShadowToast.getTextOfLatestToast());
		host.login("zhang", "演示企业", "wrong");
		assertEquals("用户名、企业或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof LoginActivity);

		// The lookup maps are static, so they are cleared first; values left by an earlier test in
		// the same JVM would otherwise let the checks below pass without this login loading them.
		Contants.DEVICE_TYPE.clear();
		Contants.ALARM_LEVEL.clear();
		Contants.ALARM_STATUS.clear();
		Contants.USER_SN_MAP.clear();
		host.login("zhang", "演示企业", "zhang123");
		assertTrue(host.current() instanceof MainHomeActivity);
		assertEquals("zhang", SystemUtil.getUserName());
		assertEquals("2", SystemUtil.getUserId());
		assertEquals("4", SystemUtil.getUserRole());
		assertFalse(Util.getApiKey(host.current(), "ApiKey").isEmpty());
		assertEquals("蓄电池", Contants.DEVICE_TYPE.get(15));
		assertEquals("紧急", Contants.ALARM_LEVEL.get(1));
		assertEquals("已确认", Contants.ALARM_STATUS.get(3));
		assertEquals(Integer.valueOf(1), Contants.USER_SN_MAP.get("demo"));
	}

	@Test
	public void aLaterLaunchWithRememberedPasswordAloneWaitsForTheUser() throws Exception {
		host = ToLogin.start();
		// Only remember-password is ticked, not auto login, so the next launch must stop on the
		// login screen with the password filled in.
		host.click(R.id.check_remember_passwd);
		host.login("demo", "演示企业", "demo123");
		// back leaves the app and launch starts it again; the two idle calls give the start-up
		// screens time to move on before the current screen is checked.
		host.back();
		host.launch();
		host.idle(1000);
		host.idle(1000);
		assertTrue(host.current() instanceof LoginActivity);
		assertEquals("demo123", ((EditText) host.view(R.id.edit_user_passwd)).getText().toString());
	}

	@Test
	public void trialLoginUsesTheServersTrialAccount() throws Exception {
		host = ToLogin.start();
		host.click(R.id.btn_test);
		assertTrue(host.current() instanceof MainHomeActivity);
		assertEquals("1", SystemUtil.getUserId());
		assertEquals("超智云体验", SystemUtil.getUserName());
	}

	@Test
	public void registeredCompanysAdminLogsIn() throws Exception {
		host = ToLogin.start();
		host.click(R.id.btn_register);
		host.click(R.id.btn_register_save);
		assertEquals("信息不能为空，不要偷懒哦", ShadowToast.getTextOfLatestToast());
		host.type(R.id.edit_register_phone_company, "新企业");
		host.type(R.id.edit_register_phone, "boss");
		host.type(R.id.edit_register_mobile, "13700000000");
		host.type(R.id.edit_register_passwd, "pw1");
		host.type(R.id.edit_register_comfirm_passwd, "pw2");
		host.click(R.id.btn_register_save);
		assertEquals("确认密码不一致，请检查！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof RegisterActivity);

		host.type(R.id.edit_register_comfirm_passwd, "pw1");
		host.click(R.id.btn_register_save);
		// Registration is polled for up to 20 seconds of wall-clock time, settling each round,
		// until the login screen is current; if it never comes, the asserts below fail.
		for (long end = System.currentTimeMillis() + 20000; !(host.current() instanceof LoginActivity)
				&& System.currentTimeMillis() < end;) {
			host.settle();
		}
		assertEquals("注册成功,请通过示例公众号激活", ShadowToast.getTextOfLatestToast());
		assertEquals("boss", ((EditText) host.view(R.id.edit_user_name)).getText().toString());
		assertEquals("新企业", ((EditText) host.view(R.id.edit_user_name_company)).getText().toString());
		host.type(R.id.edit_user_passwd, "pw1");
		host.click(R.id.btn_login);
		assertTrue(host.current() instanceof MainHomeActivity);
		assertEquals("2", SystemUtil.getUserRole());
		// The new user is read at index 2 of host.server's users, the place it takes when two
		// users were there before it.
		assertEquals("13700000000", host.server.users().get(2).get("phone").getAsString());
	}
}
