/*
 * Lists the vendors for the device type given in the launching intent, in a pull-to-refresh list.
 * onCreate reads deviceTypeSn and sn and creates the vendors list. initData builds a
 * VendorsAdapter over that list and calls getVendors, which reloads the list from ValdabexDao and
 * then notifies the adapter. A pull gesture posts another getVendors call. The right title button
 * either refuses with a dialog or opens AddUserActivity, and result code 1 from there is passed
 * back up.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.VendorsAdapter;
import com.valdabex.bean.Vendors;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceVendorSelectActivity extends BaseActivity implements View.OnClickListener{
    private Button		btn_back,btn_ok;
    ListView actualListView;
    List<Vendors> vendors;
    public PullToRefreshListView user_list;
    VendorsAdapter vendorsAdapter;
    String deviceTypeSn;
    String sn;

    /**
     * Set on each pull, but getVendors sends only deviceTypeSn, so these paging fields do not
     * change the request.
     */
    private boolean isPullRefresh = false; //是否为下拉刷新，true表示是，false表示不是
    private int pageIndex = 1;
    private int pageSize = 20;
    private int pageCount = 0;
    /**
     * Message 0 toasts the text in msg.obj; message 1 toasts a fixed text and closes the activity.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:

                    SystemLog.toastMsg(context,msg.obj.toString(),1000);
                    break;
                case 1:
                    SystemLog.toastMsg(context,"密码修改成功！",1000);
                    ((Activity) context).finish();
                    break;
            }

        };

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_brand_select);
        deviceTypeSn=getIntent().getStringExtra("deviceTypeSn");
        sn=getIntent().getStringExtra("sn");
        vendors=new ArrayList<Vendors>();
        context=this;
        initNav();
        initView();


    }

    @Override
    public void initData() {

        // The adapter receives context, the vendors list, both intent serials and a fixed 0.
        vendorsAdapter=new VendorsAdapter(context,vendors,deviceTypeSn,sn,0);
        actualListView = user_list.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(vendorsAdapter);
        getVendors();
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    private void initView(){
        user_list=(PullToRefreshListView) findViewById(R.id.user_list);
        // Only pulling down from the top triggers a refresh.
        user_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        user_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Posting to the handler runs the reload on the thread that created the handler,
                // not inside the refresh callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isPullRefresh = true;
                        pageIndex = pageIndex+1;
                        getVendors();
                    }
                });
            }
        });
    }



    /**
     * Tells the adapter the vendors list changed and stops the pull indicator; success calls it
     * after the list is refilled.
     */
    private void parseExpressList(){
        vendorsAdapter.notifyDataSetChanged();
        user_list.onRefreshComplete();


    }

    private void initNav(){
        btn_back=(Button) findViewById(R.id.titleBtn_left);
        btn_back.setOnClickListener(this);
        btn_ok=(Button) findViewById(R.id.titleBtn_right);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.titleBtn_left:
                finish();
                break;
            case R.id.titleBtn_right:
                // User role "4" gets an information dialog whose button only closes it; every
                // other role opens AddUserActivity with request code 1.
                if (SystemUtil.getUserRole().equals("4")){

                    new AlertDialog.Builder(context).setTitle("非管理员不能创建新用户!").setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            }).show();
                }else{
                    Intent intent=new Intent(this,AddUserActivity.class);
                    startActivityForResult(intent,1);
                }


                break;
        }
    }



    public void getVendors(){

        SystemUtil.createDialog(context, "数据加载中");
        ValdabexDao.getVendors(deviceTypeSn, new ResponseHandler<Vendors[]>() {
            @Override
            public void success(Vendors[] data, HttpResponse response) {
                super.success(data, response);
                // The list is cleared before the null check, so a null response leaves it empty
                // instead of keeping old vendors.
                vendors.clear();
                SystemUtil.dismiessDialog();
                if (data != null) {
                    for (Vendors user:data){
                        vendors.add(user);
                    }


                }
                parseExpressList();

            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                SystemUtil.dismiessDialog();
                Logger.logger("------>error");
                // Both failure paths still complete the refresh so the pull indicator does not
                // keep spinning, and the previous list stays shown.
                user_list.onRefreshComplete();

            }

            @Override
            public void error(String message, HttpResponse response) {
                super.error(message, response);
                SystemUtil.dismiessDialog();
                Logger.logger("------>"+message);
                user_list.onRefreshComplete();
            }
        });



    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with result code 1 makes this activity return result 1 and close,
        // passing the outcome to its own caller.
        if (resultCode==1){
            setResult(1);
            finish();

        }
    }

}
