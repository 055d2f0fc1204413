/*
 * Tracks whether the whole app is in the background by counting activity starts and stops,
 * ignoring stop/start pairs caused by configuration changes. When the last activity stops, it
 * records the time, shows a toast and, for whitelisted modes, may start a foreground service. On
 * the first resume after that, it reconnects network links if the app was away more than ten
 * minutes, checks the user's login-timeout setting, and may stop the service. One instance is
 * registered with the Application, and getInstance returns null until register has run.
 */
package com.sellalia.common.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import org.greenrobot.eventbus.EventBus;

/*
  监听应用前后台切换,切换到前台时检查登录超时
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once by register and shared by every lifecycle callback.
     */
    private static Foreground instance;
    private int startedCount = 0;//开始的activity数
    /**
     * Goes negative when an activity stops for a configuration change, so the matching restart
     * pays it back instead of raising startedCount. For example, on rotation startedCount stays at
     * 1 throughout and the app never looks backgrounded.
     */
    private int configChangeCount = 0;//横竖平切换count
    public boolean inBackground;
    /**
     * Wall-clock millis of the last background switch; 0 means the app was never backgrounded.
     */
    public long backgroundTime;
    /**
     * Briefly holds minutes, then milliseconds; showTimeoutDialog converts it back to minutes for
     * its message.
     */
    private long exitTimeoutMillis = 0;

    private Foreground() {
    }

    public static void register(Application application) {
        // The guard keeps repeat calls from registering the callbacks twice.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static Foreground getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (configChangeCount < 0) {
            configChangeCount++;
        } else {
            startedCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Read on every resume; it decides whether the foreground-service steps apply.
        int foregroundMode = QlMobileApp.getInstance().mConfigInfo.getQsid();
        //获取最前端的activity
        ActivityManagerUtil.getInstance().setActivity(activity);
        // 设置前台服务启动目标
        if (ForegroundServiceUtil.Companion.isInWhitelist(foregroundMode)) {
            ForegroundServiceUtil.Companion.setLauncherClass(activity.getClass());
        }
        // Only the first resume after the last stop takes this branch, because the flag is cleared
        // at once.
        if (inBackground) {
            inBackground = false;
            //后台超时重连
            if (System.currentTimeMillis() - backgroundTime > 10 * 60 * 1000L) {
                reconnectNetty();
                resetReconnect();
            }
            checkLoginTimeout(activity);
            if (ForegroundServiceUtil.Companion.isInWhitelist(foregroundMode)) {
                // 只有白名单中的Activity才停止前台服务
                if (!ForegroundServiceUtil.Companion.isAppInForeground(activity)) {
                    // If the check fails, the method returns here and the service keeps running.
                    return;
                }
                if (ForegroundServiceUtil.Companion.getForegroundEnabled()) {
                    // 停止前台服务
                    activity.stopService(new Intent(activity, ForegroundService.class));
                }
            }
        }
    }

    /**
     * Returns early when no setting is stored or the stored text matches the always-login option.
     */
    private void checkLoginTimeout(Activity activity) {
        QlMobileApp application = QlMobileApp.getInstance();
        String loginTime = QlMobileApp.getInstance().spUtils.getString("SETTING_LOGIN_TIME");
        if (StringUtils.isEmpty(loginTime) || activity.getResources().getString(R.string.always_login).equals(loginTime)) {
            return;
        }
        if (activity.getResources().getString(R.string.fifteen_minute_exit).equals(loginTime)) {
            exitTimeoutMillis = 15;
        } else if (activity.getResources().getString(R.string.thirty_minute_exit).equals(loginTime)) {
            exitTimeoutMillis = 30;
        }
        // For example, the thirty-minute option gives 30 * 60 * 1000 = 1800000 ms.
        exitTimeoutMillis = exitTimeoutMillis * 60 * 1000L;
        // backgroundTime != 0 skips apps that never went to the background, and the dialog appears
        // only while a login flag is set.
        if (backgroundTime != 0 && (System.currentTimeMillis() - backgroundTime) >= exitTimeoutMillis
                && (application.isGpLogin || application.isTradeLogin)) {
            showTimeoutDialog(activity);
        }
    }

    /**
     * Zeroes the retry counters and reconnect flags and stops both timers before starting new
     * attempts, so earlier timers and counts do not carry over.
     */
    private void resetReconnect() {
        NettyManager.getInstance().retryCount = 0;
        NettyManager.getInstance().retryLimit = 0;
        QlMobileApp.getInstance().isqqReconnect = false;
        QlMobileApp.getInstance().isgpReconnect = false;
        ReconnectQqNetty.getInstance().stopTimer();
        ReconnectGpNetty.getInstance().stopTimer();
        ReconnectQqNetty.getInstance().tryStartReconnect();
        ReconnectGpNetty.getInstance().checkAndReconnect();
    }

    private void showTimeoutDialog(Activity activity) {
        // Dividing by 60000 turns, for example, 900000 ms back into 15 minutes.
        String tips = activity.getString(R.string.ql_app_name) + "切换到后台的时间超过" + exitTimeoutMillis / (60 * 1000L) + "分钟,自动断开连接,请重新登录.";
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", tips);
        bundle.putString("dialog_button", activity.getString(R.string.ql_ok));
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);

        QlMobileApp application = QlMobileApp.getInstance();
        // LoginEvent(0) is posted and both flags are cleared only if a login is still active; the
        // dialog closes either way.
        dialog.setButtonListener(item -> {
            if (application.isGpLogin || application.isTradeLogin) {
                EventBus.getDefault().post(new LoginEvent(0));
                application.isGpLogin = false;
                application.isTradeLogin = false;
            }
            dialog.dismiss();
        });
        // For an activity that is not a FragmentActivity, no dialog is shown.
        if (activity instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }
    }

    @SuppressLint("CheckResult")
    private void reconnectNetty() {
        //关闭线程池
        ThreadPoolManager.getInstance().shutdownExecutor();
        //断开连接
        NettyManager.getInstance().closeConnect(2);
        NettyManager.getInstance().closeConnect(6);
        NettyManager.getInstance().closeConnect(7);
        // Waits 2000 ms after closing before reopening the three links.
        RxTimer.timer(2 * 1000L, () -> {
            NettyManager.getInstance().getHqNet(); //行情连接
            NettyManager.getInstance().getHqNet1(); //行情连接
            NettyManager.getInstance().getHqNet2(); //行情连接
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop for a configuration change leaves startedCount alone, so it cannot alone trigger
        // the background branch.
        if (activity.isChangingConfigurations()) {
            configChangeCount--;
        } else {
            startedCount--;
        }
        if (startedCount <= 0) {
            // 是否SDK调用，SDK调用，不走此流程
            if (QlMobileApp.getInstance().isSdk) {
                // Returning before inBackground is set means resume never runs its
                // background-return steps in SDK mode.
                return;
            }
            inBackground = true;
            backgroundTime = System.currentTimeMillis();
            ToastUtils.showToast(activity, activity.getString(R.string.ql_app_name) + activity.getResources().getString(R.string.background_tips));
            int foregroundMode = QlMobileApp.getInstance().mConfigInfo.getQsid();
            if (ForegroundServiceUtil.Companion.isInWhitelist(foregroundMode)) {
                // Activity在白名单中则不启动前台服务
                if (ForegroundServiceUtil.Companion.isAppInForeground(activity)) {
                    return;
                }
                // The service is started only when getForegroundEnabled() is true and
                // getSwitchedToBackground() is false.
                if (!ForegroundServiceUtil.Companion.getForegroundEnabled()
                        || ForegroundServiceUtil.Companion.getSwitchedToBackground()) {
                    return;
                }
                Intent serviceIntent = new Intent(activity, ForegroundService.class);
                // The service starts only on API 26 and above; older versions start nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(serviceIntent);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
