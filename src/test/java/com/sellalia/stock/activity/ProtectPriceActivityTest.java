package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.hstrade.R;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

/**
 * Protect price: the screen the stock order page's market-price row opens (isPurchase, gpTypt as OrderStockFragment
 * puts them), from the start; it hands back the chosen rise or the typed price under protect_price_type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProtectPriceActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtectPriceActivity.class)
                .putExtra("isPurchase", true).putExtra("gpTypt", -1);
        return Robolectric.buildActivity(ProtectPriceActivity.class, intent).setup().get();
    }

    /** A tapped rise comes back as its percentage; a typed price wins over the buttons. */
    @Test
    public void theChosenRiseOrTheTypedPriceComesBack() throws Exception {
        LoginForGPActivityTest.startMain();
        Activity screen = open();
        assertEquals("上浮2%", ((TextView) screen.findViewById(R.id.btn_price3)).getText().toString());
        com.brisavex.common.OptionsSession.tap(screen.findViewById(R.id.btn_price3));
        com.valvaria.StartTest.record("protect_price", screen.getWindow().getDecorView());
        com.brisavex.common.OptionsSession.tap(screen.findViewById(R.id.tv_right));
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(990, shadow.getResultCode());
        assertEquals("2", shadow.getResultIntent().getStringExtra("protect_price_type"));

        screen = open();
        com.brisavex.common.OptionsSession.tap(screen.findViewById(R.id.btn_price1));
        ((EditText) screen.findViewById(R.id.et_price7)).setText("8");
        com.brisavex.common.OptionsSession.tap(screen.findViewById(R.id.tv_right));
        assertEquals("8", shadowOf(screen).getResultIntent().getStringExtra("protect_price_type"));
    }
}
