/*
 * Shows an AlertDialog from pop_input with latitude and longitude text fields and exposes its
 * views as public fields. onCreate binds the fields, buttons and box result views, sets the window
 * height to WRAP_CONTENT and sets the width to 90% of the screen. showKeyboard gives focus to the
 * latitude field and asks the input method to open the soft keyboard for it. It relies on onCreate
 * having set latitude, so it must be called only after the dialog is shown.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.utils.SystemUtil;

public class CustomInputDialog extends AlertDialog {

	public Context mContext;
	public TextView  boxName,boxAddr,boxId,boxVersion;
	public Button okBtn,cancleBtn;
	public String title;
	public Button closeBtn;
	public LinearLayout checkResultLayout;
	public ScrollView scrollView;
	public EditText longitude,latitude;
	public TextView dialogTitle;
	
	public CustomInputDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomInputDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_input);
		dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		latitude = (EditText) this.findViewById(R.id.latitude);
		longitude = (EditText) this.findViewById(R.id.longitude);
		cancleBtn = (Button) this.findViewById(R.id.dialog_cancle_btn);
		okBtn = (Button) this.findViewById(R.id.dialog_ok_btn);
		closeBtn= (Button) this.findViewById(R.id.dialog_close_btn);
		checkResultLayout= (LinearLayout) this.findViewById(R.id.check_box_result);
		boxId = (TextView) this.findViewById(R.id.addBox_id);
		boxName = (TextView) this.findViewById(R.id.addBox_name);
		boxAddr = (TextView) this.findViewById(R.id.addBox_addr);
		boxVersion = (TextView) this.findViewById(R.id.addBox_version);
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		// WRAP_CONTENT sizes the window to fit the form rather than to a fixed fraction of the
		// screen height.
		dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogParams.width = (int) (SystemUtil.getScreenWidth(mContext) * 0.9);
		this.getWindow().setAttributes(dialogParams);
	}

/**
 * 显示键盘
 */ 
	public void showKeyboard(){
		latitude.setFocusable(true);
		latitude.setFocusableInTouchMode(true);
		latitude.requestFocus();
		// INPUT_METHOD_SERVICE is the static Context constant, so this returns the
		// InputMethodManager.
		InputMethodManager inputManager = (InputMethodManager) latitude.getContext().getSystemService(mContext.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(latitude, 0); 
		
	}
}
