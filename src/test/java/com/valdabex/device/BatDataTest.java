/*
 * A Robolectric test loads a battery string in alarm through the host, opens its cell table and
 * sorts it by voltage, then follows the alarmed cell to its report chart.
 */
package com.valdabex.device;

import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.valdabex.R;
import com.valdabex.activity.BatDataActivity;
import com.valdabex.activity.DeviceReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BatDataTest {

	/** A battery string in alarm: two cells, the first with its voltage alarm raised. */
	static final String BATTERY = "{\"devices\":[{\"sn\":9,\"name\":\"蓄电池组-2\",\"rtuSn\":2,\"type\":15,\"zoneId\":2,\"status\":1,"
			+ "\"data\":{\"timeStamp\":\"2025-06-03 09:00:00\",\"values\":[{\"sn\":901,\"name\":\"1-1#电池电压\",\"value\":\"12.1\"},"
			+ "{\"sn\":902,\"name\":\"1-1#电池温度\",\"value\":\"25\"},{\"sn\":903,\"name\":\"1-2#电池电压\",\"value\":\"13.5\"},"
			+ "{\"sn\":904,\"name\":\"1-2#电池温度\",\"value\":\"24\"}],\"alarms\":[{\"sn\":911,\"name\":\"1-1#电池电压告警\",\"value\":\"1\"}]},"
			+ "\"config\":[{\"sn\":921,\"name\":\"电池组数\",\"value\":\"1\"},{\"sn\":922,\"name\":\"每组电池个数\",\"value\":\"2\"}],"
			+ "\"history\":{\"901\":[{\"minutesAgo\":0,\"value\":\"12.1\"}]}}]}";

	@Test
	public void theBatteryTableSortsAndItsAlarmCellsOpenTheirReport() throws Exception {
		// BATTERY is handed to the host in place of the default device data.
		AppHost host = AppHost.loggedIn("demo", "demo123", BATTERY);
		host.click(R.id.main_home_tab_device_list);
		host.tap("蓄电池组-2");
		host.tap("1组电池数据");
		assertTrue(host.current() instanceof BatDataActivity);
		assertEquals("蓄电池组-2 1 组", title(host));
		host.click(R.id.head_vol_layout); // highest voltage first
		// Cell 1-2 has 13.5 V and cell 1-1 has 12.1 V, so the first sort puts 1-2 above 1-1.
		assertTrue(host.describe().indexOf(": 1-2") < host.describe().indexOf(": 1-1"));
		host.click(R.id.head_vol_layout); // then lowest first
		// A second click on the same header reverses the order, so 1-1 comes first.
		assertTrue(host.describe().indexOf(": 1-1") < host.describe().indexOf(": 1-2"));
		host.back();

		host.tap("1节电池电压告警");
		assertEquals("蓄电池组-2 告警情况", title(host));
		host.tap("12.1");
		assertTrue(host.current() instanceof DeviceReportActivity);
		LineChart chart = host.view(R.id.chart1);
		// The history for value sn 901 holds a single point of 12.1, which becomes the first y
		// value of the chart's first data set; the delta of 0 demands an exact match.
		assertEquals(12.1f, chart.getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0f);
	}

	static String title(AppHost host) {
		return ((TextView) host.view(R.id.titleText)).getText().toString();
	}
}
