/*
 * Starts an analytics SDK and reports page views to it by reflection on the class named in
 * CLASS_NAME, so the app compiles and runs without that class on the classpath, and a missing
 * class or method only produces a log line. Both public entry points do nothing unless the id from
 * getQSIDFromMIniFile is 31 and isSdk is false.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射调用 TCAgent 相关方法
 */
public class TCAgentUtil {

    private static final String CLASS_NAME = "com.pingan.pad.skyeye.data.TCAgent";

    /**
     * 初始化 TCAgent 统计
     */
    public static void init(Context context) {
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 31 || QlMobileApp.getInstance().isSdk) {
            return;
        }
        String appId =  "";
        String appKey = "";
        // A non-zero environmentName selects the simulation app id and channel id from
        // mConfigInfo; zero selects the formal ones.
        if (QlMobileApp.getInstance().environmentName != 0) {
            appId = QlMobileApp.getInstance().mConfigInfo.getSimTdAppId();
            appKey = QlMobileApp.getInstance().mConfigInfo.getSimTdChannelId();
        } else {
            appId = QlMobileApp.getInstance().mConfigInfo.getFormalTdAppId();
            appKey = QlMobileApp.getInstance().mConfigInfo.getFormalTdChannelId();
        }
        initClass(context, appId, appKey);
    }

    private static void initClass(Context context, String appId, String appKey) {
        // Skips initialization when any of the three inputs is null or empty, so an unconfigured
        // id leaves the SDK uninitialized.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return;
        }
        try {
            // 反射获取类
            Class clazz = Class.forName(CLASS_NAME);
            // 关闭日志开关
            Field field = clazz.getDeclaredField("LOG_ON");
            field.setBoolean(false, false);
            // 反射获取参数对应方法
            Method method = clazz.getDeclaredMethod("init",Context.class, String.class, String.class);
            // 反射执行方法，参数为类,方法参数
            method.invoke(clazz, context, appId, appKey);

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 添加页面浏览统计
     */
    public static void onPageStart(Activity activity) {
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 31 || QlMobileApp.getInstance().isSdk) {
            return;
        }
        // The page name reported is the activity's simple class name, such as "MainActivity";
        // activity must be non-null here.
        Class<? extends Activity> pageClass = activity.getClass();
        onPageStartClass(activity, pageClass.getSimpleName());

    }

    private static void onPageStartClass(Context context, String pageName) {
        if (context == null || TextUtils.isEmpty(pageName)) {
            return ;
        }
        try {
            // 反射获取类
            Class clazz = Class.forName(CLASS_NAME);
            // 反射获取参数对应方法
            Method method = clazz.getDeclaredMethod("onPageStart", Context.class, String.class);
            // 反射执行方法
            method.invoke(clazz, context, pageName);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


}
