/*
 * Defines a general AlertDialog built from the pop_download layout, with its views exposed as
 * public fields for callers to fill in and wire up. onCreate inflates the layout, binds the title,
 * text, three buttons and the box result views, then sizes the window. These fields stay null
 * until the dialog has been shown.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.utils.SystemUtil;

public class CustomDialog extends AlertDialog {

	public Context mContext;
	public TextView dialogTitle,dialogText,boxName,boxAddr,boxId,boxVersion;
	public Button okBtn,cancleBtn;
	public String title;
	public Button closeBtn;
	public LinearLayout checkResultLayout;
	public ScrollView scrollView;
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomDialog(Context context) {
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
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		// A quarter of the screen height, so a 1920-pixel screen gets a 480-pixel window;
		// CustomDownlaodDialog uses the same layout at 0.4.
		dialogParams.height = (int) (SystemUtil.getScreenHeight(mContext) * 0.25);
		dialogParams.width = (int) (SystemUtil.getScreenWidth(mContext) * 0.9);
		this.getWindow().setAttributes(dialogParams);
	}
}
