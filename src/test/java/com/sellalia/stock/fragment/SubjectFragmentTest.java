package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.activity.LoginForGPActivityTest;
import com.sellalia.stubserver.StubServers;
import com.sellalia.utils.HqUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock order: the order page (SubjectFragment) the stock trade screen's 买入 opens for the chosen stock, in the order
 * screen the app builds for it (OrderActivity, second_sub_index 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SubjectFragmentTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /** Logs in and opens the order page for 600000 (the stock the user picked in the quotes). */
    public static FragmentActivity openOrder() throws Exception {
        LoginForGPActivityTest.login();
        return orderPage();
    }

    /** The order page for 600000, as the stock trade screen's 买入 opens it for the stock the user picked. */
    public static FragmentActivity orderPage() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.spUtils.putString("hyinfo", "{\"market\":1,\"zqdm\":\"600000\",\"name\":\"浦发银行\"}");
        app.isPurchase = true;
        app.isMarket = true;
        Intent intent = HqUtil.getIntent(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).putExtra("second_sub_index", 0);
        FragmentActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        LoginForGPActivityTest.idle(2000);
        return order;
    }

    /** Fills the quantity, taps 买入 and confirms the order dialog; returns the toast the reply shows. */
    public static String buy(FragmentActivity order, String quantity) throws Exception {
        ShadowToast.reset();
        ((EditText) order.findViewById(R.id.ed_sub_num)).setText(quantity);
        OptionsSession.tap(order.findViewById(R.id.btn_sub_mr));
        LoginForGPActivityTest.idle(300);
        for (Fragment f : order.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                OptionsSession.tap(((DialogFragment) f).getDialog().findViewById(R.id.btn_order_confirm));
            }
        }
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            LoginForGPActivityTest.idle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Over the most the funds buy is refused on the page, and a buy of no whole lot by the server; lots within them go to
     * the server and get their numbers, and the order page's 委托 and 成交 tabs list them as orders and trades, each value
     * under its column's label; the 撤单 tab cancels the waiting one by its row's tick.
     */
    @Test
    public void aBuyOrderWithinTheFundsIsPlacedAndOneOverThemRefused() throws Exception {
        FragmentActivity order = openOrder();
        assertEquals("600000 浦发银行", ((TextView) order.findViewById(R.id.tv_contract)).getText().toString());
        assertEquals("最大可买超出范围", buy(order, "10000000"));
        assertEquals("a buy of 150 is no whole lot", null, buy(order, "150"));
        assertTrue(OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("买入数量须为100股的整数倍"));
        ShadowDialog.getLatestDialog().dismiss();
        OptionsSession.tap(order.findViewById(R.id.tv_sub_dt)); // at the limit-down price, under the bid whatever the minute: it waits
        String placed = buy(order, "100");
        assertTrue(placed, placed.startsWith("委托成功,委托编号:"));
        OptionsSession.tap(order.findViewById(R.id.tv_sub_zt)); // at the limit-up price, over the ask: filled
        assertTrue(buy(order, "100").startsWith("委托成功"));
        com.valvaria.StartTest.record("stock_order", order.getWindow().getDecorView());

        // the 委托 tab lists both orders, the 成交 tab the trade alone
        tab(order, 2);
        assertTrue("the 委托 tab lists both orders", OptionsSession.waitFor(() -> rows(order) == 2));
        List<String> orders = table(order, R.id.ll_sub_gd_group);
        com.valvaria.StartTest.record("stock_wt_tab", order.getWindow().getDecorView());
        assertEquals("名称/时间|委托价|委托/成交|买卖/状态", orders.get(0));
        assertTrue(orders.toString(), orders.get(1).matches("浦发银行 \\d{6}\\|[\\d.]+\\|100 0\\|买入 已报"));
        assertTrue(orders.toString(), orders.get(2).matches("浦发银行 \\d{6}\\|[\\d.]+\\|100 100\\|买入 已成"));
        tab(order, 3);
        assertTrue("the 成交 tab lists the trade alone", OptionsSession.waitFor(() -> rows(order) == 1));
        List<String> trades = table(order, R.id.ll_sub_dl_group);
        com.valvaria.StartTest.record("stock_cj_tab", order.getWindow().getDecorView());
        assertEquals("名称/时间|成交价|成交数量|买卖/金额", trades.get(0));
        assertTrue(trades.toString(), trades.get(1).matches("浦发银行 \\d{6}\\|[\\d.]+\\|100\\|买入 [\\d.]+"));

        // 撤单: 批量撤单 shows each row's tick; the waiting order ticked and 确定撤单 cancels it
        tab(order, 1);
        assertTrue("the 撤单 tab lists the waiting order", OptionsSession.waitFor(() -> rows(order) == 1));
        List<String> open = table(order, R.id.ll_sub_gd_group);
        assertTrue(open.toString(), open.get(1).matches("浦发银行 \\d{6}\\|[\\d.]+\\|100 0\\|买入 已报"));
        Button batch = order.findViewById(R.id.btn_confirm_chedan);
        assertEquals("批量撤单", batch.getText().toString());
        OptionsSession.tap(batch);
        OptionsSession.tap(((ListView) order.findViewById(R.id.lv_sub_grid)).getChildAt(0).findViewById(R.id.checkbox));
        assertEquals("ticking keeps the row's columns under their labels", open, table(order, R.id.ll_sub_gd_group));
        com.valvaria.StartTest.record("stock_cd_tab", order.getWindow().getDecorView());
        Button all = OptionsSession.reach(order.findViewById(R.id.btn_all_chedan));
        assertTrue("全撤 and 批量撤单 side by side", top(all) == top(batch) && left(all) + all.getWidth() <= left(batch));
        ShadowToast.reset();
        OptionsSession.tap(batch);
        assertTrue(OptionsSession.waitFor(() -> "撤单委托请求已提交".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("nothing left to cancel", OptionsSession.waitFor(() -> rows(order) == 0));

        // 持仓: the bought stock, each value under its label
        tab(order, 0);
        assertTrue(OptionsSession.waitFor(() -> rows(order) > 0));
        List<String> held = table(order, R.id.ll_group);
        com.valvaria.StartTest.record("stock_cc_tab", order.getWindow().getDecorView());
        assertEquals("名称/市值|盈亏/比例|持仓/可用|成本/现价", held.get(0));
        assertTrue(held.toString(), held.stream().anyMatch(l -> l.matches("浦发银行 [\\d.,]+\\|-?[\\d.,]+ -?[\\d.]+\\|\\d+ \\d+\\|[\\d.]+ [\\d.]+")));
    }

    /** A price box holding just a minus sign is no price: the price step refuses it and leaves the box as it is. */
    @Test
    public void aPriceStepOnALoneMinusSignIsRefused() throws Exception {
        FragmentActivity order = openOrder();
        TextView price = order.findViewById(R.id.tv_sub_ztdtjia);
        price.setText("-");
        ShadowToast.reset();
        OptionsSession.tap(order.findViewById(R.id.ll_sub_jian));
        assertEquals("请输入购买数量！", ShadowToast.getTextOfLatestToast());
        assertEquals("-", price.getText().toString());
    }

    /**
     * The header's labels, then each row's texts column by column ("label|label|..", "name time|price|..."); each of
     * the row's columns must start where its label does.
     */
    private static List<String> table(FragmentActivity order, int headerId) throws InterruptedException {
        ListView list = order.findViewById(R.id.lv_sub_grid);
        ViewGroup header = order.findViewById(headerId);
        assertTrue(OptionsSession.waitFor(() -> !list.getRootView().isLayoutRequested() && list.getChildCount() == list.getAdapter().getCount()));
        List<String> lines = new ArrayList<>();
        lines.add(String.join("|", OptionsSession.texts(header)));
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) list.getChildAt(r);
            row = row.getChildCount() == 1 ? (ViewGroup) row.getChildAt(0) : row; // the 持仓 row's cells stand in its ll_group
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < header.getChildCount(); c++) {
                assertEquals("row " + r + ", column " + c + " under its label", left(header.getChildAt(c)), left(row.getChildAt(c)));
                cells.add(String.join(" ", OptionsSession.texts(row.getChildAt(c))));
            }
            lines.add(String.join("|", cells));
        }
        return lines;
    }

    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** Taps the order page's lower tab; its list replaces the last tab's once the main looper runs. */
    private static void tab(FragmentActivity order, int index) {
        OptionsSession.tap(((RadioGroup) order.findViewById(R.id.rl_tab)).getChildAt(index));
        ShadowLooper.idleMainLooper();
    }

    private static int rows(FragmentActivity order) {
        ListView list = order.findViewById(R.id.lv_sub_grid);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * The stock trade screen's 市价委托 opens the order page in market-price mode; its 市价方式 list names the types, and a
     * market sell of a held stock fills at once at the best bid: the 成交 tab lists it.
     */
    @Test
    public void aMarketSellFillsAtOnce() throws Exception {
        TradeActivity trade = LoginForGPActivityTest.login();
        QlMobileApp app = QlMobileApp.getInstance();
        TextView entry = trade.findViewById(R.id.tv_trade_sell);
        assertEquals("市价委托", entry.getText().toString());
        LoginForGPActivityTest.drain();
        OptionsSession.tap(entry);
        assertTrue("market-price mode", app.isPurchase && !app.isMarket);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity order = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
        TextView type = order.findViewById(R.id.et_sub_price);
        // the stock typed and picked from the list the page offers
        EditText code = order.findViewById(R.id.tv_contract);
        long t = android.os.SystemClock.uptimeMillis();
        code.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        code.setText("600000");
        ListView codes = order.findViewById(R.id.lv_code);
        assertTrue(OptionsSession.waitFor(() -> codes.isShown() && codes.getAdapter().getCount() > 0));
        OptionsSession.tapRow(codes, 0);
        assertTrue(OptionsSession.texts(order.getWindow().getDecorView()).toString(), OptionsSession.waitForText(order.getWindow().getDecorView(), "五档即成剩撤"));
        OptionsSession.tap(type);
        OptionsSession.idle(300);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        com.valvaria.StartTest.record("stock_market_types", popup.getRootView());
        assertTrue(OptionsSession.texts(popup).toString(), OptionsSession.texts(popup).containsAll(java.util.List.of("五档即成剩撤", "五档即成剩转限价")));
        OptionsSession.press(popup, "五档即成剩撤");
        assertEquals("五档即成剩撤", type.getText().toString());
        OptionsSession.tap(popup.findViewById(R.id.iv_dismiss));

        OptionsSession.tap(order.findViewById(R.id.btn_sub_maichu));
        String placed = buy(order, "100");
        assertTrue(placed, placed != null && placed.startsWith("委托成功"));
        com.valvaria.StartTest.record("stock_market_order", order.getWindow().getDecorView());
        tab(order, 3);
        assertTrue("the 成交 tab lists the market sell", OptionsSession.waitFor(() -> rows(order) == 1));
    }
}
