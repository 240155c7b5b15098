/*
 * Shows one user's account details and routes edits and deletion to other screens. onCreate reads
 * the User and its list INDEX from the launching intent. initNav and initView then bind the views
 * and fill the name, phone and email labels, showing a fill-in prompt where a field is blank.
 * Phone and email taps open UserInfoUpdateActivity for a result; on RESULT_OK, onActivityResult
 * swaps in the returned User and initData repaints the labels, including the role. deleteUser's
 * success callback returns result code 8 with the user and the saved INDEX so the caller can drop
 * that row.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.User;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView user_name;
	private LinearLayout btn_user_email;


	private Button btn_delete;
	private LinearLayout btn_user_passwd;
	private LinearLayout btn_user_phone;
	private LinearLayout btn_user_auth;
	
	private LinearLayout btn_user_auth1;
	private TextView btn_user_auth_text;
	private TextView btn_user_role_text;
	private LinearLayout btn_user_role;
	private TextView me_user_phone_text;
	private TextView btn_user_email_text;;

	private User user;
	private Button btn_back;
	/**
	 * Index of this user in the launching list; it is read here only to be echoed back in the
	 * deletion result.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		try {
			Intent localIntent = getIntent();
			user = (User) localIntent.getSerializableExtra("USER");
			// A missing extra throws inside this try and is swallowed, leaving user null or
			// position 0. initView reads user.userSn directly, so callers are expected to pass
			// USER.
			position = localIntent.getExtras().getInt("INDEX");
		} catch (Exception e) {
		}
		context = this;
		initNav();
		initView();
	}

	
	private void initView() {
		btn_user_phone = (LinearLayout) findViewById(R.id.btn_user_phone);
		btn_user_phone.setOnClickListener(this);
		btn_user_email = (LinearLayout) findViewById(R.id.btn_user_email);
		btn_user_email.setOnClickListener(this);
		
		btn_user_passwd = (LinearLayout) findViewById(R.id.btn_user_passwd);
		btn_user_auth = (LinearLayout) findViewById(R.id.btn_user_auth);
		btn_user_auth1= (LinearLayout) findViewById(R.id.btn_user_auth1);
		user_name = (TextView) findViewById(R.id.user_name);
		btn_user_role = (LinearLayout) findViewById(R.id.btn_user_role);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		
		btn_user_auth_text = (TextView) findViewById(R.id.btn_user_auth_text);
		btn_user_role_text= (TextView) findViewById(R.id.btn_user_role_text);
		me_user_phone_text= (TextView) findViewById(R.id.me_user_phone_text);
		btn_user_email_text= (TextView) findViewById(R.id.btn_user_email_text);
		
		
		btn_user_passwd.setOnClickListener(this);
		// The authority row is hidden, so its click listener below only fires if something makes
		// the row visible again.
		btn_user_auth.setVisibility(View.GONE);
		btn_user_auth.setOnClickListener(this);
		btn_user_auth1.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		// The password row is set visible only when the shown user is the signed-in user, compared
		// as strings: userSn 12 becomes "12" and matches a stored id "12".
		if(SystemUtil.getUserId().equals(user.userSn + "")){
			btn_user_passwd.setVisibility(View.VISIBLE);
		}
		try {
			// Same label filling as initData, minus the role. A null or empty phone or email shows
			// the fill-in prompt instead of the value.
			user_name.setText("当前账户:" + user.username);
			if(user.phone!=null && !user.phone.equals("")){
				me_user_phone_text.setText(user.phone);
			}else{
				me_user_phone_text.setText("马上去填写");
			}
			if(user.email!=null && !user.email.equals("")){
				btn_user_email_text.setText(user.email);
			}else{
				btn_user_email_text.setText("马上去填写");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

	}
	/**
	 * For what 0 this toasts msg.obj with duration argument 1000; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			
			default:
				break;
			}
		};
	};

	@Override
	public void initData() {
		if (user != null) {
			// The role label comes from the ROLE_MAG_SHOW lookup keyed by user.role. initData is
			// run again from onActivityResult after an edit returns.
			btn_user_role_text.setText(Contants.ROLE_MAG_SHOW.get(user.role));
			try {
				user_name.setText("当前账户:" + user.username);
				if(user.phone!=null && !user.phone.equals("")){
					me_user_phone_text.setText(user.phone);
				}else{
					me_user_phone_text.setText("马上去填写");
				}
				if(user.email!=null && !user.email.equals("")){
					btn_user_email_text.setText(user.email);
				}else{
					btn_user_email_text.setText("马上去填写");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		Bundle mBundle;
		// The email and phone rows share request code 1 and pass a tag telling
		// UserInfoUpdateActivity which field to edit. Any RESULT_OK coming back refreshes this
		// screen.
		switch (v.getId()) {
		
		case R.id.btn_user_email:
			mIntent = new Intent(this, UserInfoUpdateActivity.class);
			mIntent.putExtra("tag", "email");
			mIntent.putExtra("USER", user);
			startActivityForResult(mIntent, 1);
			break;
		case R.id.btn_user_phone:
			mIntent = new Intent(this, UserInfoUpdateActivity.class);
			mIntent.putExtra("tag", "phone");
			mIntent.putExtra("USER", user);
			startActivityForResult(mIntent, 1);
			break;
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			mIntent = new Intent(this, UserInfoUpdateActivity.class);
			mBundle = new Bundle();
			mBundle.putSerializable("USER", user);
			mIntent.putExtras(mBundle);
			((Activity) context).startActivityForResult(mIntent, 1); 
			break;
		// Password change and the two authority screens are started without a request code, so
		// onActivityResult never sees their outcome.
		case R.id.btn_user_passwd:
			mIntent = new Intent(this, ChangePasswordActivity.class);
			mBundle = new Bundle();
			mBundle.putSerializable("USER", user);
			mIntent.putExtras(mBundle);
			((Activity) context).startActivity(mIntent);
			break;
		case R.id.btn_user_role:
			deleteUser(user.userSn+"");
			break;
		case R.id.btn_user_auth:
			mIntent = new Intent(this, UserAuthorityActivity.class);
			mBundle = new Bundle();
			mBundle.putSerializable("USER", user);
			mIntent.putExtras(mBundle);
			((Activity) context).startActivity(mIntent);
			break;
		case R.id.btn_user_auth1:
			mIntent = new Intent(this, UserDeviceManagerActivity.class);
			mBundle = new Bundle();
			mBundle.putSerializable("USER", user);
			mIntent.putExtras(mBundle);
			((Activity) context).startActivity(mIntent);
			break;	
		case R.id.btn_delete:
			deleteUser(user.userSn + "");
			break;

		default:
			break;
		}
	}
	
	 /**
	  * Opens a dialog through SystemUtil.createDialog and asks ValdabexDao to delete by the userSn
	  * text. Every callback dismisses that dialog. Error and failure keep this screen open and
	  * toast the message for duration 3000.
	  */
	 public void deleteUser(String userId) {
	        SystemUtil.createDialog(context,"正在删除用户");
	        ValdabexDao.deleteUser(userId,new ResponseHandler<Void>() {
	            @Override
	            public void error(String message, HttpResponse response) {
	                super.error(message, response);
	                Logger.logger(" delete user error:" + message);
	                SystemUtil.dismiessDialog();
	                SystemLog.toastMsg(context,message,3000);
	            }

	            @Override
	            public void failure(NetworkError error) {
	                super.failure(error);
	                Logger.logger("delete user error:" + error.toString());
	                SystemUtil.dismiessDialog();
	                SystemLog.toastMsg(context,error.toString(),3000);
	            }

	            @Override
	            public void success(Void data, HttpResponse response) {
	                super.success(data, response);
	                Logger.logger("delete user success");
	                SystemUtil.dismiessDialog();
	                SystemLog.toastMsg(context,"删除成功",3000);
	                // The result carries the deleted User and the position received at launch,
	                // e.g. INDEX 3 lets the caller remove element 3 without reloading.
	                Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("USER", user);
					intent.putExtras(mBundle);
	                intent.putExtra("INDEX", position);
	                // 8 tells the user list that this entry was deleted
	                setResult(8, intent);
	                finish();
	            }
	        });
	    }

	/**
	 * Only RESULT_OK is handled. The returned USER replaces the local reference because
	 * UserInfoUpdateActivity edits its own deserialized copy of the User, not this instance.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			user=(User)data.getExtras().get("USER");
			initData();
		}
	}

}
