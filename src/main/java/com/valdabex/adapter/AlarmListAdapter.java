/*
 * Shows device alarms in an expandable list grouped under tab labels, and lets the user open an
 * alarm in DeviceAlarmActivity or mark it handled on the server. The groups list fixes the order
 * and labels of the groups, and each label is a key into alarmGroups, whose alarmList supplies
 * that group's children; a label with no map entry shows as an empty group. getChildView renders
 * the level, time, device name and a message that can add recovery or confirmation details, then
 * attaches a DeviceAlarmItemOnclick. updateAlarm shows a progress dialog and sends the change
 * through ValdabexDao; every outcome dismisses the dialog and shows a toast.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.R;
import com.valdabex.activity.DeviceAlarmActivity;
import com.valdabex.bean.AlarmGroup;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Contants;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;

import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseExpandableListAdapter {
    static final boolean DEBUG = false;
    static final String LOG_TAG = "DeviceAlarmListAdapter";
    Context context;
    private LayoutInflater mInflater;
    /**
     * Gives the order and labels of the groups; each entry must match a key in alarmGroups for its
     * children to appear.
     */
    private List<String> groups;    //分组的tab
    private Map<String, AlarmGroup> alarmGroups;
    /**
     * Public and not set by the constructor; it is left for callers to assign.
     */
    public Device deviceInfo;    //设备信息
    private String tag;

    /**
     * 构造函数
     *
     * @param context
     */
    public AlarmListAdapter(Context context, List<String> groups,
                            Map<String, AlarmGroup> alarmGroups ,String tag) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.alarmGroups = alarmGroups;
        this.groups = groups;
        this.tag = tag;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object object = null;
        // Returns null when the group index is past the end, the label has no map entry, or the
        // child index is past the alarm list. For example, with two groups, groupPosition 2 gives
        // null. Negative indices are not checked.
        if (groupPosition < groups.size()) {
            AlarmGroup alarmGroup = (AlarmGroup) alarmGroups
                    .get(groups.get(groupPosition));
            if (alarmGroup != null) {
                if (childPosition < alarmGroup.alarmList.size()) {
                    object = alarmGroup.alarmList.get(childPosition);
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
        // The fields read below assume getChild found a DeviceAlarm, which holds while the list
        // only asks for positions below getChildrenCount.
        DeviceAlarm alarmBean = (DeviceAlarm) getChild(groupPosition, childPosition);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device_alarm_, null);
            holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.device_name = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.device_date = (TextView) convertView
                    .findViewById(R.id.device_date);
            holder.device_alarm_info = (TextView) convertView
                    .findViewById(R.id.device_alarm_info);
            holder.device_alarm_status = (TextView) convertView
                    .findViewById(R.id.device_alarm_status);
            holder.device_btn = (Button) convertView.findViewById(R.id.device_btn);
            holder.group_TextView = (TextView)convertView.findViewById(R.id.group_name_text);
            holder.device_status = (TextView)convertView.findViewById(R.id.device_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        // The label first comes from the Contants.ALARM_LEVEL map. Levels 1, 2 and 3 then replace
        // it with fixed labels and colored backgrounds, and any other level keeps the map text on
        // a blue background. A background is set in every branch because a recycled row may still
        // carry the color of a different level.
        holder.device_status.setText(Contants.ALARM_LEVEL.get(alarmBean.level));
        if(alarmBean.level == 1){
            holder.device_status.setText("紧急");
            holder.device_status.setBackgroundResource(R.drawable.shape_red_normal);
        }else if(alarmBean.level == 2){
            holder.device_status.setText("提示");
            holder.device_status.setBackgroundResource(R.drawable.shape_orange_normal);
        }else if(alarmBean.level == 3){
            holder.device_status.setText("一般");
            holder.device_status.setBackgroundResource(R.drawable.shape_blue_normal);
        }else{
            holder.device_status.setBackgroundResource(R.drawable.shape_blue_normal);
        }
        holder.device_date.setText(TimeUtil.getChatTime(alarmBean.genTime));
        holder.device_name.setText(alarmBean.deviceName);
        // Concatenating with "" means a null context is shown as the text "null" rather than
        // throwing.
        String msg_text = alarmBean.context + "";
        // Recovery takes priority over confirmation: if both recoverTime and accepterName are set,
        // only the recovery time is appended. Empty strings count as absent.
        if(alarmBean.recoverTime!=null&& !alarmBean.recoverTime.equals("")){
            msg_text += "，于 "+TimeUtil.getChatTime(alarmBean.recoverTime) +" 恢复";
        }else  if(alarmBean.accepterName!=null&& !alarmBean.accepterName.equals("")){
            msg_text += "，已由 "+ alarmBean.accepterName +" 确认";
        }
        holder.device_alarm_info.setText(msg_text);
          // The alarm's sn is passed as the listener's index.
          holder.item_layout.setOnClickListener(new DeviceAlarmItemOnclick(context,alarmBean,alarmBean.sn));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        // Uses the same lookup as getChild, so the reported count matches the children that can
        // actually be fetched.
        if (groupPosition < groups.size()) {
            AlarmGroup alarmGroup = (AlarmGroup) alarmGroups
                    .get(groups.get(groupPosition));
            if (alarmGroup != null) {
                size = alarmGroup.alarmList.size();
            }
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Out-of-range positions give null instead of throwing.
        return groupPosition >= groups.size() ? null : groups.get(groupPosition);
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

        // Ids are just positions, so they shift whenever the groups or alarms change, and cannot
        // be reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Group header views are recycled in the same way as child rows, and are inflated only
            // when none is passed in.
            view = mInflater.inflate(R.layout.listview_item_2, null);
        }

        if (groupPosition < groups.size()) {
            TextView txtTabHead = (TextView) view.findViewById(R.id.head_left);
            txtTabHead.setText(groups.get(groupPosition));
            TextView txtTabHead2 = (TextView) view.findViewById(R.id.head_right);
            // The right-hand header shows how many alarms the group holds, for example "3", taken
            // from getChildrenCount.
            txtTabHead2.setText(getChildrenCount(groupPosition) + "");
            ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
            if (isExpanded) {
                item_img.setBackgroundResource(R.drawable.group_open);
            } else {
                item_img.setBackgroundResource(R.drawable.group_close);
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Rows are not selectable; taps are handled by the listener on item_layout instead.
        return false;
    }

    public final class ViewHolder {
        public LinearLayout group_layout;
        public RelativeLayout item_layout;
        public TextView group_TextView;
        public TextView device_name;
        public TextView device_status;
        public TextView device_date;
        public TextView device_alarm_info;
        public TextView device_alarm_status;
        public TextView device_accpter;
        public Button device_btn;
    }

    /**
     * Dispatches on the id of the clicked view. item_layout opens the alarm's detail screen, and
     * device_btn marks the alarm as handled. The Context must be an Activity so that
     * startActivityForResult can be called, and the caller receives the result under request code
     * 8.
     */
    class DeviceAlarmItemOnclick implements View.OnClickListener {
        DeviceAlarm bean;
        Context context;
        String role;
        int index = 0;

        public DeviceAlarmItemOnclick(Context context, DeviceAlarm bean, int index) {
            this.bean = bean;
            this.context = context;
            this.index = index;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_layout:
                    Intent intent = new Intent(context,DeviceAlarmActivity.class);
                    Bundle b = new Bundle();
                    // The whole alarm travels under DEVICE_ALARM as a Serializable, so DeviceAlarm
                    // must be serializable.
                    b.putSerializable("DEVICE_ALARM", bean);
                    intent.putExtras(b);
                    ((Activity)context).startActivityForResult(intent, 8);
                    break;
                case R.id.device_btn:
                   // updateAlarm runs only when this listener is attached to a view whose id is
                   // device_btn.
                   updateAlarm(bean , bean.sn);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Changes the passed alarm in place before sending it, setting status to 3 and userSn to the
     * current user. These changes stay on the object whatever the server answers. The stored user
     * id must be numeric text, or parseInt throws NumberFormatException.
     */
    public void updateAlarm(DeviceAlarm alarm ,final int SN){
        // The dialog is shown before the request, and each of the three callbacks below dismisses
        // it.
        SystemUtil.createDialog(context, "正在处理");
        alarm.status = 3;
        alarm.userSn = Integer.parseInt(SystemUtil.getUserId());
        ValdabexDao.updateDeviceAlarm(alarm, new ResponseHandler<Void>(){

            @Override
            public void error(String message, HttpResponse response) {
                // The superclass handler runs first so its base behavior is kept, then the dialog
                // is closed and the server's message is toasted.
                super.error(message, response);
                SystemUtil.dismiessDialog();
                SystemLog.toastMsg(context,message,2000);
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                SystemUtil.dismiessDialog();
                // Network failures are shown to the user as the error's toString text.
                SystemLog.toastMsg(context,error.toString(),2000);
            }

            @Override
            public void success(Void t, HttpResponse response) {
                super.success(t, response);
                // On success, broadcasts com.valdabex.update.alarm carrying SN under DEVICE_SN.
                Intent intent = new Intent("com.valdabex.update.alarm");
                // SN is final so that this anonymous handler can capture it; receivers read it as
                // an int under DEVICE_SN.
                intent.putExtra("DEVICE_SN" , SN);  //设备SN
                context.sendBroadcast(intent);
                SystemUtil.dismiessDialog();
                SystemLog.toastMsg(context,"处理成功",2000);
            }

        });

    }
}
