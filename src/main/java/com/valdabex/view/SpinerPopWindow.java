/*
 * Popup list of strings: a ListView inside a focusable PopupWindow, fed by an adapter that marks
 * the selected index. refreshData stores the items and the selection. Tapping a row dismisses the
 * popup, moves the check to that row, then passes the position to the optional listener.
 */
package com.valdabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valdabex.adapter.AbstractSpinerAdapter;
import com.valdabex.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉弹窗：点击一项后关闭弹窗并回调onItemClick(pos)
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;
	private NormalSpinerAdapter mAdapter;
	/**
	 * Kept so that a tap can redraw the same items with the new selection.
	 */
	private List<String> mItems;

	public SpinerPopWindow(Context context) {
		super(context);
		ListView listView = new ListView(context);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup's list take key and touch input ahead of the window beneath it.
		setFocusable(true);
		// 设置背景后点击弹窗外部可关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mItems = list;
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		mAdapter.refreshData(mItems, pos);
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
