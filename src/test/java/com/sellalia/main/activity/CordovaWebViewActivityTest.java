package com.sellalia.main.activity;

import static com.brisavex.common.OptionsSession.field;
import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.stubserver.StubServers;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.SPUtils;
import com.valvaria.TestQlApplication;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Web pages: a local page opens in the Cordova host, whose MyPlugin actions open screens and close the page; a url opens in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CordovaWebViewActivityTest {

    private Activity host;

    /** Screens open behind the start: the splash has run and the main screen stands. */
    @Before
    public void start() throws Exception {
        StubServers.start();
        host = mainScreen();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void localPageRunsThePluginsActions() throws Exception {
        PageUtils.openUrlPageZhht(host, "期权", "index.html", false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CordovaWebViewActivity page = Robolectric.buildActivity(CordovaWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.cordovaWebView);
        idle(200);
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue("the page fills the screen", page.findViewById(R.id.frameLayout).getHeight() > 400);

        CordovaWebView cordova = (CordovaWebView) field(page, "cordovaWebView");
        cordova.getPluginManager().exec("MyPlugin", "goSearch", "MyPlugin1", "[]");
        idle(200);
        assertEquals("com.sellalia.hq.activity.SearchActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        cordova.getPluginManager().exec("MyPlugin", "goDetails", "MyPlugin4", "[\"600519\",1,2]");
        idle(200);
        assertEquals(SubMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        String hyinfo = SPUtils.getInstance(page).getString("hyinfo");
        assertTrue(hyinfo, hyinfo.contains("\"zqdm\":\"600519\"") && hyinfo.contains("\"market\":1"));
        cordova.getPluginManager().exec("MyPlugin", "goUrlNewWindow", "MyPlugin2", "[\"news.html\",\"资讯\",\"0\"]");
        idle(200);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CordovaWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news.html", next.getStringExtra("url"));
        Activity news = Robolectric.buildActivity(CordovaWebViewActivity.class, next).setup().get();
        assertFalse("the page asked for no title bar", news.findViewById(R.id.rl_title).isShown());
        assertFalse(page.isFinishing());
        cordova.getPluginManager().exec("MyPlugin", "quitView", "MyPlugin3", "[]");
        idle(200);
        assertTrue(page.isFinishing());
    }

    @Test
    public void quittingAPageOpenedFromAnotherLeavesTheOtherOpen() throws Exception {
        PageUtils.openUrlPageZhht(host, "期权", "index.html", false);
        org.robolectric.android.controller.ActivityController<CordovaWebViewActivity> first =
                Robolectric.buildActivity(CordovaWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle(200);
        ((CordovaWebView) field(first.get(), "cordovaWebView")).getPluginManager().exec("MyPlugin", "goUrlNewWindow", "MyPlugin2", "[\"news.html\",\"资讯\",\"0\"]");
        idle(200);
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        first.pause(); // the new page comes in front
        CordovaWebViewActivity news = Robolectric.buildActivity(CordovaWebViewActivity.class, next).setup().get();
        ((CordovaWebView) field(news, "cordovaWebView")).getPluginManager().exec("MyPlugin", "quitView", "MyPlugin3", "[]");
        idle(200);
        assertTrue(news.isFinishing());
        assertFalse("the page it was opened from stays", first.get().isFinishing());
    }

    @Test
    public void urlOpensInTheWebViewScreenWithItsTitle() throws Exception {
        // false, as the settings' agreements pass it: the page opens under the app's title bar
        PageUtils.openUrlPage(host, "投教", "http://127.0.0.1:18004/", false, false);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("投教", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1:18004/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        com.brisavex.common.OptionsSession.tap(page.findViewById(R.id.tv_back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePageAskingForTheLoginGetsItOnlyOnItsOwnHost() throws Exception {
        com.sellalia.common.bean.AccountInfo.BasicInfo login = com.sellalia.common.app.QlMobileApp.getInstance().qqAccountInfo.mBasicInfo;
        login.ZJZH = "880002";
        login.PassWord = "pass'word1";
        PageUtils.openUrlPage(host, "资讯", "http://127.0.0.1:18004/news", true, "Android");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webview);
        web.loadUrl("http://example.org/"); // a link followed to another site
        page.mutual();
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
        web.loadUrl("http://127.0.0.1:18004/login");
        page.mutual();
        assertEquals("setUserInfo(\"880002\",\"pass'word1\")", shadowOf(web).getLastEvaluatedJavascript());
    }
}
