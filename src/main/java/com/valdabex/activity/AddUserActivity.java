/*
 * Collects a new user's name, role, phone, email and password and submits them with
 * ValdabexDao.addUser. The role is picked from a popup filled from the role_names array, and the
 * picked position becomes a numeric role code kept in userRole. register validates the form on the
 * UI thread, shows a progress dialog and hands addUser to a background thread. addUser's callbacks
 * message the handler, which dismisses the dialog and then either shows an error or returns the
 * created user with result code 9 and finishes.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.adapter.AbstractSpinerAdapter;
import com.valdabex.adapter.SpinnerAdapter;
import com.valdabex.bean.User;
import com.valdabex.bean.UserZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

public class AddUserActivity extends BaseActivity implements OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener {

	private static final String CHARSET = "UTF-8";
	SpinnerAdapter adapter;
	private Button btn_back,btn_register_reset,btn_register_save;
	
	private EditText edit_register_user_name,edit_register_user_phone,edit_register_user_password;
	private TextView edit_register_user_role;
	private LinearLayout user_role_layout;
	private ImageButton selectschoolDropDown_1;
	private SpinerPopWindow mSpinerPopWindow1;
	private EditText edit_register_user_email,edit_register_comfirm_passwd;
	private String userName,userRole,userPhone,userEmail,userPasswd,confirm_passwd;
	private List<UserZone> userZones = new ArrayList<UserZone>();
	//下拉选项
	private List<String> mSpinerPopWindowList_1 = new ArrayList<String>();
	/**
	 * Id of the last clicked view. setSpinerData accepts a popup choice only when this is the
	 * drop-down button or the role text.
	 */
	private int viewID;
	
	private boolean isCancle = false;
	private int cancleType  = 0;// 1:重置  默认为0
	
	User user;
	private Thread smsThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		context = AddUserActivity.this;
		initNav();
		initView();
		setupViews();
		sender = new HttpSender(context);
	}
	//初始化视图
	private void initView() {
		user_role_layout = (LinearLayout) findViewById(R.id.user_role_layout);
		edit_register_user_name = (EditText) findViewById(R.id.edit_register_user_name);
		edit_register_user_role = (TextView) findViewById(R.id.edit_register_user_role);
		edit_register_user_role.setOnClickListener(this);
		selectschoolDropDown_1 = (ImageButton) findViewById(R.id.type_dropdown_1);
		selectschoolDropDown_1.setOnClickListener(this);
		edit_register_user_phone = (EditText) findViewById(R.id.edit_register_user_phone);
		edit_register_user_email = (EditText) findViewById(R.id.edit_register_user_email);
		edit_register_user_password = (EditText) findViewById(R.id.edit_register_user_password);
		edit_register_comfirm_passwd = (EditText) findViewById(R.id.edit_register_comfirm_passwd);
		btn_register_reset = (Button) findViewById(R.id.btn_register_reset);
		btn_register_save = (Button) findViewById(R.id.btn_register_save);
		btn_register_save.setOnClickListener(this);
		btn_register_reset.setOnClickListener(this);
	}
	//初始化导航
	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);
	}
	/**
	 * Clears every text field and puts the role back to the default label and code "4", the same
	 * values that setupViews sets.
	 */
	private void resetData(){
		edit_register_user_name.setText("");
		edit_register_user_role.setText("普通用户");
		userRole = "4";
		edit_register_comfirm_passwd.setText("");
		edit_register_user_phone.setText("");
		edit_register_user_email.setText("");
		edit_register_user_password.setText("");
		isCancle = true;
		cancleType = 1;
	}
	@Override
	public void onClick(View view) {
		
		// Recorded before the switch so setSpinerData can tell which control opened the popup.
		viewID = view.getId();
		switch (view.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;

		case R.id.type_dropdown_1:
			showSpinWindow1();
			break;
		case R.id.btn_register_reset:
			resetData();
			break;
		case R.id.edit_register_user_role:
			showSpinWindow1();
			break;
		
		case R.id.btn_register_save:
			//检查输入字段完整性
			register();
			break;
		
		}
		
	}
	
	// 显示角色下拉框
	public void showSpinWindow1() {
		try {
			// Matches the popup width to the role row, then shows the popup below that row. Any
			// exception is dropped silently, which leaves no popup and no message.
			mSpinerPopWindow1.setWidth(user_role_layout.getWidth());//下拉框宽度设为显示的宽度
			mSpinerPopWindow1.showAsDropDown(user_role_layout);
		} catch (Exception e) {
		}
	}
	/**
	 * Sets the default role, then loads the role_names array into the popup's list, passing
	 * position 0 to refreshData. It registers this activity for item clicks, which arrive in
	 * onItemClick.
	 */
	public void setupViews() {
		//设置默认字段
		userRole = "4";
		edit_register_user_role.setText("普通用户");
		String[] role_names = getResources().getStringArray(R.array.role_names);
		for (int i = 0; i < role_names.length; i++) {
			mSpinerPopWindowList_1.add(role_names[i]);
		}
		mSpinerPopWindow1 = new SpinerPopWindow(this);
		mSpinerPopWindow1.refreshData(mSpinerPopWindowList_1, 0);
		mSpinerPopWindow1.setItemListener(this);
	}

	public void setSpinerData(int pos) {

		if (pos >= 0 && pos < mSpinerPopWindowList_1.size()
				&& viewID == R.id.type_dropdown_1) {
			String value = mSpinerPopWindowList_1.get(pos);
			// Role codes start at 3, so position 0 gives "3" and position 1 gives "4"; the default
			// "4" therefore matches the second entry. An out-of-range position, or a click that
			// did not come from one of the two role controls, leaves userRole and the label
			// unchanged.
			userRole = (pos+3)+"";
			edit_register_user_role.setText(value);
		}else if(pos >= 0 && pos < mSpinerPopWindowList_1.size()
				&& viewID == R.id.edit_register_user_role) {
			String value = mSpinerPopWindowList_1.get(pos);
			userRole = (pos+3)+"";
			edit_register_user_role.setText(value);
		}
	}
	public void register(){
		//判断是否全部填写完整
		userPasswd = edit_register_user_password.getText().toString().trim();
		confirm_passwd=edit_register_comfirm_passwd.getText().toString().trim();
		userName = edit_register_user_name.getText().toString().trim();
		userPhone = edit_register_user_phone.getText().toString().trim();
		userEmail = edit_register_user_email.getText().toString().trim();
		if ( !userName.isEmpty()&& userRole!=null
				 && !userPasswd.isEmpty() && !confirm_passwd.isEmpty()
			     && !userEmail.isEmpty() && !userPhone.isEmpty()){
			//判断密码一致性
			if (confirm_passwd.equals(userPasswd)) {
				SystemUtil.createDialog(context, "正在注册");
				// addUser runs off the UI thread using the field values captured above, and its
				// results come back only through the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						addUser();
					}
				}).start();
				
			}else {
				SystemLog.toastMsg(context, "确认密码不一致，请检查！", 3000);
			}
		}else {
			SystemLog.toastMsg(context, "信息不能为空", 3000);
		}
		
	}

	/**
	 * Bound to the thread that constructs the activity, so addUser's callbacks can report here
	 * from the background thread. The progress dialog is dismissed for every message before the
	 * switch.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SystemUtil.dismiessDialog();
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context,""+msg.obj.toString(),1000);
				break;
			case 5://添加失败
				SystemLog.toastMsg(context,msg.obj.toString(),3000);
				break;
			case 6://添加成功
				SystemLog.toastMsg(context, "注册成功", 3000);
				// Stores the server's userSn on the user built in addUser, then returns that user
				// as the "USER" extra with result code 9.
				user.userSn = (Integer)msg.obj;
				Intent intent = new Intent(); 
				Bundle mBundle = new Bundle(); 
				mBundle.putSerializable("USER", user);
	            intent.putExtras(mBundle); 
				setResult(9,intent);
				finish();
				
				break;
			case 7:
				SystemLog.toastMsg(context, "通讯异常", 3000);
				break;
				
			default:
				break;
			}
		}
	
	};
	
	public void addUser(){//添加用户
		// The user field is assigned here on the worker thread and read later by the handler in
		// case 6.
		user = new User();
		user.username = userName;
		user.pass = userPasswd;
		// Every assignment in this class gives userRole a digit string, so parseInt receives a
		// number.
		user.role = Integer.parseInt(userRole);
		user.phone = userPhone;
		user.email = userEmail;
		// error and failure both send code 5 with a message text. success sends code 6 with the
		// new userSn.
		ValdabexDao.addUser(user, new ResponseHandler<User> () {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("add user success error:"+message);
				Message msg = new Message();
				msg.what = 5;
				msg.obj = message;
				handler.sendMessage(msg);
			}
			
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Message msg = new Message();
				msg.what = 5;
				msg.obj = error.toString();
				handler.sendMessage(msg);
			}
			
			@Override
			public void success(User data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("add user success-->userId:"+data.userSn);
				Message msg = new Message();
				msg.what = 6;
				msg.obj = data.userSn;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void initData() {
		// Resets the role code to the default "4"; the role label is left as it is.
		userRole = "4";
	}
	@Override  
	public void onItemClick(int pos) {
		setSpinerData(pos);
	} 
}
