package com.valdabex.device;

import android.support.v4.view.ViewPager;

import com.valdabex.R;
import com.valdabex.dao.ValdabexDao;

import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;

import host.AppHost;

/** The app started from its launcher against the sample data (plus the given field data) and logged in as demo. */
final class Demo {

	static AppHost login(String moreData) throws Exception {
		AppHost host = AppHost.start(AppHost.SAMPLE);
		// a new process on the device: the DAO's context is this run's application (see /work/tools/requests/login.txt)
		ValdabexDao.context = RuntimeEnvironment.getApplication();
		if (moreData != null) {
			host.server.load(new StringReader(moreData));
		}
		host.launch();
		((ViewPager) host.view(R.id.guidePages)).setCurrentItem(2);
		host.click(R.id.btn_start_app);
		host.login("demo", "演示企业", "demo123");
		return host;
	}
}
