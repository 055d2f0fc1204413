package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The trade tab's 撤单: an order placed on the order page is listed, cancelled after its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OptionsCancelActivityTest {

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
    public void aPlacedOrderIsListedAndCancelled() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.chooseContract(order, "10006002");
        // a limit below the ask, as typed on the price keypad, bought with 买开: the order rests
        OptionsSession.placeOrder(order, R.id.ll_order1, "0.0300", 3);

        Activity cancel = OptionsSession.open(main, R.id.tv_cancelOrder);
        View root = cancel.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "1001"));
        List<String> row = OptionsSession.texts(root);
        assertTrue(row.toString(), row.containsAll(Arrays.asList("50ETF购1月2650", "买入", "0.0300", "3", "已报")));

        com.valvaria.StartTest.record("options_cancel", root);
        ListView list = cancel.findViewById(R.id.lv_query);
        OptionsSession.tap(list.getChildAt(0).findViewById(R.id.iv_right));
        OptionsSession.idle(300);
        List<String> confirm = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(confirm.toString(), confirm.contains("委托编号：1001") && confirm.contains("委托数量：3"));
        OptionsSession.confirm();
        assertTrue(OptionsSession.awaitMessage().contains("委托已发送成功"));
        assertTrue("the order leaves the cancellable list", OptionsSession.waitFor(() -> list.getCount() == 0));
        ShadowDialog.getLatestDialog().dismiss();
        OptionsSession.press(root, "全撤");
        assertTrue(OptionsSession.awaitMessage().contains("无单可撤!"));
    }
}
