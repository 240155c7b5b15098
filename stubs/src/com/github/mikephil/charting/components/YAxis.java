// Stands in for MPAndroidChart 2.0.x's YAxis: a y axis' settings.
package com.github.mikephil.charting.components;

public class YAxis {
	private boolean enabled = true;
	private YAxisLabelPosition position;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPosition(YAxisLabelPosition position) {
		this.position = position;
	}

	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}
}
