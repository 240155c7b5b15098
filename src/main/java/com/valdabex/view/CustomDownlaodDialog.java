/*
 * Shows the pop_download layout as an AlertDialog with a progress bar, exposing every view as a
 * public field for callers to drive. onCreate binds the same title, text, button and box result
 * views as CustomDialog plus the progress row, bar and label, then sets the window to 40% of the
 * screen height and 90% of its width. The fields are null until onCreate runs, so callers can
 * update progress only after show().
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.utils.SystemUtil;

public class CustomDownlaodDialog extends AlertDialog {

	public Context mContext;
	public TextView dialogTitle,dialogText,boxName,boxAddr,boxId,boxVersion;
	public Button okBtn,cancleBtn;
	public String title;
	public Button closeBtn;
	public LinearLayout checkResultLayout;
	public ScrollView scrollView;
	/**
	 * Row holding the progress bar and its text label, so both can be shown or hidden as a unit.
	 */
	public LinearLayout dialog_process_layout;
	public ProgressBar dialog_process;
	public TextView dialog_process_text;
	public CustomDownlaodDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomDownlaodDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_download);
		dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		dialogText = (TextView) this.findViewById(R.id.dialog_text);
		cancleBtn = (Button) this.findViewById(R.id.dialog_cancle_btn);
		okBtn = (Button) this.findViewById(R.id.dialog_ok_btn);
		closeBtn= (Button) this.findViewById(R.id.dialog_close_btn);
		checkResultLayout= (LinearLayout) this.findViewById(R.id.check_box_result);
		boxId = (TextView) this.findViewById(R.id.addBox_id);
		boxName = (TextView) this.findViewById(R.id.addBox_name);
		boxAddr = (TextView) this.findViewById(R.id.addBox_addr);
		boxVersion = (TextView) this.findViewById(R.id.addBox_version);
		dialog_process_layout = (LinearLayout) findViewById(R.id.dialog_process_layout);
		dialog_process = (ProgressBar) findViewById(R.id.dialog_process);
		dialog_process_text=(TextView)findViewById(R.id.dialog_process_text);
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		// A 1920 by 1080 screen gives a window 768 high and 972 wide, taller than the 0.25
		// CustomDialog uses for the same layout.
		dialogParams.height = (int) (SystemUtil.getScreenHeight(mContext) * 0.4);
		dialogParams.width = (int) (SystemUtil.getScreenWidth(mContext) * 0.9);
		this.getWindow().setAttributes(dialogParams);
	}
}
