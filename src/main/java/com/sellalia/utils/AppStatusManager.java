/*
 * Holds one process-wide app status that starts as STATUS_RECYCLE until setAppStatus changes it.
 * The isAppStatusRecycle checks let an activity detect that state and close itself.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Intent;

import com.sellalia.common.app.QlMobileApp;

public class AppStatusManager {
    private static AppStatusManager appStatusManager;
    //AppStatus 状态 该参数设置后 activity回收后直接finish 不进入任何无用页面
    public int appStatus = AppStatus.STATUS_RECYCLE;

    private AppStatusManager() {

    }

    public static AppStatusManager getInstance()
    {
        if(appStatusManager == null)
        {
            appStatusManager = new AppStatusManager();
        }
        return appStatusManager;
    }
    public int getAppStatus()
    {
        return appStatus;
    }
    public void setAppStatus(int status)
    {
        appStatus = status;
    }

    public static boolean isAppStatusRecycle(Activity activity, Class<?> aclass) {

        if(getInstance().getAppStatus()==AppStatus.STATUS_NORMAL) {
            return false;
        }
        else if(getInstance().getAppStatus()==AppStatus.STATUS_RECYCLE) {
            // In the recycle state, aclass is started and the activity finished only outside SDK
            // mode, yet true is returned either way.
            if(activity!=null&&aclass!=null) {
                if (!QlMobileApp.getInstance().isSdk) {
                    activity.startActivity(new Intent(activity, aclass));
                    activity.finish();
                }
            }
            return true;
        }
        // A status other than the two constants returns false.
        return false;

    }
    public static boolean isAppStatusRecycle(Activity activity) {

        if(getInstance().getAppStatus()==AppStatus.STATUS_NORMAL) {
            return false;
        }
        else if(getInstance().getAppStatus()==AppStatus.STATUS_RECYCLE) {
            if(activity!=null) {
                // Unlike the two-argument form, this version finishes the activity even in SDK
                // mode and starts nothing.
                activity.finish();
            }
            return true;
        }
        return false;
    }
    public static class AppStatus
    {


        public static final int STATUS_NORMAL = 1;
        public static final int STATUS_RECYCLE = -1;
    }
}
