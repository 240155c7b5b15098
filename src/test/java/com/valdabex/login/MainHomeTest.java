/*
 * Checks that after login MainHomeActivity holds HomeFragment as its content and LeftMenuFragment
 * as its menu, that a swipe shows the menu and back hides it without leaving the screen, and that
 * after switching to the My tab the content is MyFragment and a swipe still only opens the menu.
 */
package com.valdabex.login;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valdabex.R;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.fragments.HomeFragment;
import com.valdabex.fragments.LeftMenuFragment;
import com.valdabex.fragments.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

	@Test
	public void mainHomeHostsTheContentAndTheLeftMenu() throws Exception {
		AppHost host = ToLogin.start();
		MainHomeActivity main = (MainHomeActivity) host.login("demo", "演示企业", "demo123");
		FragmentManager fm = main.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.main_home_content) instanceof HomeFragment);
		assertTrue(fm.findFragmentById(R.id.main_home_menu) instanceof LeftMenuFragment);
		View menu = main.findViewById(R.id.main_home_menu);
		assertEquals(View.GONE, menu.getVisibility());

		host.swipe();
		assertEquals(View.VISIBLE, menu.getVisibility());
		host.back();
		assertEquals(View.GONE, menu.getVisibility());
		// The instance itself is compared: back must close the menu on this same activity, not
		// finish it or bring up another.
		assertTrue(host.current() == main);

		host.click(R.id.main_home_tab_my);
		assertTrue(fm.findFragmentById(R.id.main_home_content) instanceof MyFragment);
		// the swipe that opens the menu clicks none of 我的's rows under the finger
		host.swipe();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(host.current() == main);
	}
}
