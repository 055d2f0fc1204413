package com.valvaria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.main._new.activity.QLMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper for the screens behind the main screen: the start as StartTest runs it (splash, risk notice
 * agreed, quote login against the stand-in servers, the T menu of underlyings loaded), then screens
 * launched the way the app launches them, and their visible texts.
 */
public final class QuoteStart {

    private QuoteStart() {
    }

    /** Splash to QLMainActivity, returning once the quote login has loaded the underlyings' menu. */
    public static Activity main() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        // the notice shows once in a test run (its answer is kept in the static state of the run)
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null) agree(notice.getWindow().getDecorView());
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the quote login leads on", next);
        Activity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
        for (int i = 0; i < 100 && QlMobileApp.getInstance().mTMenu.menuList.isEmpty(); i++) idle(100);
        assertFalse("the quote login loads the underlyings", QlMobileApp.getInstance().mTMenu.menuList.isEmpty());
        return main;
    }

    /** Starts the activity the app last asked for, as Android would, and lets it load. */
    @SuppressWarnings("unchecked")
    public static Activity launchNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper while the netty threads answer. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the screen shows the text, for at most ten seconds; returns the screen's texts. */
    public static String waitFor(Activity activity, String text) throws InterruptedException {
        String shown = texts(activity.getWindow().getDecorView());
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            idle(100);
            shown = texts(activity.getWindow().getDecorView());
        }
        return shown;
    }

    /** The visible texts under a view, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                sb.append(((TextView) v).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    public static List<View> all(View v) {
        List<View> list = new ArrayList<>();
        list.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return list;
    }

    private static void agree(View root) {
        for (View v : all(root)) {
            if (v instanceof CheckBox && v.isShown()) ((CheckBox) v).setChecked(true);
        }
        ShadowLooper.idleMainLooper();
        Button last = null;
        for (View v : all(root)) {
            if (v instanceof Button && !(v instanceof CheckBox) && v.isShown() && v.isEnabled()) last = (Button) v;
        }
        assertNotNull("the notice has a button to agree with", last);
        com.brisavex.common.OptionsSession.tap(last);
    }
}
