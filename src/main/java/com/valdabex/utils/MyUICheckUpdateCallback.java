/*
 * Implements the auto-update SDK's UICheckUpdateCallback with an empty completion handler.
 */
package com.valdabex.utils;

import android.content.Context;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;

class MyUICheckUpdateCallback implements UICheckUpdateCallback {
private Context context;
	@Override
	public void onCheckComplete() {
	}

}
