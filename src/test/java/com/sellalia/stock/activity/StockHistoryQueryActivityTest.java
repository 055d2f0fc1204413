package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.fragment.SubjectFragmentTest;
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

/** Stock queries: the stock trade screen's 查询 menu, today's orders listing an order just placed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockHistoryQueryActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private static String texts(View root) {
        StringBuilder shown = new StringBuilder();
        for (View v : LoginForGPActivityTest.all(root)) {
            if (v instanceof TextView && v.isShown()) shown.append(((TextView) v).getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void todaysOrdersListTheOrderJustPlaced() throws Exception {
        TradeActivity trade = LoginForGPActivityTest.login();
        assertTrue(SubjectFragmentTest.buy(SubjectFragmentTest.orderPage(), "300").startsWith("委托成功"));

        LoginForGPActivityTest.drain();
        OptionsSession.tap(trade.findViewById(R.id.tv_query));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(StockQueryActivity.class, next).setup().get();
        LoginForGPActivityTest.idle(200);
        ListView items = menu.findViewById(R.id.listview);
        com.valvaria.StartTest.record("stock_query_menu", menu.getWindow().getDecorView());
        OptionsSession.tapRow(items, 0);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockHistoryQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tra_股票当日委托", next.getStringExtra("query_type"));
        Activity query = Robolectric.buildActivity(StockHistoryQueryActivity.class, next).setup().get();
        String shown = "";
        for (int i = 0; i < 50 && !shown.contains("300"); i++) {
            LoginForGPActivityTest.idle(100);
            shown = texts(query.getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains("|浦发银行|"));
        assertTrue(shown, shown.contains("|300|"));
        // the column titles stand in one row, and 暂无数据 shows only when there are no rows
        View titles = query.findViewById(R.id.ll_title);
        assertTrue(titles.getWidth() > titles.getHeight() && titles.getHeight() > 0);
        assertTrue(shown, !shown.contains("暂无数据"));
        com.valvaria.StartTest.record("stock_query", query.getWindow().getDecorView());
    }
}
