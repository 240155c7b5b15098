/*
 * Shows device alarms in two tabs: a pull-to-refresh list of current alarms, and a grouped,
 * expandable history that either pages backward or loads one chosen date range. onActivityCreated
 * wires the views and a broadcast receiver. initData, which needs the views that initView finds,
 * seeds the date range, binds the adapters to the shared lists and starts both loads. Each load
 * calls ValdabexDao with a ResponseHandler whose callbacks close the loading dialog and the pull
 * indicator, then rebuild or extend alarmNowList, alarmHistoryGroupName and alarmHistoryGroups,
 * which the adapters read directly. A full history reload resets the paging cursor lastAlarmSn,
 * and the next-page load continues from it.
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.activity.SearchActivity;
import com.valdabex.adapter.AlarmListAdapter;
import com.valdabex.adapter.DeviceAlarmAdapter;
import com.valdabex.bean.AlarmGroup;
import com.valdabex.bean.CountInfo;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.ExpressRespneBean;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;
import com.valdabex.view.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once and reused across view recreations, so the widgets found in initView stay tied
     * to this same tree.
     */
    private View rootView;
    LinearLayout layout_startTime, layout_endTime;
    private Context context;
    private View view;
    private LinearLayout alarm_now_btn_layout, alarm_now_layout;
    private TextView alarm_now_btn_text;
    private ImageView alarm_now_btn_img;
    private LinearLayout alarm_history_btn_layout, alarm_history_layout;
    private TextView alarm_history_btn_text;
    private ImageView alarm_history_btn_img;
    private PullToRefreshListView alarmNowPull;
    private PullToRefreshExpandableListView alarmHistoryPull;
    private TextView textView_startTime, textView_endTime;
    private DeviceAlarmAdapter alarmNowAdapter;
    private AlarmListAdapter alarmHistoryAdapter;
    /**
     * The adapter built in initData holds this same list, so the list is cleared and refilled in
     * place and never replaced.
     */
    private List<DeviceAlarm> alarmNowList = new ArrayList<DeviceAlarm>();
    /**
     * Group keys in order of first appearance; they give the expandable list its group order and
     * index the groups in alarmHistoryGroups.
     */
    List<String> alarmHistoryGroupName = new ArrayList<String>();
    /**
     * Maps each group key to its group, so alarms with the same key land in one AlarmGroup; its
     * keys always match the entries in alarmHistoryGroupName.
     */
    Map<String, AlarmGroup> alarmHistoryGroups = new HashMap<String, AlarmGroup>();
    ListView alarmNowListView;
    ExpandableListView alarmHistoryListView;
    CustomDatePickerDialog customDialog;
    /**
     * Query strings in the format of SystemUtil's URI helpers, kept apart from the display text
     * shown in textView_startTime and textView_endTime.
     */
    private String startTime, endTime;

    /**
     * Smallest sn among the history alarms loaded so far, with 0 meaning none yet; it is the
     * cursor passed to getAlarmHistory2 for the next page.
     */
    private int lastAlarmSn = 0;
    /**
     * Page size for each getAlarmHistory2 request, both on the first page and on every later one.
     */
    private int alarmCount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating only on the first call keeps the list contents and listeners when the
        // fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alarm_history, null);
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned for re-attachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; it relies on context having been set
        // there.
        context.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context and view must be set before initView and the receiver registration below, which
        // both use them.
        view = getView();
        context = getActivity();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valdabex.update.alarm");

        // From here on, every "com.valdabex.update.alarm" broadcast reloads both lists until
        // onDestroy unregisters the receiver.
        context.registerReceiver(broadcastReceiver, intentFilter);

        sender = new HttpSender(context);
        initNav();
        initView();
    }



    // 初始化界面
    private void initView() {

        layout_startTime = (LinearLayout) view.findViewById(R.id.Layout_startTime);
        layout_endTime = (LinearLayout) view.findViewById(R.id.Layout_endTime);

        layout_startTime.setOnClickListener(this);
        layout_endTime.setOnClickListener(this);

        textView_startTime = (TextView) view.findViewById(R.id.textView_startTime);
        textView_endTime = (TextView) view.findViewById(R.id.textView_endTime);

        textView_startTime.setOnClickListener(this);
        textView_endTime.setOnClickListener(this);

        alarm_now_btn_layout = (LinearLayout) view.findViewById(R.id.alarm_now_btn_layout);
        alarm_now_btn_text = (TextView) view.findViewById(R.id.alarm_now_btn_text);
        alarm_now_btn_img = (ImageView) view.findViewById(R.id.alarm_now_btn_img);
        alarm_now_layout = (LinearLayout) view.findViewById(R.id.alarm_now_layout);
        alarm_now_btn_layout.setOnClickListener(this);

        alarm_history_btn_layout = (LinearLayout) view.findViewById(R.id.alarm_history_btn_layout);
        alarm_history_btn_text = (TextView) view.findViewById(R.id.alarm_history_btn_text);
        alarm_history_btn_img = (ImageView) view.findViewById(R.id.alarm_history_btn_img);
        alarm_history_layout = (LinearLayout) view.findViewById(R.id.alarm_history_layout);
        alarm_history_btn_layout.setOnClickListener(this);

        alarmNowPull = (PullToRefreshListView) view.findViewById(R.id.alarm_now_list);
        // The current-alarm list only supports a pull-down, which reloads the whole list.
        alarmNowPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        alarmNowPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reload is posted to the handler's queue rather than run inside the refresh
                // callback.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getAlarmNowList();
                        }
                    });

                }
            }
        });

        alarmHistoryPull = (PullToRefreshExpandableListView) view.findViewById(R.id.alarm_history_list);
        // Pull-down reloads history from the first page. Pull-up appends the next page, starting
        // from lastAlarmSn; a date range comes whole, so while one is shown there is no pull-up.
        alarmHistoryPull.setMode(PullToRefreshBase.Mode.BOTH);
        alarmHistoryPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // The mode decides the request: a pull from the start reloads the newest page
                // through getAlarmHistoryList, and any other mode (a pull-up) fetches the page
                // after lastAlarmSn.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getAlarmHistoryList();
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getAlarmHistoryMore();
                        }
                    });
                }
            }
        });

    }


    @Override
    public void initData() {
        // The lists are cleared before the adapters are built, so a repeated call starts from
        // empty data rather than showing stale alarms.
        alarmNowList.clear();
        alarmHistoryGroupName.clear();
        alarmHistoryGroups.clear();

        // The default range runs from the date SystemUtil.getDateLastMonthToday gives up to today.
        // The display text and the query string come from separate SystemUtil helpers, Min for the
        // start and Max for the end.
        textView_startTime.setText(SystemUtil.getDateStr(SystemUtil.getDateLastMonthToday()));
        startTime = SystemUtil.getDateMinUriStr(SystemUtil.getDateLastMonthToday());
        textView_endTime.setText(SystemUtil.getDateStr(new Date()));
        endTime = SystemUtil.getDateMaxUriStr(new Date());

        alarmNowAdapter = new DeviceAlarmAdapter(context, alarmNowList, 1);
        alarmNowListView = alarmNowPull.getRefreshableView();
        // Each refreshable list is given a fixed id of its own, and the history list gets a
        // different one below.
        registerForContextMenu(alarmNowListView);
        alarmNowListView.setAdapter(alarmNowAdapter);
        alarmNowListView.setId(R.id.addBox_addr);

        alarmHistoryAdapter = new AlarmListAdapter(context, alarmHistoryGroupName, alarmHistoryGroups, "alarmHistoryAdapter");
        alarmHistoryListView = alarmHistoryPull.getRefreshableView();
        registerForContextMenu(alarmHistoryListView);
        alarmHistoryListView.setAdapter(alarmHistoryAdapter);
        alarmHistoryListView.setId(R.id.addBox_id);
        // Clearing the indicator hides the default expand arrow; groups are expanded in code after
        // each load instead.
        alarmHistoryListView.setGroupIndicator(null);

        // Both loads use the shared lists and adapters built above, so they must come after them.
        // The initial history load uses paging and ignores the default date range just set.
        getAlarmNowList();
        getAlarmHistoryList();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs the same marker for every result; the check below only adds a second identical log
        // for one request and result code pair.
        Logger.logger("11111111111111");

        if (requestCode == 8 && resultCode == 9) {
            Logger.logger("11111111111111");
        }
    }

    private void initNav() {

    }

    @Override
    public void onClick(View v) {
        // Start and end date pickers react to both the layout and its text view, so a tap anywhere
        // on either row opens the picker.
        switch (v.getId()) {
            case R.id.Layout_startTime:
            case R.id.textView_startTime:
                setStartTime();
                break;

            case R.id.Layout_endTime:
            case R.id.textView_endTime:
                setEndTime();
                break;

            case R.id.alarm_now_btn_layout:
                // Selecting the current tab recolors both tab headers, shows the current-alarm
                // layout and hides the history layout.
                alarm_now_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
                alarm_now_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
                alarm_history_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
                alarm_history_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
                alarm_now_layout.setVisibility(View.VISIBLE);
                alarm_history_layout.setVisibility(View.GONE);
                break;

            case R.id.alarm_history_btn_layout:
                // Selecting the history tab shows the history layout, hides the current one and
                // recolors both headers; the now-tab text and indicator are set twice, and the
                // second setting is the one that stays.
                alarm_now_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
                alarm_now_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
                alarm_now_btn_text.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
                alarm_now_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_normal));
                alarm_history_btn_text.setTextColor(context.getResources().getColor(R.color.tab_selected));
                alarm_history_btn_img.setBackgroundColor(context.getResources().getColor(R.color.tab_selected));
                alarm_history_layout.setVisibility(View.VISIBLE);
                alarm_now_layout.setVisibility(View.GONE);
                break;

            case R.id.titleBtn_left:
                ((Activity)context).finish();
                break;

            case R.id.titleBtn_right:
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Pushes whatever the lists hold now to the views: it refreshes the current-alarm adapter,
     * ends its pull indicator and expands every history group.
     */
    private void parseExpressList() {

        alarmNowAdapter.notifyDataSetChanged();
        alarmNowPull.onRefreshComplete();

        int groupCount = alarmHistoryAdapter.getGroupCount();

        for (int i = 0; i < groupCount; i++) {
            alarmHistoryListView.expandGroup(i);
        }


    }

    /**
     * Reloads all current alarms and replaces alarmNowList with the response. It is called from
     * initData, from a pull-down and from the broadcast receiver.
     */
    public void getAlarmNowList() {
        SystemUtil.createDialog(context, "数据加载中");
        ValdabexDao.getDeviceAlarmList(0, 0,
                new ResponseHandler<DeviceAlarm[]>() {

                    @Override
                    public void error(String message,
                                      HttpResponse response) {
                        super.error(message, response);
                        Logger.logger("get  DeviceAlarm list  error:"
                                + message);
                        // Every outcome closes the dialog and the pull indicator, so a failed
                        // request does not leave the spinner running.
                        SystemUtil.dismiessDialog();
                        alarmNowPull.onRefreshComplete();
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        Logger.logger("get  DeviceAlarm list error:"
                                + error.toString());
                        SystemUtil.dismiessDialog();
                        alarmNowPull.onRefreshComplete();
                    }

                    @Override
                    public void success(DeviceAlarm[] data, HttpResponse response) {
                        super.success(data, response);
                        SystemUtil.dismiessDialog();

                        // A full replace: clearing first means alarms that were resolved since the
                        // last load disappear from the list.
                        alarmNowList.clear();

                        for(DeviceAlarm deviceAlarm : data) {
                            alarmNowList.add(deviceAlarm);
                        }

                        alarmNowAdapter.notifyDataSetChanged();
                        alarmNowPull.onRefreshComplete();

                        // The tab label shows the count, for example five alarms in the response
                        // give "未恢复(5)".
                        alarm_now_btn_text.setText("未恢复("+alarmNowList.size()+")");


                    }
                });

    }

    public void getAlarmHistoryList() {
        // Passing null selects paged mode; the startTime and endTime fields are not used here.
        getAlarmHistoryList(null, null);
    }

    /**
     * With a start and an end, loads the history of that date range instead of the newest page.
     */
    public void getAlarmHistoryList(String startTime, String endTime) {

        SystemUtil.createDialog(context, "数据加载中");
        ResponseHandler<DeviceAlarm[]> historyHandler =
                new ResponseHandler<DeviceAlarm[]>() {

                    @Override
                    public void error(String message,
                                      HttpResponse response) {
                        super.error(message, response);
                        Logger.logger("get  DeviceAlarm list  error:"
                                + message);
                        SystemUtil.dismiessDialog();
                        alarmHistoryPull.onRefreshComplete();
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        Logger.logger("get  DeviceAlarm list error:"
                                + error.toString());
                        SystemUtil.dismiessDialog();
                        alarmHistoryPull.onRefreshComplete();
                    }

                    @Override
                    public void success(DeviceAlarm[] data, HttpResponse response) {
                        super.success(data, response);
                        SystemUtil.dismiessDialog();

                        // A fresh load replaces all history and resets the cursor, so the next
                        // pull-up starts from this response's oldest sn rather than an older one.
                        alarmHistoryGroupName.clear();
                        alarmHistoryGroups.clear();
                        lastAlarmSn = 0;

                        for (DeviceAlarm deviceAlarm : data) {
                            // Alarms are grouped by the key TimeUtil.getYMFromDate gives for
                            // genTime. Keys A, B, A in that order give alarmHistoryGroupName [A,
                            // B], with group A holding the first and third alarms.
                            String groupName = TimeUtil.getYMFromDate(deviceAlarm.genTime);

                            AlarmGroup alarmHistoryGroupItem = alarmHistoryGroups.get(groupName);

                            if (alarmHistoryGroupItem == null) {
                                alarmHistoryGroupItem = new AlarmGroup();
                                alarmHistoryGroups.put(groupName, alarmHistoryGroupItem);
                                alarmHistoryGroupItem.groupName = groupName;
                                alarmHistoryGroupName.add(groupName);
                            }

                            alarmHistoryGroupItem.alarmList.add(deviceAlarm);

                            // Keeps the minimum sn. For example, sns 120, 118, 111 leave
                            // lastAlarmSn at 111, which the next getAlarmHistoryMore sends as its
                            // start.
                            if(lastAlarmSn == 0 || deviceAlarm.sn < lastAlarmSn) {
                                lastAlarmSn = deviceAlarm.sn;
                            }
                        }

                        alarmHistoryAdapter.notifyDataSetChanged();
                        alarmHistoryPull.onRefreshComplete();

                        int groupCount = alarmHistoryAdapter.getGroupCount();

                        // After a full reload every group is expanded, because the adapter's
                        // groups are all new.
                        for (int i = 0; i < groupCount; i++) {
                            alarmHistoryListView.expandGroup(i);
                        }

                    }
                };
        // Paged mode allows pull-up for more; a date range switches to pull-down only. A later
        // pull-down then calls the no-argument overload, which returns to paged mode and restores
        // BOTH.
        if (startTime == null) {
            alarmHistoryPull.setMode(PullToRefreshBase.Mode.BOTH);
            ValdabexDao.getAlarmHistory2(0, alarmCount, historyHandler);
        } else {
            alarmHistoryPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ValdabexDao.getAlarmHistory(startTime, endTime, historyHandler);
        }

    }

    /**
     * Appends the page that starts at lastAlarmSn to the existing groups without clearing them,
     * and moves the cursor further back.
     */
    public void getAlarmHistoryMore() {

        SystemUtil.createDialog(context, "数据加载中");
        ValdabexDao.getAlarmHistory2(lastAlarmSn, alarmCount,
                new ResponseHandler<DeviceAlarm[]>() {

                    @Override
                    public void error(String message,
                                      HttpResponse response) {
                        super.error(message, response);
                        Logger.logger("get  DeviceAlarm list  error:"
                                + message);
                        SystemUtil.dismiessDialog();
                        alarmHistoryPull.onRefreshComplete();
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        Logger.logger("get  DeviceAlarm list error:"
                                + error.toString());
                        SystemUtil.dismiessDialog();
                        alarmHistoryPull.onRefreshComplete();
                    }

                    @Override
                    public void success(DeviceAlarm[] data, HttpResponse response) {
                        // Collects the indices of groups created by this page only, so groups the
                        // user has collapsed stay collapsed.
                        List<Integer> newGroupList = new ArrayList<Integer>();
                        super.success(data, response);
                        SystemUtil.dismiessDialog();

                        for(DeviceAlarm deviceAlarm : data) {
                            String groupName = TimeUtil.getYMFromDate(deviceAlarm.genTime);

                            AlarmGroup alarmHistoryGroupItem = alarmHistoryGroups.get(groupName);

                            // An alarm whose key already has a group joins it. A new key is
                            // appended at the end of alarmHistoryGroupName, and its index, size
                            // minus one, is recorded for expanding.
                            if(alarmHistoryGroupItem == null) {
                                alarmHistoryGroupItem = new AlarmGroup();
                                alarmHistoryGroups.put(groupName, alarmHistoryGroupItem);
                                alarmHistoryGroupItem.groupName = groupName;
                                alarmHistoryGroupName.add(groupName);
                                newGroupList.add(alarmHistoryGroupName.size() - 1);
                            }

                            alarmHistoryGroupItem.alarmList.add(deviceAlarm);

                            // The cursor only ever moves to smaller sns, so repeated pull-ups walk
                            // steadily back through the history.
                            if(lastAlarmSn == 0 || deviceAlarm.sn < lastAlarmSn) {
                                lastAlarmSn = deviceAlarm.sn;
                            }
                        }

                        // The adapter must learn of the new groups before expandGroup is called
                        // with their indices.
                        alarmHistoryAdapter.notifyDataSetChanged();
                        alarmHistoryPull.onRefreshComplete();

                        for (int i = 0; i < newGroupList.size(); i++) {
                            alarmHistoryListView.expandGroup(newGroupList.get(i));
                        }
                        
                    }
                });

    }
    /**
     * 开始时间
     */
    public void setStartTime() {
        // Both pickers share one dialog, created on first use; each opening replaces the button
        // listeners, so OK acts for whichever field opened it last.
        if (customDialog == null) {
            customDialog = new CustomDatePickerDialog(context, R.style.dialog);
            customDialog.setCanceledOnTouchOutside(false);

        }
        customDialog.show();
        customDialog.dialogTitle.setText("请选择日期");
        // Clearing the end text signals that the range must be completed. Choosing a start does
        // not reload anything; only a confirmed end date triggers the range query.
        textView_endTime.setText("");

        customDialog.cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
            }
        });

        customDialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                String colckTime = customDialog.getDate();
                textView_startTime.setText(colckTime + "");
                // Only the stored query string and the start text change; startTime is read later
                // by the end picker's check and by the range query.
                startTime = SystemUtil.getDateUriStr(customDialog.getDateStart());

            }
        });
    }

    /**
     * 结束时间
     */
    public void setEndTime() {
        // Same shared dialog and lazy creation as in setStartTime; the listeners set below replace
        // the start picker's ones.
        if (customDialog == null) {
            customDialog = new CustomDatePickerDialog(context, R.style.dialog);
            customDialog.setCanceledOnTouchOutside(false);

        }
        customDialog.show();
        customDialog.dialogTitle.setText("请选择日期");

        customDialog.cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
            }
        });

        customDialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                String colckTime = customDialog.getDate();
                // endTime is assigned before the comparison, which reads it. If the range is
                // rejected, it keeps the new value and the display text does not change.
                endTime = SystemUtil.getDateUriStr(customDialog.getDateEnd());

                // Compares the parsed query strings. A start after the end raises an alert and
                // skips the reload, while an equal start and end passes.
                if (SystemUtil.stringToDate(startTime).after(SystemUtil.stringToDate(endTime))) {

                    new AlertDialog.Builder(context).setTitle("错误").setMessage(
                            "结束时间不能早于开始时间").show();


                } else {
                    textView_endTime.setText(colckTime + "");
                    // Passes the fields explicitly, which switches the history to range mode with
                    // pull-up turned off.
                    getAlarmHistoryList(startTime, endTime);
                }

            }
        });
    }

    /**
     * The refresh listeners post their Runnables on this handler. Any message it handles first
     * ends an active pull refresh on both lists and then acts on msg.what.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (alarmNowPull.isRefreshing()) {
                alarmNowPull.onRefreshComplete();
            }

            if (alarmHistoryPull.isRefreshing()) {
                alarmHistoryPull.onRefreshComplete();
            }

            switch (msg.what) {
                // This case closes the loading dialog and shows a failure toast for one second.
                case 0:
                    SystemUtil.dismiessDialog();
                    SystemLog.toastMsg(context, "获取快件列表失败", 1000);
                    break;
                case 3:
                    // Cases 3 and 2 cast the payload to ExpressRespneBean and toast its count for
                    // two seconds.
                    ExpressRespneBean obj3 = (ExpressRespneBean) msg.obj;
                    SystemLog.toastMsg(context, obj3.getCount() + "", 2000);
                    break;
                case 1:
                    // This case rebuilds the views through parseExpressList and then closes the
                    // dialog; its payload is cast but not used.
                    ExpressRespneBean obj1 = (ExpressRespneBean) msg.obj;
                    parseExpressList();
                    SystemUtil.dismiessDialog();
                    break;
                case 2:
                    ExpressRespneBean obj2 = (ExpressRespneBean) msg.obj;
                    SystemLog.toastMsg(context, obj2.getCount() + "", 2000);
                    break;
                case 4:
                    SystemUtil.dismiessDialog();
                    break;
                default:
                    break;
            }

        }
    };

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Checks the action before acting, even though the filter registers only this one.
            if (arg1.getAction().equals("com.valdabex.update.alarm")) {

                Logger.logger("brocast-->");
                // Starts both reloads and the count request. parseExpressList runs right away on
                // the data the lists hold at that moment, and each response handler refreshes its
                // own list when it arrives.
                getAlarmNowList();
                getAlarmHistoryList();
                parseExpressList();

                getCount();
            }
        }
    };

    /**
     * Requests the count summary; every outcome is only logged, and the returned CountInfo is not
     * used in this class.
     */
    public void getCount() {
        ValdabexDao.getCountInfo(new ResponseHandler<CountInfo>() {

            @Override
            public void error(String message,
                              HttpResponse response) {
                super.error(message, response);
                Logger.logger("get  CountInfo  error:"
                        + message);

            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                Logger.logger("get  CountInfo error:"
                        + error.toString());

            }

            @Override
            public void success(CountInfo data, HttpResponse response) {
                super.success(data, response);
                Logger.logger("get  CountInfo success ");

            }
        });
    }
}
