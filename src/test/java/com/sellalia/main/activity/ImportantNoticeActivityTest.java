package com.sellalia.main.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sellalia.stubserver.StubServers;
import com.valvaria.QuoteStart;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

/** The important notices (重要通告) as the home menu opens them: the notice text the quote server sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImportantNoticeActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void showsTheNoticesTheQuoteServerSends() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(ImportantNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImportantNoticeActivity.class)).setup().get();
        WebView notice = null;
        for (View v : QuoteStart.all(page.getWindow().getDecorView())) {
            if (v instanceof WebView) notice = (WebView) v;
        }
        ShadowWebView.LoadDataWithBaseURL shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            QuoteStart.idle(100);
            shown = Shadows.shadowOf(notice).getLastLoadDataWithBaseURL();
        }
        assertTrue(shown.data, shown.data.startsWith("关于元旦休市安排的通知<br>2027年1月1日休市"));
        assertTrue(notice.getVisibility() == View.VISIBLE);
        com.valvaria.StartTest.record("notice", page.getWindow().getDecorView());
    }
}
