/*
 * Lists the user's zones one per row and marks every zone whose name equals the current zone's
 * name. A tapped row is reported to the given handler as a SELECT_OPR message carrying that zone's
 * sn. Rows are recycled through a ViewHolder kept in each view's tag. The check mark matches by
 * name, while the message carries the sn.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.R;
import com.valdabex.activity.ZoneListActivity;
import com.valdabex.bean.UserZone;

import java.util.List;

/**
 * 区域选择列表：当前区域打勾，点击一行向handler发送SELECT_OPR（obj为区域sn）
 */
public class ZoneAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<UserZone> zones;
	private Handler handler;
	// 当前所在区域的名称
	private String selected;

	public ZoneAdapter(Context context, List<UserZone> zones, Handler handler, String selected) {
		mInflater = LayoutInflater.from(context);
		this.zones = zones;
		this.handler = handler;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return zones.size();
	}

	@Override
	public Object getItem(int position) {
		return zones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_vendors, null);
			holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.right_tag_img = (ImageView) convertView.findViewById(R.id.right_tag_img);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserZone zone = zones.get(position);
		holder.user_name.setText(zone.zoneName);
		// A null zone name never matches. If two zones share the selected name, both rows get the
		// mark.
		if (zone.zoneName != null && zone.zoneName.equals(selected)) {
			holder.right_tag_img.setVisibility(View.VISIBLE);
		} else {
			holder.right_tag_img.setVisibility(View.GONE);
		}
		// The listener is set again on every bind because a recycled row may now show a different
		// zone. The final zone captured here is the one the tap reports.
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(ZoneListActivity.SELECT_OPR, zone.zoneSn));
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's three child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public LinearLayout item_layout;
		public ImageView right_tag_img;
		public TextView user_name;
	}
}
