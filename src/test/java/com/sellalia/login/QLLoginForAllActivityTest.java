package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.R;
import com.sellalia.stock.activity.LoginForGPActivityTest;
import com.sellalia.stock.fragment.QLLoginGpFragment;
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

/** The unified login the trade tab opens where the config offers stock trading: its title menu switches to the stock login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QLLoginForAllActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void theTitleMenuSwitchesToTheStockLogin() throws Exception {
        LoginForGPActivityTest.startMain();
        FragmentActivity login = Robolectric.buildActivity(QLLoginForAllActivity.class).setup().get();
        LoginForGPActivityTest.idle(200);
        login.findViewById(R.id.tv_title).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_toggle_gp).performClick();
        LoginForGPActivityTest.idle(300);
        assertEquals("股票交易登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof QLLoginGpFragment);
    }
}
