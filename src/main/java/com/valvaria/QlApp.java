/*
 * Runs the application start-up sequence along one of two paths chosen by isSDK. The app path
 * loads skins, sets up sticky events and contract data, checks the signing certificate (exiting on
 * a mismatch), configures the mobile app singleton for the given environment, may re-initialise it
 * with a saved environment, and sets foreground notification details. The SDK path initialises
 * routing, clears the trade cache and starts push through optional services, then initialises the
 * options SDK with or without a token listener. IsDebug is shared state: initHuaRongSDKData and a
 * saved-environment switch set it, and it is read when log printing or router debug is configured.
 */
package com.valvaria;

import android.app.Application;

import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QLOptionsSDKGetTokenListener;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.SignCheck;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.hstrade.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.CrashHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.QsInforUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ToastUtils;

public class QlApp {

    /**
     * Defaults to false; a non-zero environment is treated as debug wherever it is set.
     */
    private static boolean IsDebug;

    /**
     * 检查签名一致性
     */
    private static void checkSighFile(Application application) {
        // Compares the running app's signature with an expected SHA-1 looked up with 49, the same
        // app id used elsewhere in this class.
        SignCheck mSc = new SignCheck(application, QsInforUtils.getSighnFileSha1(49));
        if (!mSc.isSignatureMatched()) {
            ToastUtils.showToast(application, "非正常签名");
            System.exit(0);
        }
    }

    public static void initData(Application application) {
        // Default app start: not SDK mode, environment 0, app id 49 and no token listener.
        initData(application, false, 0, 49, null);
    }

    public static void initHuaRongSDKData(Application application, int environment, QLOptionsSDKGetTokenListener qlOptionsSDKGetTokenListener) {
        // Set before delegating so that the IsPrintLog call sees it; isSDK is still false here, so
        // the app path runs and the listener is not used.
        IsDebug = environment != 0;
        initData(application, false, environment, 49, qlOptionsSDKGetTokenListener);
    }

    private static void initSkinManage(Application application) {
        // init runs before load, so the skin manager has the application before it loads.
        SkinManager.getInstance().init(application);
        SkinManager.getInstance().load();
    }

    public static void initData(Application application, int environment) {
        initData(application, false, environment, 49, null);
    }

    public static void initData(Application application, boolean isSDK, int environment, final int appid, QLOptionsSDKGetTokenListener qlOptionsSDKGetTokenListener) {
        if (!isSDK) {
            initSkinManage(application);
            LiveEventBusUtils.initStickyEvents(application);
            // The result is discarded; the call only reaches the singleton this early in start-up.
            ContractListInfo.getInstance();
            // The signature check comes before the mobile app singleton is configured, so a
            // mismatch exits before any environment init.
            checkSighFile(application);
            QlMobileApp.getInstance().IsPrintLog(IsDebug);
            // setEnvir runs before init, so init works with these version strings and this
            // environment.
            QlMobileApp.getInstance().setEnvir("内部版本号:V5.7.0.49 B031-558(20230407)", "V5.7.0.49(20230407)", environment, true, false, 49);
            QlMobileApp.getInstance().init(application, environment);
            QlMobileApp.getInstance().initQlmobileCfg();
            // Environment 2 never takes the saved-environment switch. Example: a saved value of 1
            // with a current value of 0 re-runs setEnvir and init with 1 and turns IsDebug on.
            if (QlMobileApp.getInstance().mConfigInfo.isChangeEnvironmentSupported() && environment != 2) {
                // 按已保存的环境重新初始化，与当前环境一致时不重复初始化
                SPUtils spUtils = SPUtils.getInstance(application);
                // A missing key reads as 0, which matches a default start and so causes no
                // re-initialisation.
                int oldEnvironmentName = spUtils.getInt("environment_name", 0);

                // On a match, re-initialization is skipped and setup continues below.
                if (oldEnvironmentName != environment) {
                    IsDebug = oldEnvironmentName != 0;
                    QlMobileApp.getInstance().IsPrintLog(IsDebug);
                    QlMobileApp.getInstance().setEnvir("内部版本号:V5.7.0.49 B031-558(20230407)", "V5.7.0.49(20230407)", oldEnvironmentName, true, false, 49);
                    QlMobileApp.getInstance().init(application, oldEnvironmentName);
                }
            }

            // Channel name, icon and title are set only when appid is in the whitelist.
            if (ForegroundServiceUtil.Companion.isInWhitelist(appid)) {
                // The channel name comes from the app name string resource.
                ForegroundServiceUtil.Companion.setChannelName(application.getResources().getString(R.string.ql_app_name));
                ForegroundServiceUtil.Companion.setNotificationId(R.mipmap.appicon);
                ForegroundServiceUtil.Companion.setTitle("内部版本号:V5.7.0.49 B031-558(20230407)");
            }
        } else {
            // Router debug is opened before ARouter.init, because it must be on before
            // initialisation to take effect.
            if (IsDebug) {
                ARouter.openDebug();
            }
            ARouter.init(application);
            QlMobileApp.getInstance().hasInitARouter = true;
            // Each optional service is acted on only when the router returns one: the trade
            // service has its cache cleared, and the push service is started with this
            // application.
            MyOptional.ofNullable(ARouterUtils.getOptionsTradeService())
                    .ifPresent(TradeStopConsumer.instance);

            MyOptional.ofNullable(ARouterUtils.getJpushService())
                    .ifPresent(new JpushInitConsumer(application));

            // Whether a listener is given decides which initSdkData overload runs.
            if (qlOptionsSDKGetTokenListener != null) {
                QLOptionsSDK.getInstance().initSdkData(application, environment, appid, qlOptionsSDKGetTokenListener);
            } else {
                QLOptionsSDK.getInstance().initSdkData(application, environment, appid);
            }
        }
        // Both branches reach this.
        CrashHandler.getInstance().init(application);
    }
}
