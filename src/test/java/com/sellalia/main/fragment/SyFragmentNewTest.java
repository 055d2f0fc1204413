package com.sellalia.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.OptionsSession;
import com.sellalia.R;
import com.sellalia.main.activity.WebViewActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.LinkedHashMap;
import java.util.Map;

/** The home tab (SyFragmentNew) of the main screen: its menu entries, the school's course list and the news. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyFragmentNewTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        Activity main = QuoteStart.main();
        Map<String, String> opened = new LinkedHashMap<>();
        Intent lhb = null;
        Intent history = null;
        // each page of the menu, swiped to, shows its entries in a grid a finger can tap
        ViewPager pages = main.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            QuoteStart.idle(100);
            com.valvaria.StartTest.record("main_menu" + page, main.getWindow().getDecorView());
            GridView grid = null;
            for (View v : QuoteStart.all(pages)) {
                if (v.getId() == R.id.gv_menu && v.getGlobalVisibleRect(new Rect())) grid = (GridView) v;
            }
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                OptionsSession.tapRow(grid, i);
                QuoteStart.idle(100);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                String label = ((TextView) grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(R.id.tv_label)).getText().toString();
                if (label.equals("龙虎榜")) lhb = next;
                if (label.equals("历史行情")) history = next;
                opened.put(label, next == null ? null : next.getComponent().getShortClassName()
                        + (next.hasExtra("webtype") ? "?" + next.getStringExtra("webtype") : ""));
            }
        }
        assertEquals("com.sellalia.hq.activity.QQBDActivity", opened.get("行情报价"));
        assertEquals("com.sellalia.hq.activity.HybjActivity", opened.get("合约筛选"));
        assertEquals("com.sellalia.hq.activity.MyChooseActivity", opened.get("自选商品"));
        // trading entries ask for the options account first
        assertEquals("com.brisavex.common.activity.LoginForQQActivity", opened.get("期权交易"));
        assertEquals("com.sellalia.stock.activity.LoginForGPActivity", opened.get("股票交易"));
        assertEquals("com.sellalia.main.activity.ImportantNoticeActivity", opened.get("重要通告"));
        assertEquals("com.sellalia.stockmarket.StockMarketActivity", opened.get("股票行情"));
        assertEquals("com.sellalia.hq.activity.BDZSActivity", opened.get("波动指数"));
        assertEquals("com.sellalia.statistics.activity.OptionTransactionStatisticsActivity", opened.get("市场统计"));
        assertEquals("com.sellalia.main.activity.WebViewActivity", opened.get("历史行情"));
        // 历史行情's page draws its own title and 返回, which calls the clickBack the page is opened with (historyHq)
        Activity historyPage = Robolectric.buildActivity(WebViewActivity.class, history).setup().get();
        assertTrue("the app's title bar is hidden", !historyPage.findViewById(R.id.rl_title).isShown());
        WebView historyWeb = web(historyPage);
        String bars = new String(new java.net.URL(shadowOf(historyWeb).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(bars, bars.contains("onclick=\"window.historyHq.clickBack()\"") && bars.contains("<b>历史行情</b>") && bars.contains("<h4>50ETF(510050)</h4>"));
        com.valvaria.StartTest.record("webview_history", historyPage.getWindow().getDecorView());
        ((WebViewActivity) shadowOf(historyWeb).getJavascriptInterface("historyHq")).clickBack();
        assertTrue("返回 closes the page", historyPage.isFinishing());
        assertEquals("com.brisavex.moni.activity.MoNiWebActivity?1", opened.get("投资学堂"));
        assertEquals("com.sellalia.main.activity.WebViewActivity", opened.get("龙虎榜"));
        assertEquals("com.brisavex.common.activity.LoginForQQActivity", opened.get("涨跌"));

        // 龙虎榜's page asks the web stand-in, which serves the day's movers from the quote stand-in's stocks
        Activity page = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, lhb).setup().get();
        WebView web = web(page);
        String url = shadowOf(web).getLastLoadedUrl();
        // the web view fills the page under the title bar (Robolectric's WebView keeps only its measured size)
        View screen = (View) page.findViewById(R.id.mFrameLayout).getParent();
        assertEquals(screen.getHeight() - screen.getPaddingTop() - page.findViewById(R.id.rl_title).getHeight(), web.getMeasuredHeight());
        com.valvaria.StartTest.record("webview_lhb", page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18004/lhb", url);
        String served = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(served, served.contains("<h3>龙虎榜</h3>") && served.contains("<td>浦发银行</td><td>600000</td>"));
        // it opens under the app's title bar: 返回 and its title
        assertEquals("龙虎榜", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        OptionsSession.tap(page.findViewById(R.id.tv_back));
        assertTrue("返回 closes the page", page.isFinishing());
    }

    private static WebView web(Activity page) {
        WebView web = null;
        for (View v : QuoteStart.all(page.getWindow().getDecorView())) {
            if (v instanceof WebView) web = (WebView) v;
        }
        return web;
    }

    @Test
    public void courseListComesFromTheSchoolServerAndOpensTheCoursePage() throws Exception {
        Activity main = QuoteStart.main();
        String shown = QuoteStart.waitFor(main, "认购与认沽");
        assertTrue(shown, shown.contains("什么是期权\n1520\n免费"));
        assertTrue(shown, shown.contains("行权与交收\n410\n付费"));

        GridView courses = main.findViewById(R.id.view_video).findViewById(R.id.viewPager).getRootView().findViewById(R.id.gridView);
        // each cell's cover is an image the school server serves
        String cover = ((com.sellalia.common.bean.VideoItem.DataBean) courses.getAdapter().getItem(1)).cover;
        byte[] png = new java.net.URL(cover).openStream().readAllBytes();
        assertTrue(cover, png.length > 8 && new String(png, 1, 3, java.nio.charset.StandardCharsets.US_ASCII).equals("PNG"));
        OptionsSession.tapRow(courses, 1);
        Activity page = QuoteStart.launchNext();
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith("http://127.0.0.1:18004/") && url.endsWith("hashid=c102"));
    }

    @Test
    public void newsShowOnTheHomePageAndTheirMoreEntryOpensTheNewsList() throws Exception {
        Activity main = QuoteStart.main();
        WebView news = main.findViewById(R.id.ql_webview);
        assertEquals("http://127.0.0.1:18004/news#/infoHome", shadowOf(news).getLastLoadedUrl());
        QuoteStart.idle(300);
        // Robolectric's WebView measures itself 0x0, so the frame the layout gives it is checked
        assertTrue("the news page has a size on the scrolling home page", main.findViewById(R.id.mFrameLayout).getHeight() >= 300);

        OptionsSession.tap(main.findViewById(R.id.tv_news_more));
        Activity list = QuoteStart.launchNext();
        assertEquals("新闻资讯", list.getIntent().getStringExtra("title"));
        // the list draws its own title and 返回 (Android.clickBack) over the news stand-in's titles
        assertTrue("the app's title bar is hidden", !list.findViewById(R.id.rl_title).isShown());
        WebView page = web(list);
        assertEquals("http://127.0.0.1:18004/news#/infoNewsList", shadowOf(page).getLastLoadedUrl());
        String served = new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(served, served.contains("onclick=\"window.Android.clickBack()\"") && served.contains("<li>2026-12-15 贵州茅台 <a href=\"/news?id=2026121501\" onclick=\"if (window.Android.jumpToPage) { window.Android.jumpToPage(this.href); return false; }\">贵州茅台：关于回购股份进展情况的公告</a></li>"));
    }

    @Test
    public void aVideoInTheNewsGoesFullscreenAndBack() throws Exception {
        Activity main = QuoteStart.main();
        WebView news = main.findViewById(R.id.ql_webview);
        QuoteStart.idle(300);
        // the web view hands over its video's fullscreen view, which has no size of its own
        android.widget.FrameLayout video = new android.widget.FrameLayout(main);
        video.addView(new android.view.SurfaceView(main));
        shadowOf(news).getWebChromeClient().onShowCustomView(video, () -> { });
        QuoteStart.idle(100);
        View screen = main.getWindow().getDecorView();
        assertTrue("the video fills the screen", video.isShown() && video.getHeight() == screen.getHeight());
        shadowOf(news).getWebChromeClient().onHideCustomView();
        QuoteStart.idle(100);
        assertTrue("leaving fullscreen brings the news back", video.getParent() == null && news.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aHeadlineOnTheHomePageOpensItsArticle() throws Exception {
        Activity main = QuoteStart.main();
        WebView news = main.findViewById(R.id.ql_webview);
        String served = new String(new java.net.URL(shadowOf(news).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Robolectric's WebView runs no script, so the headline's link is called as the page would: on the app's "Android"
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\" onclick=\"[^\"]*jumpToPage[^\"]*\">浦发银行：关于二级资本债券发行完毕的公告<").matcher(served);
        assertTrue(served, link.find());
        ((com.sellalia.jsapi.AndroidAndJsInterface) shadowOf(news).getJavascriptInterface("Android")).jumpToPage(new java.net.URL(new java.net.URL(shadowOf(news).getLastLoadedUrl()), link.group(1)).toString());
        Activity article = QuoteStart.launchNext();
        assertEquals("新闻资讯", article.getIntent().getStringExtra("title"));
        WebView page = web(article);
        assertEquals("http://127.0.0.1:18004/news?id=2026121402", shadowOf(page).getLastLoadedUrl());
        String body = new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(body, body.contains("onclick=\"window.Android.clickBack()\"") && body.contains("<h4>浦发银行：关于二级资本债券发行完毕的公告</h4><p>2026-12-14 浦发银行</p>")
                && body.contains("本行在全国银行间债券市场发行二级资本债券300亿元，品种为10年期固定利率债券，票面利率2.05%。"));
        ((WebViewActivity) shadowOf(page).getJavascriptInterface("Android")).clickBack();
        assertTrue("返回 closes the article", article.isFinishing());
    }
}
