/*
 * Shows a device's battery summary as an expandable list, and opens BatDataActivity with a
 * matching detail list when certain summary rows are tapped. The groups list orders the labels
 * that key into batDataGroups, and each group's batBriefList gives its rows. The text in a row's
 * name decides what a tap does: a battery-data row passes that group's own batDataList, while the
 * voltage, temperature, resistance and not-collected alarm rows pass the matching list given to
 * the constructor. Both listener classes build the same extras: DEVICESN, TITLE and BATDATA.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.BatDataActivity;
import com.valdabex.bean.BatDataGroup;
import com.valdabex.bean.BatDataItem;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceDataValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BatDataAdapter extends BaseExpandableListAdapter {
    static final boolean DEBUG = false;
    static final String LOG_TAG = "BatDataAdapter";
    Context context;
    private LayoutInflater mInflater;
    private List<String> groups;    //分组的tab
    private Map<String, BatDataGroup> batDataGroups;
    public Device deviceInfo;    //设备信息
    /**
     * The four alarm lists are held by reference and passed unchanged to BatDataActivity when
     * their rows are tapped.
     */
    private List<BatDataItem> batVAlarmList;
    private List<BatDataItem> batTAlarmList;
    private List<BatDataItem> batRAlarmList;
    private List<BatDataItem> batOfflineAlarmList;
    private String tag = "";

    /**
     * 构造函数
     * @param context
     */
    public BatDataAdapter(Context context, List<String> groups,
                          Map<String, BatDataGroup> batDataGroups, List<BatDataItem> batVAlarmList,
                          List<BatDataItem> batTAlarmList, List<BatDataItem> batRAlarmList,
                          List<BatDataItem> batOfflineAlarmList, Device deviceInfo) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.batDataGroups = batDataGroups;
        this.groups = groups;
        this.deviceInfo = deviceInfo;
        this.batVAlarmList = batVAlarmList;
        this.batTAlarmList = batTAlarmList;
        this.batRAlarmList = batRAlarmList;
        this.batOfflineAlarmList = batOfflineAlarmList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object object = null;
        // Gives null for a group index past the end, a label with no map entry, or a child index
        // past batBriefList; negative indices are not checked.
        if(groupPosition < groups.size()){
            BatDataGroup deviceGroup = batDataGroups.get(groups.get(groupPosition));
            if(deviceGroup != null){
                if(childPosition < deviceGroup.batBriefList.size()){
                    object = deviceGroup.batBriefList.get(childPosition);
                }
            }
        }
        return object;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.device_data_item, null);
        }
        // The cast assumes batBriefList holds DeviceDataValue items. A null result leaves a
        // recycled view showing its previous contents.
        final DeviceDataValue dataValue = (DeviceDataValue)getChild(groupPosition,childPosition);
        if(dataValue != null){
            LinearLayout  item_layout = (LinearLayout)view.findViewById(R.id.item_layout);
            LinearLayout left_layout = (LinearLayout)view.findViewById(R.id.left_layout);
            TextView device_data_name = (TextView) view.findViewById(R.id.device_data_name);
            TextView device_data_value = (TextView) view.findViewById(R.id.device_data_value);
            device_data_name.setText(dataValue.name);
            // The unit is appended with no space, so value 12.5 with unit "V" shows as "12.5V";
            // with no unit, only the value is shown.
            if(dataValue.unit!=null){
                device_data_value.setText(dataValue.value+dataValue.unit);
            }else{
                device_data_value.setText(dataValue.value+"");
            }
            // The arrow area is hidden by default, and each clickable branch below shows it again.
            left_layout.setVisibility(View.INVISIBLE);
            // Names are tested in this order and the first match wins. A name containing "电池数据"
            // therefore always gets the group-data listener, even if it also contains one of the
            // alarm words.
            if(dataValue.name.indexOf("电池数据")>=0){
                item_layout.setOnClickListener(new DataItemOnclick(context,deviceInfo,batDataGroups.get(groups.get(groupPosition))));
                left_layout.setVisibility(View.VISIBLE);
            }else if(dataValue.name.indexOf("电压告警")>=0){
                item_layout.setOnClickListener(new AlarmItemOnclick(context,deviceInfo,batVAlarmList));
                left_layout.setVisibility(View.VISIBLE);
            }else if(dataValue.name.indexOf("温度告警")>=0){
                item_layout.setOnClickListener(new AlarmItemOnclick(context,deviceInfo,batTAlarmList));
                left_layout.setVisibility(View.VISIBLE);
            }else if(dataValue.name.indexOf("内阻告警")>=0){
                item_layout.setOnClickListener(new AlarmItemOnclick(context,deviceInfo,batRAlarmList));
                left_layout.setVisibility(View.VISIBLE);
            }else if(dataValue.name.indexOf("未采集到")>=0){
                item_layout.setOnClickListener(new AlarmItemOnclick(context,deviceInfo,batOfflineAlarmList));
                left_layout.setVisibility(View.VISIBLE);
            }else{
                // The listener must be cleared because a recycled view may still carry a listener
                // from a clickable row.
                item_layout.setOnClickListener(null);
                left_layout.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        if(groupPosition < groups.size()){
            BatDataGroup batDataGroup = batDataGroups.get(groups.get(groupPosition));
            if(batDataGroup != null){
                size = batDataGroup.batBriefList.size();
            }
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Positions past the end give null rather than throwing.
        return groupPosition>=groups.size()?null:groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Group headers use a different layout from AlarmListAdapter, and are inflated only
            // when no view is recycled.
            view = mInflater.inflate(R.layout.listview_actual_item, null);
        }
        if(groupPosition < groups.size()) {
            TextView txtTabHead = (TextView) view.findViewById(R.id.head_left);
            txtTabHead.setText(groups.get(groupPosition));
            TextView txtTabHead2 = (TextView) view.findViewById(R.id.head_right);
            // No child count is shown for these groups.
            txtTabHead2.setVisibility(View.GONE);
            ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
            if (isExpanded) {
                // The down icon marks an expanded group and the up icon a collapsed one.
                item_img.setBackgroundResource(R.drawable.icon_group_down);
            } else {
                item_img.setBackgroundResource(R.drawable.icon_group_up);
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Taps are handled by the listeners on item_layout, not through selection.
        return false;
    }

    /**
     * Opens BatDataActivity with one of the alarm lists. The title is the device name plus a fixed
     * alarm suffix. The list is cast to Serializable, so at runtime it must be a serializable List
     * implementation.
     */
    class AlarmItemOnclick implements View.OnClickListener {
        int type = 0;
        Device device;
        List<BatDataItem> batDataList;
        Context context;

        public AlarmItemOnclick(Context context, Device device, List<BatDataItem> batDataList) {
            this.device = device;
            this.context = context;
            this.batDataList = batDataList;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_layout:
                   if(type==0){
                       Intent intent = new Intent(context, BatDataActivity.class);
                       // The device serial is sent as a String, and the receiving activity reads
                       // DEVICESN as text.
                       intent.putExtra("DEVICESN" , device.sn+"");
                       intent.putExtra("TITLE" ,device.name +" 告警情况");
                       intent.putExtra("BATDATA" ,(Serializable)batDataList);
                       context.startActivity(intent);
                   }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens BatDataActivity with a group's full batDataList, and the title is the device name
     * followed by the group's name.
     */
    class DataItemOnclick implements View.OnClickListener {
        int type = 0;
        Device device;
        BatDataGroup batDataGroup;
        Context context;

        public DataItemOnclick(Context context, Device device, BatDataGroup batDataGroup) {
            this.device = device;
            this.context = context;
            this.batDataGroup = batDataGroup;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_layout:
                    if(type==0){
                        Intent intent = new Intent(context, BatDataActivity.class);
                        intent.putExtra("DEVICESN" , device.sn+"");
                        intent.putExtra("TITLE" ,device.name +" "+batDataGroup.groupName);
                        // Same cast as in AlarmItemOnclick: the group's batDataList must be a
                        // serializable List at runtime.
                        intent.putExtra("BATDATA" ,(Serializable)batDataGroup.batDataList);
                        context.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
