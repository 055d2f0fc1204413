package com.brisavex.moni.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsSession;
import com.sellalia.options.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

/**
 * Simulated trading (模拟交易): the strategy a MoNiWebActivity page hands on as a hueyueinfo: link becomes an
 * options order on the strategy order screen, for the logged-in options account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StrategyOrderActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void aStrategyFromThePageIsOrdered() throws Exception {
        OptionsSession.loggedIn("880001", "111111");
        String strategy = "hueyueinfo:{\"orderList\":[{\"contractCode\":\"10006001\",\"contractName\":\"50ETF购1月2550\","
                + "\"wtNum\":\"1\",\"wtPrice\":\"0.1120\",\"bdFlag\":\"0\",\"jglb\":\"0\",\"openCloseType\":\"1\",\"bsType\":\"买入\",\"market\":\"18\",\"margin\":\"0\"}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyOrderActivity.class).putExtra("info", strategy);
        FragmentActivity screen = Robolectric.buildActivity(StrategyOrderActivity.class, intent).setup().get();
        OptionsSession.idle(1000);
        screen.findViewById(R.id.btn_order).performClick();
        OptionsSession.idle(300);
        assertTrue(OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("合约代码:10006001"));
        OptionsSession.confirm();
        OptionsSession.waitFor(() -> OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("委托已发送"));
        List<String> shown = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("委托已发送") && shown.stream().anyMatch(t -> t.startsWith("委托编号:")));
    }
}
