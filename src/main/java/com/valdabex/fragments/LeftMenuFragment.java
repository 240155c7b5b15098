/*
 * Side menu that lists the labels from the color_names string array and runs an action for the
 * tapped row. Positions 0 to 3 open the add-device, user, zone and feedback screens, position 4
 * runs an update check, and position 5 asks before logging out. context is set in
 * onActivityCreated, and the click handlers, the update callback and the exit dialog all use it.
 * The order of the string array must match the case numbers in onListItemClick.
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.igexin.sdk.PushManager;
import com.valdabex.R;
import com.valdabex.activity.AddDeviceActivity;
import com.valdabex.activity.FeedBackActivity;
import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.MainHomeActivity;
import com.valdabex.activity.UserManagerActivity;
import com.valdabex.activity.ZoneManagerActivity;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 左侧菜单栏
 */
public class LeftMenuFragment extends ListFragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context=getActivity();
		
		String[] colors = getResources().getStringArray(R.array.color_names);
		ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(getActivity(),
		android.R.layout.simple_list_item_1, android.R.id.text1, colors);
		setListAdapter(colorAdapter);
	}
	
	Context context;
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The host activity is cast to MainHomeActivity, and showContent is called before any
		// row's action runs.
		MainHomeActivity fca = (MainHomeActivity) getActivity();
		fca.showContent();
		switch (position) {
			case 0:
				/*
				 * 添加设备
				 */
				Intent intent01 = new Intent(fca,AddDeviceActivity.class);
				fca.startActivity(intent01);
				break;
				
			case 1:
				/*
				 * 用户管理
				 */
				Intent intent02 = new Intent(fca,UserManagerActivity.class);
				fca.startActivity(intent02);
				break;
				
			case 2:
				/*
				 * 区域管理
				 */
				Intent intent03 = new Intent(fca,ZoneManagerActivity.class);
				fca.startActivity(intent03);
				break;
				
				/*
				 * 问题反馈
				 */
			case 3:
				Intent intent04 = new Intent(fca,FeedBackActivity.class);
				fca.startActivity(intent04);
				break;

			/*
			 * 程序更新
			 */
			case 4:
				//用来反馈更新的信息
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(context, updateInfo);
								break;
							case 1: // has no update
								PackageManager pm = context.getPackageManager();
								String versionName ="";
								try {
									PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
									versionName = pi.versionName;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								Toast.makeText(context, "已是最新版本: " + versionName , Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
								break;
						}
						// The listener is cleared after the first result, so later update checks
						// started elsewhere do not show these toasts.
						UmengUpdateAgent.setUpdateListener(null);
					}
				});
				// Starts the check; the result arrives later through the listener registered
				// above.
				UmengUpdateAgent.forceUpdate(context);
				break;

			/*
			 * 退出
			 */
			case 5:
				createExitDialog();
				break;
		}
	}
	
	/*
	 * 定义通用自定义对话框
	 */
	private CustomDialog customDialog;
	
	/**
	 * 创建退出对话框
	 */
	public void createExitDialog(){
		// The dialog cannot be dismissed by touching outside it, so the user must choose cancel or
		// confirm.
		customDialog = new CustomDialog(context, R.style.dialog);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
		customDialog.dialogTitle.setText("提示");
		customDialog.dialogText.setText("是否退出");
		//取消
		customDialog.cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		
		//确定
		customDialog.okBtn.setText("确定");
		customDialog.okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On confirm, the push alias is unbound and a logout request is sent, and its
				// result is ignored. The login screen then opens with AUTO_LOGIN false, so it does
				// not sign the user back in, and the host activity is finished without waiting for
				// the request to finish.
				customDialog.dismiss();
				/*
				 * 绑定别名清空
				 */
				PushManager.getInstance().unBindAlias(context, SystemUtil.getUserId());
				/*
				 * 退出登录的时候发送消息
				 */
				ValdabexDao.logout(new ResponseHandler<Void>() {

					@Override
					public void success(Void data, HttpResponse response) {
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
				startActivity(new Intent(context, LoginActivity.class).putExtra("AUTO_LOGIN", false));
				((Activity)context).finish();
			}
		});
		
		
	}

	private void switchFragment(Fragment fragment) {
		// Returns early when the fragment is detached, and swaps content only when the host is a
		// MainHomeActivity.
		if (getActivity() == null)
			return;
		
		if (getActivity() instanceof MainHomeActivity) {
			MainHomeActivity fca = (MainHomeActivity) getActivity();
			fca.switchContent(fragment);
		}
	}
}
