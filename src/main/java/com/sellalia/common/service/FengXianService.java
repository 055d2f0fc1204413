/*
 * Foreground service that, every 15 seconds while the user is logged in, sends account query 217
 * over app.mTradeqqNet and then runs a daily check. The day is kept as a yyyyMMdd string under
 * system_data in SPUtils. When that day changes, the risk_tip entry is rewritten with both FXDJ
 * and FXDJ1 false. onCreate also writes that all-false entry when risk_tip is absent. Replies go
 * to a Handler that overrides nothing, so this service does not act on them.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：风险检测
 */
final public class FengXianService extends Service {
    /**
     * Daemon timer shared by every onStart. onDestroy cancels it, and with it all scheduled tasks.
     */
    private final Timer timer = new Timer(true);
    private TimerTask riskTask;
    final private Handler handler = new Handler() {
    };
    private QlMobileApp app;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String getSystemData() {
        return SPUtils.getInstance(getApplicationContext()).getString("system_data");
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /**
     * The first run with no stored date only records today. Later runs reset the flags only when
     * the stored string differs from today's.
     */
    private void checkDailyReset() {
        String current = getSystemData();
        String nowDate = getCurrentDate();
        if (StringUtils.isEmpty(current)) {
            // 保存日期
            saveSystemData(nowDate);
        } else {
            if (!current.equals(nowDate)) {
                // 保存日期
                saveSystemData(nowDate);
                // 清空风险信息
                saveRiskTip(false, false);
            }
        }
    }

    private boolean hasRiskTip() {
        return !StringUtils.isEmpty(SPUtils.getInstance(getApplicationContext()).getString("risk_tip"));
    }

    private void checkRiskTip() {
        if (!hasRiskTip()) {
            saveRiskTip(false, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later the service creates channel service_05 and calls startForeground
        // with id 1 and an empty notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("service_05", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(getApplicationContext(), "service_05").build();
                startForeground(1, notification);
            }
        }
        app = QlMobileApp.getInstance();
        checkRiskTip();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start builds a new task on the same timer, so a second start adds a second
        // 15-second loop instead of replacing the first.
        riskTask = new TimerTask() {
            @Override
            public void run() {
                queryTradeInfo();
                checkDailyReset();
            }
        };
        timer.schedule(riskTask, 0, 15 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 发送交易查询请求
     */
    public void queryTradeInfo() {
        if (!app.isTradeLogin)
            return;
        TradeBaseBean mTradeBaseBean = new TradeBaseBean();
        mTradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mTradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        //交易数据响应
        if (null != app && null != app.mTradeqqNet) {
            // RequestAcuntInfor also calls setHandler on this same mTradeqqNet, so both classes
            // target one shared connection.
            app.mTradeqqNet.setHandler(handler);
            app.mTradeqqNet.sendAccountQuery217(mTradeBaseBean);
        }
    }

    private void saveRiskTip(boolean warningShown, boolean limitShown) {
        // Stores a JSON object of two booleans. saveRiskTip(false, false) yields FXDJ and FXDJ1
        // both false, which is what both reset paths write.
        Map<String, Boolean> map = new HashMap<>();
        map.put("FXDJ", warningShown);
        map.put("FXDJ1", limitShown);
        String result = new Gson().toJson(map);
        SPUtils.getInstance(getApplicationContext()).putString("risk_tip", result);
    }

    private void saveSystemData(String nowDate) {
        SPUtils.getInstance(getApplicationContext()).putString("system_data", nowDate);
    }
}
