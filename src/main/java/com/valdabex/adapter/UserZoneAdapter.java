/*
 * Binds a list of UserZone entries to rows of item_user_zone and starts a group header wherever an
 * entry's classType differs from the entry before it. Groups only form correctly when entries of
 * the same classType sit next to each other. Each row gets its own click listener holding its zone
 * and position. When the adapter was built with type 0, a click opens ZoneUserActivity for a
 * result, passing that zone and its index.
 */
package com.valdabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.ZoneUserActivity;
import com.valdabex.bean.UserZone;

import java.util.List;

/**
 * User zones adapter, grouped by class type.
 */
public class UserZoneAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	private List<UserZone> userZoneList;
	public UserZone userZone;
	Context context;
	/**
	 * Passed on to every row listener; only the value 0 makes a row click open the member screen,
	 * and any other value leaves clicks without effect.
	 */
	private int type=0;

	
	public UserZoneAdapter(Context context,List<UserZone> userZoneList,int type) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userZoneList = userZoneList;
		this.type=type;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reassigned on every bind, so this public field holds the row most recently drawn, not
		// the row the user selected.
		userZone = userZoneList.get(position);
		ViewHolder holder = null;
		// Only a new view is inflated and has its children looked up; recycled views bring back
		// the cached holder, so every visible property below must be set on each bind.
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.item_user_zone, null);
			holder.group_layout=(LinearLayout)convertView.findViewById(R.id.group_layout);
			holder.group_name_text=(TextView)convertView.findViewById(R.id.group_name_text);
			holder.zone_name=(TextView)convertView.findViewById(R.id.zone_name);
			holder.zone_img=(ImageView)convertView.findViewById(R.id.zone_img);
			holder.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// show a group header only on the first item of each class type
		int	iGroup_type = (position ==0)?userZone.classType:
			(userZoneList.get(position-1).classType != userZone.classType)?userZone.classType:0;
		// A result of 0 means "no header", so a classType of 0 never gets one; e.g. classTypes
		// [1,1,3] give 1, 0, 3 for positions 0, 1, 2.
		if (iGroup_type != 0)
		{
			holder.group_layout.setVisibility(View.VISIBLE);
			if (iGroup_type == 1)
			{
				holder.group_name_text.setText("我创建的组");
				holder.zone_img.setBackgroundResource(R.drawable.icon_my_add_group);
			}
			else if (iGroup_type == 2)
			{
				holder.group_name_text.setText("我管理的组");
				holder.zone_img.setBackgroundResource(R.drawable.icon_my_manager_group);
			}
			else if (iGroup_type == 3)
			{
				holder.group_name_text.setText("我加入的组");
				holder.zone_img.setBackgroundResource(R.drawable.icon_my_join_group);
			}
		}
		else
		{
			holder.group_layout.setVisibility(View.GONE);
		}
		holder.zone_name.setText(userZone.zoneName);
		
		// A fresh listener per bind captures this row's zone and position, so recycling the view
		// cannot leave a stale target behind.
		holder.item_layout.setOnClickListener(new DevicItemOnclick(context, userZone,type,position));
		
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout group_layout;
		public TextView group_name_text;
		public TextView zone_name;
		ImageView zone_img;
		public LinearLayout item_layout;
		
	}
	
	class DevicItemOnclick implements View.OnClickListener {
		UserZone bean;
		Context context;
		int type = 0;
		int position = 0;

		public DevicItemOnclick(Context context, UserZone bean,int type,int position) {
			this.bean = bean;
			this.context = context;
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {
			case R.id.item_layout:
				if(type == 0){
					Intent intent = new Intent(context, ZoneUserActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("USERZONE", bean);
					intent.putExtras(mBundle);
					// Request code 1 returns the result to the hosting activity; the cast below
					// requires the adapter's context to be an Activity.
					intent.putExtra("INDEX", position);
					((Activity)context).startActivityForResult(intent, 1);
				}

				break;
			default:
				break;
			}
		}
	}

}
