// Stands in for MPAndroidChart 2.0.x's LineDataSet: one labelled line of entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private final String label;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public void setLineWidth(float width) {
	}

	public void setCircleSize(float size) {
	}
}
