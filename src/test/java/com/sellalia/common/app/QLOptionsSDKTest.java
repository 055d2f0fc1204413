package com.sellalia.common.app;

import static com.brisavex.common.OptionsSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.QlApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The SDK entry: a host application initialises the SDK, and its home page entry logs in to quotes and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QLOptionsSDKTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void hostEntersTheHomePageAfterTheQuoteLogin() throws Exception {
        QlApp.initData(RuntimeEnvironment.getApplication(), true, 0, 31, null);
        assertTrue(QlMobileApp.getInstance().isSdk);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QLOptionsSDK.getInstance().entrySdkHomePage(host);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("the home page opens", next);
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the quote connection stands", NettyManager.getInstance().isConnected(2));
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
        idle(500);
        assertTrue(main.findViewById(com.sellalia.R.id.rl_btm).isShown());
    }
}
