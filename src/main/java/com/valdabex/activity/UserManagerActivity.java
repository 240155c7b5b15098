/*
 * Lists users in a pull-to-refresh list and opens user creation. onCreate builds an empty list and
 * binds views. initData wraps that list in a UserAdapter and loads it through getUsers, and
 * onRestart repeats this with a fresh list. getUsers fetches one page from ValdabexDao and
 * replaces the list contents on success. onActivityResult patches the list in place from child
 * results: code 8 removes the row at INDEX and code 9 appends the returned user.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.UserAdapter;
import com.valdabex.bean.User;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class UserManagerActivity extends BaseActivity implements
		View.OnClickListener {

	public PullToRefreshListView user_list;
	ListView actualListView;
	List<User> users;
	private Button btn_back;
	private Button btn_ok;
	UserAdapter userAdapter;
	
	private boolean isPullRefresh = false;
	/**
	 * Page number sent by getUsers, starting at 1. Each pull adds one before reloading, so a
	 * second pull requests page 3; onRestart does not reset it.
	 */
	private int pageIndex = 1;
	private int pageSize =  20;
	private int pageCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manager);
		users = new ArrayList<User>();
		context = this;
		initNav();
		initView();
	}

	@Override
	public void initData() {
		userAdapter = new UserAdapter(context, users,0);
		actualListView = user_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(userAdapter);
		getUsers();
	}
	public void onRestart() {
		super.onRestart();
		// A new list object is used because initData builds a new adapter around the users field.
		users = new ArrayList<User>();
		initData();
	}

	private void initView() {
		user_list = (PullToRefreshListView) findViewById(R.id.user_list);
		// Only pulling from the top of the list triggers onRefresh.
		user_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		user_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reload is posted to handler, so it runs as a later main-loop task rather
				// than inside the refresh callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						pageIndex++;
						getUsers();
					}
				});
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);
				((Activity) context).finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Tells the adapter the shared users list changed and ends the pull indicator; only a
	 * successful load calls it.
	 */
	private void parseExpressList() {
		userAdapter.notifyDataSetChanged();
		user_list.onRefreshComplete();
	}

	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			// Role "4" gets an information dialog whose button only closes it. Any other role
			// opens AddUserActivity with request code 1.
			if (SystemUtil.getUserRole().equals("4")) {
				new AlertDialog.Builder(context)
						.setTitle("非管理员不能创建新用户!")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			} else {
				Intent intent = new Intent(this, AddUserActivity.class);
				startActivityForResult(intent, 1);
			}
		default:
			break;
		}
	}
	
	/**
	 * Shows a loading dialog and requests page pageIndex with pageSize users, 20 per page. On
	 * success the list is cleared before filling, so each call replaces rather than appends, and a
	 * null array leaves it empty. Error paths dismiss the dialog and end the refresh but keep the
	 * old rows.
	 */
	public void getUsers(){
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getUsers(new ResponseHandler<User[]>() {
			@Override
			public void success(User[] data, HttpResponse response) {
				super.success(data, response);
				users.clear();
				SystemUtil.dismiessDialog();
				if (data != null) {
					
					for (User user : data) {
						users.add(user);
					}
				}
				parseExpressList();
			}
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				Logger.logger("------>error");
				user_list.onRefreshComplete();
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				Logger.logger("------>"+message);
				user_list.onRefreshComplete();
			}
		},pageIndex,pageSize);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// 8: a user was deleted
			if (resultCode == 8) {
				// INDEX is the row position sent back with a deletion. Removing by it matches the
				// right user only while the list has not been reloaded or reordered since that
				// screen opened.
				int position = data.getExtras().getInt("INDEX");
				users.remove(position);
				userAdapter.notifyDataSetChanged();
			}
			// 9: a user was added
			if (resultCode == 9) {
				User user = null;
				try{
					// A missing or unreadable USER leaves user null, and that null is appended as
					// a row.
					user = (User) data.getSerializableExtra("USER");
				}catch(Exception e){
					
				}
				users.add(user);
				userAdapter.notifyDataSetChanged();
			}
		}
	}

}
