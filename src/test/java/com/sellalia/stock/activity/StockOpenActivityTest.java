package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.TradeActivity;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stock positions and funds: the stock trade screen's funds after login, and its 持仓 button's holdings and 人民币账户 funds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockOpenActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void theTradeScreenShowsTheAccountAndItsHoldingsListTheServersPositions() throws Exception {
        TradeActivity trade = LoginForGPActivityTest.login();
        assertEquals("账号:660001", ((TextView) trade.findViewById(R.id.tv_khh)).getText().toString());
        // the funds in the labels' order: total = cash + market value, profit = market value - cost (7050.00 + 5100.00)
        assertEquals("可用资金", ((TextView) trade.findViewById(R.id.tv_label4)).getText().toString());
        for (int i = 0; i < 50 && number(trade, R.id.tv_zsz) == 0; i++) LoginForGPActivityTest.idle(100);
        double value = number(trade, R.id.tv_zsz);
        assertEquals(300000.00, number(trade, R.id.tv_kequ), 0.001);
        assertTrue(value > 0);
        assertEquals(300000.00 + value, number(trade, R.id.tv_zzc), 0.005);
        assertEquals(value - 12150.00, number(trade, R.id.tv_fdyk), 0.005);
        // each label stands over the value filled for it: 总资产 zzc, 浮动盈亏 fdyk, 股票市值 zsz, 可用资金 kequ
        int[] labels = {R.id.tv_label, R.id.tv_label2, R.id.tv_label3, R.id.tv_label4};
        int[] values = {R.id.tv_zzc, R.id.tv_fdyk, R.id.tv_zsz, R.id.tv_kequ};
        for (int i = 0; i < 4; i++) assertSame(trade.findViewById(labels[i]).getParent(), trade.findViewById(values[i]).getParent());

        LoginForGPActivityTest.drain();
        OptionsSession.tap(trade.findViewById(R.id.tv_position));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockOpenActivity.class.getName(), next.getComponent().getClassName());
        Activity holdings = Robolectric.buildActivity(StockOpenActivity.class, next).setup().get();
        ListView list = holdings.findViewById(R.id.lv_stock_grid);
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            LoginForGPActivityTest.idle(100);
        }
        assertEquals("the account's two holdings", 2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("浦发银行", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1000", ((TextView) first.findViewById(R.id.tv_use)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_fdyk)).getText().toString().startsWith("7.05"));
        // the 人民币账户 block: the funds the trade screen showed, each under its label
        assertEquals(300000.00 + value, number(holdings, R.id.tv_zzc), 0.005);
        assertEquals("300000.00", ((TextView) holdings.findViewById(R.id.tv_kyzj)).getText().toString());
        assertEquals("可用资金", ((TextView) holdings.findViewById(R.id.tv_kyzj_text)).getText().toString());
        assertSame(holdings.findViewById(R.id.tv_kyzj_text).getParent(), holdings.findViewById(R.id.tv_kyzj).getParent());
        // a tapped row opens its 买入/卖出/行情 panel; 卖出 opens the order page to sell that stock
        OptionsSession.tap(list.getChildAt(0).findViewById(R.id.ll_group));
        assertTrue(OptionsSession.waitFor(() -> list.getChildAt(0).findViewById(R.id.ll_show_stock).isShown()));
        com.valvaria.StartTest.record("stock_positions", holdings.getWindow().getDecorView());
        LoginForGPActivityTest.drain();
        OptionsSession.tap(list.getChildAt(0).findViewById(R.id.tv_stock_p_mc));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse("卖出", com.sellalia.common.app.QlMobileApp.getInstance().isPurchase);
        holdings.finish();

        // 资金详情 from the funds block: the rows [tra_资金信息详情] names
        OptionsSession.tap(trade.findViewById(R.id.ll_zjxq));
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MoneyDetailActivity.class, next).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && !shown.contains("冻结资金"); i++) {
            LoginForGPActivityTest.idle(100);
            shown.clear();
            for (View v : LoginForGPActivityTest.all(detail.getWindow().getDecorView())) if (v instanceof TextView && v.isShown()) shown.add(((TextView) v).getText().toString());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("总资产", "可用资金", "300000.00", "股票市值", "冻结资金", "0.00")));
        com.valvaria.StartTest.record("money_info", detail.getWindow().getDecorView());

        // 组合对冲 (the home menu's route /options/activity/ZhdcStructureZuHeActivity) lists the holdings in the height left
        org.robolectric.android.controller.ActivityController<com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity> hedge = Robolectric.buildActivity(
                com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity.class, new Intent(trade, com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity.class)).setup();
        ListView hedged = hedge.get().findViewById(R.id.listview);
        for (int i = 0; i < 50 && (hedged.getAdapter() == null || hedged.getAdapter().getCount() < 2); i++) LoginForGPActivityTest.idle(100);
        assertEquals(2, hedged.getAdapter().getCount());
        assertTrue("the position list has room", hedged.getHeight() > 200 && hedged.getChildCount() == 2);
        com.valvaria.StartTest.record("zhdc_positions", hedge.get().getWindow().getDecorView());
        hedge.pause();
    }

    private static double number(Activity screen, int id) {
        String text = ((TextView) screen.findViewById(id)).getText().toString();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }
}
