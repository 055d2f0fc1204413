package com.sellalia.statistics.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.annotation.LooperMode;

/** Transaction statistics (市场统计) as the home menu opens them: the first underlying's totals for its first month. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionTransactionStatisticsActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void showsTheFirstUnderlyingsTotals() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(OptionTransactionStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionTransactionStatisticsActivity.class)).setup().get();
        String shown = QuoteStart.waitFor(page, "成交金额");
        assertTrue(shown, shown.contains("50ETF(510050)\n2027年1月\n"));
        assertTrue(shown, shown.matches("(?s).*成交量 [\\d.]+万?张\n成交金额 [\\d.]+万?元\n总持仓 \\d+张.*"));
    }
}
