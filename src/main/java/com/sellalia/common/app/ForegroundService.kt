/*
 * Keeps the app's process in the foreground as a started, unbound service that shows a
 * low-importance notification, which reopens the launcher activity when tapped. Every start
 * command rebuilds the notification from ForegroundServiceUtil's companion fields, so the launcher
 * class, channel name, title and icon resource should be set before the service starts. On destroy
 * the notification is removed.
 */
package com.sellalia.common.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder

class ForegroundService : Service() {

    /**
     * START_STICKY lets the system recreate the service after a kill; the intent is never read
     * here.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun startForegroundNotification() {
        // With no launcher class, neither a channel nor startForeground is reached.
        if (ForegroundServiceUtil.launcherClass == null) return
        val intent = Intent(this, ForegroundServiceUtil.launcherClass)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.action = Intent.ACTION_MAIN
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The package name is the channel id, matching the id given to the Builder below.
        val channel = NotificationChannel(packageName, ForegroundServiceUtil.channelName, NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)

        val notification = Notification.Builder(this, packageName)
            .setLargeIcon(BitmapFactory.decodeResource(resources, ForegroundServiceUtil.notificationId))
            .setSmallIcon(ForegroundServiceUtil.notificationId)
            .setContentTitle(ForegroundServiceUtil.title)
            .setContentText("APP进入后台运行中...点击可返回")
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .build()

        startForeground(android.os.Process.myPid(), notification)
        ForegroundServiceUtil.showBackgroundWarning();
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
    }
}
