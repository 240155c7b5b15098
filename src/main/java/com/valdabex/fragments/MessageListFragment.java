/*
 * Shows a paged, pull-to-refresh list of device messages that the user can filter by message type.
 * onActivityCreated registers a broadcast receiver, wires the title buttons and fetches the type
 * list; when that fetch succeeds, the filter popup is built. initData binds the adapter to
 * deviceCurrentParentGroups and loads the first page. Every list load goes through getMessages:
 * index 0 clears the shared list and starts again with no cursor, while index 1 appends messages
 * older than lastMessageSn. After each successful load the fragment asks the server to mark
 * messages as read. Choosing a filter, pulling the header and the reload broadcasts all end in
 * getMessages(0).
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.AbstractSpinerAdapter;
import com.valdabex.adapter.DeviceMessageAdapter;
import com.valdabex.bean.DeviceMessage;
import com.valdabex.bean.DeviceMessageType;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.SpinerPopDeviceMessageTypeWindow;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener{
	private Context context;
	private View view;
	private Button btn_back;
	private Button btn_right;
	private PullToRefreshListView device_all_pull;
	private View rootView;
	private DeviceMessageAdapter deviceAllAdapter;
	private SpinerPopDeviceMessageTypeWindow mSpinerPopWindow1;
	private int viewID;
	private boolean isPullRefresh =false;//是否下拉刷新
	/**
	 * A value of 0 means there is no cursor yet, so the next request fetches the newest page.
	 */
	private int lastMessageSn = 0;//已加载消息中最小的编号
	private int pageSize = 10;//加载分页大小
	List<DeviceMessageType> deviceAlltype=null;
	List<DeviceMessage> deviceCurrentParentGroups = new ArrayList<DeviceMessage>();
	/**
	 * This is sent to the server as the type filter. "0" matches the sn of the synthetic "all
	 * messages" entry that getMessagetypes puts at position 0.
	 */
	String messagetype="0";
	ListView actualAllListView;
	Handler getSnHandler=null;
	/**
	 * All three message codes only dismiss the loading dialog. The refresh listener also posts its
	 * load runnables to this handler.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				SystemUtil.dismiessDialog();
				break;
			case 1:
				SystemUtil.dismiessDialog();
				break;
			case 4:
				SystemUtil.dismiessDialog();
				break;
			}					
		}
	};	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused whenever the fragment's view is created again.
		if (rootView==null) rootView=inflater.inflate(R.layout.fragment_device_message, null);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// The cached view is detached from its old parent first; otherwise adding it again throws
		// IllegalStateException because it already has a parent.
		if (parent != null) parent.removeView(rootView);
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onActivityCreated, which is also where context is
		// assigned.
		context.unregisterReceiver(broadcastReceiver);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view=getView();
		context=getActivity();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.centerm.ctbox.update_overdue_express");
		intentFilter.addAction("com.valdabex.delete.device");
		intentFilter.addAction("com.centerm.ctbox.jpush");
		context.registerReceiver(broadcastReceiver, intentFilter);
		sender=new HttpSender(context);
		initNav();
		initView();
		// This has to run after context is set, because the loading dialog is created with it.
		getMessagetypes();
	}
	/**
	 * 显示下拉框
	 */
	public void showSpinWindow1() {

		// mSpinerPopWindow1 stays null until the type list loads, and any exception here is
		// swallowed, so an early tap does nothing.
		try {
			// The popup is twice as wide as the button it drops down from.
			mSpinerPopWindow1.setWidth(btn_right.getWidth() * 2);
			mSpinerPopWindow1.showAsDropDown(btn_right);
			
		}catch(Exception e){}
	}
	public void setupViews() {
		//设置sipnner的数据源   
		mSpinerPopWindow1 = new SpinerPopDeviceMessageTypeWindow(getActivity(),deviceAlltype);
		mSpinerPopWindow1.setItemListener(this);

	}
	public void setSpinerData(int pos) {
		// The list is emptied before the range check. getMessages(0) below empties it again and
		// notifies the adapter.
		deviceCurrentParentGroups.clear();
			   if(pos>=0&&pos<deviceAlltype.size()){
					// This only acts when the last tapped view, recorded by onClick, was the right
					// title button that opens the popup.
					if(viewID == R.id.titleBtn_right){
						DeviceMessageType messagetype=deviceAlltype.get(pos);
						String type =messagetype.name;
						// The type's numeric sn becomes the string filter; for example, position 0
						// gives "0".
						this.messagetype = messagetype.sn+"";
						btn_right.setText(type);
						getMessages(0);
					}
			   }
	}
	private void initView(){
		device_all_pull=(PullToRefreshListView)view.findViewById(R.id.device_all_list);
		// BOTH enables the header pull, which reloads, and the footer pull, which loads more.
		device_all_pull.setMode(PullToRefreshBase.Mode.BOTH);
		device_all_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(refreshView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){//Header下拉刷新
					// Posting the load to the handler runs it on a later main-loop turn instead of
					// inside the refresh callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							lastMessageSn = 0;
							getMessages(0);
						}

					});//下拉刷新
				}else{//底部的进行加载更多
					handler.post(new Runnable() {
						@Override
						public void run() {
							getMessages(1);
						}
					});
				}

			}
		});
	}
	@Override
	public void initData() {
		actualAllListView=device_all_pull.getRefreshableView();
		// The refreshable inner ListView is given an id before it is registered for a context
		// menu.
		actualAllListView.setId(R.id.addBox_addr);
		registerForContextMenu(actualAllListView);
		// The adapter wraps this same list instance, so every change must be followed by
		// notifyDataSetChanged, which parseExpressList does.
		deviceAllAdapter=new DeviceMessageAdapter(getActivity(), deviceCurrentParentGroups);
		actualAllListView.setAdapter(deviceAllAdapter);
		getMessages(0);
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
		btn_back = (Button)this.view.findViewById(R.id.titleBtn_left);
		btn_right = (Button)this.view.findViewById(R.id.titleBtn_right);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The id is stored so that setSpinerData can tell that the popup was opened from the right
		// title button.
		viewID = v.getId();
		switch(v.getId()){
		case R.id.titleBtn_left:
			((Activity)context).finish();
			break;
		case R.id.titleBtn_right:
			showSpinWindow1();
			break;
		}
	}
	private void parseExpressList(){
		deviceAllAdapter.notifyDataSetChanged();
	}
	protected BroadcastReceiver broadcastReceiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if(intent.getAction().equals("com.centerm.ctbox.update_overdue_express")){

			}
			if(intent.getAction().equals("com.valdabex.delete.device")){
				getMessages(0);
			}
			// The old rows are cleared and the adapter is notified right away, so they disappear
			// before the reload returns.
			if(intent.getAction().equals("com.centerm.ctbox.jpush")){;
			lastMessageSn=0;
			deviceCurrentParentGroups.clear();
			parseExpressList();
			getMessages(0);
			}
		}  	
	};
	/**
	 * 获取消息列表
	 * @param index 0:下拉刷新，1：滚动加载
	 */
	public void getMessages(final int index){
		if(index == 0){//下拉刷新，消除以前数据
			lastMessageSn = 0;
			deviceCurrentParentGroups.clear();
			parseExpressList();
		}
		// The request sends the cursor (0 on the first page), a page size of 10 and the current
		// type filter.
		ValdabexDao.getMessages(lastMessageSn, pageSize,messagetype,new ResponseHandler<DeviceMessage[]> () {
			@Override
			public void error(String message,HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  device list  error:"+message);
				System.err.println("error:  get  device list  error:"+message+"response:"+response.toString());
				SystemUtil.dismiessDialog();
				// onRefreshComplete is called on every outcome so the pull indicator never keeps
				// spinning.
				device_all_pull.onRefreshComplete();
			}
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				System.err.println("failure:get  device list error:"+error.toString());
				Logger.logger("get  device list error:"+error.toString());
				SystemUtil.dismiessDialog();
				device_all_pull.onRefreshComplete();
			}
			@Override
			public void success(DeviceMessage[] data,HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				for(DeviceMessage device:data){
					deviceCurrentParentGroups.add(device);
					// The smallest sn is kept as the cursor. Example: from 0, a page with sns 57,
					// 55, 56 sets it to 57, then 55, where it stays, so load-more passes 55.
					if(lastMessageSn == 0||device.sn <lastMessageSn){
						lastMessageSn = device.sn;//将最小的sn作为加载的临界参数
					}
				}
				parseExpressList();
				//重置刷新的状态
				device_all_pull.onRefreshComplete();
				//更新消息的阅读状态
				updateRead();
			}
		});

	}
	public void getMessagetypes(){
		// Every callback below dismisses this dialog.
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getMessagetypes(new ResponseHandler<DeviceMessageType[]>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
			}
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
			};
			@Override
			public void success(DeviceMessageType[] data,
					HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				deviceAlltype =new ArrayList<DeviceMessageType>();
				// A synthetic "all messages" entry with sn 0 is put at position 0, ahead of the
				// server's types.
				DeviceMessageType messagetype=new DeviceMessageType();
				messagetype.name="所有消息";
				messagetype.sn=0;
				deviceAlltype.add(messagetype);
				for(DeviceMessageType device : data){
					deviceAlltype.add(device);
				}
				// The popup is only ever built here, after a successful fetch.
				setupViews();
			}
		});
	}
	@Override
	public void onItemClick(int pos) {
		setSpinerData(pos);
	}
	
	/**
	 * 更新未读
	 */
	public void updateRead(){
		// The outcome is only printed; the list is not changed.
		ValdabexDao.getUpdateReaded(new ResponseHandler<Void>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				System.out.println("---->error"+message);
			}
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				System.out.println("---->error");
			}
			@Override
			public void success(Void data,HttpResponse response) {
			super.success(data, response);	
			System.out.println("---->处理成功");
			}
		});
	}
}
