/*
 * Shows the devices of the user passed in the intent under "USER", grouped by zone in a
 * pull-to-refresh expandable list, and lets the operator tick devices and send the chosen rights
 * back. Loading is a two-step chain: getUserDeviceList fetches the device rights, and its success
 * starts getUserDevicesZones, which builds the groups, matches devices to them by zone name,
 * recounts ticks and expands the groups. The fields group, child and userDeviceAuths are shared by
 * the loaders, the select-all box, the counter and the adapter, and they are only cleared and
 * refilled, never reassigned. Saving goes through the adapter, which reports back through the
 * RefreshListener methods this class implements.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valdabex.R;
import com.valdabex.adapter.UserDeviceManagerEPListAdapter;
import com.valdabex.bean.GroupName;
import com.valdabex.bean.User;
import com.valdabex.bean.UserDeviceAuth;
import com.valdabex.bean.UserDeviceAuthZone;
import com.valdabex.bean.Zone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDeviceManagerActivity extends BaseActivity implements View.OnClickListener ,UserDeviceManagerEPListAdapter.RefreshListener{
	/**
	 * Target user read from the intent; it stays null when the extra is missing or unreadable, and
	 * then onCreate loads nothing.
	 */
	User user;
	UserDeviceManagerEPListAdapter authDeviceAdapter;
	ExpandableListView authDeviceListView;
	private TextView navTextView;
	private EditText zoneName;
	CheckBox checkSelectAll;
	private Button btn_back;
	private Button btn_ok;
	private Button newgroupBn;
	LinearLayout noData;
	private TextView selectCount;
	private PullToRefreshExpandableListView auth_device_list;
	//下拉刷新标志位，第一次默认为false
	private boolean isPullRefresh=false;
	private int pageIndex=1;
	private int pageSize=10;
	/**
	 * Number of devices whose authView is 1, as last computed by refreshCount and shown in
	 * selectCount.
	 */
	int selectcount = 0;
	/**
	 * Each distinct zone name from the last rights load, mapped to itself; it is cleared on every
	 * load.
	 */
	Map<String, String> separateDataMap = new HashMap<String, String>();
	/**
	 * Device rows per zone: child.get(i) holds the devices of group.get(i), so both lists must
	 * keep the same length for the index loops below.
	 */
	List<List<UserDeviceAuth>> child = new ArrayList<List<UserDeviceAuth>>();
	/**
	 * Flat list of every right from the last load, kept so the zone step can split it into child.
	 */
	List<UserDeviceAuth> userDeviceAuths = new ArrayList<UserDeviceAuth>();
	List<UserDeviceAuthZone> group = new ArrayList<UserDeviceAuthZone>();
				
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		try{
			// A missing or wrongly typed extra is swallowed here, leaving user null.
			user = (User)getIntent().getSerializableExtra("USER");
		}catch(Exception e){}
		context = this;
		
		initNav();
		initView();
		
		// Without a user no request is sent and the list stays empty.
		if(user != null){
			getUserDeviceList(user.userSn + "");	
		}
	}

	private void initView() {
		auth_device_list = (PullToRefreshExpandableListView) findViewById(R.id.auth_device_list);
		auth_device_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 下拉刷新监听器
		auth_device_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// The reload is posted to the handler rather than run inside the callback; the
				// request sends only the user id, so a pull fetches the full list again and
				// replaces the rows.
				handler.post(new Runnable() {

					@Override
					public void run() {
						isPullRefresh=true;
						pageIndex++;
						getUserDeviceList(user.userSn + "");
					}
				});
			}
		});
	}

	private void initNav() {
		checkSelectAll = (CheckBox) findViewById(R.id.checkSelectAll);
		checkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 List<UserDeviceAuth> tempList = new ArrayList<UserDeviceAuth>();
				 // Select all turns on each device whose flag is 0 and leaves the others
				 // untouched; for example, zones of 3 and 2 devices with one already at 1 end with
				 // all five at 1 and the counter showing 5.
				 if(isChecked){
					 for(int i=0; i<group.size(); i++){
						 for(int j=0;j<child.get(i).size();j++){
							 if(child.get(i).get(j).authView == 0){
								 child.get(i).get(j).authView = 1;
								 tempList.add(child.get(i).get(j));
							 }
                         }
					 }
				 }else {
					// Clearing sets every device flag to 0, whatever it was before.
					tempList.clear();
					for(int i=0; i<group.size(); i++){
						for(int j=0;j<child.get(i).size();j++){
							child.get(i).get(j).authView = 0;
                        }
					}
				}
				// The count is taken after the flags change so the label matches, and then every
				// group box is set to the same state as the select-all box.
				refreshCount();
				 for(int i=0; i<group.size(); i++){
					 group.get(i).setChecked(isChecked);
				 }
				 authDeviceAdapter.notifyDataSetChanged();
			}
		});
		noData = (LinearLayout)findViewById(R.id.noData);
		newgroupBn = (Button) findViewById(R.id.newgroupBn);
		btn_back = (Button)findViewById(R.id.titleBtn_left);
		selectCount = (TextView)findViewById(R.id.selectCount);
		navTextView = (TextView)findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("设备授权");
		btn_back.setOnClickListener(this);
		newgroupBn.setOnClickListener(this);
		btn_ok = (Button)findViewById(R.id.titleBtn_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("确认");
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The adapter receives the same list objects that this class clears and refills in place.
		authDeviceAdapter = new UserDeviceManagerEPListAdapter(this, group, null, child, "");
		authDeviceAdapter.setRefreshListener(this);
		authDeviceListView = auth_device_list.getRefreshableView();
		registerForContextMenu(authDeviceListView);
		authDeviceListView.setAdapter(authDeviceAdapter);
		authDeviceListView.setGroupIndicator(null);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;
		case R.id.titleBtn_right:
			SystemUtil.createDialog(context, "正在更新用户设备权限，请稍候" );
			// Both the rights and the zone changes are sent for the same user id; the results come
			// back through the listener methods below.
			authDeviceAdapter.UpdateDataAuth(user.userSn + "");
			authDeviceAdapter.UpdateDataZone(user.userSn + "");
			break;
		case R.id.newgroupBn:
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.normal_diolog, null);
			final AlertDialog dlgdelete = new AlertDialog.Builder(this).create();
			// Not cancelable, so the dialog closes only through its two buttons.
			dlgdelete.setCancelable(false);
			dlgdelete.setView(textEntryView);
			dlgdelete.show();
			TextView dialog_title = (TextView)textEntryView.findViewById(R.id.dialog_title);
			// The field is rebound on each opening, so the confirm handler reads the box of the
			// dialog just shown.
			zoneName = (EditText)textEntryView.findViewById(R.id.edit_content);
			dialog_title.setText("新建设备组");
			zoneName.setHint("请输入设备组名称");
			Button sureBndel = (Button)textEntryView.findViewById(R.id.sure);
			final Button cancleBndel = (Button)textEntryView.findViewById(R.id.cancle);
			sureBndel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The dialog closes before validation, so an empty name only shows a toast and
					// the user must open the dialog again.
					dlgdelete.cancel();
					if(TextUtils.isEmpty(zoneName.getText())){
						SystemLog.toastMsg(context, "名称不能为空！", 0);
					}else {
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

	// 展开所有分组并刷新列表
	private void parseExpressList() {
		try {
			// Every group is expanded so that all device rows show; any exception here is
			// swallowed, which also skips ending the pull indicator.
			int groupCount = authDeviceAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				authDeviceListView.expandGroup(i);
			}
			authDeviceAdapter.notifyDataSetChanged();
			auth_device_list.onRefreshComplete();
		} catch (Exception e) {
		}
	}

	public void getUserDeviceList(String userId) {
		// This is the first step of the load chain; its success hands over to getUserDevicesZones,
		// which shows its own loading dialog.
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getUserDevices(userId, new ResponseHandler<UserDeviceAuth[]>() {
            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
				Logger.logger("get user device list  error:"+message);
                // Errors close the loading dialog and end the pull indicator, leaving the current
                // lists as they were.
                SystemUtil.dismiessDialog();
                auth_device_list.onRefreshComplete();
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                SystemUtil.dismiessDialog();
                auth_device_list.onRefreshComplete();
                Logger.logger("get user device list error:"+error.toString());
            }

            @Override
            public void success(UserDeviceAuth[] data, HttpResponse response) {
                super.success(data, response);
                SystemUtil.dismiessDialog();
				group.clear();
				child.clear();
				userDeviceAuths.clear();
				separateDataMap.clear();
				// The list is told of the clearing before it lays out again, since a second reload may
				// come first.
				authDeviceAdapter.notifyDataSetChanged();
				Logger.logger("get user device list success ");
                // Rights are only stored here; grouping waits for the zone list that the next
                // request fetches.
                for(UserDeviceAuth userDeviceAuth : data){
					userDeviceAuths.add(userDeviceAuth);
					if(!separateDataMap.containsKey(userDeviceAuth.zoneName)) {
						separateDataMap.put(userDeviceAuth.zoneName, userDeviceAuth.zoneName);
					}
				}
				getUserDevicesZones(user.userSn + "");
            }
        });
	}
	public void getUserDevicesZones(String userId) {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getUserDevicesZones(userId, new ResponseHandler<UserDeviceAuthZone[]>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get user device list  error:"+message);
				SystemUtil.dismiessDialog();
				auth_device_list.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				auth_device_list.onRefreshComplete();
				Logger.logger("get user device list error:"+error.toString());
			}

			@Override
			public void success(UserDeviceAuthZone[] data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				Logger.logger("get user device list success ");
				// A save reloads twice (rights and zones), so each answer replaces the groups.
				group.clear();
				child.clear();
				// Groups follow the order of the zone reply, and each group gets a fresh child
				// list built from the stored rights.
				for(UserDeviceAuthZone userDeviceAuth : data){
					group.add(userDeviceAuth);
				}
				for(UserDeviceAuthZone userDeviceAuth : group){
					List<UserDeviceAuth> auths = new ArrayList<UserDeviceAuth>();
					// Matching is by equal zone name; for example, rights in zones A, B, A with
					// zones A, B, C give child lists [first, third], [second] and an empty one,
					// and a device whose zone is not in the reply appears in no group.
					for(int i=0; i<userDeviceAuths.size();i++){
						if(userDeviceAuths.get(i).zoneName.equals(userDeviceAuth.zoneName)){
							auths.add(userDeviceAuths.get(i));
						}
					}
					child.add(auths);
				}
				// The count comes first so the label is right when parseExpressList expands the
				// groups and ends the pull indicator.
				refreshCount();
				parseExpressList();
			}
		});
	}

	@Override
	public void successs(String s) {
		// After a save the whole list is fetched again, so the rows show the reloaded rights.
		SystemLog.toastMsg(context, "设备权限修改成功！", 2000);
		isPullRefresh=true;
		pageIndex++;
		getUserDeviceList(user.userSn + "");
	}

	@Override
	public void error(String error) {
		// Only a toast is shown; the lists keep the local edits.
		SystemLog.toastMsg(context, "设备权限修改失败！"+error, 2000);
	}

	@Override
	public void refreshAdapter() {
		parseExpressList();
	}
	public void addZone(GroupName zone){
		SystemUtil.createDialog(context, "数据提交中");
		ValdabexDao.addZone(zone, new ResponseHandler<Zone>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				Logger.logger("add zone success error:"+message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
			}

			@Override
			public void success(Zone data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				// The reload runs through runOnUiThread, and the new zone appears once both load
				// steps finish.
				UserDeviceManagerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getUserDeviceList(user.userSn + "");
					}
				});
			}
		});
	}
	@Override
	public void refreshCount(){
		// The loop walks every group by index into child; only a flag of exactly 1 counts, so any
		// other value is treated as unselected.
		List<UserDeviceAuth> tempList = new ArrayList<UserDeviceAuth>();
		for(int i=0; i<group.size(); i++){
			for(int j=0; j<child.get(i).size();j++){
				if(child.get(i).get(j).authView == 1){
					tempList.add(child.get(i).get(j));
				}
			}
		}
		selectcount = tempList.size();
		selectCount.setText(selectcount + "");
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first closes the loading dialog, and then msg.what picks the action: 0
			// and 2 toast the text of msg.obj, 1 shows a fixed text and finishes the activity, and
			// 3 redraws the list before its toast.
			SystemUtil.dismiessDialog();
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);
				break;
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);
				((Activity)context).finish();
				break;
			case 2:
				SystemLog.toastMsg(context, msg.obj.toString()+"", 2000);
				break;
			case 3:
				authDeviceAdapter.notifyDataSetChanged();
				SystemLog.toastMsg(context, "设备权限修改成功！", 2000);
				break;
			default:
				break;
			}
		}
	};
}
