/*
 * Turns a maintenance-reminder alarm broadcast into a notification and counts how often each
 * device has fired. The DeviceClock arrives serialized under "CLOCK". Its deviceSn is the key for
 * the per-device count in Contants.DEVICE_CLOCK, and it is also the notification id and the
 * PendingIntent request code. Tapping the notification opens DeviceClockActivity with TYPE 2 and
 * the clock under "DEVICE_CLOCK". Once the count reaches the clock's repeat value,
 * SystemUtil.stopPolling is called for that clock.
 */
package com.valdabex.recevers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.activity.DeviceClockActivity;
import com.valdabex.bean.DeviceClock;
import com.valdabex.utils.Contants;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemUtil;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logger("+++++++++");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DeviceClock deviceClock = (DeviceClock) intent.getExtras().getSerializable(
                "CLOCK");
        int deviceSerial = 0;
        try {
            // A missing entry, or any exception here, leaves the count at 0, which is the same
            // state as the first alarm for this device.
            if (Contants.DEVICE_CLOCK.get(deviceClock.deviceSn) != null) {
                deviceSerial = Contants.DEVICE_CLOCK.get(deviceClock.deviceSn);
            }
        } catch (Exception e) {
        }
        Intent playIntent = new Intent(context, DeviceClockActivity.class);
        playIntent.putExtra("TYPE", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_CLOCK", deviceClock);
        playIntent.putExtras(bundle);
        // The device serial is the request code, so each device has its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces its extras with this clock.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, deviceClock.deviceSn, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context); //实例化Notification.bulider购建类
        mBuilder.setContentTitle("维保提醒") //标题
                .setContentText("设备" + deviceClock.deviceName + deviceClock.deviceSn) //内容
                .setSmallIcon(R.drawable.ic_launcher) //图标
                .setDefaults(Notification.DEFAULT_ALL) //声音，震动，呼吸灯等
                .setContentIntent(pendingIntent)//点击后的意图
                .setAutoCancel(true); //自动消失
        // Because deviceSn is the id, a later reminder for the same device replaces its earlier
        // notification instead of adding a second one.
        notificationManager.notify(deviceClock.deviceSn, mBuilder.getNotification()); //进行通知消息的发出
        // 提醒次数达到重复次数后停止轮询
        if (deviceSerial >= deviceClock.repeat && deviceClock.repeat != -1) {
            SystemUtil.stopPolling(ValdaBexApplication.getInstance().getContext(), deviceClock);
        }
        deviceSerial = deviceSerial + 1;
        // The new count lives only in the static map, which any other code reading
        // Contants.DEVICE_CLOCK also sees.
        Contants.DEVICE_CLOCK.remove(deviceClock.deviceSn);
        Contants.DEVICE_CLOCK.put(deviceClock.deviceSn, deviceSerial);
    }

}
