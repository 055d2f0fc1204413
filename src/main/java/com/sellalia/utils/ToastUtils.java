/*
 * Shows toasts either as new short or long toasts on the application context, or through one
 * shared static Toast that repeats a message at most once per 2000 ms and switches text at once
 * when the message changes. The static toast, last message and two timestamps are shared by
 * showToast, showToastCenter, the instance methods and toastCancel, so each of them affects the
 * others. The Rx variants post the message to the main thread before showing it.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

public final class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * Set by getInstance, whose constructor also replaces the shared toast; toastCancel clears
     * both so the next getInstance builds a new one.
     */
    private static ToastUtils mToastUtils;
    private static String oldMsg;
    private static Toast toast = null;
    private static long oneTime = 0;
    private static long twoTime = 0;

    private ToastUtils(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), null, Toast.LENGTH_SHORT);
    }

    public static synchronized ToastUtils getInstance(Context context) {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils(context);
        }
        return mToastUtils;
    }

    /**
     * 使用应用上下文显示Toast
     */
    public static void showToastDefault(String msg) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 使用应用上下文显示长时间的Toast
     */
    public static void showLongToast(String msg) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Rx 非UI线程中显示Toast
     */
    @SuppressLint("CheckResult")
    public static void showRxToast(String msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> showToastDefault(s));
    }

    /**
     * Rx 非UI线程中显示长时间的Toast
     */
    @SuppressLint("CheckResult")
    public static void showRxLongToast(String msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> showLongToast(s));
    }

    public static void showToast(Context context, int id) {
        String oldMsg = context.getString(id);
        showToast(context, oldMsg);
    }

    public static void showToast(Context context, String oldMsg) {
        // A null context or empty text does nothing; the int overload resolves the string resource
        // first, so its context must be non-null.
        if (context == null || StringUtils.isEmpty((CharSequence) oldMsg)) {
            return;
        }
        WeakReference<Context> weakContext = new WeakReference<>(context.getApplicationContext());

        // The first call creates and shows the shared toast; later calls reuse it.
        if (toast == null) {
            toast = Toast.makeText(weakContext.get(), oldMsg, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            // Repeating the last text shows again only when more than 2000 ms have passed since
            // oneTime, so a second call 1500 ms later is dropped; a different text is stored and
            // shown at once.
            if (TextUtils.equals(oldMsg, ToastUtils.oldMsg)) {
                if (twoTime - oneTime > 2000) {
                    toast.show();
                }
            } else {
                ToastUtils.oldMsg = oldMsg;
                toast.setText(oldMsg);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    public static void showToastCenter(Context context, String oldMsg) {
        // Same throttling as showToast, but gravity is set only when this method creates the
        // toast, so a toast already created elsewhere keeps its own position.
        if (toast == null) {
            WeakReference<Context> weakContext = new WeakReference<>(context.getApplicationContext());
            toast = Toast.makeText(weakContext.get(), oldMsg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (TextUtils.equals(oldMsg, ToastUtils.oldMsg)) {
                if (twoTime - oneTime > 2000) {
                    toast.show();
                }
            } else {
                ToastUtils.oldMsg = oldMsg;
                toast.setText(oldMsg);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    /**
     * Requires the shared toast to exist, that is, getInstance called and toastCancel not called
     * since.
     */
    public void showMessage(int message) {
        toast.setText(message);
        toast.show();
    }

    public void toastCancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        mToastUtils = null;
    }

    public void showMessage(String message) {
        toast.setText(message);
        toast.show();
    }
}
