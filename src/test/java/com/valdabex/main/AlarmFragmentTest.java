/*
 * Checks the alarm tab for the demo account. months turns the history list's adapter into one
 * string of month groups with the sns of their alarms, and pick sets a date field through the
 * picker dialog, so each test compares whole groupings before and after a range is chosen or a
 * pull refresh. It also checks that an end date before the start is refused with an alert and
 * leaves the end field empty.
 */
package com.valdabex.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.bean.DeviceAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

	private AppHost host;

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The history list's months, each with the sns of its alarms. */
	private String months() {
		ExpandableListAdapter a = ((PullToRefreshExpandableListView) host.view(R.id.alarm_history_list)).getRefreshableView()
				.getExpandableListAdapter();
		StringBuilder months = new StringBuilder();
		for (int i = 0; i < a.getGroupCount(); i++) {
			List<Integer> sns = new ArrayList<Integer>();
			for (int j = 0; j < a.getChildrenCount(i); j++) {
				sns.add(((DeviceAlarm) a.getChild(i, j)).sn);
			}
			// Each group prints by its own text and the sns as a List, giving e.g. "2025-05[5,
			// 4]".
			months.append(a.getGroup(i)).append(sns);
		}
		return months.toString();
	}

	@Test
	public void historyIsGroupedByMonth() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_alarm);
		host.click(R.id.alarm_history_btn_layout);
		assertEquals(View.VISIBLE, host.view(R.id.alarm_history_layout).getVisibility());
		assertEquals(View.GONE, host.view(R.id.alarm_now_layout).getVisibility());
		// in the order the alarms come, newest sn first
		assertEquals("2025-05[5, 4]2025-06[3, 2, 1]", months());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void aDateRangeShowsThatRangesHistory() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_alarm);
		host.click(R.id.alarm_history_btn_layout);
		// DatePicker months count from zero, so 4 is May: the start is 2025-05-15 and all five
		// alarms remain.
		pick(R.id.textView_startTime, 2025, 4, 15);
		assertEquals("2025-05[5, 4]2025-06[3, 2, 1]", months());
		pick(R.id.textView_endTime, 2025, 5, 1); // the end takes in the whole of June 1
		// With the range May 15 to June 1 only alarm 4 of May and alarm 3 of June are left.
		assertEquals("2025-05[4]2025-06[3]", months());
		host.pull(R.id.alarm_history_list, true); // the range came whole: nothing from outside it is added
		assertEquals("2025-05[4]2025-06[3]", months());
	}

	private void pick(int field, int year, int month, int day) {
		host.click(field);
		// The dialog's datePicker view is a container whose first child is the DatePicker.
		DatePicker picker = (DatePicker) ((ViewGroup) host.view(R.id.datePicker)).getChildAt(0);
		picker.updateDate(year, month, day);
		host.click(R.id.dialog_ok_btn);
	}

	@Test
	public void anEndBeforeTheStartIsRefused() throws Exception {
		host = Main.login("demo", "demo123");
		host.click(R.id.main_home_tab_alarm);
		// The date fields are used here without opening the history view first.
		pick(R.id.textView_startTime, 2025, 5, 10);
		// Month 5 is June, so the field shows 2025-06-10 as yyyy-MM-dd.
		assertEquals("2025-06-10", text(R.id.textView_startTime));
		assertEquals("", text(R.id.textView_endTime));
		pick(R.id.textView_endTime, 2025, 5, 1);
		assertEquals("结束时间不能早于开始时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", text(R.id.textView_endTime));
		// the same day is no earlier: the end is that day's last second
		pick(R.id.textView_endTime, 2025, 5, 10);
		assertEquals("2025-06-10", text(R.id.textView_endTime));
	}
}
