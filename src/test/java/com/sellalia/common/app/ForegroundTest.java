package com.sellalia.common.app;

import static com.brisavex.common.OptionsSession.all;
import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brisavex.common.OptionsSession;
import com.sellalia.R;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.DefaultLoginTimeActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Background: leaving the app is noticed, and a trade session that stayed away past the chosen login time is closed on return. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ForegroundTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void returnAfterTheLoginTimeEndsTheTradeSession() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(500);
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View v : all(notice)) if (v instanceof CheckBox && v.isShown()) ((CheckBox) v).setChecked(true);
        ShadowLooper.idleMainLooper();
        Button agree = null;
        for (View v : all(notice)) if (v instanceof Button && !(v instanceof CheckBox) && v.isShown() && v.isEnabled()) agree = (Button) v;
        OptionsSession.tap(agree);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        splash.pause().stop().destroy();
        ActivityController<QLMainActivity> main = Robolectric.buildActivity(QLMainActivity.class, next).setup();
        idle(500);

        ActivityController<DefaultLoginTimeActivity> time = Robolectric.buildActivity(DefaultLoginTimeActivity.class).setup();
        ListView list = time.get().findViewById(R.id.listview);
        OptionsSession.tapRow(list, 1);
        assertEquals("15分钟", shadowOf(time.get()).getResultIntent().getStringExtra("SETTING_LOGIN_TIME"));
        assertFalse(Foreground.getInstance().inBackground);
        time.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertTrue("the home key marks the app as in the background", Foreground.getInstance().inBackground);
        time.pause().stop().destroy();

        QlMobileApp.getInstance().isTradeLogin = true;
        main.pause().stop();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("已切换到后台运行"));
        Foreground.getInstance().backgroundTime -= Duration.ofMinutes(16).toMillis(); // the app's clock is the real one: the time left is moved back
        main.start().resume();
        idle(100);
        DialogFragment timeout = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) timeout = (DialogFragment) f;
        assertNotNull("the timeout notice shows", timeout);
        View root = timeout.getDialog().getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).stream().anyMatch(t -> t.contains("切换到后台的时间超过15分钟,自动断开连接,请重新登录.")));
        com.valvaria.StartTest.record("background_timeout", root);
        OptionsSession.press(root, "确定");
        idle(100);
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
    }
}
