/*
 * Reflection helpers that load classes by name at runtime and call their methods, so the app
 * compiles and runs whether or not those classes are packaged. Resource lookups find a nested
 * class of the generated R class, such as R$color or R$id, and read a static int field from it by
 * name. Every helper catches failures and logs them under TAG. A failed lookup returns null or a
 * resource ID of 0, and a failed initialisation call simply does nothing.
 */
package com.sellalia.utils;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Method;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.QlMobileApp;

public final class ClassUtil {

    private static final String TAG = "ClassUtil";

    // 返回值true表示是模拟器，false表示非模拟器
    public static Object emulatorCheck(IBinder sBinder) {
        Object object = null;
        try {
            Class<?> Stub = Class.forName("com.snail.antifake.IEmulatorCheck$Stub");
            object = Stub.getMethod("asInterface", new Class<?>[]{IBinder.class}).invoke(Stub, sBinder);
            if (object != null) {
                object = Stub.getMethod("isEmulator").invoke(object);
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
        return object;
    }

    // 获取博瑞sdk的start方法
    public static void getBonreeClassMethod(String className,
                                            String appId,
                                            String configUrl,
                                            Context context) {
        try {
            // The order is fixed: the static withAppID returns a builder, withConfigAddress is
            // called on that builder and returns the object whose start(Context) launches the SDK.
            Class<?> BonreeClassName = Class.forName(className);
            Object o = BonreeClassName.getMethod("withAppID", new Class<?>[]{String.class})
                    .invoke(BonreeClassName, appId);
            o = BonreeClassName.getMethod("withConfigAddress", new Class<?>[]{String.class})
                    .invoke(o, configUrl);
            BonreeClassName.getMethod("start", new Class<?>[]{Context.class})
                    .invoke(o, context);
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
    }

    // 获取字体颜色
    public static int getColorValue(String name) {
        int resourceId = 0;
        // If the R$color lookup fails, resourceId stays 0 and that value is still passed to
        // getColor.
        Class<?> DesireClassR = getDesireClassR("color");
        if (DesireClassR != null) {
            try {
                // For example, "text_main" becomes "text_main_dark" whenever the active skin is
                // not the default, so every colour needs a matching _dark entry in R$color.
                if (!SkinManager.getInstance().isDefaultSkin()) {
                    // 按皮肤状态在颜色名称后加_dark
                    name += "_dark";
                }
                // The field is static, so the Class passed to getInt is ignored as a receiver.
                resourceId = DesireClassR.getField(name).getInt(DesireClassR);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                L.e(TAG, e.getMessage());
            }
        }
        return QlMobileApp.getInstance().getContext()
                .getResources().getColor(resourceId);
    }

    public static Class<?> getEmulatorCheckServiceClass() {
        // Returns null when the class is not on the classpath, so callers must check before using
        // it.
        Class<?> mService = null;
        try {
            mService = Class.forName("com.snail.antifake.jni.EmulatorCheckService");
        } catch (ClassNotFoundException e) {
            L.e(TAG, e.getMessage());
        }
        return mService;
    }

    // 获取ID值
    public static int getIdValue(String name) {
        int resourceId = 0;
        Class<?> DesireClassR = getDesireClassR("id");
        if (DesireClassR != null) {
            try {
                // A name with no matching field in R$id is logged and 0 is returned.
                resourceId = DesireClassR.getField(name).getInt(DesireClassR);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                L.e(TAG, e.getMessage());
            }
        }
        return resourceId;
    }

    // 获取mipmap资源ID
    public static int getMipmapValue(String name) {
        int resourceId = 0;
        Class<?> DesireClassR = getDesireClassR("mipmap");
        if (DesireClassR != null) {
            try {
                // As with IDs, a missing mipmap name yields 0 instead of an exception.
                resourceId = DesireClassR.getField(name).getInt(DesireClassR);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                L.e(TAG, e.getMessage());
            }
        }
        return resourceId;
    }

    // 通过反射初始化崩溃上报sdk
    public static void initCrashReport(String className,
                                       Context context,
                                       String appId,
                                       boolean isDebug) {
        try {
            Class<?> clCrashReport = Class.forName(className);
            // getDeclaredMethod only sees methods declared on that exact class, not inherited
            // ones, and the parameter types must match exactly, including primitive boolean.
            Method method = clCrashReport.getDeclaredMethod("initCrashReport",
                    new Class[]{Context.class, String.class, boolean.class});
            // The Class object is passed as receiver, which works for a static method.
            method.invoke(clCrashReport, context, appId, isDebug);
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
    }

    /**
     * @param className 对应到R文件
     * @param type      类型
     */
    public static Class<?> getDesireClassR(String className, String type) {
        Class<?> DesireClassR = null;
        try {
            // className must be the binary name of an R class; each public nested class is
            // compared by the part after '$'.
            for (Class<?> inClass : Class.forName(className).getClasses()) {
                // getClasses yields public member classes with binary names like
                // "com.sellalia.R$color". Index 1 is the simple name, and it always exists because
                // member names contain '$'.
                if (inClass.getName().split("\\$")[1].equals(type)) {
                    DesireClassR = inClass;
                    break;
                }
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
        return DesireClassR;
    }

    /**
     * @param type 类型
     */
    private static Class<?> getDesireClassR(String type) {
        Class<?> DesireClassR = null;
        try {
            // Same search as the public overload, but fixed to the app's own R class.
            for (Class<?> inClass : Class.forName("com.sellalia.R").getClasses()) {
                if (inClass.getName().split("\\$")[1].equals(type)) {
                    DesireClassR = inClass;
                    break;
                }
            }
        } catch (ClassNotFoundException | IllegalArgumentException | SecurityException e) {
            L.e(TAG, e.getMessage());
        }
        return DesireClassR;
    }
}
