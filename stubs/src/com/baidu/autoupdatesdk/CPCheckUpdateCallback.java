// Stands in for Baidu's auto-update CP check callback: the update found (null when there is none) for the app to handle.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
