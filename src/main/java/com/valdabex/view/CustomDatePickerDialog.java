/*
 * Shows a date-only picker in an AlertDialog and turns the chosen day into either yyyy-MM-dd text
 * or a Date at the start or end of that day. onCreate inflates the layout, finds the picker, title
 * and buttons, and sizes the window, and callers then wire the public buttons themselves. All
 * three readers write the picker's year, month and day into one shared Calendar, so they work only
 * once the dialog has been shown and onCreate has run.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ai.android.picker.DatePicker;
import com.valdabex.R;
import com.valdabex.utils.SystemUtil;

import java.util.Calendar;
import java.util.Date;

public class CustomDatePickerDialog extends AlertDialog {

	public Context mContext;
	public DatePicker datePicker;
	public TextView dialogTitle;
	public Button okBtn,cancleBtn;
	/**
	 * Created in onCreate and reused by every getter, so fields one call sets, such as the
	 * 23:59:59 from getDateEnd, stay until a later call overwrites them.
	 */
	Calendar mCalendar;
	public CustomDatePickerDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomDatePickerDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_datepicker);
		mCalendar = Calendar.getInstance();
		dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		datePicker = (DatePicker) this.findViewById(R.id.datePicker);
		cancleBtn = (Button) this.findViewById(R.id.dialog_cancle_btn);
		okBtn = (Button) this.findViewById(R.id.dialog_ok_btn);
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		// On a 1920-pixel-high, 1080-wide screen this gives a window 960 high and 972 wide.
		dialogParams.height = (int) (SystemUtil.getScreenHeight(mContext) * 0.5);
		dialogParams.width = (int) (SystemUtil.getScreenWidth(mContext) * 0.9);
		this.getWindow().setAttributes(dialogParams);
	}
	
	/**
	 * 选择的返回的日期
	 */
	public String getDate(){
		   mCalendar.set(mCalendar.YEAR, datePicker.getYear());
	       mCalendar.set(mCalendar.MONTH, datePicker.getMonth());
	       mCalendar.set(mCalendar.DAY_OF_MONTH, datePicker.getDay());
			String date = SystemUtil.getDate(mCalendar.getTimeInMillis(), "yyyy-MM-dd");
			return date;
		
	}
	
	public Date getDateStart(){
		   mCalendar.set(mCalendar.YEAR, datePicker.getYear());
	       mCalendar.set(mCalendar.MONTH, datePicker.getMonth());
	       mCalendar.set(mCalendar.DAY_OF_MONTH, datePicker.getDay());
	       mCalendar.set(mCalendar.HOUR_OF_DAY, 0);
	       mCalendar.set(mCalendar.MINUTE, 0);
	       mCalendar.set(mCalendar.SECOND, 0);
		return mCalendar.getTime();
		
	}
	public Date getDateEnd(){
		   mCalendar.set(mCalendar.YEAR, datePicker.getYear());
	       mCalendar.set(mCalendar.MONTH, datePicker.getMonth());
	       mCalendar.set(mCalendar.DAY_OF_MONTH, datePicker.getDay());
	       mCalendar.set(mCalendar.HOUR_OF_DAY, 23);
	       mCalendar.set(mCalendar.MINUTE, 59);
	       mCalendar.set(mCalendar.SECOND, 59);
		return mCalendar.getTime();
		
	}
}
