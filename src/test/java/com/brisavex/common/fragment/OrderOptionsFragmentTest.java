package com.brisavex.common.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

/** The options order page the trade tab's 下单 opens: a contract typed and chosen, buy to open, confirmed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderOptionsFragmentTest {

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
    public void buyToOpenIsConfirmedAndSent() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        main.findViewById(R.id.tv_order).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity order = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        OptionsSession.idle(1000);
        EditText contract = order.findViewById(R.id.tv_contract);
        long t = SystemClock.uptimeMillis();
        contract.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        contract.setText("1");
        contract.setText("10006002");
        OptionsSession.idle(1000);
        ListView codes = order.findViewById(R.id.lv_code);
        codes.performItemClick(null, 0, 0);
        View root = order.getWindow().getDecorView();
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(root).contains("50ETF购1月2650")
                && OptionsSession.texts(root).stream().anyMatch(s -> s.startsWith("买开:") && !s.equals("买开:0"))));
        ((EditText) order.findViewById(R.id.et_hand)).setText("2");
        order.findViewById(R.id.ll_buyopen).performClick();
        OptionsSession.idle(500);

        Dialog confirm = ShadowDialog.getLatestDialog();
        List<String> shown = OptionsSession.texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("买入开仓") && shown.contains("合约代码：10006002(50ETF购1月2650)") && shown.contains("委托数量：2"));
        confirm.findViewById(com.sellalia.R.id.btn_order_confirm).performClick();
        List<String> reply = OptionsSession.awaitMessage();
        assertTrue(reply.toString(), reply.contains("委托成功") && reply.contains("委托编号:1001"));
    }
}
