package com.valdabex.utils;

import android.content.Context;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;

class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
private Context context;
	public MyCPCheckUpdateCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
	}

}
