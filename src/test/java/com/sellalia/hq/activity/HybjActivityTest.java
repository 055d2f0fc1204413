package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brisavex.common.OptionsSession;
import com.sellalia.R;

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

/** Rankings and comparisons from the home menu: contract comparison (合约筛选, Hybj) and the volatility list (波动指数, BDZS). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HybjActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        com.brisavex.common.OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void comparesTheFirstUnderlyingsContracts() throws Exception {
        QuoteStart.main();
        // the page asks while it is created; its answer is let in before the page is resumed, as a slow start meets it
        org.robolectric.android.controller.ActivityController<HybjActivity> created = Robolectric.buildActivity(HybjActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HybjActivity.class)).create();
        QuoteStart.idle(1000);
        Activity page = created.start().postCreate(null).resume().visible().get();
        ListView rows = page.findViewById(R.id.lv_hybj);
        for (int i = 0; i < 100 && rows.getAdapter().getCount() == 0; i++) QuoteStart.idle(100);
        // the first underlying with no filter: all twelve 50ETF contracts, calls and puts of both months
        assertEquals(12, rows.getAdapter().getCount());
        String shown = QuoteStart.waitFor(page, "50ETF购1月2550");
        assertTrue(shown, shown.contains("50ETF+全部+全部+全部+非常活跃") && !shown.contains("300ETF"));
    }

    @Test
    public void theFilterNarrowsTheComparisonToTheChosenSideAndMonth() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(HybjActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HybjActivity.class)).setup().get();
        ListView rows = page.findViewById(R.id.lv_hybj);
        for (int i = 0; i < 100 && rows.getAdapter().getCount() == 0; i++) QuoteStart.idle(100);
        // the filter summary and the column headers stand above the rows
        assertTrue(location(page.findViewById(R.id.tv_showSx)) < location(page.findViewById(R.id.ll_group))
                && location(page.findViewById(R.id.ll_group)) < location(rows));
        com.valvaria.StartTest.record("hybj", page.getWindow().getDecorView());
        OptionsSession.tap(page.findViewById(R.id.iv_sx));
        Intent asked = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Activity filter = Robolectric.buildActivity(HybjFilterActivity.class, asked).setup().get();
        OptionsSession.tap(filter.findViewById(R.id.type_3));
        OptionsSession.tap(filter.findViewById(R.id.date_2));
        // 选择标的 opens the underlying picker: 300ETF, the row under 50ETF, touched on its wheel and 确定 pressed
        OptionsSession.press(filter.getWindow().getDecorView(), "选择标的");
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View second = ((android.view.ViewGroup) picker.findViewById(R.id.wheel)).getChildAt(2);
        assertEquals("300ETF(510300)", ((android.widget.TextView) second.findViewById(R.id.tvContent)).getText().toString());
        OptionsSession.touch(second);
        QuoteStart.idle(300);
        com.valvaria.StartTest.record("hybj_stock_picker", picker);
        OptionsSession.press(picker, "确定");
        assertEquals("300ETF", ((android.widget.TextView) filter.findViewById(R.id.tv_stock)).getText().toString());
        QuoteStart.idle(300);
        com.valvaria.StartTest.record("hybj_filter", filter.getWindow().getDecorView());
        OptionsSession.tap(filter.findViewById(R.id.btn_ok));
        Shadows.shadowOf(page).receiveResult(asked, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        // 认沽 of the current month: the three January 300ETF puts
        String shown = QuoteStart.waitFor(page, "300ETF+认沽+当月");
        for (int i = 0; i < 100 && rows.getAdapter().getCount() != 3; i++) QuoteStart.idle(100);
        assertEquals(3, rows.getAdapter().getCount());
        shown = QuoteStart.waitFor(page, "300ETF沽1月3800");
        assertTrue(shown, shown.contains("300ETF沽1月3800") && !shown.contains("购") && !shown.contains("2月") && !shown.contains("50ETF沽"));
    }

    @Test
    public void theContractPickersAllListHoldsTheContractsOfEveryUnderlying() throws Exception {
        com.sellalia.main._new.activity.QLMainActivity main = com.brisavex.common.OptionsSession.loggedIn("880001", "111111");
        Activity order = com.brisavex.common.OptionsSession.open(main, com.sellalia.options.R.id.tv_order);
        OptionsSession.tap(order.findViewById(com.sellalia.options.R.id.tbt_search));
        Activity picker = Robolectric.buildActivity(com.brisavex.common.activity.ChooseContractActivity.class,
                Shadows.shadowOf(order).getNextStartedActivityForResult().intent).setup().get();
        // 全部 asks with no underlying: with the first filter (认购, 当月) the current month's calls of both underlyings
        ListView all = picker.findViewById(com.sellalia.options.R.id.listview);
        for (int i = 0; i < 100 && (all.getAdapter() == null || all.getAdapter().getCount() < 6); i++) QuoteStart.idle(100);
        assertEquals(6, all.getAdapter().getCount());
        String shown = QuoteStart.waitFor(picker, "300ETF购1月3800");
        assertTrue(shown, shown.contains("50ETF购1月2550") && shown.contains("300ETF购1月3800") && !shown.contains("ETF沽"));
    }

    @Test
    public void theContractPickersDateFilterListsTheChosenMonth() throws Exception {
        com.sellalia.main._new.activity.QLMainActivity main = com.brisavex.common.OptionsSession.loggedIn("880001", "111111");
        OptionsSession.tap(main.findViewById(com.sellalia.options.R.id.tv_order));
        org.robolectric.android.controller.ActivityController<com.sellalia.main.activity.SubMainActivity> opened = Robolectric.buildActivity(
                com.sellalia.main.activity.SubMainActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        Activity order = opened.get();
        // 50ETF购1月2650 added to 自选 with the order page's title-bar button, then 50ETF沽1月2650 taken into the form
        OptionsSession.chooseContract(order, "10006002");
        OptionsSession.tap(order.findViewById(R.id.iv_zx));
        OptionsSession.chooseContract(order, "10006005");
        OptionsSession.tap(order.findViewById(com.sellalia.options.R.id.tbt_search));
        Intent asked = Shadows.shadowOf(order).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(com.brisavex.common.activity.ChooseContractActivity.class, asked).setup().get();
        QuoteStart.waitFor(picker, "300ETF购1月3800");
        // the date row opens the expiry wheel on 当月; 下月, the row under it, touched and 确定 pressed
        OptionsSession.tap(picker.findViewById(com.sellalia.options.R.id.rl_date));
        View wheel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View next = ((android.view.ViewGroup) wheel.findViewById(R.id.wheel)).getChildAt(2);
        assertEquals("下月", ((android.widget.TextView) next.findViewById(R.id.tvContent)).getText().toString());
        OptionsSession.touch(next);
        com.valvaria.StartTest.record("choose_contract_months", wheel);
        OptionsSession.press(wheel, "确定");
        // the February calls of both underlyings in the 全部 list (the 自选 page beside it holds 50ETF购1月2650), and the row tells the month chosen
        QuoteStart.waitFor(picker, "300ETF购2月3800");
        ListView list = picker.findViewById(com.sellalia.options.R.id.listview);
        String shown = QuoteStart.texts(list);
        com.valvaria.StartTest.record("choose_contract_month", picker.getWindow().getDecorView());
        assertEquals("下月", ((android.widget.TextView) picker.findViewById(com.sellalia.options.R.id.tv_date)).getText().toString());
        assertTrue(shown, shown.contains("50ETF购2月2550") && !shown.contains("1月") && !shown.contains("ETF沽"));
        // the 标的 row opens the underlying wheel on 全部: 50ETF, then 300ETF under it, touched and 确定 pressed
        OptionsSession.tap(picker.findViewById(com.sellalia.options.R.id.rl_stock));
        View stocks = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.view.ViewGroup names = stocks.findViewById(R.id.wheel);
        OptionsSession.touch(names.getChildAt(2));
        QuoteStart.idle(300);
        assertEquals("300ETF(510300)", ((android.widget.TextView) names.getChildAt(2).findViewById(R.id.tvContent)).getText().toString());
        OptionsSession.touch(names.getChildAt(2));
        QuoteStart.idle(300);
        com.valvaria.StartTest.record("choose_contract_stock", stocks);
        OptionsSession.press(stocks, "确定");
        assertEquals("300ETF", ((android.widget.TextView) picker.findViewById(com.sellalia.options.R.id.tv_stock)).getText().toString());
        // the 300ETF calls shown first, as a user sees them before the next tap: each answer is filtered on its own
        // io thread (filterStocks), so an answer still in flight could replace a later one
        assertTrue(OptionsSession.waitFor(() -> !QuoteStart.texts(list).contains("50ETF")));
        QuoteStart.idle(300);
        // 认沽, beside 认购 on one row: the three February 300ETF puts
        View calls = picker.findViewById(com.sellalia.options.R.id.tv_subscribe), puts = picker.findViewById(com.sellalia.options.R.id.tv_put);
        assertTrue(location(calls) == location(puts) && x(calls) + calls.getWidth() <= x(puts));
        OptionsSession.tap(puts);
        QuoteStart.waitFor(picker, "300ETF沽2月3800");
        shown = QuoteStart.texts(list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("300ETF沽2月4000") && !shown.contains("50ETF") && !shown.contains("ETF购") && !shown.contains("1月"));
        com.valvaria.StartTest.record("choose_contract_puts", picker.getWindow().getDecorView());
        // the 自选 tab stands under the title bar, above the pages, and shows the watchlist page
        View strip = picker.findViewById(com.sellalia.options.R.id.tabs), pages = picker.findViewById(com.sellalia.options.R.id.pager);
        android.widget.TextView mine = (android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) strip).getChildAt(0)).getChildAt(1);
        assertEquals("自选", mine.getText().toString());
        View back = picker.findViewById(com.sellalia.options.R.id.tv_back);
        assertTrue(location(back) + back.getHeight() <= location(mine) && location(mine) + mine.getHeight() <= location(pages));
        OptionsSession.tap(mine);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pages).getCurrentItem());
        QuoteStart.idle(300);
        // its row: the name left of its values, each value under its header cell, the header above the row
        ListView zx = picker.findViewById(com.sellalia.options.R.id.lv_zx);
        assertTrue(OptionsSession.waitFor(() -> zx.getChildCount() == 1));
        com.valvaria.StartTest.record("choose_contract_mine", picker.getWindow().getDecorView());
        View row = zx.getChildAt(0), name = row.findViewById(R.id.tv_name);
        android.view.ViewGroup header = ((View) zx.getParent()).findViewById(R.id.ll_group), cells = row.findViewById(R.id.ll_group);
        assertEquals("50ETF购1月2650", ((android.widget.TextView) name).getText().toString());
        assertTrue(location(header) + header.getHeight() <= location(row) && x(name) + name.getWidth() <= x(cells));
        for (int i = 0; i < 5; i++) {
            View cell = cells.getChildAt(i);
            assertTrue(i + " " + OptionsSession.texts(cells), x(cell) == x(header.getChildAt(i)) && ((android.widget.TextView) cell).getText().length() > 0);
        }
        // tapped, the row is chosen: the picker closes and the order page takes it into the form
        OptionsSession.tap(row.findViewById(R.id.ll_main));
        assertTrue(picker.isFinishing());
        opened.pause();
        Shadows.shadowOf(order).receiveResult(asked, Shadows.shadowOf(picker).getResultCode(), null);
        opened.resume();
        assertTrue(OptionsSession.waitFor(() -> "10006002".contentEquals(((android.widget.TextView) order.findViewById(com.sellalia.options.R.id.tv_contract)).getText())
                && "50ETF购1月2650".contentEquals(((android.widget.TextView) order.findViewById(R.id.tv_title)).getText())));
    }

    @Test
    public void eachVolatilityTabListsItsIndexOfEachUnderlying() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(BDZSActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BDZSActivity.class)).setup().get();
        // 波指: the at-the-money implied volatility of each underlying's near month, in percent
        String shown = QuoteStart.waitFor(page, "300ETF波指");
        com.valvaria.StartTest.record("bdzs", page.getWindow().getDecorView());
        // each index's name stands left of its values in its row, under the header's 名称
        ListView list = page.findViewById(R.id.lv_bdzs);
        View row = list.getChildAt(0), header = page.findViewById(R.id.ll_main);
        View name = row.findViewById(R.id.tv_name), cells = row.findViewById(R.id.ll_group);
        assertTrue(location(name) == location(cells) && x(name) + name.getWidth() <= x(cells));
        View title = ((android.view.ViewGroup) header).getChildAt(0);
        assertEquals("名称", ((android.widget.TextView) title).getText().toString());
        assertTrue(x(title) == x(name) && location(title) < location(name));
        assertTrue(shown, shown.matches("(?s).*最新\n涨幅%\n涨跌\n总量.*\n\\d+ETF波指\n[1-3]\\d\\.\\d\\d\n.*") && shown.contains("50ETF波指") && !shown.contains("购"));
        OptionsSession.tap(page.findViewById(R.id.rbtn_2));
        shown = QuoteStart.waitFor(page, "300ETF溢指");
        assertTrue(shown, shown.contains("50ETF溢指") && !shown.contains("50ETF波指"));
        OptionsSession.tap(page.findViewById(R.id.rbtn_3));
        shown = QuoteStart.waitFor(page, "300ETF偏指");
        assertTrue(shown, shown.contains("50ETF偏指") && !shown.contains("50ETF溢指"));
    }

    private static int x(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }

    private static int location(android.view.View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }
}
