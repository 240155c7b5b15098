/*
 * Shows a user's device authorizations as an expandable pull-to-refresh list grouped by zone,
 * where the operator can tick view rights, create a device group and submit the changes. onCreate
 * reads the "USER" extra and wires the views. getUserDeviceList then loads the devices and splits
 * them into one representative entry per zone name (userDeviceGroup) and a per-zone device list
 * (child). Its success handler chains getUserDevicesZones, which fills group and expands every
 * group. The lists are cleared and refilled in place, never replaced, and are the objects handed
 * to the adapter in initData.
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

public class CopyOfUserDeviceManagerActivity extends BaseActivity implements  
View.OnClickListener,UserDeviceManagerEPListAdapter.RefreshListener{
		
	private TextView navTextView;//标题
	private PullToRefreshExpandableListView auth_device_list;
	UserDeviceManagerEPListAdapter authDeviceAdapter;
	ExpandableListView authDeviceListView;
	CheckBox checkSelectAll;
	private Button btn_back,btn_ok,newgroupBn;
	private EditText zoneName;
	private boolean isPullRefresh = false;
	private int pageIndex = 1,pageSize = 10;
	int selectcount = 0;
	LinearLayout noData;
	User user;
	private TextView selectCount;
	/**
	 * Used only as a set of zone names already seen, so that the first device of each zone becomes
	 * that zone's entry in userDeviceGroup.
	 */
	Map<String, String> separateDataMap =new HashMap<String, String>(); 
	/**
	 * Index i holds every device whose zoneName matches userDeviceGroup.get(i); the select-all and
	 * count loops index child by the userDeviceGroup position, so both lists must keep the same
	 * length.
	 */
	List<List<UserDeviceAuth>> child = new ArrayList<List<UserDeviceAuth>>();
	List<UserDeviceAuth> userDeviceAuths= new ArrayList<UserDeviceAuth>();
	/**
	 * Zone authorization records from the server, or one placeholder per device group when the
	 * server returns none.
	 */
	List<UserDeviceAuthZone> group = new ArrayList<UserDeviceAuthZone>();
	List<UserDeviceAuth> userDeviceGroup = new ArrayList<UserDeviceAuth>();
	/**
	 * Every message first dismisses the shared loading dialog; what 1 also closes the activity
	 * after its toast, and what 3 redraws the list before its toast.
	 */
	private  Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			SystemUtil.dismiessDialog();
				switch (msg.what) {
				
				case 0:
					SystemLog.toastMsg(context,msg.obj.toString(),1000);
					break;
				case 1://修改密码成功
					SystemLog.toastMsg(context, "密码修改成功！", 1000);
					((Activity)context).finish();
					break;
				case 2:
					SystemLog.toastMsg(context,new StringBuilder().append(msg.obj.toString()).toString(), 2000);
					break;
				case 3://设备权限修改成功
					authDeviceAdapter.notifyDataSetChanged();
					SystemLog.toastMsg(context,"设备权限修改成功！",2000);
					break;
				
				default:
					break;
				}
		}
		
	};
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_device_manager);
		try {
			 // A failed cast or lookup is swallowed and leaves user null, and then no list is
			 // loaded below.
			 user = (User) getIntent().getSerializableExtra("USER");
		} catch (Exception e) {
		}
		// context must be set before anything that shows a dialog or toast, because those calls
		// take it as their argument.
		context = this;
		initNav();
		initView();
		if(user!=null){
			getUserDeviceList(user.userSn+"");
		}
	}
		
	private void initView() {
		auth_device_list = (PullToRefreshExpandableListView) findViewById(R.id.auth_device_list);
    	auth_device_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	auth_device_list.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Posting to the handler runs the reload on the main thread after the refresh
				// callback returns; the request still fetches the user's whole device list.
				handler.post(new Runnable(){
					@Override
					public void run() {
					isPullRefresh = true;
					pageIndex++;
					getUserDeviceList(user.userSn+"");
					}
				});
			
				
			}
		});
	}

	private void initNav() {
		checkSelectAll = (CheckBox) findViewById(R.id.checkSelectAll);
		checkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			List<UserDeviceAuth> tempList = new ArrayList<UserDeviceAuth>();
			// Checking marks every device whose authView is 0 as 1, and unchecking resets all to
			// 0; with three devices where one is already 1, checking marks the other two and the
			// count shows 3.
			if(isChecked){
				for(int i=0;i<userDeviceGroup.size();i++){
					for(int j=0;j<child.get(i).size();j++){
						if(child.get(i).get(j).authView == 0){
							child.get(i).get(j).authView = 1;
							tempList.add(child.get(i).get(j));
							
						}
					}
				}
			}else{
				tempList.clear();
				for(int i=0;i<userDeviceGroup.size();i++){
					for(int j=0;j<child.get(i).size();j++){
						child.get(i).get(j).authView = 0;
						
					}
				}
			}
			// The count is recomputed from child, so it also includes devices that were already 1
			// before the box was ticked.
			refreshCount();
			authDeviceAdapter.notifyDataSetChanged();
			}
		});
		noData = (LinearLayout) findViewById(R.id.noData);
		newgroupBn = (Button) findViewById(R.id.newgroupBn);
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		selectCount  = (TextView) findViewById(R.id.selectCount);
		navTextView = (TextView) findViewById(R.id.titleText);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setBackgroundResource(R.drawable.nav_back);
		navTextView.setText("设备授权");
		btn_back.setOnClickListener(this);
		newgroupBn.setOnClickListener(this);
		
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("确认");
		btn_ok.setOnClickListener(this);
		
	}
	
    /**
     * The adapter receives group, userDeviceGroup and child, and registers this activity as its
     * RefreshListener, so its results come back through successs, error, refreshAdapter and
     * refreshCount.
     */
    @Override
    public void initData(){
    	authDeviceAdapter= new UserDeviceManagerEPListAdapter(this,group, userDeviceGroup, child,"");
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
			// The adapter submits both the device rights and the zone rights for this user;
			// success or failure is reported through the listener methods below.
			SystemUtil.createDialog(context, "正在更新用户设备权限，请稍候");
			authDeviceAdapter.UpdateDataAuth(user.userSn+"");
			authDeviceAdapter.UpdateDataZone(user.userSn+"");
			break;
		case R.id.newgroupBn:
			//新建设备组
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.normal_diolog, null);
			  final AlertDialog dlgdelete = new AlertDialog.Builder(this).create();
				// Not cancelable, so only the two dialog buttons can close it.
				dlgdelete.setCancelable(false);
				dlgdelete.setView(textEntryView);
				dlgdelete.show();
			TextView	dialog_title= (TextView) textEntryView.findViewById(R.id.dialog_title);
			 zoneName= (EditText) textEntryView.findViewById(R.id.edit_content);
			dialog_title.setText("新建设备组");
			zoneName.setHint("请输入设备组名称");
			Button sureBndel = (Button) textEntryView.findViewById(R.id.sure);
			Button cancleBndel = (Button) textEntryView.findViewById(R.id.cancle);
			sureBndel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog closes before validation, so with an empty name the operator sees
					// a toast and must open the dialog again.
					dlgdelete.cancel();
					if(TextUtils.isEmpty(zoneName.getText())){
						SystemLog.toastMsg(context, "名称不能为空！", 0);
					}else{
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
		}
	}
	
	  /**
	   * Expands every group so that all devices are visible, then stops the pull indicator; any
	   * exception, including one from an adapter not yet built, ends the method quietly and leaves
	   * the indicator running.
	   */
	  private void parseExpressList()
	  {
	    try
	    {
	      int groupCount = authDeviceAdapter.getGroupCount();
	      for (int i = 0; i < groupCount; i++) {
	        this.authDeviceListView.expandGroup(i);
	      }
	      this.authDeviceAdapter.notifyDataSetChanged();
	      this.auth_device_list.onRefreshComplete();
	      return;
	    }
	    catch (Exception e)
	    {
	      return;
	    }
	  }
	  
	  public void getUserDeviceList(String userId) {
		 
			SystemUtil.createDialog(context, "数据加载中");
			ValdabexDao.getUserDevices(userId, new ResponseHandler<UserDeviceAuth[]>() {
				@Override
				public void error(String message, HttpResponse response) {
					super.error(message, response);
					Logger.logger("get user device list  error:" + message);
					SystemUtil.dismiessDialog();
					auth_device_list.onRefreshComplete();
				}
	
				@Override
				public void failure(NetworkError error) {
					super.failure(error);
					SystemUtil.dismiessDialog();
					auth_device_list.onRefreshComplete();
					Logger.logger("get user device list error:" + error.toString());
				}
	
				@Override
				public void success(UserDeviceAuth[] data, HttpResponse response) {
					super.success(data, response);
					SystemUtil.dismiessDialog();
						// The collections are cleared in place so that the adapter's references
						// stay valid for the rebuilt data.
						group.clear();
						child.clear();
						userDeviceAuths.clear();
						userDeviceGroup.clear();
						separateDataMap.clear();
						
					Logger.logger("get user device list success "+ "");
					// Example: devices A (zone X), B (zone Y) and C (zone X) give userDeviceGroup
					// [A, B] and child [[A, C], [B]].
					for (UserDeviceAuth userDeviceAuth : data) {
						userDeviceAuths.add(userDeviceAuth);
						if(!separateDataMap.containsKey(userDeviceAuth.zoneName)){//如果没有，则执行if里面的代码。containsKey	是Map里面的方法
							separateDataMap.put(userDeviceAuth.zoneName, userDeviceAuth.zoneName);
							userDeviceGroup.add(userDeviceAuth);
						}
					}
					for(UserDeviceAuth userDeviceAuth: userDeviceGroup){
						List<UserDeviceAuth> auths = new ArrayList<UserDeviceAuth>();
						for(int i = 0;i<userDeviceAuths.size();i++){
							if(userDeviceAuths.get(i).zoneName.equals(userDeviceAuth.zoneName)){
								auths.add(userDeviceAuths.get(i));
							}
						}
						child.add(auths);
						
					}
					// Zones are fetched only after child is built, so parseExpressList in that
					// callback sees both halves; the selection count is refreshed right away from
					// the new child.
					getUserDevicesZones(user.userSn+"");
					refreshCount();
				}
			});
		}
	  public void getUserDevicesZones(String userId) {
			 
			SystemUtil.createDialog(context, "数据加载中");
			ValdabexDao.getUserDevicesZones(userId, new ResponseHandler<UserDeviceAuthZone[]>() {
				@Override
				public void error(String message, HttpResponse response) {
					super.error(message, response);
					Logger.logger("get user device list  error:" + message);
					SystemUtil.dismiessDialog();
					auth_device_list.onRefreshComplete();
				}
	
				@Override
				public void failure(NetworkError error) {
					super.failure(error);
					SystemUtil.dismiessDialog();
					auth_device_list.onRefreshComplete();
					Logger.logger("get user device list error:" + error.toString());
				}
	
				@Override
				public void success(UserDeviceAuthZone[] data, HttpResponse response) {
					super.success(data, response);
					SystemUtil.dismiessDialog();
						
					Logger.logger("get user device list success "+ "");
					// Appends without clearing, which relies on getUserDeviceList having emptied
					// group just before.
					for (UserDeviceAuthZone userDeviceAuth : data) {
						group.add(userDeviceAuth);
					}
					// With no zone records from the server, one placeholder with auth 0 and that
					// group's zoneSn is created per device group, so group has the same length as
					// userDeviceGroup.
					if(group.size()==0){
						for(int i=0;i<userDeviceGroup.size();i++){
							UserDeviceAuthZone deviceAuthZone = new UserDeviceAuthZone();
							deviceAuthZone.auth = 0;
							deviceAuthZone.zoneSn = userDeviceGroup.get(i).zoneSn;
							group.add(deviceAuthZone);
						}
					}
					parseExpressList();
				}
			});
		}
		@Override
		public void successs(String success) {
			// 设备权限修改成功，更新界面
			SystemLog.toastMsg(context, "设备权限修改成功！", 2000);
			isPullRefresh = true;
			pageIndex++;
			getUserDeviceList(user.userSn+"");

		}
	@Override
	public void error(String error) {
		SystemLog.toastMsg(context, "设备权限修改失败！"+error, 2000);
	}
	@Override
	public void refreshAdapter() {
		parseExpressList();
	}
	
	/**
	 * Posts a new group name; on success the device list is reloaded on the UI thread so the new
	 * zone can appear, while errors only dismiss the dialog.
	 */
	public void addZone(GroupName zone) {
		SystemUtil.createDialog(context, "数据提交中");
		ValdabexDao.addZone(zone, new ResponseHandler<Zone>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				Logger.logger("add zone success error:" + message);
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
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getUserDeviceList(user.userSn+"");
					}
				});
			}
		});
	}

	@Override
	public void refreshCount() {
		List<UserDeviceAuth> tempList = new ArrayList<UserDeviceAuth>();
		for(int i=0;i<userDeviceGroup.size();i++){
			for(int j=0;j<child.get(i).size();j++){
				if(child.get(i).get(j).authView == 1){
					tempList.add(child.get(i).get(j));
				}
			}
		}
		selectcount = tempList.size();
		selectCount.setText(new StringBuilder().append(selectcount).toString());
	}
}
