/*
 * Robolectric tests of the password recovery screen, reached from the app's start through Login
 * and its forgot-password link. They cover getting an SMS code, which starts a countdown on the
 * button, entering the code the fake server sent to finish with a toast naming the account's
 * email, and the input checks on the phone number and the code. waitFor keeps settling the host
 * for up to 20 seconds, because the screen's answers come from worker threads.
 */
package com.valdabex;

import android.app.Activity;
import android.widget.Button;

import com.valdabex.activity.FindPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	private AppHost host;

	/** From the app's start: the guide, Login, then its "forgot password" link. */
	private void openFindPassword() throws Exception {
		// toLogin passes null, so the host starts from the guide with no extra server data.
		host = AppHost.toLogin(null);
		host.click(R.id.text_forget_passwd);
		assertTrue(host.current() instanceof FindPasswordActivity);
	}

	/** The screen answers from worker threads: let the main thread run until the result shows. */
	private void waitFor(BooleanSupplier shown) {
		// Unlike AboutTest there is no sleep here; each pass calls settle until the condition
		// holds or 20000 ms pass.
		for (long end = System.currentTimeMillis() + 20000; !shown.getAsBoolean() && System.currentTimeMillis() < end;) {
			host.settle();
		}
		assertTrue(host.describe(), shown.getAsBoolean());
	}

	@Test
	public void smsCodeStartsTheCountdownAndRecoversTheEmail() throws Exception {
		openFindPassword();
		Activity screen = host.current();
		host.type(R.id.edit_find_phone, "13800000001");
		host.click(R.id.btn_find_get_vildcode);
		Button get = host.view(R.id.btn_find_get_vildcode);
		// The pattern matches a countdown value from 50 to 59 seconds, which proves the countdown
		// started and has ticked at most about ten times.
		waitFor(() -> get.getText().toString().matches("5\\d秒后重获"));
		assertTrue(ShadowToast.showedToast("系统已发送验证码到13800000001请注意查收！"));
		assertFalse(get.isClickable());
		// Takes the last SMS the fake server sent to this phone and keeps only its digits as the
		// code.
		String code = host.server.sms.last("13800000001").replaceAll("\\D", "");
		host.type(R.id.edit_find_vildcode, code);
		host.click(R.id.btn_find_save);
		waitFor(screen::isFinishing);
		assertEquals("找回密码成功，请到注册邮箱:demo@example.com根据提示进行操作！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneChecks() throws Exception {
		openFindPassword();
		host.click(R.id.btn_find_get_vildcode);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// A number that starts with 12 fails the format check before any request goes out.
		host.type(R.id.edit_find_phone, "12800000001");
		host.click(R.id.btn_find_get_vildcode);
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		host.type(R.id.edit_find_phone, "13711112222"); // no user has it
		host.click(R.id.btn_find_get_vildcode);
		waitFor(() -> ShadowToast.showedToast("验证码发送失败！错误:未知错误"));
	}

	@Test
	public void emptyAndWrongCode() throws Exception {
		openFindPassword();
		host.type(R.id.edit_find_phone, "13900000002");
		host.click(R.id.btn_find_save);
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		host.type(R.id.edit_find_vildcode, "123456"); // no code was sent
		host.click(R.id.btn_find_save);
		// A code that was never sent is refused by the server, and the screen stays open.
		waitFor(() -> ShadowToast.showedToast("找回密码失败"));
		assertTrue(host.current() instanceof FindPasswordActivity);
	}
}
