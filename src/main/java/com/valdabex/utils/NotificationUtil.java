/*
 * Posts a status-bar notification with the app icon, default sound and vibration, and chooses what
 * a tap does based on whether the app is in the background. In the background, a tap launches the
 * caller's Intent as an activity; otherwise it sends a notification_clicked broadcast to
 * NotificationBroadcastReceiver. canMake picks the background test: above API 21 it is the
 * process-importance check in isBackgroundRun, and otherwise the top-task check in
 * isApplicationBroughtToBackground.
 */
package com.valdabex.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valdabex.R;
import com.valdabex.recevers.NotificationBroadcastReceiver;

import java.util.List;

public class NotificationUtil {
	/**
	 * 显示通知栏消息
	 * 
	 * @param activity
	 * @param title
	 *            推送消息的标题
	 * @param ticker
	 *            推送消息的内容
	 * @param intent
	 *            intent
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context activity, String title,
			String ticker, Intent intent) {
		 try{
	         NotificationManager mNotificationManager = (NotificationManager) activity.
	     			getSystemService(Context.NOTIFICATION_SERVICE);
	     		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);


	     		int icon = R.drawable.ic_launcher;
	     		CharSequence tickerText = ticker;
	     		long when = System.currentTimeMillis();
	     		// The notification uses the old constructor and setLatestEventInfo, and
	     		// FLAG_AUTO_CANCEL removes it once it is tapped.
	     		Notification notification = new Notification(icon, tickerText, when);
	     		notification.flags |= Notification.FLAG_AUTO_CANCEL;

	     		//默认声音和震动提醒
	     		notification.defaults |= Notification.DEFAULT_SOUND;
	     		 notification.defaults |=Notification.DEFAULT_VIBRATE;
	     		// The pattern is in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
	     		long[] vi = { (long) 0, (long) 100, (long) 200, (long) 300 };  
	     		 notification.vibrate=vi;

	     		Context context = activity;
	     		CharSequence contentTitle = title;
	     		CharSequence contentText =ticker;
	     		//pending intent
	     		PendingIntent contentIntent;
	     		if(canMake()) {
	     	          if (isBackgroundRun(context)) {
	     	        	contentIntent  = PendingIntent.getActivity(context, 0, intent, (int)(1+Math.random()*10));
	     	        	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	     		 		// The id runs from 1 to 10, so Math.random() of 0.57 gives 1 + 5.7 = 6.7,
	     		 		// cast to 6. A new notification that draws an id already on screen
	     		 		// replaces that one.
	     		 		mNotificationManager.notify((int)(1+Math.random()*10), notification);
	     	         } else {
	     	        	// In the foreground case, a tap is delivered to the receiver as a
	     	        	// broadcast and the caller's Intent is not opened.
	     	        	PendingIntent dismissIntent = PendingIntent.getBroadcast(context,0,
	     		    			new Intent("notification_clicked",null, context, NotificationBroadcastReceiver.class),0);
	     		    	mBuilder.setDeleteIntent(dismissIntent);
	     	        	notification.setLatestEventInfo(context, contentTitle, contentText, dismissIntent);
	     		 		mNotificationManager.notify((int)(1+Math.random()*10), notification);
	     	        }
	     	    } else {
	     	        if (isApplicationBroughtToBackground(context)) {
	     	        	contentIntent  = PendingIntent.getActivity(context, 0, intent, (int)(1+Math.random()*10));
	     	        	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	     		 		mNotificationManager.notify((int)(1+Math.random()*10), notification);
	     	        } else {
	     	        	PendingIntent dismissIntent = PendingIntent.getBroadcast(context,0,
	     		    			new Intent("notification_clicked",null, context, NotificationBroadcastReceiver.class),0);
	     		    	mBuilder.setDeleteIntent(dismissIntent);
	     	        	notification.setLatestEventInfo(context, contentTitle, contentText, dismissIntent);
	     		 		mNotificationManager.notify((int)(1+Math.random()*10), notification);
	     	        }
	     	    }
	         
		}catch(Exception ex){
			
		}

	}
	/**  
     * 
     * 检查当前android的API版本号大于21时返回true，否则返回false  
     */
    public static boolean canMake() {  
        // For example, API 21 returns false and API 22 returns true.
        if (Build.VERSION.SDK_INT > 21) {  
            return true;  
        } else {  
            return false;  
        }  
    }
    
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and an empty list counts as not in background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // The app counts as in the background when another package's activity is on top of
            // that task.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

	public static boolean isBackgroundRun(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// The first process whose name equals the package name decides the result, and if none
		// matches the result is false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				Log.i(context.getPackageName(),
						"此appimportace ="
								+ appProcess.importance
								+ ",context.getClass().getName()="
								+ context.getClass().getName());
				// Any importance other than IMPORTANCE_FOREGROUND, such as IMPORTANCE_VISIBLE or
				// IMPORTANCE_SERVICE, counts as background.
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i(context.getPackageName(), "处于后台"
							+ appProcess.processName);
					return true;
				} else {
					Log.i(context.getPackageName(), "处于前台"
							+ appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
}
