/*
 * Shows a pop_edit sheet in an AlertDialog with cancel, image and camera rows, each exposed with
 * its label as a public field for callers to wire. onCreate binds the three rows and three labels,
 * then sizes the window.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;

public class CustomSetInfoDialog extends AlertDialog {

	public Context mContext;
	/**
	 * These are rows, not Buttons, so callers attach click listeners to the layouts.
	 */
	public LinearLayout btn_pop_cancle,btn_pop_camera,btn_pop_images;
	public TextView btn_pop_cancle_text,btn_pop_images_text,btn_pop_camera_text;
	public CustomSetInfoDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public CustomSetInfoDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_edit);
		btn_pop_cancle=(LinearLayout)findViewById(R.id.btn_pop_cancle);
		btn_pop_images=(LinearLayout)findViewById(R.id.btn_pop_images);
		btn_pop_camera=(LinearLayout)findViewById(R.id.btn_pop_camera);
		btn_pop_cancle_text=(TextView)findViewById(R.id.btn_pop_cancle_text);
		btn_pop_images_text=(TextView)findViewById(R.id.btn_pop_images_text);
		btn_pop_camera_text=(TextView)findViewById(R.id.btn_pop_camera_text);
		WindowManager.LayoutParams dialogParams = this.getWindow().getAttributes();
		// -1 is the value of LayoutParams.MATCH_PARENT, so the window fills the screen in both
		// directions.
		dialogParams.height =-1;
		dialogParams.width =-1;
		this.getWindow().setAttributes(dialogParams);
	}
	
}
