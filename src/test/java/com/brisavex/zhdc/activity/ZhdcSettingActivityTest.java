package com.brisavex.zhdc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.RiseFallActivityTest;
import com.sellalia.options.R;
import com.sellalia.stock.activity.LoginForGPActivityTest;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * 组合对冲 on the home page, with the options and the stock account logged in: the stock positions chosen on
 * 构建组合 go to 对冲设置, whose choices come from the trade config's [组合对冲], and on to the hedge screens, which
 * list the underlying's options and the chosen stocks' beta against the index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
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
    public void hedgeSettingsOpenTheHedgeScreensForTheChosenStocks() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        ((RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(0).performClick();
        OptionsSession.idle(300);
        // first the stock account's login, then the entry again
        Activity dispatcher = RiseFallActivityTest.launch(RiseFallActivityTest.tapHome(main, "组合对冲"));
        Activity gpLogin = RiseFallActivityTest.launch(shadowOf(dispatcher).getNextStartedActivity());
        OptionsSession.idle(300);
        LoginForGPActivityTest.submit(gpLogin, "660001", "111111");
        Activity structure = RiseFallActivityTest.launch(RiseFallActivityTest.tapHome(main, "组合对冲"));
        assertEquals(ZhdcStructureZuHeActivity.class, structure.getClass());
        assertTrue(OptionsSession.waitForText(structure.getWindow().getDecorView(), "浦发银行"));
        structure.findViewById(R.id.checkbox).performClick();
        structure.findViewById(R.id.btn_order).performClick();

        Activity settings = RiseFallActivityTest.launch(shadowOf(structure).getNextStartedActivity());
        OptionsSession.idle(300);
        assertEquals("沪深300", ((TextView) settings.findViewById(R.id.tv_bdsp_value)).getText().toString());
        assertEquals("日线", ((TextView) settings.findViewById(R.id.tv_jszq_value)).getText().toString());
        assertEquals("100%", ((TextView) settings.findViewById(R.id.tv_dcsz_value)).getText().toString());
        for (int box : new int[]{R.id.cb_rg, R.id.cb_kt}) {
            ((CheckBox) settings.findViewById(box)).setChecked(true);
            settings.findViewById(R.id.btn_click_dc_settings).performClick();
            Activity hedge = RiseFallActivityTest.launch(shadowOf(settings).getNextStartedActivity());
            assertEquals(box == R.id.cb_rg ? ZhdcTradeRenGuActivity.class : ZhdcTradeKTActivity.class, hedge.getClass());
            View root = hedge.getWindow().getDecorView();
            assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitFor(
                    () -> ((TextView) hedge.findViewById(R.id.tv_now_price)).getText().toString().matches("\\d+\\.\\d+")));
            assertEquals("50ETF", ((TextView) hedge.findViewById(R.id.tv_title)).getText().toString());
            assertTrue("the month's strikes are listed", OptionsSession.waitForText(root, "2.6500"));
            TextView beta = hedge.findViewById(R.id.tv_beta_value);
            assertTrue("the chosen stocks' beta, " + beta.getText(), OptionsSession.waitFor(
                    () -> beta.getText().toString().matches("-?\\d\\.\\d{5}") && !"0.00000".equals(beta.getText().toString())));
            ((CheckBox) settings.findViewById(box)).setChecked(false);
        }
    }
}
