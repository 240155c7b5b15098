/*
 * Chart marker that shows the selected entry's value as text, centered above the selected point.
 */
package com.valdabex.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.valdabex.R;

/**
 * 图表选中点上方显示数值的标记
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		tvContent.setText("" + e.getVal());
	}

	// 标记水平居中于选中点
	@Override
	public int getXOffset() {
		// A marker 80 px wide is shifted 40 px left, which centers it on the point.
		return -(getWidth() / 2);
	}

	// 标记位于选中点上方
	@Override
	public int getYOffset() {
		// Shifting up by the full height puts the marker's bottom edge at the point.
		return -getHeight();
	}
}
