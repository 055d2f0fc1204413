package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
        com.valvaria.StartTest.record("options_positions", root);
        // each row's contract name shows whole beside its 权/义 label, so the call and the put can be told apart
        for (View v : OptionsSession.all(root)) {
            if (v.getId() != R.id.tv_filed1 || !v.isShown()) continue;
            android.text.Layout name = ((android.widget.TextView) v).getLayout();
            assertTrue(name.getText().toString(), name.getLineEnd(name.getLineCount() - 1) == name.getText().length() && name.getHeight() <= v.getHeight());
        }

        // a tap on the call's row opens its actions; 平仓 there: the order page chooses that position, its 10 available to sell
        OptionsSession.tap(positions.findViewById(R.id.ll_group));
        OptionsSession.idle(300);
        OptionsSession.tap(positions.findViewById(R.id.tv_qp));
        Intent next = shadowOf(positions).getNextStartedActivity();
        Activity order = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        EditText hands = order.findViewById(R.id.et_hand);
        assertTrue(OptionsSession.waitFor(() -> "10".equals(hands.getText().toString()) && order.findViewById(R.id.ll_sellflat).isEnabled()));
    }
}
