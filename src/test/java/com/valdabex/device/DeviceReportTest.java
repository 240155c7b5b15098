/*
 * Drives the app through AppHost to a meter's voltage history and checks that the chart matches
 * what host.server holds, for each of the day, week, month and year views. held reads the server's
 * points of reading 801 within a date range and shown reads the chart's first data set, both into
 * "label=value" strings, so each view is checked as one list compare that also checks order. The
 * views are switched in turn by clicking their tabs on the same chart.
 */
package com.valdabex.device;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceReportTest {

	/** A meter whose voltage was read now, 3 days, 40 days and 400 days ago. */
	static final String METER = "{\"devices\":[{\"sn\":8,\"name\":\"电表-1\",\"rtuSn\":1,\"type\":3,\"zoneId\":1,\"status\":0,"
			+ "\"data\":{\"values\":[{\"sn\":801,\"name\":\"电压\",\"value\":\"220\",\"unit\":\"V\",\"group\":\"电\"}]},\"history\":{\"801\":["
			+ "{\"minutesAgo\":576000,\"value\":\"1\"},{\"minutesAgo\":57600,\"value\":\"2\"},{\"minutesAgo\":4320,\"value\":\"3\"},{\"minutesAgo\":0,\"value\":\"4\"}]}}]}";

	@Test
	public void aReadingsHistoryIsChartedForDayWeekMonthAndYear() throws Exception {
		AppHost host = AppHost.loggedIn("demo", "demo123", METER);
		host.click(R.id.main_home_tab_device_list);
		host.tap("电表-1");
		host.click(R.id.left_layout, "电压"); // the mark of that data row opens its history
		LineChart chart = host.view(R.id.chart1);
		// with(DayOfWeek.MONDAY) stays within the same Monday-to-Sunday week, so on a Sunday it
		// goes six days back and never forward.
		LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
		assertEquals(held(host, today, today), shown(chart));
		host.click(R.id.device_weeks_text);
		assertEquals(held(host, monday, monday.plusDays(6)), shown(chart));
		host.click(R.id.device_mounes_text);
		// For a day in February of a leap year the range is the 1st to the 29th, as lengthOfMonth
		// counts that year's days.
		assertEquals(held(host, today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())), shown(chart));
		host.click(R.id.device_years_text);
		assertEquals(held(host, today.withDayOfYear(1), today.withDayOfYear(today.lengthOfYear())), shown(chart));
	}

	/** The points of reading 801 the server stand-in holds within the days from..to, as "MM-dd HH:mm=value". */
	static List<String> held(AppHost host, LocalDate from, LocalDate to) {
		List<String> r = new ArrayList<String>();
		for (JsonObject d : host.server.list("devices"))
			if (d.get("sn").getAsInt() == 8)
				for (JsonElement p : d.getAsJsonObject("history").getAsJsonArray("801")) {
					// The date is taken from the first ten characters and the label from
					// characters 5 to 15, so "2025-06-01 09:00:00" gives the day 2025-06-01 and
					// the label "06-01 09:00".
					String t = p.getAsJsonObject().get("timeStamp").getAsString();
					LocalDate day = LocalDate.parse(t.substring(0, 10));
					// Both ends are inclusive; the value goes through Float.parseFloat so "4"
					// prints as "4.0", the same text a chart Entry's float value gives.
					if (!day.isBefore(from) && !day.isAfter(to))
						r.add(t.substring(5, 16) + "=" + Float.parseFloat(p.getAsJsonObject().get("value").getAsString()));
				}
		return r;
	}

	/** The chart's points as "x label=value". */
	static List<String> shown(LineChart chart) {
		List<String> r = new ArrayList<String>();
		// getXIndex points into the chart's x labels, so each entry is printed with the label it
		// is drawn at.
		for (Entry e : chart.getData().getDataSetByIndex(0).getYVals())
			r.add(chart.getData().getXVals().get(e.getXIndex()) + "=" + e.getVal());
		return r;
	}
}
