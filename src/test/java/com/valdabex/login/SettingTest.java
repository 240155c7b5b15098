/*
 * Walks from the login screen to forgot-password and back, then into the setting screen, where a
 * blank address is refused. It then points the app at a second StubServer loaded with the same
 * sample and checks that the saved switches are on and that login reaches MainHomeActivity through
 * the new address.
 */
package com.valdabex.login;

import android.widget.EditText;

import com.valdabex.R;
import com.valdabex.activity.FindPasswordActivity;
import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.activity.SettingActivity;
import com.valdabex.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;

import host.AppHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void settingSavesSwitchesAndTheAddressTheNextLoginUses() throws Exception {
		AppHost host = ToLogin.start();
		host.click(R.id.text_forget_passwd);
		assertTrue(host.current() instanceof FindPasswordActivity);
		host.back();

		host.click(R.id.text_setting);
		assertTrue(host.current() instanceof SettingActivity);
		// The port field opens with host.server's port, the address the app already uses.
		assertEquals(String.valueOf(host.server.getPort()), ((EditText) host.view(R.id.edit_setting_port)).getText().toString());
		host.type(R.id.edit_setting_ip, " ");
		host.click(R.id.titleBtn_right);
		assertEquals("服务器地址或端口不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof SettingActivity);

		StubServer other = new StubServer(0);
		other.load(new FileReader(AppHost.SAMPLE));
		other.start();
		// host.server is stopped before the switch, so the login below can only succeed against
		// other.
		host.server.stop();
		host.type(R.id.edit_setting_ip, "127.0.0.1");
		host.type(R.id.edit_setting_port, String.valueOf(other.getPort()));
		host.click(R.id.btn_auto_login);
		host.click(R.id.btn_check_version);
		host.click(R.id.titleBtn_right);
		assertTrue(host.current() instanceof LoginActivity);
		assertTrue(SystemUtil.isAutoLogin());
		// Remember-password is on although only auto login was clicked in this test.
		assertTrue(SystemUtil.isRememberPass());
		host.login("demo", "演示企业", "demo123");
		assertTrue(host.current() instanceof MainHomeActivity);
		other.stop();
	}
}
