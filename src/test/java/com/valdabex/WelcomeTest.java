/*
 * Robolectric tests of the first screens: a first launch shows a three-page guide whose last page
 * opens Login, and a later launch shows Welcome and moves on to Login after half a second.
 */
package com.valdabex;

import android.support.v4.view.ViewPager;

import com.valdabex.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void firstLaunchShowsTheGuideThenStartOpensLogin() throws Exception {
		AppHost host = AppHost.start(AppHost.SAMPLE);
		host.launch();
		ViewPager pages = host.view(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		// Jumps to the last of the three pages, where the start button is clicked next.
		pages.setCurrentItem(2);
		host.click(R.id.btn_start_app);
		assertTrue(host.current() instanceof LoginActivity);
	}

	@Test
	public void laterLaunchOpensLoginAfterHalfASecond() throws Exception {
		AppHost host = AppHost.start(AppHost.SAMPLE);
		host.launch();
		// Backing out and launching again counts as a later launch, so the guide is skipped and
		// Welcome shows.
		host.back();
		host.launch();
		assertTrue(host.current() instanceof Welcome);
		// Only after 500 ms of idle time has Welcome handed over to LoginActivity.
		host.idle(500);
		assertTrue(host.current() instanceof LoginActivity);
	}
}
