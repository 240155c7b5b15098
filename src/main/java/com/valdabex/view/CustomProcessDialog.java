/*
 * Wraps an inner AlertDialog subclass that shows pop_process with a title line, and records
 * whether the user cancelled it. The constructor builds and shows the dialog at once, then sets
 * its title. The inner setTitle needs onCreate to have bound dialogTitle, which is why it runs
 * after show(). Exceptions in the constructor and in dismiess are caught and ignored.
 */
package com.valdabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.valdabex.R;

public class CustomProcessDialog{
	TextView dialogTitle;
	/**
	 * Reset to false in the constructor and set to true only by the cancel listener; outside
	 * touches are disabled, so they never set it.
	 */
	public   boolean isCancle=false;
	 Dialog dlg;
	Window window;
	Context mContext;
	String title;
	
	public CustomProcessDialog(Context mContext,String title) {
		try {
			this.mContext=mContext;
			this.title =title;
			isCancle=false;
			dlg = new Dialog(mContext,R.style.dialog);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancle=true;
				}
			});
			dlg.show();
			dlg.setTitle(this.title);
		} catch (Exception e) {
		}
	}
	
	public void show(){
		dlg.show();
	}
	
	public void dismiess(){
		try {
			if(dlg!=null){
				dlg.dismiss();
			}
		} catch (Exception e) {
		}
	}
	public void setOnKeyListener(DialogInterface.OnKeyListener dialogKeyDown) {
			dlg.setOnKeyListener(dialogKeyDown);
	}
	
	public void setTitle(String title){
		dlg.setTitle(title);
	}
	
	public class Dialog extends AlertDialog {
		TextView dialogTitle;
		public Dialog(Context context, int theme) {
			super(context, theme);
		}
		public Dialog(Context context) {
			super(context);
		}
		
		public void setTitle(String text){
			dialogTitle.setText(text);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pop_process);
			dialogTitle = (TextView)this.findViewById(R.id.dialog_press_title);
		}
	}
}
