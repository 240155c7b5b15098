/*
 * Collects a new company account (admin name, mobile, company name and password) and submits it to
 * the server. register checks that all five fields are filled and the passwords match, then builds
 * the Company on a worker thread and sends it through ValdabexDao. Results come back as Message
 * codes to the handler, which always closes the progress dialog first, then toasts the error text
 * or, on success, finishes the activity.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.Company;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.MD5;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_register_mobile;
	private EditText edit_register_phone;
	private EditText edit_register_phone_company;
	private EditText edit_register_passwd;
	private EditText edit_register_comfirm_passwd;
	private Button btn_register_reset;
	private Button btn_register_save;
	private String userPasswd;
	private String mobile;
	private String userName;
	private String userCompany;
	private String confirm_passwd;
	private static final String CHARSET = "GBK";
	private Button back;
	private Thread smsThread;
	private boolean isCancle = false;// 取消请求
	private int cancleType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		context = this;
		initNav();
		initView();
		sender = new HttpSender(context);
	}

	private void initView() {
		edit_register_mobile = (EditText) findViewById(R.id.edit_register_mobile);
		edit_register_phone = (EditText) findViewById(R.id.edit_register_phone);
		edit_register_phone_company = (EditText) findViewById(R.id.edit_register_phone_company);
		edit_register_passwd = (EditText) findViewById(R.id.edit_register_passwd);
		edit_register_comfirm_passwd = (EditText) findViewById(R.id.edit_register_comfirm_passwd);
		btn_register_reset = (Button) findViewById(R.id.btn_register_reset);
		btn_register_save = (Button) findViewById(R.id.btn_register_save);
		btn_register_save.setOnClickListener(this);
		btn_register_reset.setOnClickListener(this);

	}

	private void initNav() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	/**
	 * Empties all five inputs and sets the cancel flag with type 1.
	 */
	private void resetData() {
		edit_register_phone.setText("");
		edit_register_passwd.setText("");
		edit_register_comfirm_passwd.setText("");
		edit_register_phone_company.setText("");
		edit_register_mobile.setText("");
		isCancle = true;
		cancleType = 1;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_register_reset:
			resetData();
			break;

		case R.id.btn_register_save:
			register();
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	public void register() {
		// Every value is trimmed, so a field holding only spaces counts as empty.
		mobile = edit_register_mobile.getText().toString().trim();
		userPasswd = edit_register_passwd.getText().toString().trim();
		confirm_passwd = edit_register_comfirm_passwd.getText().toString()
				.trim();
		userName = edit_register_phone.getText().toString().trim();
		userCompany = edit_register_phone_company.getText().toString().trim();
		
		// Emptiness is checked before equality, so a blank form gets the empty-field message even
		// when both password boxes match.
		if (!mobile.isEmpty() && !userName.isEmpty() && !userCompany.isEmpty() && !userPasswd.isEmpty() && !confirm_passwd.isEmpty()) {
			if (confirm_passwd.equals(userPasswd)) {

				SystemUtil.createDialog(context, "正在注册");

				// The Company is built and the request started off the UI thread; callbacks reach
				// the UI only through the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Company company = new Company();

						company.adminName = userName;
						company.phone = mobile;
						company.companyName = userCompany;
						// The password is URL-encoded as UTF-8 and then MD5-hashed, so the hash
						// covers the encoded text: a space, for example, becomes '+' before
						// hashing.
						company.password=MD5.getMD5(converUTF(userPasswd));
						
						ValdabexDao.addCompany(company,
								new ResponseHandler<Company>() {

									@Override
									public void complete() {
										super.complete();
									}

									@Override
									public void error(String message,
											HttpResponse response) {
										super.error(message, response);
										// Error and failure both post code 5 carrying the message
										// text.
										Message msg = new Message();
										msg.what = 5;
										msg.obj = message.toString();
										handler.sendMessage(msg);
									}

									@Override
									public void failure(NetworkError error) {
										super.failure(error);
										Message message = new Message();
										message.what = 5;
										message.obj = error.toString();
										handler.sendMessage(message);
									}

									@Override
									public void success(Company data,
											HttpResponse response) {

										// The entered name and company name are saved before code
										// 6 is posted.
										SystemUtil.saveUserName(userName);
										SystemUtil.setCompanyId(userCompany);
										super.success(data, response);
										Message message = new Message();
										message.what = 6;
										handler.sendMessage(message);
									}
								});

					}
				}).start();

			} else {

				SystemLog.toastMsg(context, "确认密码不一致，请检查！", 3000);
			}
		} else {
			SystemLog.toastMsg(context, "信息不能为空，不要偷懒哦", 3000);
		}
	}

	/** URLEncoder编码 */
	public static String converUTF(String str) {
		// Stays null only if UTF-8 were unsupported, which the Java platform guarantees it is not.
		String respone = null;
		try {
			respone = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return respone;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch so every code closes the dialog opened in register.
			SystemUtil.dismiessDialog();
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, "" + msg.obj.toString(), 1000);
				break;
			case 5:
				SystemLog.toastMsg(context, "" + msg.obj.toString(), 3000);
				break;
			case 6:
				// On success the activity closes right after the long toast is shown.
				SystemLog.toastMsg(context, "注册成功,请通过示例公众号激活", 8000);
				((Activity) context).finish();
				break;
			case 7:
				SystemLog.toastMsg(context, "通讯异常", 3000);
				break;
			}
		}
	};
}
