package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

/** The trade tab's 持仓: the account's option positions with their funds, on a phone-sized screen that holds the list; 平仓 on a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OptionsOpenActivityTest {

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
    public void theAccountsPositionsAreListed() throws Exception {
        // the screen and the trade home value the positions at the stand-in's minute price: the steps start early in a minute
        while (LocalTime.now().getSecond() >= 40) OptionsSession.idle(500);
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity positions = OptionsSession.open(main, R.id.tv_position);
        View root = positions.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "50ETF购1月2650"));
        List<String> shown = OptionsSession.texts(root);
        // the summary in its configured order, then the long call position bought at 0.0480, under the six columns a row binds
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("总资产", "可用资金", "500000.00", "10", "0.0480")));
        // and the long put, 5 bought at 0.0400, on the next row
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("50ETF沽1月2650", "5", "0.0400")));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("合约名称", "持仓量/可用", "成本价/现价", "浮动盈亏")) && !shown.contains("保证金"));
        // the 浮动盈亏 total counts the put's loss with the call's gain: the sum of the rows, as the trade home shows it
        TextView pnl = positions.findViewById(R.id.tv_fdyk);
        assertTrue(pnl.getText() + " " + OptionsSession.texts(root), OptionsSession.waitFor(() -> number(pnl) == rowsPnl(root) && number(pnl) == number(main.findViewById(R.id.tv_fdyk))));
        com.valvaria.StartTest.record("options_positions", root);
        // each row's contract name shows whole beside its 权/义 label, so the call and the put can be told apart
        for (View v : OptionsSession.all(root)) {
            if (v.getId() != R.id.tv_filed1 || !v.isShown()) continue;
            android.text.Layout name = ((android.widget.TextView) v).getLayout();
            assertTrue(name.getText().toString(), name.getLineEnd(name.getLineCount() - 1) == name.getText().length() && name.getHeight() <= v.getHeight());
        }

        // a tap on the call's row opens its actions; 详情 there lists the position's fields, each name left of its value on one line
        OptionsSession.tap(positions.findViewById(R.id.ll_group));
        OptionsSession.idle(300);
        OptionsSession.tap(positions.findViewById(R.id.tv_detail));
        View details = Robolectric.buildActivity(OptionsDetailActivity.class, shadowOf(positions).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        OptionsSession.idle(500);
        com.valvaria.StartTest.record("options_position_detail", details);
        int[] key = new int[2], value = new int[2];
        TextView keyView = OptionsSession.reach(details.findViewById(R.id.tv_key)), valueView = OptionsSession.reach(details.findViewById(R.id.tv_value));
        keyView.getLocationOnScreen(key);
        valueView.getLocationOnScreen(value);
        int middle = value[1] + valueView.getHeight() / 2;
        assertTrue(keyView.getText() + " " + Arrays.toString(key) + " " + valueView.getText() + " " + Arrays.toString(value),
                valueView.length() > 0 && middle > key[1] && middle < key[1] + keyView.getHeight() && key[0] > 0 && key[0] + keyView.getWidth() <= value[0] && value[0] + valueView.getWidth() <= details.getWidth());
        // 平仓 on the row's actions: the order page chooses that position, its 10 available to sell
        OptionsSession.tap(positions.findViewById(R.id.tv_qp));
        Intent next = shadowOf(positions).getNextStartedActivity();
        Activity order = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        EditText hands = order.findViewById(R.id.et_hand);
        assertTrue(OptionsSession.waitFor(() -> "10".equals(hands.getText().toString()) && order.findViewById(R.id.ll_sellflat).isEnabled()));
    }

    @Test
    public void aShortPositionLowersTheTotalAssets() throws Exception {
        while (LocalTime.now().getSecond() >= 40) OptionsSession.idle(500);
        QLMainActivity main = OptionsSession.loggedIn("880002", "222222");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.chooseContract(order, "10006002");
        List<String> sold = OptionsSession.placeOrder(order, R.id.ll_order2, "0.0001", 5);
        assertTrue(sold.toString(), sold.contains("委托成功"));
        Activity positions = OptionsSession.open(main, R.id.tv_position);
        View root = positions.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "50ETF购1月2650"));
        // the short call's value is taken off: the 持仓 screen's and the order page's 总资产 are 资金详情's
        View detail = OptionsSession.open(main, R.id.ll_zjxq).getWindow().getDecorView();
        TextView orderTotal = order.findViewById(R.id.tv_zzc);
        assertTrue(OptionsSession.texts(root) + " " + orderTotal.getText() + " " + OptionsSession.texts(detail), OptionsSession.waitFor(() -> {
            List<String> rows = OptionsSession.texts(detail);
            double total = rows.contains("总资产") ? number(rows.get(rows.indexOf("总资产") + 1)) : Double.NaN;
            return number(positions.findViewById(R.id.tv_zzc)) == total && number(orderTotal.getText().toString().replace("总资产 ", "")) == total;
        }));
        com.valvaria.StartTest.record("options_positions_short", root);
    }

    @Test
    public void aBatchCloseSendsTheRemainderAsOneOrder() throws Exception {
        com.sellalia.utils.SPUtils sp = com.sellalia.common.app.QlMobileApp.getInstance().spUtils;
        boolean divide = sp.getBoolean("dp_is_xj_divide", false);
        String hushi = sp.getString("dp_xj_divide_number_hushi"), shi = sp.getString("dp_xj_divide_number_shi");
        sp.putBoolean("dp_is_xj_divide", true);
        sp.putString("dp_xj_divide_number_hushi", "4");
        sp.putString("dp_xj_divide_number_shi", "4");
        try {
            QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
            Activity positions = OptionsSession.open(main, R.id.tv_position);
            View root = positions.getWindow().getDecorView();
            assertTrue(OptionsSession.waitForText(root, "50ETF沽1月2650"));
            OptionsSession.tap(positions.findViewById(R.id.tv_pc));
            OptionsSession.idle(1100);
            OptionsSession.tap((View) OptionsSession.field(positions, "selectAllBox"));
            OptionsSession.tap(positions.findViewById(R.id.tv_pc));
            // 批量平仓 by 4 a lot: the call's 10 as 4, 4 and 2, the put's 5 as 4 and 1; all five taken
            // the result shows once every order is answered: up to 30 s on a loaded machine
            for (int i = 0; i < 3 && OptionsSession.message().isEmpty(); i++) OptionsSession.awaitMessage();
            List<String> result = OptionsSession.message();
            String text = String.join("\n", result);
            assertTrue(text, text.split("委托编号", -1).length - 1 == 5 && !text.contains("不足"));
        } finally {
            // the app's preferences outlive this test
            sp.putBoolean("dp_is_xj_divide", divide);
            sp.putString("dp_xj_divide_number_hushi", hushi);
            sp.putString("dp_xj_divide_number_shi", shi);
        }
    }

    /** The number the view shows, NaN when it shows none. */
    private static double number(View view) {
        return number(((TextView) view).getText().toString());
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The sum of the shown rows' 浮动盈亏. */
    private static double rowsPnl(View root) {
        double sum = 0;
        for (View v : OptionsSession.all(root)) {
            if (v.getId() == R.id.tv_filed6 && v.isShown()) sum += number(v);
        }
        return sum;
    }
}
