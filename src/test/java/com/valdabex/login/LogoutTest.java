/*
 * Logs in with remember-password and auto login set, logs out once from the My tab and once from
 * the left menu, and after each uses assertLoggedOut to check that the app stays on LoginActivity
 * with the remembered values. It then relaunches and checks that auto login opens one
 * MainHomeActivity with no second one beneath it.
 */
package com.valdabex.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valdabex.R;
import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private AppHost host;

	/** Back on Login, it stays there with the remembered fields filled in. */
	private void assertLoggedOut() {
		// The one-second idle gives the login screen time to log in by itself if it would, so
		// still being on LoginActivity afterwards shows it did not; the describe text is the
		// failure message.
		host.idle(1000);
		assertTrue(host.describe(), host.current() instanceof LoginActivity);
		assertEquals("demo123", ((EditText) host.view(R.id.edit_user_passwd)).getText().toString());
		assertEquals("演示企业", ((EditText) host.view(R.id.edit_user_name_company)).getText().toString());
		assertTrue(((CheckBox) host.view(R.id.check_remember_passwd)).isChecked());
	}

	@Test
	public void logoutFromMyAndLeftMenuStaysOnLoginThenNextStartLogsInByItself() throws Exception {
		host = ToLogin.start();
		host.click(R.id.check_remember_passwd);
		host.click(R.id.text_setting);
		host.click(R.id.btn_auto_login);
		host.click(R.id.titleBtn_right);
		host.login("demo", "演示企业", "demo123");

		host.click(R.id.main_home_tab_my);
		host.click(R.id.btn_exit_logout);
		host.click(R.id.dialog_ok_btn);
		assertLoggedOut();

		host.click(R.id.btn_login);
		// The instance is kept so the menu's visibility can be read after the dialog has come up
		// over it.
		MainHomeActivity main = (MainHomeActivity) host.current();
		host.swipe();
		host.click("退出");
		// The menu is already hidden while the confirm dialog shows, before OK is clicked.
		assertEquals(View.GONE, main.findViewById(R.id.main_home_menu).getVisibility());
		host.click(R.id.dialog_ok_btn);
		assertLoggedOut();

		host.back();
		host.launch();
		host.idle(500); // Welcome's delay
		host.idle(500); // Login's own, before it logs in
		assertTrue(host.current() instanceof MainHomeActivity);
		host.back(); // logged in once: no second main screen below
		assertFalse(host.current() instanceof MainHomeActivity);
	}
}
