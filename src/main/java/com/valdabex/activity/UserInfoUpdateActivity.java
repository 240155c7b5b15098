/*
 * Edits a single contact field of the User passed in, phone or email, chosen by the "tag" extra.
 * initNav sets the title, and initView pre-fills the input from that field or shows a hint. save
 * rejects empty input, writes the text into the user object and calls updateUserInfo. The
 * ValdabexDao callbacks post messages to handler, which dismisses the progress dialog on every
 * message. On success the handler returns RESULT_OK with the updated User, which the caller reads
 * back.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.User;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

public class UserInfoUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText content;
	private Button btn_confirm;


	private User user;
	private Button btn_ok, btn_back;
	private TextView navTextView;

	/**
	 * Selects the field to edit, "phone" or "email"; onCreate overwrites this default with the
	 * extra.
	 */
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_update);
		try {
			Intent localIntent = getIntent();
			user = (User) localIntent.getSerializableExtra("USER");
			// Callers pass tag as "phone" or "email" alongside USER.
			tag = localIntent.getStringExtra("tag");
		} catch (Exception e) {
		}
		context = this;
		sender = new HttpSender(context);
		initNav();
		initView();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.content);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		// A tag other than phone or email leaves the input empty with no hint.
		try {
			if (tag.equals("phone")) {
				if (user != null && user.phone != null && !user.phone.equals("")) {
					content.setText(user.phone);
				} else {
					content.setHint("请输入电话号码");
				}
			} else if (tag.equals("email")) {
				if (user != null && user.email != null && !user.email.equals("")) {
					content.setText(user.email);
				} else {
					content.setHint("请输入邮箱");
				}
			}
		} catch (Exception e) {
		}
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.name);
		// Any tag other than "phone" gets the email title.
		if (tag.equals("phone")) {
			navTextView.setText("电话");
		}else {
			navTextView.setText("邮箱");
		}
		btn_back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.btn_confirm:
			save();
			break;

		case R.id.titleBtn_right:
			save();
			break;		
		default:
			break;
		}
	}
	/**
	 * Empty input only toasts, with the message chosen by tag, and sends no request. Non-empty
	 * text is written into user before the request, so this object holds the new value even if the
	 * server then rejects it.
	 */
	private void save() {
		if (TextUtils.isEmpty(content.getText())) {
			if (tag.equals("phone")) {
				SystemLog.toastMsg(context, "电话不能为空！", 1000);
			} else {
				SystemLog.toastMsg(context, "邮箱不能为空！", 1000);
			}

		} else {
			SystemUtil.createDialog(context, "正在修改个人信息");
			if (tag.equals("phone")) {
				user.phone = content.getText().toString();
			} else if (tag.equals("email")) {
				user.email = content.getText().toString();
			}
			updateUserInfo(user);
		}
	}

	@Override
	public void initData() {

	}
	/**
	 * Created on the main thread, so updateUserInfo's callbacks post here to reach the UI. what 0
	 * carries error text in obj, and what 1 means the change was saved.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			SystemUtil.dismiessDialog();
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 1:
				SystemLog.toastMsg(context, "信息修改成功！", 1000);
				Intent localIntent = new Intent();
				// UserInfoActivity.onActivityResult reads this USER back to repaint its labels.
				localIntent.putExtra("USER", user);
				setResult(RESULT_OK, localIntent);
				finish();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Each of the three callbacks becomes a handler message; none of them dismisses the dialog
	 * itself, so the handler does that.
	 */
	public void updateUserInfo(User user) {
        ValdabexDao.updateUser(user,new ResponseHandler<Void>() {
            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                Logger.logger("update userInfo  error:" + message);
				Message msg = new Message();
				msg.obj = message;
				msg.what = 0;
				handler.sendMessage(msg);
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                Logger.logger("update userInfo error:" + error.toString());
                Message msg = new Message();
				msg.obj = error.toString();
				msg.what = 0;
				handler.sendMessage(msg);
            }

            @Override
            public void success(Void data, HttpResponse response) {
                super.success(data, response);
                Logger.logger("update userInfo success");
                handler.sendEmptyMessage(1);
            }
        });
    }
}
