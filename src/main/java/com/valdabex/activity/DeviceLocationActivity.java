/*
 * Lets the user set a device's address and map position, then uploads them. onCreate reads the
 * device name, serial, current address text and starting coordinates from the launching Intent.
 * initMark centres the Baidu map on those coordinates and keeps my_lat and my_lng in step with the
 * map centre as the user drags. The confirm button packs the typed address and those coordinates
 * into a Location, and PutLocal sends it with the device serial. On success the activity hands the
 * address and coordinates back to its caller with result code 1 and finishes.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.bean.Location;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

public class DeviceLocationActivity extends Activity {
	TextView locationtext;
	EditText locationStr;
	TextView titleText;
	MapView mMapView;
	BaiduMap mBaiduMap;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	// UI相关
	Button requestLocButton;
	/**
	 * Read only by MyLocationListenner: the first fix it handles pans the map, and later fixes
	 * only update the location marker.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	Button titleBtn_left;
	Button surebn;
	
	/**
	 * Coordinates submitted on confirm. initMark seeds them from the Intent extras, and every
	 * map-status change overwrites them, so they follow the map centre rather than a GPS fix.
	 */
	double my_lat;
	double my_lng;
	String lat;
	String lon;
	String locationstr;
	String local;
	String deviceSn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_location);
		String devicename = getIntent().getStringExtra("devicename");
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(devicename);
		locationStr = (EditText)findViewById(R.id.locationStr);
		locationtext = (TextView) findViewById(R.id.locationtext);
		deviceSn = getIntent().getStringExtra("deviceSn");
		local = getIntent().getStringExtra("local");
		locationStr.setText(local);
		titleBtn_left = (Button) findViewById(R.id.titleBtn_left);
		titleBtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		surebn = (Button) findViewById(R.id.surebn);
		surebn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Kept in a field so the success callback in PutLocal can return the same text
				// that was uploaded.
				locationstr = locationStr.getText().toString();
				// isEmpty does not trim, so text made only of spaces passes this check and is
				// uploaded.
				if(!locationstr.isEmpty()){
					Location location = new Location();
					location.local = locationstr;
					// String concatenation uses Double.toString, so 31.2 becomes "31.2".
					location.latitude = my_lat+"";
					location.longitude = my_lng+"";
					PutLocal(location);
				}else{
					SystemLog.toastMsg(DeviceLocationActivity.this,"请输入地址！",1000);
				}
			}
		});
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		// Must run after mBaiduMap and locationtext are assigned, because initMark uses both.
		initMark();
	}

	private void initMark() {
		// The "lat" and "lon" extras must hold numeric text: parseDouble throws
		// NullPointerException on null and NumberFormatException on anything else, which would
		// fail onCreate.
		double Dlat = Double.parseDouble(getIntent().getStringExtra("lat"));
		double Dlon = Double.parseDouble(getIntent().getStringExtra("lon"));
		// 未拖动地图时以初始坐标作为提交位置
		my_lat = Dlat;
		my_lng = Dlon;
		locationtext.setText(Dlat+","+Dlon);
		LatLng point = new LatLng(Dlat,Dlon);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status){

            }
            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            public void onMapStatusChange(MapStatus status){
            	// target is the map centre, so dragging moves the submitted point to whatever lies
            	// under the centre, and the label shows it as, for example, "39.9,116.4".
            	LatLng ll = status.target;
            	my_lat = ll.latitude;
            	my_lng = ll.longitude;
            	locationtext.setText(my_lat+","+my_lng);
            }
            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus status){
            	// Re-reads the resting centre so the final position is kept, but this callback
            	// does not refresh the label.
            	LatLng ll = status.target;
            	my_lat = ll.latitude;
            	my_lng = ll.longitude;
            	Log.d("map change","sts ch fs:"+my_lat+","+my_lng);
            }
        });
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The direction is a fixed 100 degrees, not a value taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, so the user can pan freely afterwards.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// The map view's lifecycle is forwarded so the map pauses and resumes with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		// mMapView is set to null after destruction; the listener checks it and drops fixes that
		// arrive later.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	/**
	 * Shows a progress dialog before the request. Each of the three callbacks dismisses it, so the
	 * dialog closes however the request ends.
	 */
	public void PutLocal(final Location location) {
		SystemUtil.createDialog(this, "正在提交数据");
		ValdabexDao.PutLocal(deviceSn,location, new ResponseHandler<Void>() {
			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				SystemUtil.dismiessDialog();
				// The server's message text is shown as received.
				SystemLog.toastMsg(DeviceLocationActivity.this,message,1000);
			}
	
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(DeviceLocationActivity.this,"网络错误",1000);
			}
	
			@Override
			public void success(Void data, HttpResponse response) {
				super.success(data, response);
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(DeviceLocationActivity.this,"修改位置成功",1000);
				Intent intent = new Intent();
				// The coordinates use the same string form as the uploaded Location fields. The
				// caller reads them under "location", "longitude" and "latitude" with result code
				// 1.
				intent.putExtra("location",locationstr);
				intent.putExtra("longitude",my_lng+"");
				intent.putExtra("latitude",my_lat+"");
				setResult(1, intent);
				finish();
			}
		});
	}
}
