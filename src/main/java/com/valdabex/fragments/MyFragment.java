/*
 * Builds the account page: it greets the signed-in user, shows the installed app version, and
 * routes taps on its entries to user management, zone management, feedback, a manual update check
 * or a logout confirmation. onActivityCreated assigns context before initView runs, because
 * initView reads package data through it. Logging out unbinds the push alias, sends a logout
 * request without waiting for the reply, and opens the login screen with auto-login turned off.
 * The handler, refresh and parseMessageList work on a message list and an empty-state toggle,
 * separately from the menu taps.
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.valdabex.R;
import com.valdabex.activity.FeedBackActivity;
import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.SearchActivity;
import com.valdabex.activity.UserManagerActivity;
import com.valdabex.activity.ZoneManagerActivity;
import com.valdabex.adapter.MessageAdapter;
import com.valdabex.bean.MessageBean;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.Update;
import com.valdabex.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	private Context context;
	private View view;
	private Button btn_back;
	private TextView navTextView;
	private Button btn_right;
	private LinearLayout btn_user_managerment;
	private LinearLayout btn_device_zone;
	private LinearLayout btn_updategrade;
	private LinearLayout btn_feedback;
	private Button button_exit;
	private TextView text_version;
	private LinearLayout noData;
	private LinearLayout  dataList;
	private View rootView;
	private CustomDialog customDialog;
	private PullToRefreshListView mPullRefreshListView;
	private boolean isPullRefresh =false;//是否下拉刷新
	private int pageIndex = 1;//下拉刷新哪一页
	private int pageSize = 10;//加载分页大小
	private MessageAdapter messageAdapter;
	private List<MessageBean> messageBeans = new ArrayList<MessageBean>();
	private ListView listView;
	private String	versionName;
	/**
	 * Any running pull-to-refresh is ended before the message code is handled.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mPullRefreshListView.isRefreshing()){
				mPullRefreshListView.onRefreshComplete();//刷新完成
			}
			switch(msg.what){
			// Code 0 means the list fetch failed: a short toast is shown, then refresh updates the
			// empty-state view.
			case 0:
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "获取系统信息列表失败", 1000);
				refresh();
				break;
			case 1:
				// Code 1 carries the response text in msg.obj.
				parseMessageList(msg.obj.toString(),1);
				SystemUtil.dismiessDialog();
				break;
			case 4:
				SystemUtil.dismiessDialog();
				refresh();
				break;
			}					
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and detached from its old parent before it is returned again.
		if (rootView==null) rootView=inflater.inflate(R.layout.fragment_my, null);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) parent.removeView(rootView);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view=getView();
		context=getActivity();
		sender=new HttpSender(context);
		initNav();
		initView();
	}

	private void refresh(){
		// An empty list shows the noData view and hides the list; otherwise the reverse.
		if(messageBeans.size() <1){//没有数据
			noData.setVisibility(View.VISIBLE);
			dataList.setVisibility(View.GONE);
		}else{
			noData.setVisibility(View.GONE);
			dataList.setVisibility(View.VISIBLE);
		}

	}
	private void initView(){
		//获取显示的控件
		btn_user_managerment=(LinearLayout)view.findViewById(R.id.btn_user_managerment);
		btn_device_zone=(LinearLayout)view.findViewById(R.id.btn_device_zone);
		btn_feedback=(LinearLayout)view.findViewById(R.id.btn_feedback);
		btn_updategrade=(LinearLayout)view.findViewById(R.id.btn_updategrade);
		text_version=(TextView)view.findViewById(R.id.text_version);
		button_exit=(Button)view.findViewById(R.id.btn_exit_logout);
		//设置监听器
		btn_user_managerment.setOnClickListener(this);
		btn_device_zone.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_updategrade.setOnClickListener(this);
		button_exit.setOnClickListener(this);
		
		PackageManager pm = context.getPackageManager();
		// The empty default keeps the label valid, reading "(当前版本:)" if the package lookup fails.
		versionName = "";
	    try {
			// Flag 0 asks only for basic package info, which includes versionName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    text_version.setText("(当前版本:"+versionName+")");
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SystemUtil.logger("resultCode:" + resultCode);
	}
	private void initNav(){
		navTextView=(TextView)this.view.findViewById(R.id.username);
		// The greeting uses the stored user name.
		navTextView.setText("欢迎您,"+SystemUtil.getUserName());
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titleBtn_left:
			((Activity)context).finish();
			break;
		case R.id.titleBtn_right:
			Intent intent=new Intent(context,SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exit_logout:
			createExitDialog();
			break;
		case R.id.btn_user_managerment:
			Intent userManager=new Intent(context,UserManagerActivity.class);
			startActivity(userManager);
			break;
		case R.id.btn_device_zone:
			Intent deviceManager=new Intent(context,ZoneManagerActivity.class);
			startActivity(deviceManager);
			break;
		case R.id.btn_feedback:
			Intent feedBack=new Intent(context,FeedBackActivity.class);
			context.startActivity(feedBack);
			break;
		case R.id.btn_updategrade:
			// The update check is delegated entirely to Update.
			Update.checkUpdateManual(context);
			break;
		}
	}


	public void createExitDialog(){
		customDialog=new CustomDialog(context, R.style.dialog);
		// Touching outside does not close the dialog, so the user must choose one of its buttons.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
		customDialog.dialogTitle.setText("提示");
		customDialog.dialogText.setText("是否退出登录");
		customDialog.cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.okBtn.setText("确定");
		customDialog.okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// The push alias tied to the current user id is removed before the session ends.
				PushManager.getInstance().unBindAlias(context, SystemUtil.getUserId());
				// Every callback only calls super, so the result of the logout request does not
				// affect what follows.
				ValdabexDao.logout(new ResponseHandler<Void>() {
					@Override
					public void success(Void data,HttpResponse response) {
						super.success(data, response);
					}
					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
					}
					@Override
					public void failure(NetworkError error) {
						super.failure(error);
					}
				});
				// AUTO_LOGIN false stops the login screen from signing back in. Finishing the host
				// activity removes it from the back stack.
				startActivity(new Intent(context,LoginActivity.class).putExtra("AUTO_LOGIN", false));
				((Activity)context).finish();
			}
		});
	}
	private void parseMessageList(String expressList,int type){
		// A normal load replaces the list and a pull refresh keeps it. Only a pull refresh
		// notifies the adapter and stops the refresh indicator.
		if(!isPullRefresh){//不是刷新操作
			messageBeans.clear();
		}

		if(isPullRefresh){//数据变化
			messageAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	@Override
	public void initData() {

	}

}
