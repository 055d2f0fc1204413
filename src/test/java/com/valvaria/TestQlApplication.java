package com.valvaria;

import androidx.multidex.MultiDexApplication;

import cn.seldato.skin.manager.loader.SkinManager;

import com.jeremyliao.liveeventbus.core.LiveEventBusCore;

import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.hstrade.R;
import com.sellalia.utils.CrashHandler;
import com.sellalia.utils.SPUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application for runs and tests. QlApplication's start, QlApp.initData(app, false, 0, 49, null),
 * stops at QlApp.checkSighFile on any build but the maker's; this one calls, in QlApp's order, the same
 * project methods around that check, and not the check itself.
 */
public class TestQlApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().load();
        // Robolectric starts the application again for each test of a class, in one class loader whose event bus
        // keeps the observers of the earlier starts (each would answer a connection again): it starts empty, as
        // in a new process.
        try {
            Field bus = LiveEventBusCore.class.getDeclaredField("bus");
            bus.setAccessible(true);
            ((Map<?, ?>) bus.get(LiveEventBusCore.get())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LiveEventBusUtils.initStickyEvents(this);
        ContractListInfo.getInstance();
        // QlApp.checkSighFile(this) stands here in the real start.
        QlMobileApp.getInstance().IsPrintLog(false);
        QlMobileApp.getInstance().setEnvir("内部版本号:V5.7.0.49 B031-558(20230407)", "V5.7.0.49(20230407)", 0, true, false, 49);
        QlMobileApp.getInstance().init(this, 0);
        QlMobileApp.getInstance().initQlmobileCfg();
        if (QlMobileApp.getInstance().mConfigInfo.isChangeEnvironmentSupported()) {
            int oldEnvironmentName = SPUtils.getInstance(this).getInt("environment_name", 0);
            if (oldEnvironmentName != 0) {
                QlMobileApp.getInstance().IsPrintLog(true);
                QlMobileApp.getInstance().setEnvir("内部版本号:V5.7.0.49 B031-558(20230407)", "V5.7.0.49(20230407)", oldEnvironmentName, true, false, 49);
                QlMobileApp.getInstance().init(this, oldEnvironmentName);
            }
        }
        if (ForegroundServiceUtil.Companion.isInWhitelist(49)) {
            ForegroundServiceUtil.Companion.setChannelName(getResources().getString(R.string.ql_app_name));
            ForegroundServiceUtil.Companion.setNotificationId(R.mipmap.appicon);
            ForegroundServiceUtil.Companion.setTitle("内部版本号:V5.7.0.49 B031-558(20230407)");
        }
        CrashHandler.getInstance().init(this);
    }
}
