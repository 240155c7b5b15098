/*
 * Receives an update-check result. Only when neither a downloadable nor an installable update is
 * reported does it toast that the app is current, with its version name; any other result shows
 * nothing here.
 */
package com.valdabex.utils;

import android.content.Context;
import android.widget.Toast;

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
		// 没有可下载也没有可安装的更新
		if (info == null && infoForInstall == null) {
			Toast.makeText(context, "已是最新版本: " + Config.getInstance(context).getVersion(), Toast.LENGTH_SHORT).show();
		}
	}

}
