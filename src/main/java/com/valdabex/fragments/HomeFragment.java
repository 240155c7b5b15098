/*
 * Shows the user's monitored devices as clustered markers on a map, with tabs and counts for all,
 * alarmed and offline devices, and a pull-to-refresh list below the map. onActivityCreated
 * registers the alarm-update receiver and builds the views, and initView finishes by calling
 * initMap to set up location, geocoding and clustering. initData starts independent network loads;
 * a terminal load that succeeds starts the device load, which fills deviceBeans, its status
 * subsets and the static Contants maps, and then redraws the map. The list is bound to
 * deviceMapClick, which a cluster tap refills, and handler message 5 rebinds it after each load.
 * pageIndex, isPullRefresh and the device lists are shared by the click handlers, the refresh
 * paths and the network callbacks.
 */
package com.valdabex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager.OnClusterClickListener;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager.OnClusterItemClickListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.activity.DeviceInfoActivity;
import com.valdabex.activity.MyMessageListActivity;
import com.valdabex.activity.SearchActivity;
import com.valdabex.adapter.DeviceListAdapter;
import com.valdabex.bean.CountInfo;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.ExpressBean;
import com.valdabex.bean.ExpressRespneBean;
import com.valdabex.bean.Ternimal;
import com.valdabex.bean.UnReadCount;
import com.valdabex.bean.User;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SwitBdItem;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.baiduCal;
import com.valdabex.view.BadgeView;
import com.valdabex.view.CustomInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns off lint's fragment-validity check and its warning about the anonymous Handler subclass
 * held in the handler field.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class HomeFragment extends BaseFragment implements OnClickListener, OnGetGeoCoderResultListener, OnMapClickListener
{
	// rootView is inflated once and reused; view holds getView() and is the root for every
	// findViewById in this class.
	private Button btn_back;
	private View rootView;
	private View view;

	// Rebuilt on each parseExpressList call over deviceMapClick; onClusterClick notifies it after
	// changing that list in place.
	private DeviceListAdapter expressAdapter;

	ImageView alldeviceimageview;
	ImageView alarmdeviceimageview;
	ImageView offlinedeviceimageview;


	private LinearLayout dataList;
	ListView actualListView;

	private View iv_tabline1, iv_tabline2, iv_tabline3;

	private TextView navTextView;

	private LinearLayout noData;

	private Context context;

	// refresh() only checks whether this list is empty: empty shows the noData panel and hides
	// dataList.
	private List<ExpressBean> currentExpressBeans;
	
	//指定缩放大小  
	private float lastZoom=4.0f;       
	
	// 定位相关
	LocationClient mLocClient;
	// Draws the user's position and pans the map to it on the first fix only.
	public MyLocationListenner myListener = new MyLocationListenner();
	// Cleared by the first location fix, so later fixes update the position dot without moving the
	// camera.
	boolean isFirstLoc = true;// 是否首次定位
	List<LatLng>latLngs=new ArrayList<LatLng>();
	List<Ternimal>ternimals=new ArrayList<Ternimal>();
	// Every device from the last successful getDevices; deviceAlarms holds those with status 1 and
	// deviceOffline those with status 2.
	List<Device>deviceBeans=new ArrayList<Device>();
	List<Device>deviceAlarms=new ArrayList<Device>();
	List<Device>deviceOffline=new ArrayList<Device>();
	// Alarm records from getAlarmDevices, pruned by the alarm-update broadcast.
	List<DeviceAlarm>alarmBeans=new ArrayList<DeviceAlarm>();
	// Backing list of expressAdapter; onClusterClick replaces its contents with the devices of the
	// tapped cluster.
	List<Device>deviceMapClick=new ArrayList<Device>();
	
	private BaiduMap mBaiduMap;
	// Groups SwitBdItem markers; initMap registers it as the map's status-change and marker-click
	// listener so it can re-cluster on zoom and route taps to the two listener classes below.
	private ClusterManager<SwitBdItem> mClusterManager;
	private MapView mMapView;
	private InfoWindow mInfoWindow;
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	
    private PullToRefreshListView mPullRefreshListView;
    /** 是否是下拉刷新数据. */
    private boolean isPullRefresh = false;
    // Sent with every terminal, device and alarm request; both refresh paths reset it to 1.
    private int pageIndex = 1;
    private int pageSize = 20;
    
    List<User>users=new ArrayList<User>();
    
    TextView home_text_alldevice;
    TextView home_text_alarmdevice;
    TextView home_text_offlinedevice_info;
    TextView home_text_alarm;
    
    TextView home_text_alldevice_num;
    TextView home_text_alarmdevice_num;
    TextView home_text_offlinedevice_info_num;
    TextView home_text_alarm_num;
    
    
    // Both arrays are indexed like the tabs: 0 all devices, 1 alarmed, 2 offline, 3 alarm total.
    // changeTab colours them by that index.
    TextView [] textViews;
    TextView [] textViewsNum;
    
    LinearLayout layout_all_device;
    LinearLayout layout_alarm_device;
    LinearLayout layout_offline_device;
    LinearLayout layout_alarm;
    LatLng latLng;
    // Created lazily the first time the unread count is positive, then reused.
    BadgeView badgeViewForNotification;
    Button mapButton;
    Button mapButtonRefrash;
    LinearLayout messagebn;
    LayoutInflater layoutInflater;
    
    Button searchBtn;
	// Returns the cached root. A view can have only one parent, so it is first detached from any
	// earlier container; otherwise attaching it again would throw IllegalStateException.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// Releases what initMap created and unregisters the receiver added in onActivityCreated, so
	// both of those must have run first or the fields here are null.
	@Override
	public void onDestroy() {
		mLocClient.stop();
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
		context.unregisterReceiver(broadcastReceiver);
	};
	
	// view and context must be set before initNav and initView, which look up views and build
	// adapters through them. currentExpressBeans is created here because refresh() reads it.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view = getView();
		context = getActivity();

		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valdabex.update.alarm");
		context.registerReceiver(broadcastReceiver, intentFilter);

		currentExpressBeans = new ArrayList<ExpressBean>();
		initNav();
		initView();
	}

	// Switches between the empty placeholder and the data panel based on currentExpressBeans.
	private void refresh() {
		if (currentExpressBeans.size() < 1) {
			noData.setVisibility(View.VISIBLE);
			dataList.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			dataList.setVisibility(View.VISIBLE);
		}
	}

	// On the alarm-update action, drops alarm records matching the broadcast serial number from
	// alarmBeans and from Contants.DEVICE_ALARM_MAP, rebinds the list and reloads the counts from
	// the server.
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valdabex.update.alarm")) {// 更新
			   Logger.logger("brocast-->home");
			   // Bundle.getInt returns 0 when DEVICE_SN is missing, so such a broadcast matches
			   // only records whose sn is 0.
			   int sn=intent.getExtras().getInt("DEVICE_SN");
			   for(int i=0;i<alarmBeans.size();i++){
				   if(alarmBeans.get(i).sn==sn){
					   DeviceAlarm deviceAlarm=alarmBeans.get(i) ;
					   alarmBeans.remove(deviceAlarm);
					   // alarmBeans is matched on sn, but the shared map is keyed by deviceSn, the
					   // key getAlarmDevices used to fill it.
					   Contants.DEVICE_ALARM_MAP.remove(deviceAlarm.deviceSn);
				   }
			   }
			   parseExpressList();
			   getCount();
			}
		}
	};
	
	// Toggles the list panel, but only while at least one alarm record is loaded; with none, the
	// tap does nothing.
	private void changeAlarmListView() {
		if (alarmBeans.size()>0) {
			if(dataList.getVisibility()==View.VISIBLE){
				dataList.setVisibility(View.GONE);
			}else{
				dataList.setVisibility(View.VISIBLE);
			}
		}
	}
	// Looks up the views, routes their clicks to onClick and sets up the pull-to-refresh list.
	// textViews and textViewsNum must exist before changeTab(0), which indexes them. initMap goes
	// last because it draws the overlay and needs the finished views.
	private void initView() {
		mapButton=(Button) view.findViewById(R.id.map_button);
		mapButton.setOnClickListener(this);
		
		messagebn=(LinearLayout) view.findViewById(R.id.messagebn);
		messagebn.setOnClickListener(this);
		
		searchBtn=(Button) view.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		
		mapButtonRefrash=(Button) view.findViewById(R.id.map_button_refrash);
		mapButtonRefrash.setOnClickListener(this);
		
		layout_all_device=(LinearLayout) view.findViewById(R.id.layout_all_device);
		layout_alarm_device=(LinearLayout) view.findViewById(R.id.layout_alarm_device);
		layout_offline_device=(LinearLayout) view.findViewById(R.id.layout_offline_device);
		layout_alarm=(LinearLayout) view.findViewById(R.id.layout_alarm);
		
		iv_tabline1=view.findViewById(R.id.iv_tabline1);
		iv_tabline2=view.findViewById(R.id.iv_tabline2);
		iv_tabline3=view.findViewById(R.id.iv_tabline3);
		
		layout_all_device.setOnClickListener(this);
		layout_alarm_device.setOnClickListener(this);
		layout_offline_device.setOnClickListener(this);
		layout_alarm.setOnClickListener(this);
		
		home_text_alldevice=(TextView) view.findViewById(R.id.home_text_alldevice);
		home_text_alarmdevice=(TextView) view.findViewById(R.id.home_text_alarmdevice);
		home_text_offlinedevice_info=(TextView) view.findViewById(R.id.home_text_offlinedevice_info);
		home_text_alarm=(TextView) view.findViewById(R.id.home_text_alarm);
		
		home_text_alldevice_num=(TextView) view.findViewById(R.id.home_text_alldevice_num);
		home_text_alarmdevice_num=(TextView) view.findViewById(R.id.home_text_alarmdevice_num);
		home_text_offlinedevice_info_num=(TextView) view.findViewById(R.id.home_text_offlinedevice_info_num);
		home_text_alarm_num=(TextView) view.findViewById(R.id.home_text_alarm_num);
		
		alldeviceimageview=(ImageView)view.findViewById(R.id.alldeviceimageview);
		alarmdeviceimageview=(ImageView)view.findViewById(R.id.alarmdeviceimageview);
		offlinedeviceimageview=(ImageView)view.findViewById(R.id.offlinedeviceimageview);
		
		textViews=new TextView[]{home_text_alldevice,home_text_alarmdevice,home_text_offlinedevice_info,home_text_alarm};
		textViewsNum=new TextView[]{home_text_alldevice_num,home_text_alarmdevice_num,home_text_offlinedevice_info_num,home_text_alarm_num};

		noData = (LinearLayout) view.findViewById(R.id.noData);
		dataList = (LinearLayout) view.findViewById(R.id.dataList);

		// The list shown inside dataList; parseExpressList gives its inner ListView an adapter.
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.alarmInfo_listView);
		// 下拉刷新
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		// 设置回调
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Posting runs the reload on the handler's thread after the callback returns,
				// rather than inside the library's refresh callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						isPullRefresh = true;
						// Each pull reloads from the first page of 20.
						pageIndex = 1;
						// The spinner stops in the alarm callbacks on error, or through handler
						// message 5 on success.
						getAlarmDevices();
						getCount();
							
					}
				});
			}
		});
		changeTab(0);
		initMap();
	}

	/* 获取数据 */
	@Override
	public void initData() {
		getExpressList();
		getAlarmDevices();
		getTerminals();
		getCount();
		getUnReadCount();
	}

	private void initNav() {
		navTextView = (TextView) view.findViewById(R.id.name);
		navTextView.setText(SystemUtil.getUserName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SystemUtil.logger("resultCode:" + resultCode);
	};

	// Dispatches every click registered with this listener by view id. Each device tab highlights
	// its tab and redraws the map with only that subset, without refetching.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			((Activity) context).finish();
			break;
		case R.id.titleBtn_right:
			Intent intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.messagebn:
				startActivity(new Intent(getActivity(),MyMessageListActivity.class));
			break;
			case R.id.layout_all_device:
				changeTab(0);
				initOverlay(deviceBeans);
				break;
			case R.id.layout_alarm_device:
				changeTab(1);
				initOverlay(deviceAlarms);
				break;
			case R.id.layout_offline_device:
				changeTab(2);
				initOverlay(deviceOffline);
				break;
			case R.id.layout_alarm:
				changeAlarmListView();
				break;
			case R.id.searchBtn:
				createPointDialog();
	      		break;
			case R.id.map_button:
				// Does nothing while no alarm records are loaded; otherwise it toggles the list
				// and swaps the button between its two labels.
				if(alarmBeans.size()>0){
				if(dataList.getVisibility()==View.VISIBLE){
					mapButton.setText("原始");
					dataList.setVisibility(View.GONE);
				}else{
					mapButton.setText("全屏");
					dataList.setVisibility(View.VISIBLE);
				}
				}
				break;
			case R.id.map_button_refrash:
				SystemUtil.showMessage("更新数据...");
				//更新数据
				isPullRefresh = true;
				pageIndex = 1;
				getTerminals();
				getAlarmDevices();
				getCount();
				break;
		default:
			break;
		}
	}
	
	/**
	 * 获取快件列表
	 */
	private void getExpressList() {
		parseExpressList();
	}

	/**
	 * 快件列表
	 */
	private void parseExpressList() {
		expressAdapter = new DeviceListAdapter(context, deviceMapClick);
        actualListView=mPullRefreshListView.getRefreshableView();  
        registerForContextMenu(actualListView);
        actualListView.setAdapter(expressAdapter); 
        expressAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
	}

	// Sets up the map, the cluster manager, the location client and the geocoder. Two location
	// listeners are registered: myListener draws the position, and the second stores each fix in
	// SystemUtil as strings. initOverlay runs before changeZoom here because changeZoom needs
	// centerPoint.
	private void initMap() {
		layoutInflater=LayoutInflater.from(getActivity());
		// 地图初始化
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		// 隐藏缩放控件
        mMapView.showZoomControls(false);
		
		mBaiduMap = mMapView.getMap();
		
        mClusterManager = new ClusterManager<SwitBdItem>(context, mBaiduMap);
		
		mLocClient = new LocationClient(context);// 定位初始化
		mLocClient.registerLocationListener(myListener);// 注册定位监听接口
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");//设置返回地址坐标点类型为百度经纬度
			// 600000 ms is 600 s, or 10 minutes between location requests.
			option.setScanSpan(600000);//设置发起定位请求时间间隔为10分钟
			mLocClient.setLocOption(option);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		//保存定位到的经纬度
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					SystemUtil.setLatitude(location.getLatitude() + "");
					SystemUtil.setLongitude(location.getLongitude() + "");
				}
			}
		});
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient.start();
		// deviceBeans is normally still empty at this point, so the bounds stay 0 and centerPoint
		// becomes (0, 0) until getDevices redraws the map.
		initOverlay(deviceBeans);
		changeZoom();
        mClusterManager.setOnClusterItemClickListener(new SwitOnClusterItemClickListener());
        mClusterManager.setOnClusterClickListener(new SwitOnClusterClickListener());
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		mBaiduMap.setOnMapClickListener(this);
	}
	
    // Moves the camera to the centerPoint and lastZoom left by the last initOverlay; calling it
    // before any initOverlay passes a null target.
    private void changeZoom(){
    	MapStatus mMapStatus = new MapStatus.Builder()
				.target(centerPoint).zoom(lastZoom).build();
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);
    }
    
    LatLng centerPoint;
	// Replaces all markers with one cluster item per device whose location parses. It tracks the
	// bounding box as it goes, centres on its midpoint, asks baiduCal for a zoom that fits it, and
	// then clusters. Any failure is printed, and the map keeps whatever was added before it.
	public void initOverlay(List<Device> deviceList)
	{
		try{
		if(deviceList==null||deviceList.size()<0){
			return;
		}
		mBaiduMap.clear();
		 mBaiduMap.hideInfoWindow();
	     mClusterManager.clearItems();
	     
	     	// A bound still at 0 takes the next value outright, and after that only a larger or
	     	// smaller value replaces it. Example: longitudes 116.3 and 117.1 give maxLng 117.1 and
	     	// minLng 116.3, so the centre longitude is 116.7.
	     	double maxLng=0;
			double minLng=0;
			double maxLat=0;
			double minLat=0;
	        for (int i = 0; i < deviceList.size(); i++)
	        {
	        try{
	        	// Coordinates arrive as strings and are parsed as float. A null location or a
	        	// non-numeric value throws, and the empty catch below skips only that device.
	        	LatLng ll = new LatLng(Float.parseFloat(deviceList.get(i).location.latitude), Float.parseFloat(deviceList.get(i).location.longitude));
	        	if(maxLng==0)
	        	{
	        		maxLng=ll.longitude;
	        	}else if(ll.longitude>maxLng){
	        		maxLng=ll.longitude;
	        	}
	        	if(minLng==0){
	        		minLng=ll.longitude;
	        	}else if(ll.longitude<minLng){
	        		minLng=ll.longitude;
	        	}
	        	if(maxLat==0)
	        	{
	        		maxLat=ll.latitude;
	        	}else if(ll.latitude>maxLat){
	        		maxLat=ll.latitude;
	        	}
	        	if(minLat==0){
	        		minLat=ll.latitude;
	        	}
	        	else if(ll.latitude<minLat)
	        	{
	        		minLat=ll.latitude;
	        	}
				SwitBdItem bdItem=new SwitBdItem(ll);
				// The click listeners later read back the device attached here; NAME and SN are
				// also put into the item's bundle.
				bdItem.getBundle().putString("NAME", deviceList.get(i).name+"");
				bdItem.getBundle().putString("SN", deviceList.get(i).sn+"");
				bdItem.setTitle(deviceList.get(i).typeName+"");
				bdItem.setContext(context);
				bdItem.setDevice(deviceList.get(i));
	        	mClusterManager.addItem(bdItem);
	        }catch(Exception e)
	        {
	        	
	        }
		}
			//计算中心点
			double cenLng=(maxLng+minLng)/2;//经度
			double cenLat=(maxLat+minLat)/2;//纬度
			centerPoint=new LatLng(cenLat, cenLng);
			
			lastZoom=baiduCal.getZoom(maxLng, minLng, maxLat, minLat);
	        
	        mClusterManager.cluster();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	}
	
	// Handles a tap on a single device marker. It shows a popup button with the device name and a
	// status text for status 0, 1 or 2 (any other status shows the name alone), and tapping the
	// popup opens the device details.
	public class SwitOnClusterItemClickListener implements OnClusterItemClickListener<SwitBdItem>{

		@Override
		public boolean onClusterItemClick(SwitBdItem item) {
			 Button button = new Button(ValdaBexApplication.getInstance().getApplicationContext());
			 button.setBackgroundResource(R.drawable.popup);
			 final Device device=item.getDevice();
			 String title=device.name;
			 if(device.status==0){
				 title+=":"+"设备正常";
			 }else if(device.status==1){
				 title+=":"+"设备告警"+"\r\n点击查看详情";
			 }else if(device.status==2){
				 title+=":"+"设备断线";
			 }
			 button.setText(title);
		        //设置按钮的点击事件
		        button.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) 
		            {
		                 Intent intent = new Intent(context, DeviceInfoActivity.class);
		                 Bundle bundle = new Bundle();
			             // The details screen gets both the Serializable device and its serial
			             // number as a string.
			             bundle.putSerializable("DEVICE",device);
			             bundle.putString("DEVICE_SN", device.sn+"");
			             intent. putExtras(bundle );
			             context.startActivity(intent);
		            }
		        });
		        mBaiduMap.hideInfoWindow();
		        LatLng ll = item.getPosition();
		        // -47 is the popup's vertical offset from the marker position.
		        mInfoWindow = new InfoWindow(button, ll, -47);
		        mBaiduMap.showInfoWindow(mInfoWindow);
		        // Hides the list so it does not cover the popup; returning true consumes the tap.
		        dataList.setVisibility(View.GONE);
			return true;
		}}
	
	public void clearOverlay(View view) {
		mBaiduMap.clear();
		mClusterManager.clearItems();
	}

	// Redraws all devices, whichever tab is highlighted.
	public void resetOverlay(View view) {
		clearOverlay(null);
		initOverlay(deviceBeans);
	}

	// MapView needs the host's resume and pause to be forwarded to it.
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		  mMapView.onPause();
		super.onPause();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			try {
				if (location == null || mMapView == null)
					return;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(), location
							.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			} catch (Exception ex) {
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// Shows a loading dialog that every outcome dismisses. On success it rebuilds ternimals and
	// Contants.RTU_MAP and adds name and location entries per serial number. Devices are then
	// loaded only after a successful terminal load.
	public void getTerminals() {
		SystemUtil.createDialog(context, "数据加载中");
		ValdabexDao.getTernimalList(pageIndex, pageSize,new ResponseHandler<Ternimal[] >() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("getTernimalList  error:"+message);
				SystemUtil.dismiessDialog();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("getTernimalListt error:"+error.toString());
				SystemUtil.dismiessDialog();
			}

			@Override
			public void success(Ternimal[]  data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				Contants.RTU_MAP.clear();
				ternimals.clear();		
				for(Ternimal terminal:data){
					ternimals.add(terminal);
					Contants. RTU_MAP.put(terminal.sn,terminal);
					Contants. RTU_NAME.put(terminal.sn,terminal.name);
					Contants. RTU_LOCATION_MAP.put(terminal.sn,terminal.location);
				}
				getDevices();
			}
		});
	}
	
	// On success it rebuilds the three device lists, the name and serial lookup maps and the
	// stored Device rows. Status 1 goes to deviceAlarms and status 2 to deviceOffline, and every
	// device goes to deviceBeans. The map is then redrawn with all devices, and message 5 rebinds
	// the list.
	public void getDevices() {
		ValdabexDao.getDeviceList(pageIndex, pageSize,new ResponseHandler<Device[] >() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  device list  error:"+message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  device list error:"+error.toString());
			}

			@Override
			public void success(Device[]  data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("get  device list success ");
				deviceBeans.clear();
				deviceAlarms.clear();
				deviceOffline.clear();
				Contants.DEVICE_NA_MAP.clear();
				Contants.DEVICE_SN_MAP.clear();
				ValdaBexApplication.getDBManager(context).delete(Device.class, "");
				
				for(Device device:data){
					deviceBeans.add(device);
					if(device.status==1){
					     deviceAlarms.add(device);
					}else if(device.status==2){
						 deviceOffline.add(device);
					}
					Contants.DEVICE_NAME_MAP.put(device.sn, device.name);
					Contants.DEVICE_RTU_MAP.put(device.sn, device.rtuSn);
					Contants.DEVICE_ZONE_MAP.put(device.sn, device.zoneId);
					Contants.ZONE_MAP.put(device.zoneId, device.zoneName);
					Contants.DEVICE_NA_MAP.put(device.name, device);
					Contants.DEVICE_SN_MAP.put(device.sn, device);
					Logger.logger("deviceSn:"+device.sn);
					try{
						// A failed database insert skips only that device; the in-memory lists and
						// maps still hold it.
						ValdaBexApplication.getDBManager(context).add(device);
					}catch(Exception e){}
				}
				initOverlay(deviceBeans);
				changeZoom();
				handler.sendEmptyMessage(5);
			}
		});
	}
	
	// Replaces alarmBeans and adds each record to Contants.DEVICE_ALARM_MAP keyed by deviceSn.
	// Errors only stop the pull spinner, and success posts message 5, which stops it and rebinds
	// the list.
	public void getAlarmDevices() {
		ValdabexDao.getDeviceAlarmList(pageIndex, pageSize,new ResponseHandler<DeviceAlarm[] >() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  device list  error:"+message);
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  device list error:"+error.toString());
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void success(DeviceAlarm[] data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("get  device list success ");
				alarmBeans.clear();
				for(DeviceAlarm deviceAlarm:data){
					alarmBeans.add(deviceAlarm);
					Contants.DEVICE_ALARM_MAP.put(deviceAlarm.deviceSn, deviceAlarm);
				}
				handler.sendEmptyMessage(5);
			}
		});
	}

	
	// Writes the server totals into the four number labels in tab order.
	public void getCount() {
		ValdabexDao.getCountInfo(new ResponseHandler<CountInfo >() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  CountInfo  error:"+message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  CountInfo error:"+error.toString());
			}

			@Override
			public void success(CountInfo data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("get  CountInfo success ");
				home_text_alldevice_num.setText(data.deviceTotal+"");
				home_text_alarmdevice_num.setText(data.deviceAlarm+"");
				home_text_offlinedevice_info_num.setText(data.deviceOffline+"");
				home_text_alarm_num.setText(data.alarmTotal+"");
			}
		});
	}
	
	// A positive unread count shows it on a badge over the message button; the badge opens the
	// message list too. A count of 0 or less hides an existing badge.
	public void getUnReadCount() {
		ValdabexDao.getUnReadCount(new ResponseHandler<UnReadCount >() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				Logger.logger("get  CountInfo  error:"+message);
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				Logger.logger("get  CountInfo error:"+error.toString());
			}

			@Override
			public void success(UnReadCount data, HttpResponse response) {
				super.success(data, response);
				Logger.logger("get  CountInfo success ");
				
				int noReadCount=data.count;
				if (noReadCount > 0) {
					if (badgeViewForNotification == null) {
						badgeViewForNotification = new BadgeView(
								getActivity(), messagebn);
						badgeViewForNotification
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(getActivity(),
												MyMessageListActivity.class));
									}
								});
					}
					badgeViewForNotification.setText("" + noReadCount);
					badgeViewForNotification.show();
				} else {
					if (badgeViewForNotification != null) {
						badgeViewForNotification.hide(false);
					}
				} 
			}
		});
	}

	
    // Colours the labels of the chosen index white and the rest a muted green. Indices 0 to 2 also
    // switch the tab icons and the underline, while 3 changes only colours.
    public void changeTab(int index)
    {
    	for(int i=0;i<textViews.length;i++)
    	{
    	     if(i==index)
    		 {
    		 textViews[i].setTextColor(Color.parseColor("#ffffff"));
    		 textViewsNum[i].setTextColor(Color.parseColor("#ffffff"));
    		 }else
    		 {
    			  textViews[i].setTextColor(Color.parseColor("#a3d5b3"));
    			  textViewsNum[i].setTextColor(Color.parseColor("#a3d5b3"));
    		 }
    	 }
	        		switch(index)
    		{
    		case 0:
    			alldeviceimageview.setBackgroundResource(R.drawable.home_tab_all_sel);
    			alarmdeviceimageview.setBackgroundResource(R.drawable.home_tab_warn_nor);
    			offlinedeviceimageview.setBackgroundResource(R.drawable.home_tab_offline_nor);
    			iv_tabline1.setVisibility(View.VISIBLE);
    			iv_tabline2.setVisibility(View.INVISIBLE);
    			iv_tabline3.setVisibility(View.INVISIBLE);
    			break;
    		case 1:
    			alldeviceimageview.setBackgroundResource(R.drawable.home_tab_all_nor);
    			alarmdeviceimageview.setBackgroundResource(R.drawable.home_tab_warn_sel);
    			offlinedeviceimageview.setBackgroundResource(R.drawable.home_tab_offline_nor);
    			iv_tabline1.setVisibility(View.INVISIBLE);
    			iv_tabline2.setVisibility(View.VISIBLE);
    			iv_tabline3.setVisibility(View.INVISIBLE);
    			break;
    		case 2:
    			alldeviceimageview.setBackgroundResource(R.drawable.home_tab_all_nor);
    			alarmdeviceimageview.setBackgroundResource(R.drawable.home_tab_warn_nor);
    			offlinedeviceimageview.setBackgroundResource(R.drawable.home_tab_offline_sel);
    			iv_tabline1.setVisibility(View.INVISIBLE);
    			iv_tabline2.setVisibility(View.INVISIBLE);
    			iv_tabline3.setVisibility(View.VISIBLE);
    			break;
    		}
    	
    	
    }
    
    
    // Each message first stops a running pull refresh. 5 is posted by the device and alarm loads
    // to rebind the list; 0 and 4 dismiss the loading dialog and update the empty panel; 1
    // rebinds; 2 and 3 toast the count from the ExpressRespneBean in msg.obj.
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			switch (msg.what) {
			case 0:
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "获取快件列表失败",1000);
				refresh();
				break;
			case 1:
				ExpressRespneBean obj = (ExpressRespneBean)msg.obj;
				parseExpressList();
				SystemUtil.dismiessDialog();
				break;
			case 2:
				ExpressRespneBean expressRespneBean = (ExpressRespneBean)msg.obj;
				SystemLog.toastMsg(context, "" + expressRespneBean.getCount(), 2000);
				break;
			case 3:
				ExpressRespneBean expressRes = (ExpressRespneBean)msg.obj;
				SystemLog.toastMsg(context, "" + expressRes.getCount(), 2000);
				break;
			case 4:
				SystemUtil.dismiessDialog();
				refresh();
				break;
				
			case 5:
				parseExpressList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}
	

	// Shows a toast when there is no result or an error. Otherwise it clears every overlay, device
	// clusters included, and marks and centres the result location.
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		} else {
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result
					.getLocation()).icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}
	}
	private CustomInputDialog customDialog;
	
	// Asks for a latitude and longitude and pans the map there without changing zoom.
	public void createPointDialog()
	{
		customDialog = new CustomInputDialog(context,
				R.style.dialog);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.show();
		customDialog.dialogTitle.setText("请输入设备经纬度");
		customDialog.okBtn.setText("定位");
		
		customDialog.okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be filled; an empty one leaves the dialog open.
				if (customDialog.latitude.getText().toString().isEmpty()||customDialog.longitude.getText().toString().isEmpty()) {
					return;
				}
				// The dialog closes before parsing, so a value Float.valueOf rejects closes it
				// without moving the map.
				customDialog.dismiss();
				LatLng ptCenter;
				try {
					ptCenter = new LatLng(Float.valueOf(customDialog.latitude.getText().toString()), Float.valueOf(customDialog.longitude.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ptCenter);
				mBaiduMap.setMapStatus(update);
			}
		});//为确认按钮添加事件,将地图移到输入的位置
		// Clearing these flags lets the input fields take focus and the keyboard appear together
		// with the dialog.
		customDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	// Tapping empty map closes the device popup and the list.
	@Override
	public void onMapClick(LatLng point) {
		 mBaiduMap.hideInfoWindow();
		 dataList.setVisibility(View.GONE);
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		 // Returning false leaves POI taps to the map's own handling.
		 return false;
	}
	
	 // Handles a tap on a cluster of devices by listing them in the panel below the map. It
	 // refills deviceMapClick in place and notifies expressAdapter, so parseExpressList must have
	 // created the adapter first, and returning true consumes the tap.
	 public class SwitOnClusterClickListener implements OnClusterClickListener<SwitBdItem>{

			@Override
			public boolean onClusterClick(Cluster<SwitBdItem> cluster) {
				deviceMapClick.clear();
				for(SwitBdItem bdItem:cluster.getItems()){
					deviceMapClick.add(bdItem.getDevice());
				}
				mBaiduMap.hideInfoWindow();
			    expressAdapter.notifyDataSetChanged();
			    dataList.setVisibility(View.VISIBLE);
				return true;
			}}
}
