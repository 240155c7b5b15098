/*
 * Shows a list of strings one per row in the platform single-line layout; each row's id equals its
 * position.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 文字列表适配器（Spinner和ListView通用）
 */
public class SpinnerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> list;

	public SpinnerAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		// The list is kept, not copied, so it must be non-null by the time the view asks for its
		// count.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when Android passes an earlier view back; only the text is reset.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		textView.setText(list.get(position));
		return textView;
	}
}
