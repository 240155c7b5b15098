/*
 * Shows the devices the signed-in user follows in a pull-to-refresh list. onCreate builds the
 * title bar and finds the list view. initData starts the network request and then binds a
 * DeviceAdapter to deviceInfos. On success the response rows are appended to deviceInfos, sorted
 * in place with SortClassRtu, and the adapter is notified, so the request callback and the adapter
 * share that one list. A progress dialog opens before the request and is dismissed on success,
 * failure or error. Private helpers read and write DeviceClock records through the application's
 * database manager.
 */
package com.valdabex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.adapter.DeviceAdapter;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceClock;
import com.valdabex.bean.UpdateBean;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.SortClassRtu;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDownlaodDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName: AttentionDeviceActivity
 * @Description: 关注的设备列表
 */
public class AttentionDeviceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout btn_about_contact;
    private TextView about_contact_text;

    private LinearLayout btn_about_check_update;
    private TextView about_check_update_text;
    private LinearLayout dataList;
    //No data
    private LinearLayout noData;

    private boolean isPullRefresh = false;

    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Backing list shared with deviceAdapter. It is only appended to and sorted in place, never
     * replaced, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    private List<Device> deviceInfos;
    /**
     * Filled only by queryeData with rows from the local database.
     */
    private List<DeviceClock> deviceClocks;
    private boolean isCancle = false;
    private UpdateBean updateBean;
    private String MD5;
    private CustomDownlaodDialog customDownlaodDialog;

    private DeviceAdapter deviceAdapter;

    private Button btn_back;
    private TextView navTextView;
    PullToRefreshListView device_all_list;
    ListView actualListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_device);
        context = this;
        deviceInfos = new ArrayList<>();
        deviceClocks = new ArrayList<>();
        initNav();
        initView();
    }

    private void initView(){
        device_all_list = (PullToRefreshListView) findViewById(R.id.device_all_list);
    }
    private void initNav(){
        btn_back = (Button) findViewById(R.id.titleBtn_left);
        navTextView = (TextView) findViewById(R.id.titleText);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setBackgroundResource(R.drawable.nav_back);
        navTextView.setText("关注的设备");
        btn_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The request starts before deviceAdapter is assigned. Its success path calls
        // parseExpressList, which dereferences deviceAdapter, so the adapter must exist by the
        // time the response is handled.
        getUserDevice(SystemUtil.getUserId()+"");
        deviceAdapter = new DeviceAdapter(context, deviceInfos, 2);
        actualListView = device_all_list.getRefreshableView();
        // The context menu and the adapter go on the inner ListView returned by
        // getRefreshableView, not on the pull-to-refresh container.
        registerForContextMenu(actualListView);
        actualListView.setAdapter(deviceAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_about_contact:
                String phone = about_contact_text.getText().toString().trim();
                if(phone!=null && !phone.isEmpty()){
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, so no call permission is involved.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                    startActivity(dialIntent);
                }
                break;
            case R.id.titleBtn_left:
                this.finish();
                break;
        }
    }

    public void getUserDevice(String userSn){
        SystemUtil.createDialog(context, "数据加载中");
        // Each of the three callbacks dismisses the dialog opened just above, so it closes however
        // the request ends.
        ValdabexDao.getAttentionDeviceList(SystemUtil.getUserId(), new ResponseHandler<Device[]>() {
            @Override
            public void success(Device[] data, HttpResponse response) {
                super.success(data, response);
                SystemUtil.dismiessDialog();
                // Each device's deviceName and deviceSn are copied into name and sn before it is
                // added. New rows are added after whatever the list already holds.
                for (Device device: data){
                    device.name = device.deviceName;
                    device.sn = device.deviceSn;
                    deviceInfos.add(device);
                }
                parseExpressList();
            }
            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                SystemUtil.dismiessDialog();
            }
            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                SystemUtil.dismiessDialog();
            }
        });
    }
    /**
     * 设备列表排序
     */
    private void parseExpressList() {
        // Sorts with SortClassRtu, then notifies the adapter so the ListView redraws in the new
        // order, and ends any refresh animation the pull-to-refresh view is showing.
        SortClassRtu sortClassZone = new SortClassRtu();
        Collections.sort(deviceInfos, sortClassZone);
        deviceAdapter.notifyDataSetChanged();
        device_all_list.onRefreshComplete();
    }
    /**
     * Every message first dismisses the progress dialog. Codes 0 and 3 then toast msg.obj, so
     * those messages need a non-null obj. Any other code only closes the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SystemUtil.dismiessDialog();
            switch (msg.what) {
                case 0:
                    SystemLog.toastMsg(context, msg.obj.toString(), 1000);
                    break;
                case 3:
                    SystemLog.toastMsg(context, msg.obj.toString(), 1000);
                    break;
            }
        }
    };

    //将一个实体类添加到数据库
    private void addData(DeviceClock deviceClock){
        ValdaBexApplication.getDBManager(this).add(deviceClock);
    }

    //更新一条数据
    private boolean updateData(String sn,DeviceClock deviceClock){
        // The sn argument is not read; only deviceClock reaches the database manager, and true is
        // returned whatever update does.
        ValdaBexApplication.getDBManager(this).update(deviceClock);
        return true;
    }

    //查询所有数据
    private void queryeData(){
        StringBuffer sb = new StringBuffer();
        // Appends every stored DeviceClock without clearing deviceClocks first, so calling this
        // twice lists each record twice.
        List<DeviceClock> configs = ValdaBexApplication.getDBManager(this).query(DeviceClock.class, null);
        for ( DeviceClock deviceClock : configs ) {
            deviceClocks.add(deviceClock);
        }
    }

    //将某一个实体类删除
    private boolean deleteData(DeviceClock deviceClock){
        // Returns true regardless of what delete did.
        ValdaBexApplication.getDBManager(this).delete(deviceClock);
        return true;
    }
}
