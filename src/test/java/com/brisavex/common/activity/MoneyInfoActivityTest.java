package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.util.List;

/** The funds information under the trade tab's 查询: a resting buy order holds its amount back from the available funds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MoneyInfoActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void aRestingOrderFreezesItsAmount() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.chooseContract(order, "10006002");
        OptionsSession.placeOrder(order, R.id.ll_buyopen, "0.0300", 3);
        order.finish();

        Activity funds = OptionsSession.openRow(OptionsSession.open(main, R.id.tv_query), R.id.listview, 4);
        View root = funds.getWindow().getDecorView();
        OptionsSession.waitFor(() -> OptionsSession.texts(root).contains("冻结资金"));
        List<String> shown = OptionsSession.texts(root);
        // 3 contracts of 10000 at 0.0300: 900.00 frozen of the 500000.00 balance
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("资金余额", "500000.00", "可用资金", "499100.00", "冻结资金", "900.00")));
        funds.finish();

        // 资金详情 from the trade home's funds block: the rows [opt_银衍资金表] names
        Activity detail = OptionsSession.open(main, R.id.ll_zjxq);
        View rows = detail.getWindow().getDecorView();
        OptionsSession.waitFor(() -> OptionsSession.texts(rows).contains("保证金占用"));
        shown = OptionsSession.texts(rows);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("资金余额", "500000.00", "可用资金", "499100.00", "冻结资金", "900.00", "保证金占用")));
    }
}
