package com.valdabex.device;

import android.support.v4.view.ViewPager;

import com.valdabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class Dev2ScratchTest {
	@Test
	public void scratch() throws Exception {
		AppHost host = AppHost.start(AppHost.SAMPLE);
		host.launch();
		((ViewPager) host.view(R.id.guidePages)).setCurrentItem(2);
		host.click(R.id.btn_start_app);
		host.login("demo", "演示企业", "demo123");
		System.out.println("S1 " + host.describe());
		host.click(R.id.main_home_tab_device_list);
		System.out.println("S2 " + host.describe());
		host.tap("空调-1");
		System.out.println("S3 " + host.describe());
		android.widget.ExpandableListView lv = (android.widget.ExpandableListView) host.current().findViewById(R.id.addBox_addr);
		System.out.println("LV " + lv.getExpandableListAdapter().getGroupCount() + " kids=" + lv.getChildCount() + " h=" + lv.getHeight() + " count=" + lv.getCount()+ " root h=" + host.current().getWindow().getDecorView().getHeight());
		for (android.view.View p = lv; p != null && p.getParent() instanceof android.view.View; p = (android.view.View) p.getParent()) System.out.println("  P " + p.getClass().getSimpleName() + " h=" + p.getHeight() + " vis=" + p.getVisibility());
		host.tap("回风温度");
		System.out.println("S5 " + ((com.github.mikephil.charting.charts.LineChart) host.view(R.id.chart1)).getData());
		System.out.println("S4 " + host.describe());
	}
}
