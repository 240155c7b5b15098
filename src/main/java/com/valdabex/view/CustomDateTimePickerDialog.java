/*
 * Shows a date and time picker in an AlertDialog and returns the selection as yyyy-MM-dd HH:mm:ss
 * text. onCreate inflates pop_timepicker, switches the time picker to 24-hour mode, looks up the
 * buttons and result views, and sizes the window to half the screen height and 90% of its width.
 * getTime uses the picked hour and minute, while getDateStart and getDateEnd ignore them and pin
 * the picked day to 00:00:00 or 23:59:59. Every reader writes into one shared Calendar created in
 * onCreate, so they must be called only after the dialog has been shown.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.TimePicker;
import com.valdabex.R;
import com.valdabex.utils.SystemUtil;

import java.util.Calendar;

public class CustomDateTimePickerDialog extends AlertDialog {

	public Context mContext;
	public DatePicker datePicker;
	public TimePicker timePicker;
	public TextView dialogTitle;
	public Button okBtn,cancleBtn;
	public String title;
	public TextView dialogText,boxName,boxAddr,boxId,boxVersion;
	public Button closeBtn;
	public LinearLayout checkResultLayout;
	public ScrollView scrollView;
	/**
	 * Created in onCreate and overwritten field by field on each getter call; nothing resets it
	 * between calls, so any field a getter leaves unset carries over.
	 */
	Calendar mCalendar;
	public CustomDateTimePickerDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomDateTimePickerDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_timepicker);
		mCalendar = Calendar.getInstance();
		dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		datePicker = (DatePicker) this.findViewById(R.id.datePicker);
		timePicker = (TimePicker) this.findViewById(R.id.timePicker);
		// Set here because getTime writes getHour straight into HOUR_OF_DAY, with no AM/PM field
		// set.
		timePicker.setIs24Hour(true);
		timePicker.setVisibility(View.VISIBLE);
		cancleBtn = (Button) this.findViewById(R.id.dialog_cancle_btn);
		okBtn = (Button) this.findViewById(R.id.dialog_ok_btn);
		closeBtn= (Button) this.findViewById(R.id.dialog_close_btn);
		checkResultLayout= (LinearLayout) this.findViewById(R.id.check_box_result);
		boxId = (TextView) this.findViewById(R.id.addBox_id);
		boxName = (TextView) this.findViewById(R.id.addBox_name);
		boxAddr = (TextView) this.findViewById(R.id.addBox_addr);
		boxVersion = (TextView) this.findViewById(R.id.addBox_version);
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		dialogParams.height = (int) (SystemUtil.getScreenHeight(mContext) * 0.5);
		dialogParams.width = (int) (SystemUtil.getScreenWidth(mContext) * 0.9);
		this.getWindow().setAttributes(dialogParams);
	}
	
	/**
	 * 选择的返回的日期
	 */
	public String getTime(){
		   mCalendar.set(mCalendar.YEAR, datePicker.getYear());
	       mCalendar.set(mCalendar.MONTH, datePicker.getMonth());
	       mCalendar.set(mCalendar.DAY_OF_MONTH, datePicker.getDay());
	       mCalendar.set(mCalendar.HOUR_OF_DAY, timePicker.getHour());
	       mCalendar.set(mCalendar.MINUTE, timePicker.getMinute());
	       // The picker has no seconds, so they are zeroed; picking 14:05 gives text ending in
	       // 14:05:00.
	       mCalendar.set(mCalendar.SECOND, 0);
			String date = SystemUtil.getDate(mCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
			return date;
		
	}
	
	/**
	 * 根据日期获取时间的
	 */
	public String getDateStart(){
		   mCalendar.set(mCalendar.YEAR, datePicker.getYear());
	       mCalendar.set(mCalendar.MONTH, datePicker.getMonth());
	       mCalendar.set(mCalendar.DAY_OF_MONTH, datePicker.getDay());
	       mCalendar.set(mCalendar.HOUR_OF_DAY, 0);
	       mCalendar.set(mCalendar.MINUTE, 0);
	       mCalendar.set(mCalendar.SECOND, 0);
	       String date = SystemUtil.getDate(mCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
	       return date;
		
	}
	/**
     * 根据日期获取时间的
     */
    public String getDateEnd(){
           mCalendar.set(mCalendar.YEAR, datePicker.getYear());
           mCalendar.set(mCalendar.MONTH, datePicker.getMonth());
           mCalendar.set(mCalendar.DAY_OF_MONTH, datePicker.getDay());
           // For the same picked day, getDateStart gives the date followed by 00:00:00 and this
           // gives it followed by 23:59:59, so the two strings bracket the whole day.
           mCalendar.set(mCalendar.HOUR_OF_DAY, 23);
           mCalendar.set(mCalendar.MINUTE, 59);
           mCalendar.set(mCalendar.SECOND, 59);
           String date = SystemUtil.getDate(mCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
           return date;
        
    }
	
}
