/*
 * Checks the location screen: with a fix set on LocationClient before the screen opens, the map
 * starts centred on it, and a map click closes the screen with result code 3 and the clicked
 * point's latitude and longitude as extras.
 */
package com.valdabex.device;

import android.app.Activity;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.valdabex.R;
import com.valdabex.activity.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void theMapCentresOnTheFixAndATapReturnsThatPoint() throws Exception {
		AppHost host = AppHost.start(AppHost.SAMPLE);
		// The fix is set before the screen opens so it is there when the screen starts; the
		// finally block clears it so that later tests start without a fix even if an assert fails.
		LocationClient.setLocation(new BDLocation(31.23, 121.47, 10f));
		try {
			Activity screen = host.open(new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class));
			BaiduMap map = ((MapView) host.view(R.id.bmapView)).getMap();
			// A delta of 0 asks for exact equality of the doubles.
			assertEquals(31.23, map.getMapStatus().target.latitude, 0);
			assertEquals(121.47, map.getMapStatus().target.longitude, 0);
			map.getOnMapClickListener().onMapClick(new LatLng(39.915, 116.404));
			host.settle();
			assertTrue(screen.isFinishing());
			assertEquals(3, shadowOf(screen).getResultCode());
			assertEquals(39.915, shadowOf(screen).getResultIntent().getDoubleExtra("latitude", 0), 0);
			assertEquals(116.404, shadowOf(screen).getResultIntent().getDoubleExtra("longitude", 0), 0);
		} finally {
			LocationClient.setLocation(null);
		}
	}
}
