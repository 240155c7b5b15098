package com.valdabex.user;

import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.activity.ZoneManagerActivity;
import com.valdabex.bean.User;
import com.valdabex.bean.UserZone;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppHost;

import static org.junit.Assert.assertTrue;

/** The way to the user and group screens for this package's tests: launch, guide, login on the sample data (plus more). */
final class Screens {

	static AppHost login(String user, String pass, String moreData) throws Exception {
		AppHost host = AppHost.loggedIn(user, pass, moreData);
		waitFor(host, () -> host.current() instanceof MainHomeActivity);
		return host;
	}

	/** Logged in, on the 我的 tab, whose menu opens the user and group screens. */
	static AppHost my(String user, String pass, String moreData) throws Exception {
		AppHost host = login(user, pass, moreData);
		host.click(R.id.main_home_tab_my);
		return host;
	}

	/** Some screens answer from worker threads: let the main thread run until the result shows. */
	static void waitFor(AppHost host, BooleanSupplier shown) {
		for (long end = System.currentTimeMillis() + 20000; !shown.getAsBoolean() && System.currentTimeMillis() < end;) {
			host.idle(100);
		}
		assertTrue(host.describe(), shown.getAsBoolean());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(AppHost host, int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The names in the list of users, groups or members of the screen (the rows of its adapter). */
	static List<String> names(AppHost host) {
		AdapterView<?> list = ((PullToRefreshListView) host.view(R.id.user_list)).getRefreshableView();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++) {
			Object o = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
			r.add(o instanceof User ? ((User) o).username
					: host.current() instanceof ZoneManagerActivity ? ((UserZone) o).zoneName : ((UserZone) o).userName);
		}
		return r;
	}
}
