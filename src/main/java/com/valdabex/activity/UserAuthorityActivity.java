/*
 * Shows and edits which devices a user may access, in three tabs that list the same authority
 * records ordered three ways: device, group and type. onCreate reads the User from the intent and
 * starts getUserDeviceList. That method fills all three lists with the same record objects, and
 * parseExpressList then sorts each list with its own comparator and refreshes the adapters built
 * in initData. The tab buttons only switch which list layout is visible, and pulling any list
 * reloads all of them. Saving goes through the device adapter, whose callbacks post messages to
 * the handler, which closes the progress dialog and reports the outcome.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.UserAuthAdapter;
import com.valdabex.bean.Device;
import com.valdabex.bean.User;
import com.valdabex.bean.UserDeviceAuth;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.listeners.DeviceAuthListener;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SortClassDeviceAuth;
import com.valdabex.utils.SortClassRtuAuth;
import com.valdabex.utils.SortClassTypeAuth;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as click listener for the back and save title buttons and the three tab buttons; onClick
 * tells them apart by view id.
 */
public class UserAuthorityActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back;
	private Button btn_ok;
	private TextView navTextView;
	/**
	 * The user whose rights are shown, read from the "USER" extra; stays null if the extra is
	 * missing or is not a User, and then onCreate loads nothing.
	 */
	User user;

	private PullToRefreshListView auth_device_list;
	private PullToRefreshListView auth_device_group_list;
	private PullToRefreshListView auth_device_type_list;

	private LinearLayout auth_device_btn;
	private ImageView auth_device_btn_img;
	private TextView auth_device_btn_text;
	
	private LinearLayout auth_device_group_btn;
	private ImageView auth_device_group_img;
	private TextView auth_device_group_text;
	
	private LinearLayout auth_device_type_btn;
	private ImageView auth_device_type_btn_img;
	private TextView auth_device_type_btn_text;
	
	private LinearLayout auth_device_layout;
	private LinearLayout auth_device_group_layout;
	private LinearLayout auth_device_type_layout;
	
	
	UserAuthAdapter authDeviceAdapter;
	ListView authDeviceListView;
	UserAuthAdapter authGroupAdapter;
	ListView authGroupListView;
	UserAuthAdapter authTypeAdapter;
	ListView authTypeListView;
	/**
	 * After a load these three lists hold the same UserDeviceAuth objects, each list in its own
	 * order, so a change to one record object is seen through all three lists.
	 */
	List<UserDeviceAuth> device_list;
	List<UserDeviceAuth> group_list;
	List<UserDeviceAuth> type_list;
	
	// 下拉刷新标识
	private boolean isPullRefresh = false;

	// 分页参数
	private int pageIndex = 1;
	private int pageSize = 10;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_authority);
		try {
			// Any exception from reading or casting the extra is swallowed here, which leaves user
			// null.
			user = (User) getIntent().getSerializableExtra("USER");
		} catch (Exception e) {
		}
		// Set before the load starts, because getUserDeviceList opens its progress dialog on
		// context.
		context = this;
		// The lists exist before any response arrives, so the success callback can clear and
		// refill them in place.
		device_list = new ArrayList<UserDeviceAuth>();
		type_list = new ArrayList<UserDeviceAuth>();
		group_list = new ArrayList<UserDeviceAuth>();
		
		initNav();
		initView();
		// Without a user there is no userSn to query, so the lists stay empty.
		if(user!=null){
			getUserDeviceList(user.userSn+"");
		}
	}

	private void initView(){
		auth_device_btn = (LinearLayout) findViewById(R.id.auth_device_btn);
		auth_device_group_btn = (LinearLayout) findViewById(R.id.auth_device_group_btn);
		auth_device_type_btn = (LinearLayout) findViewById(R.id.auth_device_type_btn);
		
		auth_device_btn.setOnClickListener(this);
		auth_device_group_btn.setOnClickListener(this);
		auth_device_type_btn.setOnClickListener(this);
		
		auth_device_layout = (LinearLayout) findViewById(R.id.auth_device_layout);
		auth_device_group_layout = (LinearLayout) findViewById(R.id.auth_device_group_layout);
		auth_device_type_layout = (LinearLayout) findViewById(R.id.auth_device_type_layout);
		
		auth_device_list = (PullToRefreshListView) findViewById(R.id.auth_device_list);
		auth_device_group_list = (PullToRefreshListView) findViewById(R.id.auth_device_group_list);
		auth_device_type_list = (PullToRefreshListView) findViewById(R.id.auth_device_type_list);
		
		auth_device_list = (PullToRefreshListView) findViewById(R.id.auth_device_list);
		auth_device_group_list = (PullToRefreshListView) findViewById(R.id.auth_device_group_list);
		auth_device_type_list = (PullToRefreshListView) findViewById(R.id.auth_device_type_list);
		
		auth_device_type_btn_text = (TextView) findViewById(R.id.auth_device_type_btn_text);
		auth_device_group_text  = (TextView) findViewById(R.id.auth_device_group_text);
		auth_device_btn_text  = (TextView) findViewById(R.id.auth_device_btn_text);
		
		auth_device_type_btn_img  = (ImageView) findViewById(R.id.auth_device_type_btn_img);
		auth_device_group_img  = (ImageView) findViewById(R.id.auth_device_group_img);
		auth_device_btn_img  = (ImageView) findViewById(R.id.auth_device_btn_img);
	
		
		// Only pull-down from the top is enabled. Each of the three listeners posts to the handler
		// and reloads the user's whole record list, so a pull on any tab refreshes all three.
		auth_device_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		auth_device_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						pageIndex += 1;
						getUserDeviceList(user.userSn + "");

					}
				});
			}

		});
		auth_device_group_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		auth_device_group_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						pageIndex += 1;
						getUserDeviceList(user.userSn + "");

					}
				});
			}

		});
		auth_device_type_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		auth_device_type_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						pageIndex += 1;
						getUserDeviceList(user.userSn + "");

					}
				});
			}

		});
	}
	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("设备权限");
		btn_back.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("保存");
		btn_ok.setBackgroundResource(R.drawable.nav_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The third argument is 0 for the device list, 1 for the group list and 2 for the type
		// list; each adapter wraps the list object that belongs to its tab.
		authDeviceAdapter = new UserAuthAdapter(context, device_list,0);
		authDeviceListView = auth_device_list.getRefreshableView();
		registerForContextMenu(authDeviceListView);
		authDeviceListView.setAdapter(authDeviceAdapter);
		authGroupAdapter = new UserAuthAdapter(context, group_list,1);
		authGroupListView = auth_device_group_list.getRefreshableView();
		registerForContextMenu(authGroupListView);
		authGroupListView.setAdapter(authGroupAdapter);
		authTypeAdapter = new UserAuthAdapter(context, type_list,2);
		authTypeListView = auth_device_type_list.getRefreshableView();
		registerForContextMenu(authTypeListView);
		authTypeListView.setAdapter(authTypeAdapter);
		// Must come after all three adapters are built, since the group and type adapters
		// themselves are passed in.
		authDeviceAdapter.shareChanges(authGroupAdapter);
		authDeviceAdapter.shareChanges(authTypeAdapter);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			// This dialog is closed in handleMessage when either save callback posts its message.
			SystemUtil.createDialog(context,"正在更新用户设备权限，请稍候");
			// The device tab's adapter saves the changes of all three tabs (they share its queue).
			// Its callbacks post messages, so the UI work happens in handleMessage on the handler's thread.
			authDeviceAdapter.save(user,new DeviceAuthListener(){
				@Override
				public void successs(
						List<UserDeviceAuth> deviceAuths) {
					// Reassigns device_list to the list that the save returns; group_list and
					// type_list keep their current contents.
					device_list = deviceAuths;
					Message message = new Message();
					// Code 3 is handled in handleMessage as a successful save.
					message.what =3;
					handler.sendMessage(message);
				}

				@Override
				public void error(String error) {
					Message message = new Message();
					message.what =2;
					// The error text travels in obj, and handleMessage case 2 shows it for 2
					// seconds.
					message.obj = error;
					handler.sendMessage(message);
				}});
			break;
		
			// Each tab case colours its own label and indicator as selected, resets the other two
			// to normal, and leaves only its own layout visible; the three cases differ only in
			// which tab they pick.
			case R.id.auth_device_btn:
				auth_device_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
				auth_device_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
				auth_device_group_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				auth_device_group_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
				auth_device_type_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				auth_device_type_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
				auth_device_layout.setVisibility(View.VISIBLE);
				auth_device_group_layout.setVisibility(View.GONE);
				auth_device_type_layout.setVisibility(View.GONE);
				
				break;
	
			case R.id.auth_device_group_btn:
				auth_device_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				auth_device_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
				auth_device_group_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
				auth_device_group_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
				auth_device_type_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				auth_device_type_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
				auth_device_layout.setVisibility(View.GONE);
				auth_device_group_layout.setVisibility(View.VISIBLE);
				auth_device_type_layout.setVisibility(View.GONE);
				break;
	
			case R.id.auth_device_type_btn:
				auth_device_group_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				auth_device_group_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
				auth_device_type_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
				auth_device_type_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
				auth_device_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				auth_device_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
				auth_device_layout.setVisibility(View.GONE);
				auth_device_group_layout.setVisibility(View.GONE);
				auth_device_type_layout.setVisibility(View.VISIBLE);
				
				break;


		default:
			break;
		}
	
	}


	// 排序三个列表并刷新显示
	private void parseExpressList(){
		// device_list is sorted with SortClassRtuAuth, type_list with SortClassTypeAuth and
		// group_list with SortClassDeviceAuth. All three refresh spinners are ended because a pull
		// on any tab triggers the same reload. Any exception is swallowed, including one from an
		// adapter that initData has not yet built; the lists may then be sorted but not redrawn.
		try {
			SortClassRtuAuth comparatorZone = new SortClassRtuAuth();
			Collections.sort(device_list, comparatorZone);
			SortClassTypeAuth comparatorZone2 = new SortClassTypeAuth();
			Collections.sort(type_list, comparatorZone2);
			SortClassDeviceAuth comparatorZone3 = new SortClassDeviceAuth();
			Collections.sort(group_list, comparatorZone3);
			authDeviceAdapter.notifyDataSetChanged();
			authGroupAdapter.notifyDataSetChanged();
			authTypeAdapter.notifyDataSetChanged();
			auth_device_list.onRefreshComplete();
			auth_device_group_list.onRefreshComplete();
			auth_device_type_list.onRefreshComplete();
		} catch (Exception e) {
		}
	}
	

	// 消息处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the progress dialog, whatever its code.
			super.handleMessage(msg);
			SystemUtil.dismiessDialog();
			// In this file sendMessage is called only by the save callbacks: 3 on success, or 2 on
			// error with the text in obj. Code 0 shows obj, and code 1 shows a password-changed
			// notice and then finishes the activity.
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);
				((Activity) context).finish();
				break;
			case 2:
				SystemLog.toastMsg(context, msg.obj.toString() + "", 2000);
				break;
				
			case 3:
				// After a save only the device tab's adapter is notified.
				authDeviceAdapter.notifyDataSetChanged();
				SystemLog.toastMsg(context, "设备权限修改成功！", 2000);
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Opens a loading dialog and requests the user's authority records. On error and on network
	 * failure it closes the dialog, ends the spinners on all three lists so none keeps spinning,
	 * and logs the cause.
	 */
	public void getUserDeviceList(String userId) {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getUserDevices(userId, new ResponseHandler<UserDeviceAuth[]>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get user device list  error:" + message);
				SystemUtil.dismiessDialog();
				auth_device_list.onRefreshComplete();
				auth_device_group_list.onRefreshComplete();
				auth_device_type_list.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				auth_device_list.onRefreshComplete();
				auth_device_group_list.onRefreshComplete();
				auth_device_type_list.onRefreshComplete();
				Logger.logger("get user device list error:" + error.toString());
			}

			@Override
			public void success(UserDeviceAuth[] data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				// The lists are cleared and refilled in place rather than reassigned.
				device_list.clear();
				type_list.clear();
				group_list.clear();
				Logger.logger("get user device list success ");
				// Every record object goes into all three lists. For data [a, b, c], each list
				// holds the same three objects, and only the sort in parseExpressList gives each
				// list its own order.
				for (UserDeviceAuth userToDevice : data) {
					device_list.add(userToDevice);
					type_list.add(userToDevice);
					group_list.add(userToDevice);
				}
				parseExpressList();

			}
		});
	}
	/**
	 * Requests one device and copies its name onto the first device_list entry whose deviceSn ==
	 * data.sn; the loop breaks there, so later matches keep their old names. Errors and failures
	 * are only logged, and the method opens no dialog.
	 */
	public void getUserDeviceInfo(String devicesn) {
		ValdabexDao.getDeviceInfo(devicesn, new ResponseHandler<Device>() {

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get user device list  error:" + message);

			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get user device list error:" + error.toString());
			}

			@Override
			public void success(Device data, HttpResponse response) {
				super.success(data, response);
				for(int i=0;i<device_list.size();i++){
					if(device_list.get(i).deviceSn==data.sn){
						device_list.get(i).deviceName = data.name;
						break;
					}
				}
				// Runs even when no entry matched. Only the device tab is redrawn, although the
				// renamed object is also held by the group and type lists if it came from the last
				// load.
				authDeviceAdapter.notifyDataSetChanged();

			}
		});
	}
}
