/*
 * Lists users in a plain list view. The row of the current user, whose userSn matches
 * SystemUtil.getUserId(), gets a visible tag and a green photo. Each bind attaches a click
 * listener that carries the row's user and position. When the adapter was built with type 0, a tap
 * opens UserInfoActivity for a result; with other types the click does nothing.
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
import com.valdabex.activity.UserInfoActivity;
import com.valdabex.bean.User;
import com.valdabex.utils.SystemUtil;
import com.valdabex.view.CustomDialog;
import com.valdabex.view.CustomInputDialog;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private List<User> users;
	private LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call, so it holds whichever user was bound last rather than a
	 * selection.
	 */
	public User user;
	private int type = 0;
	private String groupType = "";
	Context context;
	private CustomInputDialog customInputDialog;
	private CustomDialog customDialog;

	public UserAdapter(Context context, List<User> users, int type) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.users = users;
		this.type = type;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		user = users.get(position);
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_user, null);
			holder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.photoimg = (ImageView) convertView
					.findViewById(R.id.photoimg);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_name_tag = (TextView) convertView
					.findViewById(R.id.user_name_tag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the name, the tag visibility and the photo, because a recycled row may
		// still carry the other state. A null user id from SystemUtil marks no row as current.
		String localUserSn = SystemUtil.getUserId();
		if (localUserSn != null && String.valueOf(user.userSn).equals(localUserSn)) {
			holder.user_name.setText(user.username);
			holder.user_name_tag.setVisibility(View.VISIBLE);
			holder.photoimg.setBackgroundResource(R.drawable.icon_photo_green);
		} else {
			holder.user_name.setText(user.username);
			holder.user_name_tag.setVisibility(View.GONE);
			holder.photoimg.setBackgroundResource(R.drawable.icon_photo_blue);
		}

		// A new listener on each bind keeps the user and position matching what the recycled row
		// now shows.
		holder.item_layout.setOnClickListener(new DevicItemOnclick(context,
				user, type, position));
		return convertView;
	}

	class DevicItemOnclick implements View.OnClickListener {

		User bean;
		Context context;
		int type = 0;
		int position = 0;

		public DevicItemOnclick(Context context, User bean, int type,
				int position) {
			this.bean = bean;
			this.context = context;
			this.type = type;
			this.position = position;

		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_layout:
				// Only type 0 reacts. It passes the user under USER and its list position under
				// INDEX with request code 1, and the cast requires the context to be an Activity.
				if (type == 0) {

					Intent intent = new Intent(context, UserInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("USER", bean);
					intent.putExtras(mBundle);
					intent.putExtra("INDEX", position);
					((Activity) context).startActivityForResult(intent, 1);
				}

				break;

			}
		}

	}

	public final class ViewHolder {
		public LinearLayout item_layout;
		public TextView user_name;
		public TextView user_name_tag;
		public ImageView photoimg;

	}

}
