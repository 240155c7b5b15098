/*
 * Edits one user's device rights across the three tabs of the rights screen and checks that a
 * single save sends the changes from every tab. The screen is opened directly with an Intent that
 * carries a User as the USER extra, and the stored rights are read back from the server.
 */
package com.valdabex.user;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.valdabex.R;
import com.valdabex.activity.UserAuthorityActivity;
import com.valdabex.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserAuthorityTest {

	@Test
	public void saveSendsTheChangesOfEveryTab() throws Exception {
		AppHost host = Screens.login("demo", "demo123", null);
		// UserInfo keeps its row to this screen hidden: opened with the extra that row would pass
		User zhang = new User();
		// Only the serial and the name are set; serial 2 is zhang in the sample data.
		zhang.userSn = 2;
		zhang.username = "zhang";
		host.open(new Intent(RuntimeEnvironment.getApplication(), UserAuthorityActivity.class).putExtra("USER", zhang));
		host.click(R.id.titleBtn_right);
		// Saving before anything has changed is refused with a toast.
		assertEquals("请选择需要修改的设备", Screens.toast());

		// Each click ticks the box with this id in the row showing the named device, with the tab
		// buttons pressed in between.
		host.click(R.id.check_auto_notice, "空调-1");
		host.click(R.id.auth_device_group_btn);
		host.click(R.id.check_auto_operate, "UPS-1");
		host.click(R.id.auth_device_type_btn);
		host.click(R.id.check_auto_browse, "空调-1");
		host.click(R.id.titleBtn_right);
		assertEquals("设备权限修改成功！", Screens.toast());
		StringBuilder saved = new StringBuilder();
		for (JsonObject a : host.server.list("rights")) {
			saved.append(a.get("deviceSn")).append(':').append(a.get("authNotify")).append(a.get("authView")).append(a.get("authControl")).append(' ');
		}
		// Each right is written as device:notify, view, control. Device 1 gets notify and view
		// (110), and device 2 gets control only (001).
		assertEquals("1:110 2:001 ", saved.toString());
	}
}
