package com.brisavex.zhdc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.RiseFallActivityTest;
import com.sellalia.options.R;
import com.sellalia.stock.activity.LoginForGPActivityTest;
import com.sellalia.stubserver.StubServers;
import com.valvaria.StartTest;
import com.valvaria.TestQlApplication;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 组合对冲 on the home page, with the options and the stock account logged in: the stock positions chosen on
 * 构建组合 go to 对冲设置, whose choices come from the trade config's [组合对冲], and on to the hedge screens, which
 * list the underlying's options and the chosen stocks' beta against the index, and size and place the hedge, whose
 * legs 当日委托 lists with their sides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ZhdcSettingActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void hedgeSettingsOpenTheHedgeScreensForTheChosenStocksAndPlaceTheHedge() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        Activity structure = structure(main);
        assertEquals(ZhdcStructureZuHeActivity.class, structure.getClass());
        StartTest.record("zhdc_structure", structure.getWindow().getDecorView());
        // 全选 chooses both holdings (each row has its own box with the same id)
        OptionsSession.press(structure.getWindow().getDecorView(), "全选");
        OptionsSession.tap(structure.findViewById(R.id.btn_order));

        Activity settings = RiseFallActivityTest.launch(shadowOf(structure).getNextStartedActivity());
        OptionsSession.idle(300);
        assertEquals("沪深300", ((TextView) settings.findViewById(R.id.tv_bdsp_value)).getText().toString());
        assertEquals("日线", ((TextView) settings.findViewById(R.id.tv_jszq_value)).getText().toString());
        assertEquals("100%", ((TextView) settings.findViewById(R.id.tv_dcsz_value)).getText().toString());
        String total = ((TextView) settings.findViewById(R.id.tv_zhsz_value)).getText().toString();
        assertTrue("both holdings' market value, " + total, Double.parseDouble(total) > 200000);
        StartTest.record("zhdc_settings", settings.getWindow().getDecorView());
        // 买入认沽 opens the screen that buys puts; 买入认沽并卖出认购 the one that also sells calls
        for (String box : new String[]{"买入认沽", "买入认沽并卖出认购"}) {
            OptionsSession.press(settings.getWindow().getDecorView(), box);
            OptionsSession.tap(settings.findViewById(R.id.btn_click_dc_settings));
            Activity hedge = RiseFallActivityTest.launch(shadowOf(settings).getNextStartedActivity());
            boolean both = hedge instanceof ZhdcTradeKTActivity;
            assertEquals(box.length() > 4, both);
            View root = hedge.getWindow().getDecorView();
            assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitFor(
                    () -> ((TextView) hedge.findViewById(R.id.tv_now_price)).getText().toString().matches("\\d+\\.\\d+")));
            assertEquals("50ETF", ((TextView) hedge.findViewById(R.id.tv_title)).getText().toString());
            assertTrue("the month's strikes are listed", OptionsSession.waitForText(root, "2.6500"));
            // the chosen stocks follow 沪深300 with betas 1.10 and 1.25 (the stand-in's histories): about 1.1 weighted
            TextView beta = hedge.findViewById(R.id.tv_beta_value);
            assertTrue("the chosen stocks' beta, " + beta.getText(), OptionsSession.waitFor(
                    () -> beta.getText().toString().matches("1\\.[01]\\d{4}")));
            // the at-the-money row: its 买入 box chooses the put (and the call to sell beside it)
            ListView strikes = hedge.findViewById(both ? R.id.lv_centre_content : R.id.lv_left_content);
            View row = null;
            for (int i = 0; i < strikes.getChildCount(); i++) {
                if ("2.6500".contentEquals(((TextView) strikes.getChildAt(i).findViewById(R.id.tv_zxj)).getText())) row = strikes.getChildAt(i);
            }
            OptionsSession.tap(row.findViewById(R.id.cb_rg_click_buy));
            TextView puts = hedge.findViewById(both ? R.id.tv_buy_zhangshu : R.id.tv_zhangshu);
            assertTrue("a hedge of at least one contract: " + puts.getText(),
                    OptionsSession.waitFor(() -> puts.getText().toString().matches("[1-9]\\d*")));
            assertTrue(OptionsSession.texts(root).toString(), OptionsSession.texts(root).contains("50ETF沽1月2650"));
            if (both) {
                assertTrue(OptionsSession.texts(root).toString(), OptionsSession.texts(root).contains("50ETF购1月2650"));
            }
            StartTest.record(both ? "zhdc_trade_kt" : "zhdc_trade_rengu", root);
            OptionsSession.tap(hedge.findViewById(R.id.btn_click_order));
            OptionsSession.idle(300);
            OptionsSession.confirm();
            String reply = String.join("|", OptionsSession.awaitMessage());
            assertTrue(reply, reply.matches(".*委托编号为:\\S+.*"));
            ShadowDialog.getLatestDialog().dismiss();
            hedge.finish();
        }
        OptionsSession.tap(tabs.getChildAt(3));
        OptionsSession.idle(300);
        // 当日委托: the call the second hedge sold stands there as sold
        Activity today = OptionsSession.openRow(OptionsSession.open(main, R.id.tv_query), R.id.listview, 0);
        View list = today.getWindow().getDecorView();
        assertTrue(OptionsSession.texts(list).toString(), OptionsSession.waitFor(() -> OptionsSession.texts(list).contains("50ETF购1月2650")));
        StartTest.record("zhdc_today_orders", list);
        // the contract column and the 买卖 column, row by row
        List<String> shown = OptionsSession.texts(list);
        List<String> names = shown.stream().filter(t -> t.startsWith("50ETF")).collect(Collectors.toList());
        List<String> sides = shown.stream().filter(t -> t.equals("买入") || t.equals("卖出")).collect(Collectors.toList());
        assertEquals(shown.toString(), "卖出", sides.get(names.indexOf("50ETF购1月2650")));
    }

    @Test
    public void selectAllTappedAgainLeavesNothingToHedge() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        Activity structure = structure(main);
        // 全选 checked and then unchecked: no holding is chosen, so 下一步 opens nothing
        OptionsSession.press(structure.getWindow().getDecorView(), "全选");
        OptionsSession.press(structure.getWindow().getDecorView(), "全选");
        OptionsSession.tap(structure.findViewById(R.id.btn_order));
        Intent next = shadowOf(structure).getNextStartedActivity();
        assertTrue(next == null ? "" : String.valueOf(next.getSerializableExtra("CHI_CANG_DATA")), next == null);
        OptionsSession.tap(tabs.getChildAt(3));
        OptionsSession.idle(300);
    }

    /** The home tab's 组合对冲: first the stock account's login, then the entry again, which lists the holdings. */
    private static Activity structure(QLMainActivity main) throws Exception {
        OptionsSession.tap(((RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(0));
        OptionsSession.idle(300);
        Activity dispatcher = RiseFallActivityTest.launch(RiseFallActivityTest.tapHome(main, "组合对冲"));
        Activity gpLogin = RiseFallActivityTest.launch(shadowOf(dispatcher).getNextStartedActivity());
        OptionsSession.idle(300);
        // 660002 holds 贵州茅台 and 五粮液, enough market value for whole contracts
        LoginForGPActivityTest.submit(gpLogin, "660002", "222222");
        Activity structure = RiseFallActivityTest.launch(RiseFallActivityTest.tapHome(main, "组合对冲"));
        assertTrue(OptionsSession.waitForText(structure.getWindow().getDecorView(), "五粮液"));
        return structure;
    }
}
