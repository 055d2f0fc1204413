package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 买入额度申请 from the options trade home: the quota applied for is what the screen then shows as the account's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PurchaseLimitApplicationActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void anAmountNotInTensOfThousandsIsRefusedAndAnotherIsGranted() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "买入额度申请");
        View root = screen.getWindow().getDecorView();
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(root).stream().anyMatch(s -> s.matches("最高可申请额度：[1-9]\\d{5,}.*"))));
        EditText amount = screen.findViewById(com.sellalia.options.R.id.edt_inputamount);

        com.valvaria.StartTest.record("purchase_limit", root);
        OptionsSession.reach(amount).setText("25000");
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.text_submit));
        assertTrue(OptionsSession.message().contains("申请额度必须是1万的整数倍"));

        OptionsSession.reach(amount).setText("30000");
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.text_submit));
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(root).stream().anyMatch(s -> s.startsWith("可申请买入额度：30000叁万"))));
    }
}
