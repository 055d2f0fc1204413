package com.valvaria;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.snail.antifake.jni.EmulatorCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as Android runs it, behind QlApp's signature check (TestQlApplication): the stand-in servers
 * on 127.0.0.1, the launcher SplashActivity with its risk notice answered as a user would, the quote login,
 * then the main screen, each tab selected in turn. Writes a screenshot and the visible texts of each screen
 * to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    private static final File out = new File("target/start");

    @Before
    public void startServers() throws IOException {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void splashLeadsToTheMainScreenWhoseTabsSwitch() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(500);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull("the risk notice shows", notice);
        record("splash", notice.getWindow().getDecorView());
        answer(notice.getWindow().getDecorView());

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the quote login leads on", next);
        assertTrue(next.getComponent().getClassName().equals(QLMainActivity.class.getName()));

        Activity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
        idle(1000);
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        java.util.Map<Integer, String> texts = new java.util.HashMap<>();
        assertTrue("the main screen has its tabs", tabs.getChildCount() > 1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            com.brisavex.common.OptionsSession.tap(tabs.getChildAt(i));
            idle(1500);
            assertTrue(tabs.getCheckedRadioButtonId() == tabs.getChildAt(i).getId());
            texts.put(i, record("main_tab" + i, main.getWindow().getDecorView()));
            if (i == 0) { // the home page scrolls down to its news (新闻资讯), which has a height
                View news = main.findViewById(com.sellalia.R.id.mFrameLayout);
                // (Robolectric's WebView hands setFrame to a provider that keeps no size, so its measured height)
                assertTrue("the news has room", main.findViewById(com.sellalia.R.id.ql_webview).getMeasuredHeight() > 200);
                ((View) news.getParent().getParent()).scrollTo(0, main.findViewById(com.sellalia.R.id.rl_news_title).getTop());
                record("main_tab0_news", main.getWindow().getDecorView());
            }
        }
        // The quotes tab (行情) lists the underlyings the quote stand-in holds (stubs/server/data/instruments.txt).
        assertTrue("quote data from the stand-in", texts.get(2).contains("510050") && texts.get(2).contains("300ETF"));
        // stock trading is offered: the home menu has 股票交易, and the trade tab opens the unified login
        assertTrue(texts.get(0).contains("股票交易"));
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(QLLoginForAllActivity.class.getName()));
    }

    @Test
    public void splashShowsTheRiskNoticeWhenTheEmulatorCheckCannotBind() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), EmulatorCheckService.class));
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(500);
        assertNotNull("the risk notice shows", ShadowDialog.getLatestDialog());
    }

    /** Runs the main looper while the netty threads answer. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Ticks every box of a dialog, then presses its last enabled button, as a user agreeing would. */
    private static void answer(View root) {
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

    private static java.util.List<View> all(View v) {
        java.util.List<View> list = new java.util.ArrayList<>();
        list.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return list;
    }

    /** Writes the screenshot and the visible texts of a screen to target/start (other job tests share it); returns the texts. */
    public static String record(String name, View root) throws IOException {
        out.mkdirs();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.append(((TextView) v).getText()).append('\n');
            }
        }
        try (Writer text = new OutputStreamWriter(new FileOutputStream(new File(out, name + ".txt")), StandardCharsets.UTF_8)) {
            text.write(texts.toString());
        }
        return texts.toString();
    }
}
