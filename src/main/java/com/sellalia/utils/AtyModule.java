/*
 * Shows a one-time background notice when the app stays out of the foreground. Each onPause
 * schedules a MyTimerTask on one shared Timer to run after one second. Each onResume disables and
 * drops the most recently added pending task, so pauses and resumes pair up last-in first-out. A
 * task that runs while still enabled checks again on the UI thread before acting: its activity
 * must be missing from the foreground activities and Const.ENABLED must be false.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;
import cn.seldato.skin.manager.util.Const;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AtyModule {
    private Timer timer = null;
    private List<MyTimerTask> tasks = null;
    private static AtyModule atyModule;
    private String appName = "";
    private Context context;

    private AtyModule() {
        tasks = new ArrayList<MyTimerTask>();
        timer = new Timer();
    }

    public static AtyModule getinstance() {
        if (atyModule == null) {
            atyModule = new AtyModule();
        }
        return atyModule;
    }

    public void onPause(Activity context, String name) {
        this.context = context;
        MyTimerTask timerTask = new MyTimerTask(context);
        tasks.add(timerTask);
        appName = name;
        timer.schedule(timerTask, 1000L);
    }

    public void onResume(Activity context, String name) {
        this.context = context;
        appName = name;
        if (tasks.size() > 0) {
            // The scheduled task is not cancelled, only flagged, so when it runs later it does
            // nothing.
            tasks.get(tasks.size() - 1).setEnabled(false);
            tasks.remove(tasks.size() - 1);
        }
    }

    class MyTimerTask extends TimerTask {

        private Activity activity;
        private boolean enabled = true;

        public MyTimerTask(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled && !SkinBaseFragmentActivity.foregroundActivities.contains(activity) && !Const.ENABLED) {
                        // The toast appears only outside SDK mode and when openFlavor is 31; once
                        // the outer conditions hold, the task removes itself from tasks either
                        // way.
                        if (!QlMobileApp.getInstance().isSdk && QlMobileApp.getInstance().openFlavor == 31) {
                            ToastUtils.showToast(activity, activity.getString(R.string.ql_app_name) + activity.getResources().getString(R.string.background_tips));
                        }
                        tasks.remove(MyTimerTask.this);
                    }
                }
            });
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
