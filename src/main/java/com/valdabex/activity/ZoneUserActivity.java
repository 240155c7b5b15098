/*
 * Shows the members of one zone in a pull-to-refresh list and lets the user add a member by name
 * or dissolve the zone. The zone arrives as a serialized UserZone extra and drives the title,
 * permission checks and every request. getZoneUsers refills the shared zoneUserList that the
 * adapter displays, and refreshes run through the Handler on the main thread. Add and delete
 * results come back as Handler messages with codes 13 to 16, and broadcasts remove or redraw rows
 * in place.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.ZoneUserAdapter;
import com.valdabex.bean.UserZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZoneUserActivity extends BaseActivity implements
		OnClickListener  {
	public PullToRefreshListView zoneUser_list;
	UserZone zoneUser;

	ZoneUserAdapter zoneUserAdapter;
	ListView actualListView;
	List<UserZone> zoneUserList;
	private Button btn_back;
	private Button btn_add;
	private TextView navTextView;
	private AlertDialog addDialog;
	private EditText userName;
	private Button btn_delete;
	private Button btn_ok;

    /**
     * Network callbacks only post messages here, so dialogs, toasts and finish run on the main
     * thread. Code 13 closes any open dialog and reloads the list, 15 closes the screen, and 14
     * and 16 toast the text carried in msg.obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
              case 13:
            	  if(addDialog!=null&&addDialog.isShowing()){addDialog.dismiss();}
                  getZoneUsers();
                  break;
              case 14:
            	  SystemLog.toastMsg(context, "失败:"+(String)msg.obj, Toast.LENGTH_SHORT);
                  break;
              case 15:
            	  ((Activity) context).finish();
            	  break;
              case 16:
            	  SystemLog.toastMsg(context, "失败:"+(String)msg.obj, Toast.LENGTH_SHORT);
                  break;
            }
        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Balances the registration in onCreate, so the receiver does not outlive this screen.
        context.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_user);
		zoneUserList = new ArrayList<>();
		// context must be set before registerReceiver and before initNav, because both use it.
		context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valdabex.delete.zoneuser");
        intentFilter.addAction("com.valdabex.update.zoneuser");
        context.registerReceiver(broadcastReceiver, intentFilter);
		// Read before initNav, which puts zoneUser.zoneName in the title; a missing extra would
		// fail there.
		zoneUser = (UserZone) getIntent().getSerializableExtra("USERZONE");
        initNav();
		initView();
		
	}

	/**
	 * Wraps the current zoneUserList in a new adapter and starts a load. It needs zoneUser_list,
	 * so initView must already have run.
	 */
	@Override
	public void initData() {
		zoneUserAdapter = new ZoneUserAdapter(context, zoneUserList,zoneUser);
		actualListView = zoneUser_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(zoneUserAdapter);
		getZoneUsers();
	}
	@Override
	public void onRestart() {
		super.onRestart();
		// A fresh list followed by initData means the new adapter and later loads share one list
		// object.
		zoneUserList = new ArrayList<>();
		initData();
	}

	private void initView() {

		zoneUser_list = (PullToRefreshListView) findViewById(R.id.user_list);
		zoneUser_list.setMode(Mode.PULL_FROM_START);
		// Pulling from the top posts the reload to the Handler instead of running it inside the
		// refresh callback.
		zoneUser_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						getZoneUsers();
					}

				});

			}
		});
	}

	/**
	 * Redraws the rows and stops the pull-to-refresh spinner. Both are needed after each load, or
	 * the spinner keeps turning.
	 */
	private void parseExpressList() {
		// 通知刷新
		zoneUserAdapter.notifyDataSetChanged();
		zoneUser_list.onRefreshComplete();

	}

	private void initNav() {
		// 设置标题
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		navTextView = (TextView) findViewById(R.id.titleText);
		navTextView.setText(zoneUser.zoneName);
		btn_back.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.btn_delete:
			// Only the owner, where userSn equals ownerUserSn, is asked to confirm; anyone else
			// just sees a notice and nothing is sent.
			if(zoneUser.userSn==zoneUser.ownerUserSn){
			addDialog = new AlertDialog.Builder(context).setTitle("群内设备将被删除,确认要解散？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							deleteZone(zoneUser.zoneSn);
						}
					}).setNegativeButton("取消", null).show();
			}else{
				addDialog = new AlertDialog.Builder(context).setTitle("群主才能解散群!")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								
							}
						}).show();
			}
			break;
		case R.id.btn_add:
			// isAdmin equal to 0 blocks adding; any other value opens the name entry dialog.
			if(zoneUser.isAdmin==0){
				addDialog = new AlertDialog.Builder(context).setTitle("群主或群管理员才能添加用户")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								
							}
						}).show();
			}else{
				//添加用户
				View textEntryView = LayoutInflater.from(this).inflate(
						R.layout.normal_diolog, null);
				final AlertDialog dlgdelete = new AlertDialog.Builder(this).create();
				// The dialog is not cancelable, so it closes only through its two buttons.
				dlgdelete.setCancelable(false);
				dlgdelete.setView(textEntryView);
				dlgdelete.show();
				TextView dialog_title = (TextView) textEntryView
						.findViewById(R.id.dialog_title);
				userName = (EditText) textEntryView
						.findViewById(R.id.edit_content);
				dialog_title.setText("添加用户");
				userName.setHint("请输入用户名称");
				Button sureBndel = (Button) textEntryView
						.findViewById(R.id.sure);
				Button cancleBndel = (Button) textEntryView
						.findViewById(R.id.cancle);
				sureBndel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog closes before the check, so an empty name shows a toast and
						// the user must reopen the dialog to retry.
						dlgdelete.cancel();
						if(TextUtils.isEmpty(userName.getText())){
		        			SystemLog.toastMsg(context, "名称不能为空！", Toast.LENGTH_SHORT);
		        		}else{
		        			addZoneUser(zoneUser.zoneSn,userName.getText().toString());
		        		}
					}
				});
				cancleBndel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlgdelete.cancel();
					}
				});
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Shows a loading dialog, then replaces the whole list with the server's members for this
	 * zone. Each callback dismisses the dialog; on failure or error the old rows stay and only the
	 * spinner is stopped.
	 */
	public void getZoneUsers(){
		
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getZoneUsers(String.valueOf(zoneUser.zoneSn),new ResponseHandler<UserZone[]>() {
			@Override
			public void success(UserZone[] data,
					HttpResponse response) {
				super.success(data, response);
				// Clearing first means a null result leaves an empty list instead of stale rows.
				zoneUserList.clear();
				SystemUtil.dismiessDialog();
				if(data!=null){
					for(UserZone userZone:data){
						zoneUserList.add(userZone);
						// Notifies once per added row; the call after the loop covers the empty
						// case.
						parseExpressList();
					}
				}
				parseExpressList();
			}
			
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				zoneUser_list.onRefreshComplete();
				Logger.logger("------>error");
			}
			@Override
    		public void error(String message, HttpResponse response) {
    			super.error(message, response);
    			SystemUtil.dismiessDialog();
    			zoneUser_list.onRefreshComplete();
    			Logger.logger("------>"+message);
			}
		});

	}
	/**
	 * Keeps the list in step with changes made elsewhere without reloading from the server.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
	        if("com.valdabex.delete.zoneuser".equals(intent.getAction())){
	        	Logger.logger("brocast-->");
	        	// INDEX is a row position in zoneUserList, and -1 is the default when it is
	        	// absent. With 3 rows, an INDEX of 3 or -1 fails the bounds check and is ignored
	        	// instead of throwing.
	        	int sn=intent.getIntExtra("INDEX", -1);
	        	if(sn<0||sn>=zoneUserList.size()){
	        		return;
	        	}
                zoneUserList.remove(sn);

                zoneUserAdapter.notifyDataSetChanged();
	        }
	        if("com.valdabex.update.zoneuser".equals(intent.getAction())){
	        	Logger.logger("brocast-->");
                // Only redraws, so it relies on the changed UserZone objects already being inside
                // zoneUserList.
                zoneUserAdapter.notifyDataSetChanged();
	        }
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, result codes 8 and 9 both trigger a full reload.
		if (requestCode == 1) {
			if(resultCode==8){
				getZoneUsers();
			}
			if(resultCode==9){
				getZoneUsers();
			}
		}
	}

    /**
     * ************************http request***************************
     */
 	public void addZoneUser(int zoneSn, String userName) {
		// A retCode of 1 counts as success and posts 13, which reloads the list. Any other retCode
		// posts 14 with retMsg, and transport or server errors also post 14 with their text.
		ValdabexDao.addZoneUserName(zoneSn, userName, new ResponseHandler<Map<String,Object>>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("add zone success error:" + message);
                Message msg = new Message();
                msg.what = 14;
                msg.obj = message;
				handler.sendMessage(msg);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
                Message msg = new Message();
                msg.what = 14;
                msg.obj = error.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void success(Map<String,Object> ret, HttpResponse response) {
				super.success(ret, response);
                Message msg = new Message();
				// The cast to Double means a numeric retCode must arrive as a Double; the
				// comparison then unboxes it against 1.
				if((Double) ret.get("retCode")==1){
                    msg.what = 13;
				}else{
                    msg.what = 14;
                    msg.obj = ret.get("retMsg");
				}
                handler.sendMessage(msg);
			}
		});
	}
 	public void deleteZone(int zoneSn){
 		// Success posts 15, which closes this screen. Errors post 16, so the user gets a toast and
 		// stays on the page.
 		ValdabexDao.deleteZone(zoneSn, new ResponseHandler<Void>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
                Message msg = new Message();
                msg.what = 16;
                msg.obj = message;
				handler.sendMessage(msg);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
                Message msg = new Message();
                msg.what = 16;
                msg.obj = error.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void success(Void ret, HttpResponse response) {
				super.success(ret, response);
                Message msg = new Message();
                msg.what = 15;
                handler.sendMessage(msg);
			}
		});
 	}
}
