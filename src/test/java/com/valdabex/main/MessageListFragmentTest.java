/*
 * Checks the message tab of the main screen: which messages its list shows, newest serial first,
 * how the type filter in the title narrows them, and how pulling up loads the next page. Rows are
 * read back as DeviceMessage serials through Main.rows. The server's stored messages are also
 * checked to see which ones were marked read.
 */
package com.valdabex.main;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.bean.DeviceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

	/**
	 * Each test sets this before shown() reads the list.
	 */
	private AppHost host;

	/**
	 * Returns the serial numbers of the list's rows in display order, read from the adapter inside
	 * the pull-to-refresh wrapper.
	 */
	private List<Integer> shown() {
		List<Integer> r = new ArrayList<Integer>();
		for (Object m : Main.rows(((PullToRefreshListView) host.view(R.id.device_all_list)).getRefreshableView())) {
			r.add(((DeviceMessage) m).sn);
		}
		return r;
	}

	@Test
	public void messagesAreMarkedReadAndFilteredByType() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_message);
		assertEquals("[4, 3, 2, 1]", shown().toString());
		for (JsonObject m : host.server.list("messages")) {
			// Opening the list marks as read exactly the messages addressed to user 1, the
			// logged-in demo; all other messages keep no readTime.
			assertEquals(m.get("notifyUserSn").getAsInt() == 1, m.has("readTime"));
		}
		host.click(R.id.titleBtn_right);
		host.click("系统消息");
		assertEquals("系统消息", ((TextView) host.view(R.id.titleBtn_right)).getText().toString());
		// The 系统消息 filter leaves only message 2, and the title button takes the chosen filter's
		// name.
		assertEquals("[2]", shown().toString());
		host.click(R.id.titleBtn_right);
		host.click("所有消息");
		assertEquals("[4, 3, 2, 1]", shown().toString());
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		// Builds twelve extra messages, serials 6 to 17, all addressed to user 1, and loads them
		// after login so the list has more than one page.
		StringBuilder more = new StringBuilder("{\"messages\": [");
		for (int sn = 6; sn <= 17; sn++) {
			more.append(sn > 6 ? "," : "").append("{\"sn\": ").append(sn).append(", \"notifyUserSn\": 1, \"messagesType\": 2, ")
					.append("\"messagesTitle\": \"巡检\", \"messagesTime\": \"2025-06-04 09:00:00\"}");
		}
		host = Main.login("demo", "demo123");
		host.server.load(new StringReader(more.append("]}").toString()));
		host.click(R.id.main_home_tab_message);
		// The first page holds ten rows, serials 17 down to 8.
		assertEquals("[17, 16, 15, 14, 13, 12, 11, 10, 9, 8]", shown().toString());
		host.pull(R.id.device_all_list, true);
		// Pulling up appends the next page: 7 and 6, then the sample messages 4 to 1; message 5 is
		// not addressed to demo, so it never appears.
		assertEquals("[17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 4, 3, 2, 1]", shown().toString());
		// The refresh indicator must be off once the page has loaded.
		assertFalse(((PullToRefreshListView) host.view(R.id.device_all_list)).isRefreshing());
	}
}
