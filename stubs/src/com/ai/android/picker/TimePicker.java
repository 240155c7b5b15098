// Stands in for com.ai.android.picker's TimePicker: a time picker widget, here over the platform's android.widget.TimePicker.
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TimePicker extends FrameLayout {
	private final android.widget.TimePicker picker;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		picker = new android.widget.TimePicker(context);
		addView(picker);
	}

	public void setIs24Hour(boolean is24Hour) {
		picker.setIs24HourView(is24Hour);
	}

	/** 0 to 23. */
	public int getHour() {
		return picker.getHour();
	}

	public int getMinute() {
		return picker.getMinute();
	}
}
