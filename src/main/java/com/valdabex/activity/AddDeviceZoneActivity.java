/*
 * Shows the device groups returned by ValdabexDao.getZones in a pull-to-refresh list and lets the
 * user create a new group through a name dialog. getUserZones tags each group with classType 1, 2
 * or 3 and puts it in userZoneList, then sorts the list and refreshes the adapter bound to it. A
 * pull-down, a return from another screen with result 8 or 9, and a successful add all reload
 * through getUserZones. addZone's callbacks post code 13 or 14 to the handler, so the dialog
 * dismissal and the toast happen on the handler's thread.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.AddDeviceZoneAdapter;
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

public class AddDeviceZoneActivity extends BaseActivity implements OnClickListener{
	
	
	private Button btn_back;
	private Button btn_ok;
	
	public PullToRefreshListView userZone_list;
	List<UserZone> userZoneList;
	ListView actualListView;
	AddDeviceZoneAdapter userZoneAdapter; 
	private AlertDialog addDialog;
	private EditText zoneName;
	private static final int DELETE_SUCESS = 5;
	private static final int DELETE_FAILED = 6;
	LinearLayout addbtn;

	public static final int UPDATE_ZONE_SUCESS =9;
	public static final int UPDATE_ZONE_FAILED = 10;
	private static final int ADD_SUCESS = 3;
	private static final int ADD_FAILED = 4;
	/**
	 * The field is created while the activity is constructed, so the no-argument Handler binds to
	 * that thread's looper and network callbacks report here. Code 13 dismisses addDialog only
	 * when it exists and is showing, then reloads. Code 14 shows the error text carried in
	 * msg.obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 13://添加成功
				if (addDialog!=null && addDialog.isShowing()) {
					addDialog.dismiss();
				}
				getUserZones();
				break;
				
			case 14://添加失败
				
				SystemLog.toastMsg(context, "创建设备组失败:"+(String)msg.obj, 0);
				break;
				
			case 15://删除成功
				SystemLog.toastMsg(context, "设备组删除成功！", 0);
				getUserZones();
				break;
			case 16://删除失败
				SystemLog.toastMsg(context, "设备组删除失败，请重新操作！", 0);
				break;

			default:
				break;
	}
			
		}};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevicezone);
		userZoneList = new ArrayList<UserZone>();
		context = AddDeviceZoneActivity.this;
		initNav();
		initView();
	}

	/**
	 * Builds a new adapter over the current userZoneList, attaches it to the list view inside the
	 * pull-to-refresh widget, then starts a load. initView must already have set userZone_list.
	 */
	@Override
	public void initData() {
		userZoneAdapter = new AddDeviceZoneAdapter(context,userZoneList,0);
		actualListView = userZone_list.getRefreshableView();
		registerForContextMenu(actualListView);	
		actualListView.setAdapter(userZoneAdapter);
		getUserZones();
	}
	
//	类似于onResume()，但会比onResume()先调用,要刷新的动作放在这  
	@Override  
	public void onRestart() {  
	    super.onRestart();  
	    // A fresh list needs a fresh adapter, because the adapter holds the list object. initData
	    // binds a new AddDeviceZoneAdapter to this instance, so the old list and the old adapter
	    // are dropped together.
	    userZoneList = new ArrayList<UserZone>();
	    initData();
	}  

	private void initView() {
		addbtn = (LinearLayout) findViewById(R.id.addbtn);
		addbtn.setOnClickListener(this);
		userZone_list = (PullToRefreshListView)findViewById(R.id.user_list);
		userZone_list.setMode(Mode.PULL_FROM_START);//只支持下拉刷新
		// The refresh is posted to the handler instead of running inline, so getUserZones starts
		// after the current onRefresh callback returns.
		userZone_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						getUserZones();
					}
				});
			}

			
		});
	}
	//解析设备组
	private void parseExpressList() {
		SortClassUserZone sortClassUserZone = new SortClassUserZone();
		Collections.sort(userZoneList, sortClassUserZone);
		userZoneAdapter.notifyDataSetChanged();
		userZone_list.onRefreshComplete();

	}
	//初始化导航
	private void initNav() {
		btn_back = (Button) findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.titleBtn_right);
		// Only the click listener depends on the role. The unconditional hide below runs
		// afterwards, so btn_ok ends up gone for every role.
		if (SystemUtil.getUserRole().equals("4")) {
			btn_ok.setVisibility(View.GONE);
		}else {
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setOnClickListener(this);
		}
		btn_ok.setVisibility(View.GONE);
		
		
	}
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.titleBtn_left:
			finish();
			break;

		case R.id.addbtn:{
		// Each tap inflates a new dialog. zoneName is reassigned to that dialog's input, and the
		// confirm listener reads it from this field.
		View textEntryView = LayoutInflater.from(AddDeviceZoneActivity.this).inflate(R.layout.normal_diolog, null);
		final AlertDialog dlgdelete = new AlertDialog.Builder(AddDeviceZoneActivity.this).create();
		dlgdelete.setCancelable(false);
		dlgdelete.setView(textEntryView);
		dlgdelete.show();
		TextView dialog_title = (TextView) textEntryView.findViewById(R.id.dialog_title);
		zoneName = (EditText) textEntryView.findViewById(R.id.edit_content);
		//设置属性
		dialog_title.setText("新建设备组");
		zoneName.setHint("请输入设备组名称");
		Button sureBndel = (Button) textEntryView.findViewById(R.id.sure);// 确定按钮
		Button cancleBndel = (Button) textEntryView.findViewById(R.id.cancle);// 取消按钮
		sureBndel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before validation. An empty name therefore shows the toast
				// with no dialog left open, and the user has to tap add again.
				dlgdelete.cancel();
				//判断名称不为空
				if (TextUtils.isEmpty(zoneName.getText())) {
					SystemLog.toastMsg(context, "名称不能为空！", 0);
				}else {
					GroupName zone = new GroupName();
					zone.setName(zoneName.getText().toString());
					addZone(zone);
				}	
			}
		});
		cancleBndel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlgdelete.cancel();
			}
		});
		break;
		}
		default:
			break;
		}
		
	}
	//获取设备组列表
	public void getUserZones(){
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getZones(new ResponseHandler<UserZone[]> () {
			@Override
			public void success(UserZone[] data, HttpResponse response) {
				super.success(data, response);
				// The list is cleared only on success. Failure and error keep the previous
				// contents, so a failed reload leaves the old groups visible.
				userZoneList.clear();
				SystemUtil.dismiessDialog();
				if (data!=null) {
					for (UserZone userZone : data) {
						// 1:自己的设备组  2:有管理权限  3:其他
						if (userZone.ownerUserSn==Integer.parseInt(SystemUtil.getUserId())) {
							userZone.classType = 1;
						}else {
							if (userZone.isAdmin==1) {
								userZone.classType = 2;
							}else {
								userZone.classType = 3;
							}
						}
						userZoneList.add(userZone);
					}
				}
				parseExpressList();
			}
			
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				// The refresh spinner is ended here because parseExpressList, which normally ends
				// it, is reached only on success.
				userZone_list.onRefreshComplete();
				Logger.logger("------>error");
			}
			
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				userZone_list.onRefreshComplete();
				Logger.logger("------>"+message);
			}
		});
	}
	
	//	接收返回的数据
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // Only request code 1 is handled. Result codes 8 and 9 both trigger a reload, and other
	    // codes leave the list as it is. notifyDataSetChanged runs before the asynchronous reply,
	    // so it redraws the current data; parseExpressList draws the new data when it arrives.
	    if (requestCode == 1) {
	    	if (resultCode==8) {
	    		getUserZones();
	    		userZoneAdapter.notifyDataSetChanged();
			}
			if (resultCode==9) {
				getUserZones();
				userZoneAdapter.notifyDataSetChanged();
			}
		}
	    
	}  
	
	//添加设备组
	public void addZone(GroupName zone){
		// These callbacks do no view work. Each one packs its outcome into a Message for the
		// handler: 14 with the error text, or 13 on success.
		ValdabexDao.addZone(zone, new ResponseHandler<Zone> () {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("add zone success error:"+message);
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
			public void success(Zone data, HttpResponse response) {
				super.success(data, response);
				Message msg = new Message();
				// A reply can come through success and still carry a server error, marked by a
				// non-null errorCode. Its errorMsg then becomes the toast text.
				if (data.errorCode!=null) {
					msg.what = 14;
					msg.obj = data.errorMsg;
				}else {
					msg.what = 13;
				}
				handler.sendMessage(msg);
			}
		});
	}

}
