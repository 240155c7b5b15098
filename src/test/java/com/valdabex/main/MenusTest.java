/*
 * Checks that each menu entry on the tabs chosen by main_home_tab_attention and main_home_tab_my,
 * and in the left slide-out menu, opens its screen, and that the update entries only toast the
 * current version. Entries are tapped by their visible text through AppHost. opens() asserts which
 * screen appeared and then goes back, so every entry is tried from the main screen.
 */
package com.valdabex.main;

import android.app.Activity;

import com.valdabex.R;
import com.valdabex.activity.AddDeviceActivity;
import com.valdabex.activity.AttentionDeviceActivity;
import com.valdabex.activity.CheckActivity;
import com.valdabex.activity.FeedBackActivity;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.activity.MyDeviceColckActivity;
import com.valdabex.activity.UserManagerActivity;
import com.valdabex.activity.ZoneManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/**
	 * Each test sets this before calling opens(), which reads it.
	 */
	private AppHost host;

	/** Taps the entry and checks the screen it opens, then goes back to the main screen. */
	private void opens(String entry, Class<? extends Activity> screen) {
		host.click(entry);
		// The message names both the entry and the screen actually open, so a failure shows where
		// the tap led.
		assertTrue(entry + " opens " + host.current(), screen.isInstance(host.current()));
		host.back();
		// Back must land on the main screen, because the next entry is tapped from there.
		assertTrue(host.current() instanceof MainHomeActivity);
	}

	@Test
	public void attentionAndMyMenusOpenTheirScreens() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_attention);
		opens("关注的设备", AttentionDeviceActivity.class);
		opens("设备提醒", MyDeviceColckActivity.class);
		opens("巡检", CheckActivity.class);
		host.click(R.id.main_home_tab_my);
		opens("用户管理", UserManagerActivity.class);
		opens("分组管理", ZoneManagerActivity.class);
		opens("问题反馈", FeedBackActivity.class);
		host.click("版本更新");
		assertEquals("已是最新版本: V1.0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leftMenuEntriesOpenTheirScreens() throws Exception {
		host = Main.login("demo", "demo123");
		String[] entries = { "添加设备", "用户管理", "区域管理", "问题反馈" };
		Class<?>[] screens = { AddDeviceActivity.class, UserManagerActivity.class, ZoneManagerActivity.class, FeedBackActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// The swipe comes before every entry, so each tap finds the left menu slid out.
			host.swipe();
			opens(entries[i], screens[i].asSubclass(Activity.class));
		}
		host.swipe();
		// No toast has appeared up to this point, so the toast checked next can only come from
		// 程序更新.
		assertNull(ShadowToast.getTextOfLatestToast());
		host.click("程序更新");
		assertEquals("已是最新版本: V1.0", ShadowToast.getTextOfLatestToast());
		// The update check only shows a toast; the app stays on the main screen.
		assertTrue(host.current() instanceof MainHomeActivity);
	}
}
