/*
 * Lists the zones the current user belongs to and lets users whose role is not "4" create a new
 * device group. getUserZones tags each zone with a classType based on how it relates to the user,
 * then refills userZoneList, the list the adapter was built on. parseExpressList sorts that list
 * with SortClassUserZone before each redraw. addZone reports through handler codes 13 (reload) and
 * 14 (toast with the error text). onActivityResult reloads when request code 1 returns
 * ZoneListActivity's DELETE_OPR or UPDATE_ZONE_SUCESS.
 */
package com.valdabex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.UserZoneAdapter;
import com.valdabex.bean.GroupName;
import com.valdabex.bean.UserZone;
import com.valdabex.bean.Zone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SortClassUserZone;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Management screen for the user's zones, with pull-to-refresh and group creation.
 */
public class ZoneManagerActivity extends BaseActivity implements View.OnClickListener{

	public PullToRefreshListView  userZone_list;
	/**
	 * Shared with UserZoneAdapter and refilled in place, so the adapter sees each change after
	 * notifyDataSetChanged.
	 */
	List<UserZone> userZoneList;
	ListView actualListView;
	UserZoneAdapter userZoneAdapter;
	private Button btn_back,btn_ok;
	private AlertDialog addDialog;
	private EditText zoneName;
	private static final int ADD_SUCESS = 3;
	private static final int ADD_FAILED = 4;
	private static final int DELETE_SUCESS = 5;
	private static final int DELETE_FAILED = 6;
	public static final int UPDATE_ZONE_SUCESS = 9;
	public static final int UPDATE_ZONE_FAILED = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_manager);
		userZoneList = new ArrayList<UserZone>();
		context = this;
		initNav();
		initView();
	}
	@Override
	public void initData() {
		userZoneAdapter = new UserZoneAdapter(context, userZoneList,0);
		actualListView = userZone_list.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(userZoneAdapter);
		getUserZones();
	}
	@Override
	public void onRestart() {
		super.onRestart();
		// Replaced before initData so the rebuilt adapter gets its own list.
		userZoneList = new ArrayList<UserZone>();
		initData();
	}
	private void initView() {
		userZone_list = (PullToRefreshListView) findViewById(R.id.user_list);
		userZone_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		userZone_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike ZoneListActivity, a pull does not clear the list first; clearing
						// happens only when the response arrives.
						getUserZones();
					}
				});
			}
		});
	}

	private void parseExpressList(){
		SortClassUserZone sortClassUserZone = new SortClassUserZone();
		// Sorting runs before every redraw, so rows stay ordered by SortClassUserZone whatever
		// order the server returns.
		Collections.sort(userZoneList,sortClassUserZone);
		userZoneAdapter.notifyDataSetChanged();
		userZone_list.onRefreshComplete();
	}
	private void initNav() {

		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		// For role "4" the add button is hidden and gets no click listener, so that role cannot
		// open the create dialog.
		if(SystemUtil.getUserRole().equals("4")){
			btn_ok.setVisibility(View.GONE);
		}else{
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setOnClickListener(this);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			ZoneManagerActivity.this.finish();
			break;
		case R.id.titleBtn_right:
			LayoutInflater inflaterDl = LayoutInflater.from(this);
			View textEntryView = inflaterDl.inflate(R.layout.normal_diolog,null);
			final AlertDialog dlgdelete = new AlertDialog.Builder(this).create();
			// Not cancelable, so the dialog closes only through the sure or cancel button.
			dlgdelete.setCancelable(false);

			dlgdelete.setView(textEntryView);
			dlgdelete.show();
			TextView dialog_title = (TextView) textEntryView.findViewById(R.id.dialog_title);
			zoneName = (EditText) textEntryView.findViewById(R.id.edit_content);
			dialog_title.setText("新建设备组");
			zoneName.setHint("请输入设备组名称");
			Button sureBndel = (Button) textEntryView.findViewById(R.id.sure);
			Button cancleBndel = (Button) textEntryView.findViewById(R.id.cancle);
			sureBndel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog closes before validation, so an empty name shows the toast only
					// after the dialog is gone, and the user must reopen it.
					dlgdelete.cancel();
					if (TextUtils.isEmpty(zoneName.getText())) {
						SystemLog.toastMsg(context, "名称不能为空！", 0);
					} else {
						GroupName zone = new GroupName();
						zone.setName(zoneName.getText().toString());
						addZone(zone);
					}
				}
			});
			cancleBndel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlgdelete.cancel();
				}
			});
			break;
		default:
			break;
	}
		
	}
	/**
	 * 获取区域列表
	 */
	public void getUserZones() {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getUserZones(SystemUtil.getUserId(),
				new ResponseHandler<UserZone[]>() {

			@Override
			public void success(UserZone[] data,	HttpResponse httpResponse) {
				super.success(data, httpResponse);
				// Clearing here, not before the request, keeps the old rows visible until new data
				// arrives.
				userZoneList.clear();
				SystemUtil.dismiessDialog();
				if (data != null) {
					for (UserZone userZone : data) {
						// The owner test comes first, so an owned zone stays 1 even if isAdmin is
						// 1; for example, with user id "12", ownerUserSn 12 gives 1, and
						// ownerUserSn 7 with isAdmin 1 gives 2.
						if(userZone.ownerUserSn == Integer.parseInt(SystemUtil.getUserId())){
							userZone.classType = 1;
						}else if(userZone.isAdmin == 1){
							userZone.classType = 2;
						}else{
							userZone.classType = 3;
						}
						userZoneList.add(userZone);
						// Re-sorts and redraws after each added zone.
						parseExpressList();
					}
				}
				// With an empty or null array the loop never calls parseExpressList, so this call
				// is the one that redraws and ends the refresh.
				if (data == null || data.length == 0) {
					parseExpressList();
				}
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				// On failure the list keeps its previous rows; only the indicator is stopped, and
				// no toast is shown.
				userZone_list.onRefreshComplete();
				Logger.logger("------>" + "error");
			}

			@Override
			public void error(String message, HttpResponse httpResponse) {
				super.error(message, httpResponse);
				SystemUtil.dismiessDialog();
				userZone_list.onRefreshComplete();
				Logger.logger("------>" + message);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){
			if(resultCode== ZoneListActivity.DELETE_OPR){
				getUserZones();
				// getUserZones is asynchronous, so this redraw shows the old data; the refreshed
				// rows come from parseExpressList once the response arrives.
				userZoneAdapter.notifyDataSetChanged();
			}
			if(resultCode== ZoneListActivity.UPDATE_ZONE_SUCESS){
				getUserZones();
				userZoneAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 添加设备组
	 */
	public void addZone(GroupName zone) {
		// A Zone with a non-null errorCode counts as failure (14, with errorMsg as obj); otherwise
		// 13 is sent with no obj.
		ValdabexDao.addZone(zone, new ResponseHandler<Zone>() {
			
			@Override
			public void error(String message, HttpResponse httpResponse) {
				super.error(message, httpResponse);
				Logger.logger(
						"add zone success error:" 
								+ message);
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
			public void success(Zone data, HttpResponse httpResponse) {
				super.success(data, httpResponse);
				Message msg = new Message();
				if(data.errorCode != null){
					msg.what = 14;
					msg.obj = data.errorMsg;
				}else{
					msg.what = 13;
				}
				handler.sendMessage(msg);
			}
		});
	}
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 13:
					if (addDialog != null && addDialog.isShowing()) {
						addDialog.dismiss();
					}
					getUserZones();
				break;
				
				case 14:
					// msg.obj is cast to String; every code-14 sender in addZone puts a String
					// there.
					SystemLog.toastMsg(context, "创建设备组失败:"+(String) msg.obj, 0);
					break;
				// Codes 15 and 16 show delete results; the delete-success path reloads the list.
				case 15:
					SystemLog.toastMsg(context, "设备组删除成功！",0);
					getUserZones();
					break;
				case 16:	
					SystemLog.toastMsg(context, "设备组删除失败，请重新操作！",0);
					break;
				
				default:
					break;
			}
		
		}
	};
}
