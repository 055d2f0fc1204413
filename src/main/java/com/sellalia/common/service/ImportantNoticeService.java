/*
 * Short-lived service. On creation it promotes itself to foreground on API 26 and later and starts
 * RequstHq16Service and RequstHq29Service. It stops itself 20 seconds later through a delayed
 * message to its handler.
 */
package com.sellalia.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sellalia.R;
import com.sellalia.utils.L;

/**
 * 功能：重大提示前台服务
 */
@Deprecated
final public class ImportantNoticeService extends Service {

    /**
     * Only message what 1000, sent from onCreate, stops the service; other messages are just
     * logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i("ImportantNoticeService", "what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.what == 1000) {
                // stopSelf without a start id stops the service regardless of any starts that came
                // after.
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("service_02", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(getApplicationContext(), "service_02").build();
                startForeground(1, notification);
            }
        }
        Intent posIntent = new Intent(getApplicationContext(), RequstHq16Service.class);
        Intent zxIntent = new Intent(getApplicationContext(), RequstHq29Service.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later startForegroundService is needed to start a service while the
            // app may be in the background. The started service must then call startForeground
            // itself.
            this.startForegroundService(posIntent);
        } else {
            this.startService(posIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(zxIntent);
        } else {
            this.startService(zxIntent);
        }

        // 20秒后停止服务
        handler.sendEmptyMessageDelayed(1000, 20 * 1000);
    }
}
