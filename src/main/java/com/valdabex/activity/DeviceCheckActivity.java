/*
 * Password change screen. onCreate reads the "USERINFO" extra, creates an HttpSender and sets up
 * the title bar with back and save buttons plus three password fields. Pressing save trims the
 * inputs, rejects any empty field or a mismatched confirmation with a toast, and otherwise posts
 * updatePass to the handler. The handler's message codes toast either an error text or a success
 * text, and finishing the activity follows the success text.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.bean.UserInfoBean;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.SystemLog;

public class DeviceCheckActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_back;
	private Button btn_ok;
	private EditText edit_old_passwd;
	private EditText edit_new_passwd;
	private EditText edit_confirm_passwd;
	private TextView navTextView;
	private UserInfoBean userInfoBean;
	
	
	String oldPass ;
	String newPass ;
	String confirmPass ;
	
	/**
	 * Created while the activity is built on the main thread, so both posted runnables and
	 * messages run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);				
				break;
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);				
				((Activity)context).finish();
				break;
			}
		};
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		userInfoBean = (UserInfoBean) getIntent().getSerializableExtra("USERINFO");

		context = this;
		// Assigns the sender field that BaseActivity provides, after context is set so the sender
		// receives this activity.
		sender = new HttpSender(context);

		initNav();
		initView();
	}

	private void initView() {
		edit_old_passwd = (EditText) findViewById(R.id.edit_old_passwd);
		edit_new_passwd = (EditText) findViewById(R.id.edit_new_passwd);
		edit_confirm_passwd = (EditText) findViewById(R.id.edit_confirm_passwd);
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("修改密码");
		btn_back.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("保存");
		btn_ok.setBackgroundResource(R.drawable.nav_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			save();
			break;
		}

	}

	public void initData() {

	}
	/**
	 * The new password must equal the confirmation after trimming, and all three fields must be
	 * non-empty; each check that fails shows its own toast and stops.
	 */
	private void save(){
		oldPass = edit_old_passwd.getText().toString()
				.trim();
		newPass = edit_new_passwd.getText().toString()
				.trim();
		confirmPass = edit_confirm_passwd.getText().toString()
				.trim();
		if(oldPass == null || newPass == null || confirmPass == null || oldPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()){
			SystemLog.toastMsg(DeviceCheckActivity.this.context, "请输入密码", 1000);	
			return;  
		}
		if(newPass.equals(confirmPass)){
			// Posting defers updatePass to a later pass of the main looper, after this click
			// handler has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					updatePass();
				}
			});
		}else{
			SystemLog.toastMsg(DeviceCheckActivity.this.context, "请确认密码", 1000);	
			return;  
		}
	}
	
	private void updatePass(){
		
	}
	
}
