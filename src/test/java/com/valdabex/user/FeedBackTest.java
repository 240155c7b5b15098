/*
 * Sends feedback from the left menu and checks the toast, the return to the main screen, and the
 * stored record with its text, the sender's name and the sender's user number.
 */
package com.valdabex.user;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.activity.FeedBackActivity;
import com.valdabex.activity.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void feedbackFromTheLeftMenuIsSentAndStored() throws Exception {
		AppHost host = Screens.login("demo", "demo123", null);
		// the menu a swipe from the left edge slides out
		((MainHomeActivity) host.current()).showMenu();
		// showMenu is called directly instead of swiping, and settle runs before 问题反馈 is tapped.
		host.settle();
		host.click("问题反馈");
		assertTrue(host.current() instanceof FeedBackActivity);
		host.type(R.id.contact_msg_text, "地图加载慢");
		host.click(R.id.titleBtn_right);
		assertEquals("发送成功", Screens.toast());
		assertTrue(host.current() instanceof MainHomeActivity);
		JsonObject sent = host.server.list("feedbacks").get(0);
		assertEquals("地图加载慢", sent.get("context").getAsString());
		assertEquals("demo", sent.get("userName").getAsString());
		// In the sample data, demo is user 1.
		assertEquals(1, sent.get("userSN").getAsInt());
	}
}
