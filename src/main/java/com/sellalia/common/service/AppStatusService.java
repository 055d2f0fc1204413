/*
 * Started service that polls every 50 ms whether the process named by the pageName extra is in the
 * foreground. On the first poll that finds it is not, it posts to the main thread a notification
 * and a toast saying the app is running in the background. It then cancels the timer, so the alert
 * fires once per service instance. The notification opens the activity named by the className
 * extra. The static helpers separately test whether the app's main process is foreground, whether
 * the current pid is running, and whether a class is at the top of the task stack.
 */
package com.sellalia.common.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.L;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AppStatusService extends Service {

    /**
     * Bound to the main looper because the poll runs on the Timer thread, so the toast and
     * notification are posted through this handler instead.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private String className;
    private String pageName;
    private Timer timer;
    TimerTask pollTask = new TimerTask() { // 轮询进程状态

        // Any false result triggers the alert, including when privacy consent is not given or
        // pageName is null. The timer is cancelled after posting, and the posted work still runs.
        @Override
        public void run() {
            //发现进程已切换到后台
            if (!isTargetPageForeground()) {

                //弹出消息提示
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBackgroundNotification();
                        Toast.makeText(getApplicationContext(), String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"), Toast.LENGTH_SHORT).show();
                    }
                });
                // 取消
                timer.cancel();
            }
        }
    };

    public AppStatusService() {
    }

    private void showBackgroundNotification() {
        Intent notificationIntent;
        try {
            // A null className makes Class.forName throw NullPointerException, which is caught
            // along with ClassNotFoundException. The notification is then built with no tap
            // action.
            notificationIntent = new Intent(this, Class.forName(className)); // 根据类名获取Class对象
        } catch (ClassNotFoundException | NullPointerException e) {
            L.e(e.getMessage());
            notificationIntent = null;
        }
        PendingIntent pendingIntent = notificationIntent == null ? null : PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.appicon);
        builder.setAutoCancel(true);
        builder.setContentTitle("提示");
        builder.setContentIntent(pendingIntent);
        builder.setContentText(String.format("%s,%s", getString(R.string.ql_app_name), "已经运行到后台"));
        Notification notification = builder.build();
        // Always uses id 0, so a later call replaces the earlier notification rather than adding a
        // second one.
        mManager.notify(0, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onStart(Intent intent, int startId) {
        try {
            Bundle bundle = null;
            // A null intent or missing extras leaves className and pageName as they were.
            if (null != intent)
                bundle = intent.getExtras();
            if (null != bundle) {
                className = bundle.getString("className", null);
                pageName = bundle.getString("pageName", null);
            }
            // pollTask can be scheduled only once, so a later start keeps the existing timer and
            // schedules nothing.
            if (timer == null) {
                timer = new Timer();// 定时器实现轮询
                timer.schedule(pollTask, 50, 50); //每隔50ms检查一次页面进程是否在前台
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default implementation calls onStart with the same intent, which is how each start
        // reaches the extras handling above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * 判断当前应用程序处于前台还是后台
     *
     * @return 活动状态
     */
    public static boolean isMainProcessForeground() {
        ActivityManager am = (ActivityManager) QlMobileApp.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (TextUtils.equals(appProcess.processName, QlMobileApp.getInstance().getContext().getApplicationInfo().processName))
                    return true;
            }
        }
        return false;
    }

    /**
     * 判断指定页面所在进程是否在前台
     */
    public boolean isTargetPageForeground() {
        // Without the isYSAgree flag this reports background, which the poll turns into the alert.
        if (!QlMobileApp.getInstance().isYSAgree())
            return false;
        ActivityManager activityManager = (ActivityManager) QlMobileApp.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(pageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前进程是否在运行
     */
    public static boolean isMyProcessRunning(Context context) {

        int mPid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();

        if (null == list) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            // Matches by pid only, so the result is true whenever the caller's own process appears
            // in the list.
            if (appProcess.pid == mPid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断某个界面是否不在栈顶
     *
     * @param className 某个界面名称
     */
    public static boolean isNotTopActivity(String className) {
        if (TextUtils.isEmpty(className)) {
            return true;
        }
        ActivityManager mAm = (ActivityManager) QlMobileApp.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            // Uses substring matching, so passing "Main" matches a top activity class ending in
            // MainActivity. With no task info the method returns true.
            return !Objects.requireNonNull(taskList.get(0).topActivity).getClassName().contains(className);
        }
        return true;
    }
}
