package com.valdabex.main;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;


import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** The way into the main screen for the tests of this package: launch, guide, login on the sample data. */
final class Main {

	static AppHost login(String user, String pass) throws Exception {
		return AppHost.loggedIn(user, pass, null);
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
