/*
 * Registers a device under a chosen group. The user types a hardware id, then picks a group either
 * through AddDeviceZoneActivity, started for result, or through the SpinerPopWindow that
 * getUserZones fills. The add button sends a Ternimal holding that id and group number through
 * ValdabexDao. device_zoneStr holds the selection that every picking path writes and addTernimal
 * parses as an integer. On a successful response the activity broadcasts
 * "com.valdabex.delete.device" and finishes.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.adapter.AbstractSpinerAdapter;
import com.valdabex.bean.TerminalType;
import com.valdabex.bean.Ternimal;
import com.valdabex.bean.UserInfoBean;
import com.valdabex.bean.UserZone;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddDeviceActivity extends BaseActivity implements
		OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {
	private Button btn_back, btn_ok, device_add_btn;
	private EditText edit_old_passwd, edit_new_passwd, edit_confirm_passwd,device_id,device_name,device_latitude,device_longitude;
	private TextView device_type;
	String oldPass, newPass, confirmPass;
	/**
	 * device_zoneStr holds the selected group's zoneSn as a string; while it is null or empty,
	 * adding is refused.
	 */
	private String device_idStr,device_nameStr,device_longitudeStr,device_latitudeStr,device_zoneStr,device_location_zoneStr;
		
	private UserInfoBean userInfoBean;
	/**
	 * Set at the top of onClick to the clicked view's id and read by setSpinerData.
	 */
	private int viewID;
	View view09;
	private ImageButton selectschoolDropDown_1;
	private SpinerPopWindow mSpinerPopWindow1;
	List<TerminalType> terminalTypes;
	/**
	 * setupViews appends each zone's name in userZones order, so spinner position i corresponds to
	 * userZones.get(i) and maps back to its zoneSn.
	 */
	private List<UserZone> userZones=new ArrayList<UserZone>();
	private List<String> mSpinerPopWindowList_1 = new ArrayList<String>();
	private EditText device_location_zone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		context = this;
		terminalTypes=new ArrayList<TerminalType>();
		initNav();
		initView();
	}

	private void initView() {
		
		device_id=(EditText) findViewById(R.id.device_id);
		device_type=(TextView) findViewById(R.id.device_type);
		selectschoolDropDown_1 = (ImageButton) findViewById(R.id.type_dropdown_1);		
		device_type.setOnClickListener(this);
		selectschoolDropDown_1.setOnClickListener(this);
		view09 = findViewById(R.id.view09);
	
       
		device_add_btn=(Button) findViewById(R.id.device_add_btn);
		
		
		device_add_btn.setOnClickListener(this);
		
	}
	public void showSpinWindow1() {
		try {
			// The pop-up takes view09's width and drops below it; any exception, such as one
			// raised before setupViews has created the window, is swallowed.
			mSpinerPopWindow1.setWidth(view09.getWidth());
			mSpinerPopWindow1.showAsDropDown(view09);
		} catch (Exception e) {
		}

	}
	public void setupViews() {
		for (int i = 0; i < userZones.size(); i++) {
			mSpinerPopWindowList_1.add(userZones.get(i).zoneName);
		}
		mSpinerPopWindow1 = new SpinerPopWindow(this);
		mSpinerPopWindow1.refreshData(mSpinerPopWindowList_1, 0);
		mSpinerPopWindow1.setItemListener(this);
	}

	@Override
	public void onItemClick(int pos) {
		setSpinerData(pos);
	}

	public void setSpinerData(int pos) {

		// A position is accepted only within the list bounds; both branches set the same text and
		// zoneSn and differ only in which view was clicked last.
		if (pos >= 0 && pos < mSpinerPopWindowList_1.size()
				&& viewID == R.id.type_dropdown_1) {
			String value = mSpinerPopWindowList_1.get(pos);
			device_type.setText(value);
			device_zoneStr=userZones.get(pos).zoneSn+"";
		} else if (pos >= 0 && pos < mSpinerPopWindowList_1.size()
				&& viewID == R.id.device_type) {
			String value = mSpinerPopWindowList_1.get(pos);
			device_type.setText(value);
			device_zoneStr=userZones.get(pos).zoneSn+"";
		}
	}

	private void initNav() {
		btn_back = (Button) this.findViewById(R.id.titleBtn_left);
		btn_back.setVisibility(View.VISIBLE);

		btn_back.setOnClickListener(this);
	}


	 @Override
	 public void onClick(View v) {
	 viewID=v.getId();
	 switch (v.getId()) {
	 case R.id.titleBtn_left:
		 finish();
		 break;
	 case R.id.type_dropdown_1:
	 // Request code 20; the chosen group comes back through onActivityResult.
	 case R.id.device_type: //添加设备-选择组名
			Intent intent=new Intent(this,AddDeviceZoneActivity.class);
			startActivityForResult(intent, 20);
		break;
	 case R.id.device_add_btn:
		 
		 if (device_zoneStr==null||device_zoneStr.equals("")) {
			 SystemLog.toastMsg(context, "请选择群名！", Toast.LENGTH_SHORT);
		}else{
			 addTernimal();
		}
		 break;
	 default:
		 break;
	 
	 }
	 
	 }
	
	@Override
			protected void onActivityResult(int requestCode, int resultCode,Intent data)
			{
			  super.onActivityResult(requestCode, resultCode, data);
			  // This checks resultCode, not requestCode: the picker must finish with result code
			  // 20 and extras "zonename" and "zoneSn". Any other code, such as a cancel, leaves
			  // the selection unchanged.
			  if(resultCode == 20){
				  device_type.setText(data.getExtras().getString("zonename"));
				  device_zoneStr=data.getExtras().getString("zoneSn");
			  }
			  
				
				
			}
	
	
	/**
	 * 添加终端
	 */
	public void addTernimal(){
		try {
			device_idStr=device_id.getText().toString().trim();
			SystemUtil.createDialog(context, "正在添加终端");
			
			Ternimal ternimal=new Ternimal();
			ternimal.hwId=device_idStr;
			// A non-numeric device_zoneStr throws NumberFormatException, which the catch below
			// handles by only closing the dialog; an empty hwId is still sent.
			ternimal.zoneSn=Integer.parseInt(device_zoneStr);
			ValdabexDao.addTernimal(ternimal,
					new ResponseHandler<Map<String,Object>>() {

						@Override
						public void error(String message, HttpResponse response) {
							super.error(message, response);
							Logger.logger("add Ternimal error:" + message);
							SystemUtil.dismiessDialog();
							SystemLog.toastMsg(context, message, 2000);
						}

						@Override
						public void failure(NetworkError error) {
							super.failure(error);

							SystemUtil.dismiessDialog();
							SystemLog.toastMsg(context, error.toString(), 2000);
						}

						@Override
						public void success(Map<String, Object> data, HttpResponse response) {
							super.success(data, response);
							SystemUtil.dismiessDialog();
							// Toasts the server's retMsg if present, otherwise "未添加任何设备"; the
							// broadcast and finish run in both cases.
							if (data.containsKey("retMsg")) {
								SystemLog.toastMsg(context, (String)data.get("retMsg"), 2000);
							}else {
								SystemLog.toastMsg(context, "未添加任何设备", 2000);
							}
							sendBroadcast(new Intent("com.valdabex.delete.device"));
							finish();
						}

					});
		} catch (Exception e) {
			// An exception before the request is sent closes the progress dialog without any
			// message.
			SystemUtil.dismiessDialog();
		}
	
	}
	
	
	
	@Override
	public void initData() {
	}
	/**
	 * what 0 toasts msg.obj; what 1 toasts a password-change success text and finishes the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SystemLog.toastMsg(context, msg.obj.toString(), 1000);

				break;
			case 1:
				SystemLog.toastMsg(context, "密码修改成功！", 1000);
				((Activity) context).finish();
				break;
			}
		}
	};
	
	/**
	 * On success, clears Contants.ZONE_NAME_SN, replaces userZones, rebuilds the spinner and
	 * preselects the first zone. Each of the three callbacks ends in initSuccess, which closes the
	 * progress dialog.
	 */
	private void getUserZones() {
		SystemUtil.createDialog(this, "正在获取区域列表");
		ValdabexDao.getUserAdminZones(SystemUtil.getUserId(), new ResponseHandler<UserZone[]>() {
					@Override
					public void success(UserZone[] data, HttpResponse response) {
						Contants.ZONE_NAME_SN.clear();
						super.success(data, response);
						if (userZones!=null) {
							userZones.clear();
						}
						for (UserZone userZone : data) {
							userZones.add(userZone);
						}
						
						setupViews();
						if (mSpinerPopWindowList_1!=null&&mSpinerPopWindowList_1.size()>0) {
							//默认显示第一个
							String value = mSpinerPopWindowList_1.get(0);
							device_type.setText(value);
							device_zoneStr=userZones.get(0).zoneSn+"";
						} 
						initSuccess();
					}

					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						initSuccess();
					}

					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						initSuccess();
					}
				});
	}
	
	public void initSuccess() {
		SystemUtil.dismiessDialog();
	}
}
