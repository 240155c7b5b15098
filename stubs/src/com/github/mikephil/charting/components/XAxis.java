// Stands in for MPAndroidChart 2.0.x's XAxis: the x axis settings.
package com.github.mikephil.charting.components;

public class XAxis {
	private boolean avoidFirstLastClipping;
	private XAxisPosition position;

	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public enum XAxisPosition {
		BOTTOM
	}
}
