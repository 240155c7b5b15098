/*
 * Adapts a list of any objects to single-choice rows. Each row shows the item's toString(), and
 * the row at the selected index is checked. refreshData swaps both the list and the selection and
 * redraws.
 */
package com.valdabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉弹窗的适配器：每项显示toString()，选中项打勾
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	// 选中某一项的回调
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private LayoutInflater mInflater;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The caller's list object itself is kept. A selIndex outside 0..size-1 leaves no row checked,
	 * and a null list fails at the next getCount.
	 */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The root of the platform single-choice layout is a CheckedTextView, so a recycled row
		// can be cast straight back.
		CheckedTextView textView = (CheckedTextView) convertView;
		if (textView == null) {
			textView = (CheckedTextView) mInflater.inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		textView.setText(mObjects.get(pos).toString());
		textView.setChecked(pos == mSelectItem);
		return textView;
	}
}
