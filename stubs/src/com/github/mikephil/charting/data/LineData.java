// Stands in for MPAndroidChart 2.0.x's LineData: the x labels and the line of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private final List<String> xVals;
	private final LineDataSet dataSet;

	public LineData(List<String> xVals, LineDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	/** This data holds one data set, at index 0. */
	public LineDataSet getDataSetByIndex(int index) {
		return dataSet;
	}
}
