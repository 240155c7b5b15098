/*
 * Drives the logged-in home screen on the sample data under Robolectric and checks what it shows:
 * the device counts, the unread-message badge, the room markers on the map, and the device list a
 * marker opens, plus the coordinate-search dialog. Each test starts from Main.login, which returns
 * an AppHost already on the main screen, and reads views through it by id. The map is reached
 * through the MapView's BaiduMap, and the tests call its click listener directly instead of
 * touching the map.
 */
package com.valdabex.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Reads a view's text through the host; it throws ClassCastException if the id names a view
	 * that is not a TextView.
	 */
	private static String text(AppHost host, int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * Turns the adapter rows from Main.rows into device names, keeping row order; a row that is
	 * not a Device throws ClassCastException.
	 */
	private static List<String> names(List<Object> devices) {
		List<String> r = new ArrayList<String>();
		for (Object d : devices) {
			r.add(((Device) d).name);
		}
		return r;
	}

	/** The contrast ratio of two colours, as the web's accessibility guidelines reckon it. */
	private static double contrast(int a, int b) {
		// Relative luminances lie in 0..1, so the ratio runs from 1 for equal colours to 21 for
		// black on white; the added 0.05 keeps the divisor above zero for black.
		float la = Color.luminance(a), lb = Color.luminance(b);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	@Test
	public void homeShowsCountsUnreadBadgeAndTheDevicesOnTheMap() throws Exception {
		AppHost host = Main.login("demo", "demo123");
		// The demo account's sample data gives six devices, two of them in alarm, one offline, and
		// two alarms.
		assertEquals("6", text(host, R.id.home_text_alldevice_num));
		assertEquals("2", text(host, R.id.home_text_alarmdevice_num));
		assertEquals("1", text(host, R.id.home_text_offlinedevice_info_num));
		assertEquals("2", text(host, R.id.home_text_alarm_num));
		// the chosen count (全部) and the others can be read on the row
		int row = ((ColorDrawable) ((View) host.view(R.id.layout_all_device).getParent()).getBackground()).getColor();
		// A ratio of 3:1 is the minimum for large text, and both the selected count and an
		// unselected one must reach it.
		assertTrue(contrast(row, ((TextView) host.view(R.id.home_text_alldevice_num)).getCurrentTextColor()) >= 3);
		assertTrue(contrast(row, ((TextView) host.view(R.id.home_text_alarmdevice_num)).getCurrentTextColor()) >= 3);
		// three of the four messages of demo are unread
		FrameLayout badged = (FrameLayout) host.view(R.id.messagebn).getParent();
		// The badge is found as the second child of the frame that holds the message button, so
		// this depends on that layout order.
		TextView badge = (TextView) badged.getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		// the devices of each room lie close together: one marker a room, centred between them
		BaiduMap map = ((MapView) host.view(R.id.bmapView)).getMap();
		assertEquals(2, map.getMarkers().size());
		assertEquals(39.916, map.getMarkers().get(0).getPosition().latitude, 0.001);
		assertEquals(116.405, map.getMarkers().get(0).getPosition().longitude, 0.001);
		MapStatus status = map.getMapStatus();
		// The centre is consistent with the midpoint of marker 0 (39.916, 116.405) and a second
		// marker near (39.919, 116.460): (39.916 + 39.919) / 2 = 39.9175 and (116.405 + 116.460) /
		// 2 ≈ 116.4325.
		assertEquals(39.9175, status.target.latitude, 0.001);
		assertEquals(116.4325, status.target.longitude, 0.001);

		// a room's marker lists its devices under the map
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(1));
		ListView list = ((PullToRefreshListView) host.view(R.id.alarmInfo_listView)).getRefreshableView();
		assertEquals(View.VISIBLE, host.view(R.id.dataList).getVisibility());
		// These are the second room's three devices, in the adapter's order.
		assertEquals("[蓄电池组-1, 温湿度-2, 空调-2]", names(Main.rows(list)).toString());
		// the alarm count folds the list away and back
		host.click(R.id.layout_alarm);
		assertEquals(View.GONE, host.view(R.id.dataList).getVisibility());
		host.click(R.id.layout_alarm);
		assertEquals(View.VISIBLE, host.view(R.id.dataList).getVisibility());
		// 刷新 loads the first page of alarms again, so 全屏 still has a list to hide
		host.click(R.id.map_button_refrash);
		host.click(R.id.map_button);
		assertEquals("原始", ((Button) host.view(R.id.map_button)).getText().toString());

		// the alarm and offline counts show only those devices
		host.click(R.id.layout_alarm_device);
		assertEquals(2, map.getMarkers().size());
		host.click(R.id.layout_offline_device);
		assertEquals(1, map.getMarkers().size());
		// The one offline device lies at the second room's position, about (39.919, 116.459).
		assertEquals(39.919, map.getMarkers().get(0).getPosition().latitude, 0.001);
		assertEquals(116.459, map.getMarkers().get(0).getPosition().longitude, 0.001);
	}

	@Test
	public void aMarkersPopupOpensTheDeviceInfo() throws Exception {
		AppHost host = Main.login("demo", "demo123");
		// With the alarm filter on, marker 0 is the UPS at latitude 39.914.
		host.click(R.id.layout_alarm_device);
		MapView mapView = host.view(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		Marker ups = map.getMarkers().get(0);
		assertEquals(39.914, ups.getPosition().latitude, 0.001);
		// The listener reports the click as handled, and the popup is added as the MapView's last
		// child, which is where the next line looks for it.
		assertTrue(map.getOnMarkerClickListener().onMarkerClick(ups));
		Button popup = (Button) mapView.getChildAt(mapView.getChildCount() - 1);
		// The popup text is the device name and its alarm state, then a prompt, separated by CRLF.
		assertEquals("UPS-1:设备告警\r\n点击查看详情", popup.getText().toString());
		popup.performClick();
		// The click starts DeviceInfoActivity, and settle is called before host.current() is
		// checked.
		host.settle();
		assertTrue(host.current() instanceof DeviceInfoActivity);
		// The intent carries the clicked device as the Serializable extra DEVICE; here its sn is
		// 2.
		assertEquals(2, ((Device) host.current().getIntent().getSerializableExtra("DEVICE")).sn);
	}

	@Test
	public void coordinatesSearchMovesTheMapOnlyWithBothFields() throws Exception {
		AppHost host = Main.login("demo", "demo123");
		BaiduMap map = ((MapView) host.view(R.id.bmapView)).getMap();
		host.click(R.id.searchBtn);
		host.type(R.id.latitude, "31.23");
		// With only the latitude filled, OK keeps the dialog open and the map stays on the home
		// centre, latitude 39.9175.
		host.click(R.id.dialog_ok_btn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(39.9175, map.getMapStatus().target.latitude, 0.001);
		host.type(R.id.longitude, "121.47");
		host.click(R.id.dialog_ok_btn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(31.23, map.getMapStatus().target.latitude, 0.001);
		assertEquals(121.47, map.getMapStatus().target.longitude, 0.001);
		// A successful search also sets the zoom level to 13.
		assertEquals(13, map.getMapStatus().zoom, 0.01);
		// a coordinate that is no number leaves the map where it is
		host.click(R.id.searchBtn);
		// A lone "-" is not a number, so the map keeps the 31.23 from the last search.
		host.type(R.id.latitude, "-");
		host.type(R.id.longitude, "121.47");
		host.click(R.id.dialog_ok_btn);
		assertEquals(31.23, map.getMapStatus().target.latitude, 0.001);
	}
}
