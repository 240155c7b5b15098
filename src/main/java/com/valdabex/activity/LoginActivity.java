/*
 * Drives the login screen: it builds the form, restores remembered credentials and can submit
 * itself automatically. It then exchanges the entered account, company and password, or a fixed
 * trial account, for an API key through ValdabexDao. On success it stores the key and user
 * identity, starts asynchronous lookups that fill the shared Contants maps, and switches to
 * MainHomeActivity. Network callbacks report back only by posting Messages to mHandler, which
 * closes the progress dialog and acts on the result on the main thread.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.exploresoftware.restful.serializers.JsonHttpSerializer;
import com.igexin.sdk.PushManager;
import com.valdabex.R;
import com.valdabex.bean.ApiKey;
import com.valdabex.bean.BaseBean;
import com.valdabex.bean.DeviceAlarmLevel;
import com.valdabex.bean.DeviceAlarmStatus;
import com.valdabex.bean.DeviceAlarmType;
import com.valdabex.bean.DeviceType;
import com.valdabex.bean.User;
import com.valdabex.bean.Zone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.Update;
import com.valdabex.utils.Util;
import com.valdabex.view.CustomShareDialog;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String CHARSET = "UTF-8";
	/**
	 * The login, register and test buttons, all routed to onClick.
	 */
	private Button btn_login, btn_register,btn_test;
	private EditText edit_user_name,edit_user_name_company, edit_user_passwd;
	/**
	 * Captured by getData; initSessionConfig and the remember-password branch of Login read these
	 * fields rather than Login's parameters.
	 */
	private String userName;
	private String userPasswd;
	private String companyName;
	private CheckBox check_remember_passwd;
	private TextView text_forget_passwd,text_setting;

	private LinearLayout layout_user_name;

	private CustomShareDialog customShareDialog;

	private HttpSender sender;
	/**
	 * Page number and page size sent by getUsers, 1 and 20 as initialized, so one request covers
	 * at most that page.
	 */
	private int pageIndex=1;
	private int pageSize=20;
	private Thread mThread = null;
	private boolean autoLogin = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		// View setup runs from viewHandler after onCreate returns rather than inline; every view
		// field stays null until that message is handled.
		viewHandler.sendEmptyMessage(0);

		Update.checkUpdateAuto(context);
		
		MobclickAgent.setDebugMode(true);  
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Relies on initView having run, which holds by the time an activity restarts; the stored
		// account replaces whatever was typed.
		if (SystemUtil.getUserName() != null && SystemUtil.getCompanyId() != null) {
			edit_user_name.setText(SystemUtil.getUserName());
			edit_user_name_company.setText(SystemUtil.getCompanyId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initData() {

	}

	private void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_test = (Button) findViewById(R.id.btn_test);
		edit_user_name_company = (EditText) findViewById(R.id.edit_user_name_company);
		edit_user_name = (EditText) findViewById(R.id.edit_user_name);
		edit_user_passwd = (EditText) findViewById(R.id.edit_user_passwd);
		check_remember_passwd = (CheckBox) findViewById(R.id.check_remember_passwd);
		text_forget_passwd = (TextView) findViewById(R.id.text_forget_passwd);
		text_setting = (TextView) findViewById(R.id.text_setting);
		layout_user_name = (LinearLayout) findViewById(R.id.layout_user_name);
		// Marks the account row as pressed when the screen first shows.
		layout_user_name.setPressed(true);
	}

	public void getData() {
		// Trimming means input made only of spaces counts as empty in onClick's check.
		userName = edit_user_name.getText().toString().trim();
		userPasswd = edit_user_passwd.getText().toString().trim();
		companyName = edit_user_name_company.getText().toString().trim();
	}

	private void initListener() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_test.setOnClickListener(this);
		text_forget_passwd.setOnClickListener(this);
		check_remember_passwd.setOnCheckedChangeListener(this);
		text_setting.setOnClickListener(this);

		// 显示已经保存的密码
		if (SystemUtil.isRememberPass()) {
			edit_user_name.setText(SystemUtil.getUserName());
			edit_user_passwd.setText(SystemUtil.getPass());
			edit_user_name_company.setText(SystemUtil.getCompanyId());
			check_remember_passwd.setChecked(true);
		}
	}

	private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initView();
			initListener();
			// The 500 ms delay lets the restored fields appear first. Auto-login needs the
			// auto-login flag, remembered credentials and an AUTO_LOGIN extra that is not false; a
			// missing extra counts as true.
			viewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (SystemUtil.isAutoLogin() && SystemUtil.isRememberPass() && getIntent().getBooleanExtra("AUTO_LOGIN", true)) {
						// Goes through onClick, so an auto-login takes exactly the same validation
						// path as a manual tap.
						btn_login.performClick();
					}
				}
			}, 500);
		}
	};

	@Override
	public void onClick(View view) {
		Intent mIntent;
		switch (view.getId()) {
		case R.id.btn_register:
			mIntent = new Intent(context, RegisterActivity.class);
			context.startActivity(mIntent);
			break;
		case R.id.btn_login:
			isCancle = false;
			getData();
			// The company field may be empty; only the account and password must be non-empty
			// after trimming.
			if (userName != null && userPasswd != null && !userName.isEmpty() && !userPasswd.isEmpty()) {
				Login(userName,companyName, userPasswd);
			}else {
				SystemLog.toastMsg(context, "请输入正确的用户帐号和密码", 3000);
			}
			break;
		case R.id.btn_test:
			// The trial login needs no typed input; this fixed name is what initSessionConfig
			// stores as the user name.
			userName = "超智云体验";
			testLogin();
			break;
		case R.id.text_forget_passwd:
			mIntent = new Intent(context, FindPasswordActivity.class);
			context.startActivity(mIntent);
			break;
		case R.id.text_setting:
			mIntent = new Intent(context, SettingActivity.class);
			context.startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_remember_passwd:
			// The flag is stored as the strings "YES" and "NO". Login only saves the company and
			// password while it is set.
			if (isChecked) {
				SystemUtil.saveRememberPass("YES");
			} else {
				SystemUtil.saveRememberPass("NO");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes handled by mHandler; the network callbacks use them to report back to the main
	 * thread.
	 */
	private static final int SECCESS = 1;
	private static final int FAILD = 2;
	private static final int INIT_CONFIG = 3;

	/**
	 * Binds the push alias to the user id saved during the key exchange, so it must run after that
	 * save. finish() removes the login screen from the back stack.
	 */
	public void loginSuccess() {
		//绑定个推别名
		PushManager.getInstance().bindAlias(getApplicationContext(), SystemUtil.getUserId());
		Intent intent = new Intent(this, MainHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		SystemUtil.setDialogMsg("登录成功");
		SystemUtil.stopDialog();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog, including each INIT_CONFIG from the lookup
			// callbacks.
			SystemUtil.dismiessDialog();
			switch (msg.what) {
			case SECCESS:
				loginSuccess();
				break;
			case FAILD:
				// msg.obj is always a String on this path: the server's error text, the
				// deserialized errorMsg, or a fixed message.
				SystemUtil.showMessage(msg.obj.toString());
				SystemUtil.setDialogMsg(msg.obj.toString());
				break;
			case INIT_CONFIG:
				if (Contants.DEVICE_TYPE.size() > 0 && Contants.ALARM_LEVEL.size() > 0
						&& Contants.ALARM_STATUS.size()>0) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 用户登录
	 * 
	 * @param userName
	 * @param company
	 * @param pass
	 */
	public void Login(final String userName,String company, final String pass) {
		
		// The dialog opened here stays up until mHandler receives its first message.
		SystemUtil.createDialog(context, "正在登录...");
		ValdabexDao.getApiKey(userName,company, pass, new ResponseHandler<ApiKey>() {

			@Override
			public void success(ApiKey data, HttpResponse response) {
				super.success(data, response);
				try {
					Message msg = new Message();
					// A null errorCode is the only success test. On this path msg keeps its
					// default what of 0, so mHandler only closes the dialog; the SECCESS message
					// comes from initSessionConfig.
					if (data.errorCode == null) {
						Util.setApiKey(context, "ApiKey", data.apiKey);
						SystemUtil.saveUserId(data.userSn+"");
						SystemUtil.saveUserRole(data.role + "");
						if (SystemUtil.isRememberPass()) {
							// Stores the form fields captured by getData, not the userName and
							// pass parameters.
							SystemUtil.setCompanyId(companyName);
							SystemUtil.savePass(userPasswd);
						}
						Logger.logger("ApiKey saved");
						initSessionConfig();
					} else {
						msg.obj = data.errorMsg;
						msg.what = FAILD;
						Logger.logger("error:" + data.errorMsg);
					}
					mHandler.sendMessage(msg);
				} catch (Exception e) {

				}
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				try {
					// Tries to read the error body as a BaseBean. A missing errorMsg becomes the
					// string "null" through +"". Any failure to parse falls to the catch, which
					// still sends FAILD so the dialog closes.
					BaseBean baseBean = (BaseBean) new JsonHttpSerializer().deserialize(message, BaseBean.class);
					Message msg = new Message();
					msg.obj = baseBean.errorMsg+"";
					msg.what = FAILD;
					mHandler.sendMessage(msg);
					Logger.logger(message);
				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = "登陆异常";
					msg.what = FAILD;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void failure(NetworkError error) {
				// Transport failures show one fixed message whatever the NetworkError contains.
				super.failure(error);
				Message msg = new Message();
				msg.obj = "网络异常";
				msg.what = FAILD;
				mHandler.sendMessage(msg);
				Logger.logger("error:网络异常");
			}

		});
	}
	
	/**
	 * Follows the same callback flow as Login, but requests the trial account's key and never
	 * stores a company or password.
	 */
	public void testLogin() {
		
		SystemUtil.createDialog(context, "正在登录...");
		ValdabexDao.getTestApiKey(new ResponseHandler<ApiKey>() {

			@Override
			public void success(ApiKey data, HttpResponse response) {
				super.success(data, response);
				try {
					Message msg = new Message();
					if (data.errorCode == null) {
						Util.setApiKey(context, "ApiKey", data.apiKey);
						SystemUtil.saveUserId(data.userSn+"");
						SystemUtil.saveUserRole(data.role + "");
						Logger.logger("ApiKey saved");
						initSessionConfig();
					} else {
						msg.obj = data.errorMsg;
						msg.what = FAILD;
						Logger.logger("error:" + data.errorMsg);
					}
					mHandler.sendMessage(msg);
				} catch (Exception e) {

				}
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				try {
					BaseBean baseBean = (BaseBean) new JsonHttpSerializer().deserialize(message, BaseBean.class);
					Message msg = new Message();
					msg.obj = baseBean.errorMsg+"";
					msg.what = FAILD;
					mHandler.sendMessage(msg);
					Logger.logger(message);
				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = "登陆异常";
					msg.what = FAILD;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Message msg = new Message();
				msg.obj = "网络异常";
				msg.what = FAILD;
				mHandler.sendMessage(msg);
				Logger.logger("error:网络异常");
			}

		});
	}

	/**
	 * The user name must be saved before getUsers and the SECCESS message, because screens opened
	 * after login can read it. The four lookups are asynchronous, so SECCESS is queued at once and
	 * loginSuccess can run before any of their maps are filled.
	 */
	private void initSessionConfig() {
		SystemUtil.saveUserName(userName);
		getDeviceType();
		getAlarmLevel();
		getAlarmStatus();
		getUsers();
		mHandler.sendEmptyMessage(SECCESS);
		
	}

	/**
	 * Fills DEVICE_TYPE (sn to name) and DEVICE_TYPE_MAP (name to sn). If two types share a name,
	 * the later sn wins in the reverse map. Both maps are cleared before refilling, so a fresh
	 * list replaces the old one entirely.
	 */
	public void getDeviceType() {
		ValdabexDao.getDeviceTypeList(new ResponseHandler<DeviceType[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("getDeviceType  error:" + message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("getDeviceType error:" + error.toString());
			}

			@Override
			public void success(DeviceType[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("getDeviceType success ");
				Contants.DEVICE_TYPE.clear();
				Contants.DEVICE_TYPE_MAP.clear();
				for(DeviceType dt:data){
					Contants.DEVICE_TYPE.put(dt.sn, dt.name);
					Contants.DEVICE_TYPE_MAP.put(dt.name, dt.sn);
				}
				// Each successful lookup posts INIT_CONFIG, whose only lasting effect in mHandler
				// is closing the dialog.
				mHandler.sendEmptyMessage(INIT_CONFIG);
			}
		});
	}

	/**
	 * Replaces ALARM_LEVEL with level-to-name pairs; on error or failure the previous contents
	 * stay and only a log line is written.
	 */
	public void getAlarmLevel() {
		ValdabexDao.getDeviceAlarmLevel(new ResponseHandler<DeviceAlarmLevel[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("getAlarmLevel()  error:" + message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("getAlarmLevel() error:" + error.toString());
			}

			@Override
			public void success(DeviceAlarmLevel[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("getAlarmLevel() success ");
				Contants.ALARM_LEVEL.clear();
				for(DeviceAlarmLevel dt:data){
					Contants.ALARM_LEVEL.put(dt.level, dt.name);
				}
				mHandler.sendEmptyMessage(INIT_CONFIG);
			}
		});
	}

	/**
	 * Same pattern for ALARM_TYPE, keyed by type; initSessionConfig does not call it.
	 */
	public void getAlarmType() {
		ValdabexDao.getDeviceAlarmType(new ResponseHandler<DeviceAlarmType[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("getDeviceAlarmType  error:" + message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("getDeviceAlarmType error:" + error.toString());
			}

			@Override
			public void success(DeviceAlarmType[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("getDeviceAlarmType success ");
				Contants.ALARM_TYPE.clear();
				for(DeviceAlarmType dt:data){
					Contants.ALARM_TYPE.put(dt.type, dt.name);
				}
				mHandler.sendEmptyMessage(INIT_CONFIG);
			}
		});
	}

	/**
	 * Replaces ALARM_STATUS with status-to-name pairs; a repeated status keeps the last name.
	 */
	public void getAlarmStatus() {
		ValdabexDao.getDeviceAlarmStatus(new ResponseHandler<DeviceAlarmStatus[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("getAlarmStatus  error:" + message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("getAlarmStatus error:" + error.toString());
			}

			@Override
			public void success(DeviceAlarmStatus[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("getAlarmStatus success ");
				Contants.ALARM_STATUS.clear();
				for(DeviceAlarmStatus das:data){
					Contants.ALARM_STATUS.put(das.status, das.name);
				}
				mHandler.sendEmptyMessage(INIT_CONFIG);
			}
		});
	}

	/**
	 * Same pattern for ZONE_MAP, keyed by zone sn.
	 */
	public void getZone() {
		ValdabexDao.getZone(new ResponseHandler<Zone[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("getZone  error:" + message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("getZone error:" + error.toString());
			}

			@Override
			public void success(Zone[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("getZone success ");
				Contants.ZONE_MAP.clear();
				for(Zone dt:data){
					Contants.ZONE_MAP.put(dt.sn, dt.name);
				}
				mHandler.sendEmptyMessage(INIT_CONFIG);
			}
		});
	}
	
	/**
	 * Fills USER_SN_MAP (username to userSn) and USER_SN_ROLE_MAP (userSn to role) from one page
	 * of users. Unlike the other lookups it posts no message to mHandler, and a null array leaves
	 * both maps as they were.
	 */
	public void getUsers() {
		ValdabexDao.getUsers(new ResponseHandler<User[]>() {
			@Override
			public void success(User[] data, HttpResponse response) {
				super.success(data, response);
				if (data != null) {
					Contants.USER_SN_MAP.clear();
					Contants.USER_SN_ROLE_MAP.clear();
					for (User user : data) {
						Contants.USER_SN_MAP.put(user.username, user.userSn);
						Contants.USER_SN_ROLE_MAP.put(user.userSn, user.role);
					}
				}
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("------>error");
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("------>"+message);
			}
		},pageIndex,pageSize);
	}

}
