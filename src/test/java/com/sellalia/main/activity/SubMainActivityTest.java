package com.sellalia.main.activity;

import static com.sellalia.hq.fragment.QQBDFragmentTest.all;
import static com.sellalia.hq.fragment.QQBDFragmentTest.startMain;
import static com.sellalia.hq.fragment.QQBDFragmentTest.texts;
import static com.sellalia.hq.fragment.QQBDFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioGroup;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.news.NewsDetailActivity;
import com.sellalia.news.NewsResponse;
import com.sellalia.news.NewsTitlesActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.utils.DateUtils;

import java.util.List;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The instrument detail, reached from the self-selected list: it opens on the five-level quote page with the stock's price, high and low
 * and the stock's news titles from the news server (资讯更多 lists them, a title opens its body); its details page lists the day's
 * trades by time, its K-line page the daily bars with the settings screen (a changed moving average is kept) and the
 * landscape view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SubMainActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selfSelectedStockOpensItsQuotePage() throws Exception {
        Activity main = startMain();
        QlMobileApp app = QlMobileApp.getInstance();
        app.mZxStockInfos.clear();
        ZxStockInfo info = new ZxStockInfo();
        info.market = 1;
        info.zqdm = "600519";
        app.mZxStockInfos.add(info);
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        OptionsSession.tap(tabs.getChildAt(1));
        until(() -> texts(main.getWindow().getDecorView()).contains("贵州茅台"), 5000);
        android.widget.ListView zx = main.findViewById(com.sellalia.hq.R.id.lv_zx);
        OptionsSession.tap(zx.getChildAt(0).findViewById(com.sellalia.hq.R.id.ll_main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(SubMainActivity.class, next).setup().visible().get();
        until(() -> texts(detail.getWindow().getDecorView()).contains("最高|"), 5000);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("贵州茅台|") && shown.matches(".*\\|1[5-8]\\d\\d\\.\\d\\d\\|.*最高\\|1[5-8]\\d\\d\\.\\d\\d\\|.*最低\\|1[5-8]\\d\\d\\.\\d\\d\\|.*"));
        // the five-level quotes: TrendFragment sizes the rows of lv_bs from fl_content's height, so they stand on the 360x640 screen
        android.widget.ListView fiveLevels = detail.findViewById(com.sellalia.hq.R.id.lv_bs);
        until(() -> fiveLevels.getChildCount() > 0 && fiveLevels.getChildAt(0).getHeight() > 0, 5000);
        assertTrue("the five-level rows have a height on the screen", fiveLevels.getChildCount() > 0 && onScreen(fiveLevels.getChildAt(fiveLevels.getChildCount() - 1)));
        com.valvaria.StartTest.record("trend", detail.getWindow().getDecorView());

        ListView newsList = detail.findViewById(com.sellalia.hq.R.id.lv_news);
        until(() -> newsList.getAdapter().getCount() == 3, 5000);
        assertEquals("the quote page lists the stock's news", "贵州茅台：关于回购股份进展情况的公告", ((NewsResponse) newsList.getAdapter().getItem(0)).title);
        OptionsSession.tap(detail.findViewById(com.sellalia.hq.R.id.tv_more));
        Activity titles = Robolectric.buildActivity(NewsTitlesActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        ListView rows = titles.findViewById(com.sellalia.R.id.lv_news);
        until(() -> rows.getChildCount() == 3, 5000);
        assertEquals("贵州茅台：关于回购股份进展情况的公告|2026-12-15|贵州茅台：2026年第三次临时股东大会决议公告|2026-12-10|贵州茅台：关于董事辞职的公告|2026-12-03|", texts(rows));
        com.valvaria.StartTest.record("news_titles", titles.getWindow().getDecorView());
        OptionsSession.tapRow(rows, 1);
        Activity news = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(titles).getNextStartedActivity()).setup().visible().get();
        until(() -> texts(news.getWindow().getDecorView()).contains("每股派发现金红利23.96元"), 5000);
        assertTrue("a title opens its body", texts(news.getWindow().getDecorView()).startsWith("返回|贵州茅台|本次股东大会审议通过"));
        OptionsSession.reach(news.findViewById(com.sellalia.R.id.tv_content));
        com.valvaria.StartTest.record("news_detail", news.getWindow().getDecorView());

        // the trend chart's price axis spans the day's prices and the average line (which comes times 10^4)
        View chart = null;
        for (View v : all(detail.getWindow().getDecorView())) if (v instanceof com.sellalia.hq.views.TrendView) chart = v;
        View trend = chart;
        until(() -> axis(trend) != null && axis(trend).size() == 5, 5000);
        for (String price : axis(trend)) assertTrue(axis(trend).toString(), Double.parseDouble(price) > 1500 && Double.parseDouble(price) < 2000);

        RadioGroup pages = detail.findViewById(com.sellalia.R.id.rl_btm);
        OptionsSession.tap(pages.getChildAt(0));
        // each row: time, price, change and the lots traded (the reply's shares over the lot)
        String details = ".*\\|(09|1[0-5]):[0-5]\\d:00\\|1[5-8]\\d\\d\\.\\d\\d\\|-?\\d+\\.\\d\\d\\|[1-9]\\d*\\|.*";
        until(() -> texts(detail.getWindow().getDecorView()).matches(details), 5000);
        assertTrue(texts(detail.getWindow().getDecorView()), texts(detail.getWindow().getDecorView()).matches(details));

        OptionsSession.tap(pages.getChildAt(3));
        KLineFrameLayout kline = detail.findViewById(com.sellalia.hq.R.id.klineView);
        until(() -> kline.getKLineView().getCurrentKLine() != null, 5000);
        assertTrue("the K-line page draws the daily bars", kline.getKLineView().getCurrentKLine() != null);
        assertTrue("the K-line chart has room on the screen", kline.getHeight() > 200 && onScreen(kline));
        // 历史行情's page (home menu) for this stock lists the K-line's daily bars, newest first, volumes in lots
        // (today's bar, which moves each minute of the session, left out of the comparison)
        List<KLineInfo> days = (List<KLineInfo>) OptionsSession.field(kline.getKLineView(), "allKLineInfos");
        StringBuilder listed = new StringBuilder();
        for (KLineInfo b : days.subList(days.size() - 60, days.size() - 1)) listed.insert(0, String.format("<tr><td>%d</td><td>%.2f</td><td>%.2f</td><td>%.2f</td><td>%.2f</td><td>%d</td></tr>",
                b.time, b.open / 100.0, b.high / 100.0, b.low / 100.0, b.close / 100.0, b.volume / 100));
        String history = new String(new java.net.URL(app.mConfigInfo.getHistoryHqUrl() + "?market=1&code=600519").openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(history, history.contains("</td></tr>" + listed + "</table>"));
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(800); // the pager settles on the K-line page
        // back to 分时 and again to K线: the page asks for the quote and the bars again; the chart still ends on the newest bar
        OptionsSession.tap(pages.getChildAt(0));
        OptionsSession.tap(pages.getChildAt(3));
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(800);
        assertEquals("bars scrolled back from the newest", 0, OptionsSession.field(kline.getKLineView(), "moveNum"));
        com.valvaria.StartTest.record("kline", detail.getWindow().getDecorView());
        OptionsSession.tap(detail.findViewById(com.sellalia.R.id.iv_refresh));
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(200);
        com.valvaria.StartTest.record("kline_period", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (View v : all(kline)) if (v instanceof TextView && "设置".contentEquals(((TextView) v).getText())) OptionsSession.tap(v);
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(KlingSetingActivity.class.getName(), settings.getComponent().getClassName());
        Activity setting = Robolectric.buildActivity(KlingSetingActivity.class, settings).setup().visible().get();
        assertTrue(texts(setting.getWindow().getDecorView()), texts(setting.getWindow().getDecorView()).contains("均线周期|日线|MA1|5|MA2|10|MA3|20|"));
        // the adjustment choice stands in its row, which the code hides
        assertTrue(!setting.findViewById(com.sellalia.hq.R.id.radiogroup).isShown());
        com.valvaria.StartTest.record("kline_setting", setting.getWindow().getDecorView());
        ((android.widget.EditText) setting.findViewById(com.sellalia.hq.R.id.edt_5minute)).setText("7");
        // the period row opens its picker: 周线, the row under 日线, touched on its wheel and 确定 pressed
        OptionsSession.tap(setting.findViewById(com.sellalia.hq.R.id.re_klineterm));
        View periodPicker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View week = ((android.view.ViewGroup) periodPicker.findViewById(com.sellalia.hq.R.id.wheel)).getChildAt(2);
        assertEquals("周线|", texts(week));
        OptionsSession.touch(week);
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(300);
        com.valvaria.StartTest.record("kline_setting_period", periodPicker);
        OptionsSession.press(periodPicker, "确定");
        assertEquals("周线", ((TextView) setting.findViewById(com.sellalia.hq.R.id.tv_klineterm)).getText().toString());
        assertTrue(QlMobileApp.getInstance().spUtils.getString("k_setingdata").contains("\"period\":2"));
        OptionsSession.tap(setting.findViewById(com.sellalia.hq.R.id.tv_back));
        assertTrue("a changed moving average is kept for the daily K-line",
                QlMobileApp.getInstance().spUtils.getString("k_setingdata").contains("\"openItemListDay\":[\"7\",\"10\",\"20\"]"));

        OptionsSession.tap(((List<androidx.fragment.app.Fragment>) OptionsSession.field(detail, "fragments")).get(3).getView().findViewById(com.sellalia.hq.R.id.tv_Landscape));
        Intent land = shadowOf(detail).getNextStartedActivity();
        Activity landscape = Robolectric.buildActivity(LandscapeActivity.class, land).setup().visible().get();
        until(() -> texts(landscape.getWindow().getDecorView()).startsWith("贵州茅台|600519|1"), 5000);
        assertTrue("the landscape view shows the stock's quote", texts(landscape.getWindow().getDecorView()).startsWith("贵州茅台|600519|1"));
        // its minute tab's 60分钟 row: hourly bars, each ending on the hour's close (10:30, 11:30, 14:00, 15:00)
        OptionsSession.tap(landscape.findViewById(com.sellalia.hq.R.id.tv_kline_minute));
        android.widget.ListView periods = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.sellalia.hq.R.id.listView);
        assertEquals("60分钟", periods.getAdapter().getItem(3));
        OptionsSession.tapRow(periods, 3);
        KLineFrameLayout hours = landscape.findViewById(com.sellalia.hq.R.id.klineview_land);
        until(() -> hours.getKLineView().getCurrentKLine() != null && hours.getKLineView().getCurrentKLine().time > 99999999, 5000);
        List<KLineInfo> bars = (List<KLineInfo>) com.brisavex.common.OptionsSession.field(hours.getKLineView(), "allKLineInfos");
        for (KLineInfo bar : bars.subList(0, 8)) {
            assertTrue(DateUtils.convert2KLineDateTime(bar.time), DateUtils.convert2KLineDateTime(bar.time).matches(".* (10:30|11:30|14:00|15:00)"));
        }

        // the header's values stand beside their labels; the market values come in 0.01 yuan, so about 1.7e12 yuan reads 万亿
        String header = texts(landscape.getWindow().getDecorView());
        assertTrue(header, header.matches(".*\\|最高\\|1[5-8]\\d\\d\\.\\d\\d\\|.*\\|总市值\\|1\\.[5-9]\\d万亿\\|流通市值\\|1\\.[5-9]\\d万亿\\|.*"));
        com.valvaria.StartTest.record("landscape", landscape.getWindow().getDecorView());

        // stock trading is offered: the stock's page has 下单, which asks for the stock login first
        assertEquals("下单", ((TextView) pages.getChildAt(4)).getText().toString());
        OptionsSession.tap(pages.getChildAt(4));
        assertEquals(LoginForGPActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOptionsQuotePagesLabelTheirValues() throws Exception {
        Activity main = startMain();
        QlMobileApp app = QlMobileApp.getInstance();
        app.mZxStockInfos.clear();
        for (String code : new String[] {"10006002", "510050"}) {
            ZxStockInfo info = new ZxStockInfo();
            info.market = (byte) (code.length() == 8 ? 18 : 1);
            info.zqdm = code;
            app.mZxStockInfos.add(info);
        }
        OptionsSession.tap(((RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(1));
        until(() -> texts(main.getWindow().getDecorView()).contains("50ETF购1月2650"), 5000);
        android.widget.ListView zx = main.findViewById(com.sellalia.hq.R.id.lv_zx);
        OptionsSession.tap(zx.getChildAt(0).findViewById(com.sellalia.hq.R.id.ll_main));
        org.robolectric.android.controller.ActivityController<SubMainActivity> optionPage = Robolectric.buildActivity(SubMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        Activity option = optionPage.get();
        // the quote row: implied volatility, open interest, theoretical price, premium, volume and moneyness, each after its label
        String quote = ".*\\|隐波\\|\\d+\\.\\d\\d\\|持仓\\|[1-9]\\d*\\|理论\\|0\\.\\d{4}\\|溢价\\|-?\\d+\\.\\d\\d\\|总量\\|\\d+\\|虚实\\|-?\\d+\\.\\d\\d%\\|.*";
        until(() -> texts(option.getWindow().getDecorView()).matches(quote), 5000);
        assertTrue(texts(option.getWindow().getDecorView()), texts(option.getWindow().getDecorView()).matches(quote));
        com.valvaria.StartTest.record("trend_option", option.getWindow().getDecorView());

        // 盘口: the five levels a side stand on the screen under the labelled quote row
        OptionsSession.tap(((RadioGroup) option.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(1));
        View dish = ((List<androidx.fragment.app.Fragment>) OptionsSession.field(option, "fragments")).get(1).getView();
        until(() -> texts(dish).contains("卖五|0.0"), 5000);
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(800); // the pager settles on the page
        com.valvaria.StartTest.record("dish", option.getWindow().getDecorView());
        assertTrue(texts(dish), texts(dish).matches(".*\\|隐波\\|\\d+\\.\\d\\d\\|持仓\\|.*\\|买一\\|0\\.\\d{4}\\|\\d+\\|卖一\\|.*"));
        for (View v : all(dish)) {
            if (v instanceof TextView && ("买五".contentEquals(((TextView) v).getText()) || "卖五".contentEquals(((TextView) v).getText()))) {
                assertTrue("the fifth level stands on the screen", onScreen(v));
            }
        }

        // K线 in landscape: the day bar's 成交量 is the day's 总量 of the quote row, in contracts; then 周K (asked of the
        // server there) ends its weeks on the same days as the portrait 周K the app groups from the days
        long total = volume(option);
        OptionsSession.tap(((RadioGroup) option.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(3));
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(800); // the pager settles on the K-line page
        com.valvaria.StartTest.record("kline_option", option.getWindow().getDecorView());
        OptionsSession.tap(((List<androidx.fragment.app.Fragment>) OptionsSession.field(option, "fragments")).get(3).getView().findViewById(com.sellalia.hq.R.id.tv_Landscape));
        Activity landscape = Robolectric.buildActivity(LandscapeActivity.class, shadowOf(option).getNextStartedActivity()).setup().visible().get();
        KLineFrameLayout land = landscape.findViewById(com.sellalia.hq.R.id.klineview_land);
        OptionsSession.tap(landscape.findViewById(com.sellalia.hq.R.id.tv_kline_day));
        java.time.LocalDate day = java.time.LocalDate.now(); // the last trading day: today, or Friday at a weekend
        while (day.getDayOfWeek().getValue() > 5) day = day.minusDays(1);
        int lastDay = Integer.parseInt(day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
        until(() -> !weekly(bars(land)) && bars(land).size() > 2 && bars(land).get(bars(land).size() - 1).time == lastDay, 5000);
        long dayVolume = bars(land).get(bars(land).size() - 1).volume_s; // the 总量 read before it, or after it if a minute of the session has turned
        assertTrue(total + " " + dayVolume, total <= dayVolume);
        OptionsSession.tap(landscape.findViewById(com.sellalia.hq.R.id.tv_kline_week));
        until(() -> weekly(bars(land)), 5000);
        List<KLineInfo> landWeeks = bars(land);
        landscape.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        optionPage.pause().resume();
        KLineFrameLayout kline = option.findViewById(com.sellalia.hq.R.id.klineView);
        until(() -> weekly(bars(kline)) && bars(kline).size() < 60, 5000); // its own weeks, of at most 200 days
        until(() -> texts(option.getWindow().getDecorView()).matches(quote) && volume(option) >= dayVolume, 5000);
        assertTrue(total + " " + dayVolume, volume(option) >= dayVolume);
        List<KLineInfo> weeks = bars(kline);
        assertEquals(landWeeks.get(landWeeks.size() - 2).time + "," + landWeeks.get(landWeeks.size() - 1).time, weeks.get(weeks.size() - 2).time + "," + weeks.get(weeks.size() - 1).time);

        // an ETF's turnover (换手), which comes in percent times 10^(the price's decimals), is its volume over its float, rounded
        OptionsSession.tap(zx.getChildAt(1).findViewById(com.sellalia.hq.R.id.ll_main));
        Activity etf = Robolectric.buildActivity(SubMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        Object trend = ((List<?>) OptionsSession.field(etf, "fragments")).get(2);
        TextView turnover = ((androidx.fragment.app.Fragment) trend).getView().findViewById(com.sellalia.hq.R.id.tv_value5);
        until(() -> turnover.getText().toString().endsWith("%"), 5000);
        com.sellalia.common.bean.StockInfo etfQuote = (com.sellalia.common.bean.StockInfo) OptionsSession.field(trend, "stockInfo");
        assertEquals(String.format("%." + etfQuote.priceTimes + "f%%", etfQuote.volume * 100.0 / etfQuote.ltgb), turnover.getText().toString());
    }

    /** The instrument alone in 自选, the 自选 tab opened and its row tapped: the quote page it opens. */
    private static Activity openFromZx(Activity main, int market, String code, String name) throws Exception {
        QlMobileApp.getInstance().mZxStockInfos.clear();
        ZxStockInfo info = new ZxStockInfo();
        info.market = (byte) market;
        info.zqdm = code;
        QlMobileApp.getInstance().mZxStockInfos.add(info);
        OptionsSession.tap(((RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(1));
        until(() -> texts(main.getWindow().getDecorView()).contains(name), 5000);
        OptionsSession.tap(((ListView) main.findViewById(com.sellalia.hq.R.id.lv_zx)).getChildAt(0).findViewById(com.sellalia.hq.R.id.ll_main));
        return Robolectric.buildActivity(SubMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void anOptionsDetailsListItsTradesUnderTheirLabels() throws Exception {
        Activity option = openFromZx(startMain(), 18, "10006002", "50ETF购1月2650");
        OptionsSession.tap(((RadioGroup) option.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(0));
        List<?> pages = (List<?>) OptionsSession.field(option, "fragments");
        ListView rows = ((androidx.fragment.app.Fragment) pages.get(0)).getView().findViewById(com.sellalia.hq.R.id.lv_detail);
        until(() -> rows.getChildCount() > 1, 5000);
        com.sellalia.hq.fragment.QQBDFragmentTest.idle(800); // the pager settles on the page
        com.valvaria.StartTest.record("details_option", option.getWindow().getDecorView());
        // the header over the list, and each trade's five cells on one line, each where its label starts
        android.view.ViewGroup header = (android.view.ViewGroup) ((android.view.ViewGroup) rows.getParent()).getChildAt(0);
        assertEquals("时间|价格|量|仓差|性质|", texts(header));
        int[] at = new int[2], label = new int[2];
        for (int r = 0; r < rows.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(r);
            assertTrue(texts(row), texts(row).matches("\\d\\d:\\d\\d:00\\|0\\.\\d{4}\\|\\d+\\|\\d+\\|[^|]+\\|"));
            for (int c = 0; c < 5; c++) {
                TextView cell = (TextView) row.getChildAt(c);
                cell.getLocationOnScreen(at);
                header.getChildAt(c).getLocationOnScreen(label);
                assertTrue(texts(row), cell.getLineCount() == 1 && at[0] == label[0] && at[1] > label[1]);
            }
            // 量 in the colour of the trade's side (buy up, sell down)
            int side = ((TextView) row.getChildAt(2)).getCurrentTextColor();
            assertTrue(texts(row), side == option.getColor(com.sellalia.hq.R.color.ql_price_up) || side == option.getColor(com.sellalia.hq.R.color.ql_price_down));
            // a trade that changed the open interest has its kind (开/平/换), not 未知
            assertTrue(texts(row), "0".contentEquals(((TextView) row.getChildAt(3)).getText()) || !"未知".contentEquals(((TextView) row.getChildAt(4)).getText()));
        }
        // the trades' 仓差 add up to the day's change of the quote (持仓 against 昨持仓)
        com.sellalia.common.bean.StockInfo quote = (com.sellalia.common.bean.StockInfo) OptionsSession.field(pages.get(2), "stockInfo");
        long sum = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) sum += ((com.sellalia.common.bean.QQDetailResponse) rows.getAdapter().getItem(i)).cangcha;
        assertTrue(quote.cc + " " + quote.zrcc, quote.cc != quote.zrcc);
        assertEquals(quote.cc - quote.zrcc, sum);
    }

    @Test
    public void theRightDrawerFollowsTheSkin() throws Exception {
        Activity main = startMain();
        Activity skin = Robolectric.buildActivity(com.sellalia.main.activity.SkinChangActivity.class).setup().get();
        OptionsSession.press(skin.getWindow().getDecorView(), "黑色风格");
        try {
            Activity detail = openFromZx(main, 1, "600519", "贵州茅台");
            com.sellalia.hq.fragment.QQBDFragmentTest.idle(500);
            com.valvaria.StartTest.record("sub_main_black", detail.getWindow().getDecorView());
            // the tab bar (详情 .. 下单) shows the skin's dark page, not a light face
            View decor = detail.getWindow().getDecorView();
            android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(shot));
            RadioGroup bar = detail.findViewById(com.sellalia.R.id.rl_btm);
            for (int i = 0; i < bar.getChildCount(); i++) {
                int[] at = new int[2];
                bar.getChildAt(i).getLocationInWindow(at);
                int face = shot.getPixel(at[0] + 2, at[1] + 2);
                assertTrue(Integer.toHexString(face), android.graphics.Color.red(face) + android.graphics.Color.green(face) + android.graphics.Color.blue(face) < 3 * 0x60);
            }
            OptionsSession.tap(detail.findViewById(com.sellalia.R.id.iv_more));
            com.sellalia.hq.fragment.QQBDFragmentTest.idle(500);
            ListView menu = detail.findViewById(com.sellalia.R.id.lv_menu);
            until(() -> menu.getChildCount() > 0, 5000);
            com.valvaria.StartTest.record("menu_right_black", detail.getWindow().getDecorView());
            // the drawer's face is the skin's, under the skin's light labels
            int face = ((android.graphics.drawable.ColorDrawable) ((View) menu.getParent()).getBackground()).getColor();
            assertEquals(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(com.sellalia.R.color.ql_white), face);
            assertEquals(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(com.sellalia.R.color.ql_text_main),
                    ((TextView) ((View) menu.getParent()).findViewById(com.sellalia.R.id.tv_title)).getCurrentTextColor());
        } finally {
            OptionsSession.press(skin.getWindow().getDecorView(), "白色风格");
        }
    }

    /** The 总量 of an instrument page's quote row. */
    private static long volume(Activity page) {
        return Long.parseLong(texts(page.getWindow().getDecorView()).replaceAll(".*\\|总量\\|(\\d+)\\|.*", "$1"));
    }

    /** The bars a K-line chart shows, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<KLineInfo> bars(KLineFrameLayout chart) {
        try {
            return new java.util.ArrayList<>((List<KLineInfo>) OptionsSession.field(chart.getKLineView(), "kLineInfos"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the day bars before the newest stand a week apart. */
    private static boolean weekly(List<KLineInfo> bars) {
        if (bars.size() < 3 || bars.get(bars.size() - 1).time > 99999999) return false; // minute bars pack the time
        java.time.LocalDate a = java.time.LocalDate.parse(String.valueOf(bars.get(bars.size() - 3).time), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        return a.plusDays(7).equals(java.time.LocalDate.parse(String.valueOf(bars.get(bars.size() - 2).time), java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** Whether a view has a size and lies within the screen. */
    static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return v.getHeight() > 0 && v.getWidth() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= v.getRootView().getHeight();
    }

    @SuppressWarnings("unchecked")
    public static List<String> axis(View trend) {
        try {
            return (List<String>) com.brisavex.common.OptionsSession.field(trend, "priceAxisTexts");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aFingerLiftBeforeTheBarsArriveLeavesHistoryLoadingOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        ZxStockInfo info = new ZxStockInfo();
        info.market = 1;
        info.zqdm = "600519";
        QlMobileApp.getInstance().spUtils.putString("hyinfo", new com.google.gson.Gson().toJson(info));
        com.sellalia.hq.views.KLineView chart = new com.sellalia.hq.views.KLineView(activity);
        long t = android.os.SystemClock.uptimeMillis();
        chart.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue("nothing was sent, so a later finger lift may ask for history", !chart.isRequesting);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theWeekBarKeepsTheDaysOfAWeekAcrossNewYear() throws Exception {
        Activity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.sellalia.common.bean.KLineSettingInfo setting = new com.sellalia.common.bean.KLineSettingInfo();
        setting.periodPositon = 5; // 周线
        QlMobileApp.getInstance().spUtils.putString("k_setingdata", new com.google.gson.Gson().toJson(setting));
        com.sellalia.common.bean.KLineData days = new com.sellalia.common.bean.KLineData();
        for (int day : new int[] {20251224, 20251226, 20251229, 20251230, 20251231, 20260102, 20260105}) {
            KLineInfo bar = new KLineInfo();
            bar.time = day;
            bar.open = bar.high = bar.low = bar.close = 1000;
            days.mKLineInfos.add(bar);
        }
        com.sellalia.hq.views.KLineView chart = new com.sellalia.hq.views.KLineView(activity);
        chart.setData(new com.google.gson.Gson().toJson(days), null);
        StringBuilder weeks = new StringBuilder();
        for (KLineInfo week : (List<KLineInfo>) OptionsSession.field(chart, "kLineInfos")) weeks.append(week.time).append(' ');
        // Monday 29 December 2025 to Friday 2 January 2026 is one week: one bar, ending on its last day
        assertEquals("20251226 20260102 20260105 ", weeks.toString());
    }
}
