/*
 * On any broadcast, starts the app's launcher activity with the new-task and reset-if-needed
 * flags, the same intent a launcher tap sends. The new-task flag is required because a receiver's
 * context is not an activity.
 */
package com.valdabex.recevers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击通知栏消息（NotificationUtil，应用在前台时）：把应用带回前台
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(launch);
	}
}
