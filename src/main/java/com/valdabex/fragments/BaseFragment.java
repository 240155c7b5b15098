/*
 * Base for fragments. Each instance registers with the application from onCreate to onDestroy, and
 * data loads through initData() at the first onStart after each onActivityCreated.
 */
package com.valdabex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valdabex.ValdaBexApplication;
import com.valdabex.utils.HttpSender;

/**
 * Fragment基类：子类在onActivityCreated中准备界面，随后基类调用一次initData()加载数据
 */
public abstract class BaseFragment extends Fragment {

	protected HttpSender sender;
	private boolean initPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValdaBexApplication.addFragment(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This only marks the load as due. A fragment returning from the background gets onStart
		// without onActivityCreated, so deferring the load to onStart keeps it from reloading.
		initPending = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (initPending) {
			initPending = false;
			initData();
		}
	}

	@Override
	public void onDestroy() {
		ValdaBexApplication.removeFragment(this);
		super.onDestroy();
	}

	// 加载数据
	public abstract void initData();
}
