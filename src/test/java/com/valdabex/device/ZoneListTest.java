/*
 * Opens the zone chooser for device 3 with 一号机房 as its current zone and checks that only that
 * zone's row shows the tick. It then taps another zone and checks the success toast, that the
 * chooser is no longer current, and that host.server now has zoneId 2 for device 3.
 */
package com.valdabex.device;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.activity.ZoneListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ZoneListTest {

	@Test
	public void choosingAGroupPutsTheDeviceIntoIt() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", null);
		ZoneListActivity screen = (ZoneListActivity) host.open(new Intent(host.current(), ZoneListActivity.class)
				.putExtra("zone_name", "一号机房").putExtra("device_sn", "3"));
		ListView rows = screen.zone_list.getRefreshableView();
		String ticked = "";
		// Only rows laid out as children are walked; the tall h2000dp screen set on the class
		// gives room for all of them.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Rows without the tick view are skipped by the null check, and isShown needs the view
			// and its ancestors to be visible.
			if (row.findViewById(R.id.right_tag_img) != null && row.findViewById(R.id.right_tag_img).isShown())
				ticked += ((TextView) row.findViewById(R.id.user_name)).getText();
		}
		assertEquals("一号机房", ticked);
		host.tap("二号机房");
		assertEquals("区域设置成功！", ShadowToast.getTextOfLatestToast());
		assertNotSame(screen, host.current());
		JsonObject moved = null;
		for (JsonObject d : host.server.list("devices"))
			moved = d.get("sn").getAsInt() == 3 ? d : moved;
		assertEquals(2, moved.get("zoneId").getAsInt());
	}
}
