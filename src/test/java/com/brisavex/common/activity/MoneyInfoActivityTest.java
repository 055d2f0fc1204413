package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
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
import java.time.LocalTime;
import java.util.List;

/** The funds information under the trade tab's 查询: a resting buy order holds its amount back from the available funds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        OptionsSession.placeOrder(order, R.id.ll_order1, "0.0300", 3);
        OptionsSession.close(order);

        Activity funds = OptionsSession.openRow(OptionsSession.open(main, R.id.tv_query), R.id.listview, 4);
        View root = funds.getWindow().getDecorView();
        OptionsSession.waitFor(() -> OptionsSession.texts(root).contains("冻结资金"));
        List<String> shown = OptionsSession.texts(root);
        // 3 contracts of 10000 at 0.0300: 900.00 frozen of the 500000.00 balance
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("资金余额", "500000.00", "可用资金", "499100.00", "冻结资金", "900.00")));
        com.valvaria.StartTest.record("money_info_rows", root);
        OptionsSession.close(funds);

        // 资金详情 from the trade home's funds block: the rows [opt_银衍资金表] names
        Activity detail = OptionsSession.open(main, R.id.ll_zjxq);
        View rows = detail.getWindow().getDecorView();
        OptionsSession.waitFor(() -> OptionsSession.texts(rows).contains("保证金占用"));
        shown = OptionsSession.texts(rows);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("资金余额", "500000.00", "可用资金", "499100.00", "冻结资金", "900.00", "保证金占用")));
        com.valvaria.StartTest.record("money_detail_rows", rows);
        OptionsSession.close(detail);

        // a sell to open holds margin: the trade home's 总资产 (balance, margin held and the positions' value) is what
        // 资金详情 shows once it has valued the positions (its 实时风险度 then reads in %); both value them at the
        // stand-in's minute price, so the steps start early in a minute
        while (LocalTime.now().getSecond() >= 40) OptionsSession.idle(500);
        order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.chooseContract(order, "10006002");
        List<String> sold = OptionsSession.placeOrder(order, R.id.ll_order2, "0.0001", 5);
        assertTrue(sold.toString(), sold.contains("委托成功"));
        OptionsSession.close(order);
        // logged out, and in again from the start, the trade home shows the account as it now stands
        OptionsSession.end();
        QLMainActivity again = OptionsSession.loggedIn("880001", "111111");
        View home = again.getWindow().getDecorView();
        assertTrue(OptionsSession.texts(home).toString(), OptionsSession.waitFor(() -> value(home, "已占用保证金") > 0));
        double assets = value(home, "总资产");
        Activity after = OptionsSession.open(again, R.id.ll_zjxq);
        View total = after.getWindow().getDecorView();
        assertTrue(rows(total).toString(), OptionsSession.waitFor(() -> {
            List<String> t = rows(total);
            return t.indexOf("实时风险度") >= 0 && t.get(t.indexOf("实时风险度") + 1).endsWith("%");
        }));
        assertEquals(rows(total).toString(), assets, value(rows(total), "总资产"), 0.005);
    }

    /** The rows of the screen's list as a finger scrolling through it sees them. */
    private static List<String> rows(View root) {
        List<String> seen = new java.util.ArrayList<>();
        for (View v : OptionsSession.all(root)) {
            if (!(v instanceof android.widget.ListView) || !v.isShown()) continue;
            android.widget.ListView list = (android.widget.ListView) v;
            for (int p = 0; p < list.getCount(); p++) {
                list.setSelection(p);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                seen.addAll(OptionsSession.texts(list));
            }
            list.setSelection(0);
        }
        return seen;
    }

    /** The number shown after the label (label over value, or label beside value). */
    private static double value(View root, String label) {
        return value(OptionsSession.texts(root), label);
    }

    private static double value(List<String> shown, String label) {
        int i = shown.indexOf(label);
        try {
            return Double.parseDouble(shown.get(i + 1).replace(",", ""));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
