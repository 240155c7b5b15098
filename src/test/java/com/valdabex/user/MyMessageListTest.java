/*
 * Opens the message list from the home screen's message button and checks that it groups demo's
 * messages by month, two in each, newest month first, and that opening it marks them read on the
 * server.
 */
package com.valdabex.user;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyMessageListTest {

	@Test
	public void showsAllMessagesByMonthAndMarksThemRead() throws Exception {
		AppHost host = Screens.login("demo", "demo123", null);
		host.click(R.id.messagebn);
		ExpandableListAdapter months = ((ExpandableListView) host.view(R.id.addBox_id)).getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < months.getGroupCount(); i++) {
			// Each group is written as month:count, so the whole grouping is compared as one
			// string.
			shown.append(months.getGroup(i)).append(':').append(months.getChildrenCount(i)).append(' ');
		}
		assertEquals("2025-06:2 2025-05:2 ", shown.toString());
		StringBuilder unread = new StringBuilder();
		for (JsonObject m : host.server.list("messages")) {
			// Only the serials of messages with no readTime are appended.
			unread.append(m.has("readTime") ? "" : m.get("sn"));
		}
		// zhang's message stays unread
		assertEquals("5", unread.toString());
	}
}
