/*
 * Base for screens. Each instance registers with the application in onCreate and is removed in
 * onDestroy. The subclass's initData() runs once from onPostCreate, after onCreate, onStart and
 * any state restore have finished.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valdabex.ValdaBexApplication;
import com.valdabex.utils.Config;
import com.valdabex.utils.HttpSender;

/**
 * 界面基类：子类在onCreate中准备界面，随后基类调用一次initData()加载数据
 */
public abstract class BaseActivity extends Activity {

	/**
	 * This class never assigns context, sender or config, so they stay null unless a subclass sets
	 * them.
	 */
	protected Context context;
	protected HttpSender sender;
	protected Config config;
	// 取消请求：界面销毁后不再继续跳转
	protected boolean isCancle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValdaBexApplication.addActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Loading here instead of in onCreate lets subclasses finish building their views before
		// any data arrives.
		initData();
	}

	@Override
	protected void onDestroy() {
		isCancle = true;
		ValdaBexApplication.removeActivity(this);
		super.onDestroy();
	}

	// 加载数据
	public abstract void initData();
}
