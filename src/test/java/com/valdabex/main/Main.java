package com.valdabex.main;

import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

import com.valdabex.R;
import com.valdabex.activity.MainHomeActivity;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** The way into the main screen for the tests of this package: launch, guide, login on the sample data. */
final class Main {

	static AppHost login(String user, String pass) throws Exception {
		AppHost host = AppHost.start(AppHost.SAMPLE);
		host.launch();
		((ViewPager) host.view(R.id.guidePages)).setCurrentItem(2);
		host.click(R.id.btn_start_app);
		host.login(user, "演示企业", pass);
		// the first answers of a run may come later than the host's quiet time
		for (int i = 0; i < 50 && !(host.current() instanceof MainHomeActivity); i++) {
			host.idle(100);
		}
		return host;
	}

	/** The rows a list shows (its adapter's items, without the pull-to-refresh header and footer). */
	static List<Object> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			r.add(a.getItem(i));
		}
		return r;
	}
}
