/*
 * Keeps one app-wide font scale under the "fontScale" key of the app's spUtils store and applies
 * it to an activity's context or Resources. Reads fall back to 1.0. setAppFontScale saves a new
 * value and posts a sticky ResetFontSizeEvent.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResetFontSizeEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class FontScaleUtil {
    private static float mFontScale = 1.0f;
    private static WeakReference<Activity> mActivity;

    public FontScaleUtil() {
    }

    /**
     * Writes the stored scale into the context's configuration and returns a new context created
     * from that configuration.
     */
    public static Context attachBaseContext(Context context, Activity activity) {
        Configuration config = context.getResources().getConfiguration();
        config.fontScale = FontScaleUtil.getFontScale(activity);
        return context.createConfigurationContext(config);
    }

    /**
     * Returns 1.0 when no scale was ever saved. The activity argument is only kept, weakly
     * referenced, in a static field.
     */
    public static float getFontScale(Activity activity) {
        mActivity = new WeakReference<>(activity);
        return QlMobileApp.getInstance().spUtils.getFloat("fontScale", 1.0f);
    }

    /**
     * Builds new Resources only when the stored scale differs from the current one, for example a
     * stored 1.2 against a configuration at 1.0. Otherwise it returns the given object unchanged.
     */
    public static Resources getResources(Activity context, Resources resources) {
        float fontScale = getFontScale(context);
        Configuration config = resources.getConfiguration();
        if (config.fontScale != fontScale) {
            config.fontScale = fontScale;
            final Context configurationContext = context.createConfigurationContext(config);
            return configurationContext.getResources();
        }
        return resources;
    }

    /**
     * Because the event is posted sticky, EventBus keeps it for subscribers that register after
     * the post.
     */
    public static void setAppFontScale(float fontScale) {
        QlMobileApp.getInstance().spUtils.putFloat("fontScale", fontScale);
        EventBus.getDefault().postSticky(new ResetFontSizeEvent());
    }

}
