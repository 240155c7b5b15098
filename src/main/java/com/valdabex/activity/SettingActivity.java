/*
 * Shows and edits app settings: two on/off switches plus the server address and port. initView
 * reads the stored values through SystemUtil and paints each switch with the pressed or normal
 * drawable, and onClick handles every click. A switch tap saves its value at once and flips the
 * local flag. The address and port are stored only when the right title button is pressed with
 * both fields non-empty.
 */
package com.valdabex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

/**
 * 系统设置 界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	// 导航
	private Button btn_back;// 左侧按钮
	private Button btn_ok;// 右侧按钮
	private TextView navTextView;// 导航标题

	private LinearLayout btn_auto_login, btn_check_version, btn_check_update;

	private EditText edit_setting_port, edit_setting_ip;

	private Button btn_save_setting;

	/**
	 * These mirror the stored switch values so each tap knows which way to flip. They must stay in
	 * step with the drawable shown.
	 */
	private boolean is_auto_login = false;
	private boolean is_check_version = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		initNav();
		initView();
	}

	private void initView() {
		btn_auto_login = (LinearLayout) findViewById(R.id.btn_auto_login);
		btn_check_version = (LinearLayout) findViewById(R.id.btn_check_version);
		btn_check_update = (LinearLayout) findViewById(R.id.btn_check_update);
		edit_setting_port = (EditText) findViewById(R.id.edit_setting_port);
		edit_setting_ip = (EditText) findViewById(R.id.edit_setting_ip);

		// The btn_check_version switch reads and writes the remember-password setting through
		// SystemUtil.
		is_check_version = SystemUtil.isRememberPass();
		is_auto_login = SystemUtil.isAutoLogin();

		if (is_auto_login) {
			btn_auto_login.setBackgroundResource(R.drawable.swith_press);
		} else {
			btn_auto_login.setBackgroundResource(R.drawable.swith_normal);
		}
		if (is_check_version) {
			btn_check_version.setBackgroundResource(R.drawable.swith_press);
		} else {
			btn_check_version.setBackgroundResource(R.drawable.swith_normal);
		}
		
		// Fills the fields with the saved address and port, so saving without edits writes the
		// same values back.
		edit_setting_ip.setText(SystemUtil.getIp());
		edit_setting_port.setText(SystemUtil.getPort());

		btn_auto_login.setOnClickListener(this);
		btn_check_version.setOnClickListener(this);
		// onClick has no case for btn_check_update, so its clicks do nothing here.
		btn_check_update.setOnClickListener(this);

	}

	@Override
	public void initData() {
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);

		navTextView.setText("系统设置");
		btn_back.setOnClickListener(this);
		// The right title button is the save action, handled in onClick under titleBtn_right.
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("保存");
		btn_ok.setBackgroundResource(R.drawable.nav_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			// Both values are trimmed first, so input of only spaces counts as empty. It is then
			// rejected with a toast and the screen stays open.
			String ip = edit_setting_ip.getText().toString().trim();
			String port = edit_setting_port.getText().toString().trim();
			if (ip == null || ip.isEmpty() || port == null || port.isEmpty()) {
				SystemLog.toastMsg(context, "服务器地址或端口不能为空！", 1000);
				break;
			}else{
				SystemUtil.setIp(ip);
				SystemUtil.setPort(port);
				finish();
			}
			break;
		case R.id.btn_auto_login:
			SystemUtil.logger("btn_auto_login");
			// The flag, drawable and stored value change together. The setting is saved as the
			// string YES or NO right away, not when the save button is pressed.
			if (is_auto_login) {
				v.setBackgroundResource(R.drawable.swith_normal);
				SystemUtil.saveAutoLogin("NO");
				is_auto_login = false;
			} else {
				v.setBackgroundResource(R.drawable.swith_press);
				is_auto_login = true;
				SystemUtil.saveAutoLogin("YES");
			}
			break;
		case R.id.btn_check_version:
			if (is_check_version) {
				v.setBackgroundResource(R.drawable.swith_normal);
				SystemUtil.saveRememberPass("NO");
				is_check_version = false;
			} else {
				v.setBackgroundResource(R.drawable.swith_press);
				SystemUtil.saveRememberPass("YES");
				is_check_version = true;
			}

			break;
		}
	}
}
