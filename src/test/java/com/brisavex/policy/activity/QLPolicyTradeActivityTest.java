package com.brisavex.policy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.RiseFallActivityTest;
import com.sellalia.stubserver.StubServers;
import com.valvaria.QuoteStart;
import com.valvaria.StartTest;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * 策略交易 from the home menu: the strategies stand in pairs side by side under their group titles; each strategy label opens the strategy it names; a one-leg strategy's board selects the
 * at-the-money call, whose order is placed. The underlying's quote row opens 选择期权标的, whose choice the row then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class QLPolicyTradeActivityTest {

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
    public void eachStrategyLabelOpensItsStrategyAndBuyingACallOrdersTheAtTheMoneyContract() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        android.widget.RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        Activity select = strategies(main);
        StartTest.record("policy_select", select.getWindow().getDecorView());
        // 期现策略 and its row stand first and the other rows lie below the fold: the list scrolls to each row
        ListView policies = select.findViewById(com.sellalia.options.R.id.lv_policy);
        // the strategies stand in pairs side by side, each half the row, and no button is empty (a title row has none)
        java.util.Map<String, View> buttons = new java.util.HashMap<>();
        for (View v : OptionsSession.all(policies)) {
            if (!(v instanceof android.widget.Button) || !v.isShown()) continue;
            assertTrue("a strategy button shows its label", ((android.widget.Button) v).getText().length() > 0);
            buttons.put(((android.widget.Button) v).getText().toString(), v);
        }
        for (String[] pair : new String[][] {{"保险策略", "备兑开仓"}, {"买入认购", "买入认沽"}}) {
            assertTrue(buttons.keySet().toString(), buttons.containsKey(pair[0]) && buttons.containsKey(pair[1]));
            View left = buttons.get(pair[0]), right = buttons.get(pair[1]);
            int[] l = new int[2], r = new int[2];
            left.getLocationOnScreen(l);
            right.getLocationOnScreen(r);
            assertTrue(pair[0] + " | " + pair[1], l[1] == r[1] && l[0] + left.getWidth() <= r[0] && left.getWidth() == right.getWidth() && 5 * left.getWidth() > 2 * policies.getWidth());
        }
        // a finger on 买入认沽 opens its strategy
        OptionsSession.touch(buttons.get("买入认沽"));
        Activity fall = QuoteStart.launchNext();
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(fall.getWindow().getDecorView()).contains("预期行情快速大跌")));
        fall.finish();
        OptionsSession.idle(300);
        // each label opens the strategy it names: its hint, and the sides and types of its legs on the confirm
        String[][] strategies = {
                {"卖出认购", "4", "预期行情盘整偏跌", ".*合约代码：\\d+\\(50ETF购[^|]*\\)\\|买卖类型:卖出\\|开平类型:开仓.*"},
                {"认购牛市价差", "7", "后市将区间上涨", ".*50ETF购[^|]*\\)\\|买卖类型:买入.*50ETF购[^|]*\\)\\|买卖类型:卖出.*"},
                {"买入认购", "3", "预期行情快速大涨", ".*合约代码：1000600[1-3]\\(50ETF购1月\\d{4}\\)\\|买卖类型:买入\\|开平类型:开仓.*"}};
        for (String[] strategy : strategies) {
            policies.setSelection(Integer.parseInt(strategy[1]));
            OptionsSession.idle(300);
            OptionsMenu.tap(select, strategy[0]);
            OptionsSession.idle(300);
            Activity trade = QuoteStart.launchNext();
            View root = trade.getWindow().getDecorView();
            assertTrue(strategy[0], OptionsSession.waitFor(() -> OptionsSession.texts(root).contains(strategy[2])));
            // the board marks the strike nearest the underlying, and the legs start there
            EditText price = trade.findViewById(com.sellalia.options.R.id.et_price);
            assertTrue(OptionsSession.waitFor(() -> price.getText().toString().matches("\\d+\\.\\d+")));
            StartTest.record("policy_trade_" + strategy[0], root);
            // the board's heads stand over their columns: 认购 over the calls, 认沽 over the puts, 行权价 over the strikes
            for (View head : OptionsSession.all(root)) {
                if (!head.isShown() || !(head instanceof android.widget.TextView)) continue;
                int column = Arrays.asList("认购", "行权价", "认沽").indexOf(((android.widget.TextView) head).getText().toString());
                if (column < 0 || (head.getId() == com.sellalia.hq.R.id.tv_rgu || head.getId() == com.sellalia.hq.R.id.tv_rgou) == (column == 1)) continue;
                View below = trade.findViewById(new int[] {com.sellalia.hq.R.id.hscl_left, com.sellalia.hq.R.id.ll_zxj, com.sellalia.hq.R.id.hscl_right}[column]);
                int[] at = new int[2], under = new int[2];
                head.getLocationOnScreen(at);
                below.getLocationOnScreen(under);
                assertTrue(strategy[0] + ": " + ((android.widget.TextView) head).getText(), below.isShown() && under[0] <= at[0] + head.getWidth() / 2 && at[0] + head.getWidth() / 2 <= under[0] + below.getWidth());
            }
            OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_order));
            OptionsSession.idle(500);
            String confirm = String.join("|", OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            assertTrue(confirm, confirm.matches(strategy[3]));
            if (strategy[0].equals("买入认购")) {
                OptionsSession.confirm();
                String reply = String.join("|", OptionsSession.awaitMessage());
                assertTrue(reply, reply.contains("成功1笔") && reply.contains("委托编号"));
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                ShadowDialog.getLatestDialog().dismiss();
            }
            trade.finish();
            OptionsSession.idle(300);
        }
        // the quote row above the strategies opens 选择期权标的; the underlying chosen there is the row's on return
        android.widget.TextView name = select.findViewById(com.sellalia.options.R.id.tv_name);
        assertEquals("50ETF", name.getText().toString());
        OptionsSession.tap(select.findViewById(com.sellalia.options.R.id.ll_entry));
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(QLPolicyTitleActivity.class.getName(), asked.intent.getComponent().getClassName());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(select);
        Activity picker = Robolectric.buildActivity(QLPolicyTitleActivity.class, asked.intent).setup().get();
        assertEquals("选择期权标的", ((android.widget.TextView) picker.findViewById(com.sellalia.options.R.id.tv_title)).getText().toString());
        StartTest.record("policy_underlyings", picker.getWindow().getDecorView());
        OptionsSession.tapRow(picker.findViewById(com.sellalia.options.R.id.listview), 1);
        shadowOf(select).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(select);
        android.widget.TextView price = select.findViewById(com.sellalia.options.R.id.tv_nowPrice);
        assertTrue(OptionsSession.waitFor(() -> name.getText().toString().equals("300ETF") && price.getText().toString().startsWith("3.")));
        StartTest.record("policy_select_300etf", select.getWindow().getDecorView());
        OptionsSession.tap(tabs.getChildAt(3));
        OptionsSession.idle(300);
    }

    @Test
    public void viewingTheOrdersOfABoughtPutRemembersAPut() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        android.widget.RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        Activity select = strategies(main);
        ListView policies = select.findViewById(com.sellalia.options.R.id.lv_policy);
        policies.setSelection(3);
        OptionsSession.idle(300);
        OptionsMenu.tap(select, "买入认沽");
        OptionsSession.idle(300);
        Activity trade = QuoteStart.launchNext();
        EditText price = trade.findViewById(com.sellalia.options.R.id.et_price);
        assertTrue(OptionsSession.waitFor(() -> price.getText().toString().matches("\\d+\\.\\d+")));
        OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_order));
        OptionsSession.idle(500);
        String confirm = String.join("|", OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(confirm, confirm.matches(".*50ETF沽[^|]*\\)\\|买卖类型:买入.*"));
        OptionsSession.confirm();
        String reply = String.join("|", OptionsSession.awaitMessage());
        assertTrue(reply, reply.contains("成功1笔"));
        // 查看委托 hands the order screen the contract just bought: a put
        OptionsSession.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看委托");
        String hyinfo = com.sellalia.utils.SPUtils.getInstance(trade).getString("hyinfo");
        assertTrue(hyinfo, hyinfo.contains("\"hytype\":\"P\""));
        trade.finish();
        OptionsSession.idle(300);
        OptionsSession.tap(tabs.getChildAt(3));
        OptionsSession.idle(300);
    }

    /** The home tab's 策略交易: the strategy list. */
    private static Activity strategies(QLMainActivity main) throws Exception {
        OptionsSession.tap(((android.widget.RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(0));
        OptionsSession.idle(300);
        Activity select = RiseFallActivityTest.launch(RiseFallActivityTest.tapHome(main, "策略交易"));
        OptionsSession.idle(1000);
        return select;
    }
}
