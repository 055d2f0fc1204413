package com.brisavex.policy.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.QuoteStart;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 策略交易 from the home menu: a one-leg strategy's board selects the at-the-money call, whose order is placed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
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
    public void buyingACallOrdersTheAtTheMoneyContract() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the login started
        }
        ((android.widget.RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(0).performClick();
        GridView menu = main.findViewById(com.sellalia.R.id.gv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if ("策略交易".contentEquals(((TextView) item.findViewById(com.sellalia.R.id.tv_label)).getText())) menu.performItemClick(item, i, i);
        }
        OptionsSession.idle(300);
        Activity select = QuoteStart.launchNext();
        OptionsSession.idle(1000);
        // with stock trading on, 期现策略 and its row stand first and the 投机策略 rows lie below the fold: scroll to them
        ((android.widget.ListView) select.findViewById(com.sellalia.options.R.id.lv_policy)).setSelection(2);
        OptionsSession.idle(300);
        OptionsMenu.tap(select, "买入认购");
        OptionsSession.idle(300);
        Activity trade = QuoteStart.launchNext();
        // the board marks the strike nearest the underlying, and the leg starts there
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(trade.getWindow().getDecorView()).contains("预期行情快速大涨")));
        trade.findViewById(com.sellalia.options.R.id.btn_order).performClick();
        OptionsSession.idle(500);
        String confirm = String.join("|", OptionsSession.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(confirm, confirm.matches(".*合约代码：1000600[1-3]\\(50ETF购1月\\d{4}\\)\\|买卖类型:买入\\|开平类型:开仓.*"));
        OptionsSession.confirm();
        String reply = String.join("|", OptionsSession.awaitMessage());
        assertTrue(reply, reply.contains("成功1笔") && reply.contains("委托编号"));
    }
}
