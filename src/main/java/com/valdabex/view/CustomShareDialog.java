/*
 * Shows a full-screen pop_share sheet in an AlertDialog with rows for three share targets and a
 * cancel row, each exposed as a public field. onCreate binds the four rows and three labels, then
 * stretches the window to fill the screen. The fields stay null until the dialog is shown.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;

public class CustomShareDialog extends AlertDialog {

	public Context mContext;
	/**
	 * The share rows are LinearLayouts, so callers set click listeners on them directly.
	 */
	public LinearLayout btn_pop_share_weibo,btn_pop_share_wechat,btn_pop_share_qq_space;
	public LinearLayout btn_pop_share_cancle;
	public TextView btn_pop_cancle_text,btn_pop_images_text,btn_pop_camera_text;
	public CustomShareDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomShareDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_share);
		btn_pop_share_weibo=(LinearLayout)findViewById(R.id.btn_pop_share_weibo);
		btn_pop_share_wechat=(LinearLayout)findViewById(R.id.btn_pop_share_wechat);
		btn_pop_share_qq_space=(LinearLayout)findViewById(R.id.btn_pop_share_qq_space);
		btn_pop_share_cancle=(LinearLayout)findViewById(R.id.btn_pop_share_cancle);
		btn_pop_cancle_text=(TextView)findViewById(R.id.btn_pop_cancle_text);
		btn_pop_images_text=(TextView)findViewById(R.id.btn_pop_images_text);
		btn_pop_camera_text=(TextView)findViewById(R.id.btn_pop_camera_text);
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		// FILL_PARENT is the older name for MATCH_PARENT, the same -1 that CustomSetInfoDialog
		// sets.
		dialogParams.height =WindowManager.LayoutParams.FILL_PARENT;
		dialogParams.width = WindowManager.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(dialogParams);
	}
	
}
