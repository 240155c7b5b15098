// Stands in for com.ai.android.picker's DatePicker: a date picker widget, here over the platform's android.widget.DatePicker.
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
	private final android.widget.DatePicker picker;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		picker = new android.widget.DatePicker(context);
		addView(picker);
	}

	public int getYear() {
		return picker.getYear();
	}

	/** 0 for January, as Calendar.MONTH. */
	public int getMonth() {
		return picker.getMonth();
	}

	public int getDay() {
		return picker.getDayOfMonth();
	}
}
