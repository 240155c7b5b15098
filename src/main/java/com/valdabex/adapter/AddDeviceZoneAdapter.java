/*
 * Lists UserZone entries as rows and, when a row is tapped, hands the chosen zone back to the
 * hosting Activity and closes that Activity. getView binds each zone's name into a recycled row
 * through ViewHolder and attaches a DevicItemOnclick that carries that zone. The click handler
 * packs the zone's name and serial into a result Intent. The Context given to the constructor must
 * be an Activity, because the click handler casts it in order to set the result and finish.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.bean.UserZone;

import java.util.List;

public class AddDeviceZoneAdapter extends BaseAdapter{
    Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getCount and getItem always read the caller's current
     * list, and changes to it need notifyDataSetChanged before they show.
     */
    private List<UserZone> userZoneList;
    private int type = 0;
    /**
     * 构造函数
     * @param context
     */
    public AddDeviceZoneAdapter(Context context , List<UserZone> userZoneList , int type){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.userZoneList = userZoneList;
        this.type = type;
    }
    @Override
    public int getCount() {
        return userZoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return userZoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten on every getView call, so it holds whichever zone was bound last, not the zone
     * of any particular row.
     */
    public UserZone userZone;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        userZone = userZoneList.get(position);
        // A row is inflated only when the ListView has none to recycle; otherwise the ViewHolder
        // stored as the view's tag is reused, so each findViewById lookup happens once per row
        // view.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_user_zone, null);
            holder.group_layout = (LinearLayout)convertView.findViewById(R.id.group_layout);
            holder.group_name_text = (TextView)convertView.findViewById(R.id.group_name_text);
            holder.zone_name = (TextView) convertView.findViewById(R.id.zone_name);
            holder.zone_img = (ImageView) convertView.findViewById(R.id.zone_img);
            holder.item_layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The group header is always hidden here, and only the zone name is filled in; zone_img
        // keeps whatever the layout defines.
        holder.group_layout.setVisibility(View.GONE);
        holder.zone_name.setText(userZone.name);
        // A fresh listener is attached on every bind, which replaces the one left by the row's
        // previous position when the view is recycled.
        holder.item_layout.setOnClickListener(new DevicItemOnclick(context , userZone , type , position));
        return convertView;
    }
    public final class ViewHolder {
        public LinearLayout group_layout;
        public LinearLayout item_layout;
        ImageView zone_img;
        public TextView group_name_text;
        public TextView zone_name;
    }

    class DevicItemOnclick implements View.OnClickListener{

        UserZone bean;
        Context context;
        int type = 0;
        int position = 0;
        public DevicItemOnclick(Context context, UserZone bean, int type,int position){
            this.bean = bean;
            this.context = context;
            this.type = type;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_layout:
                        Intent intent = new Intent();
                        intent.putExtra("zonename", bean.name);
                        // The serial is sent as a String through concatenation, so the receiving
                        // Activity must read zoneSn as a string and check for result code 20.
                        intent.putExtra("zoneSn", bean.sn+"");
                        ((Activity)context).setResult(20, intent);
                        ((Activity)context).finish();
                    break;
                default:
                    break;
            }
        }
    }
}
