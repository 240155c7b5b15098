// Stands in for Baidu's auto-update service (com.baidu.autoupdatesdk): there is never an update, so each check answers "none".
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	/** With no update there is no dialog to show: the check completes at once. */
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}

	/** No update: neither an update to download nor one to install. */
	public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
		callback.onCheckUpdateCallback(null, null);
	}
}
