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
import org.robolectric.shadows.ShadowDialog;

/** 资金内转 from the options trade home: money brought in from the futures account leaves what it can still give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class IntroductoryMoneyActivityNewTest {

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
    public void moneyBroughtInFromFuturesLeavesItsBalance() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "资金内转");
        View root = screen.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "200000.00"));
        ((EditText) screen.findViewById(com.sellalia.options.R.id.et_qq_pwd)).setText("111111");
        ((EditText) screen.findViewById(com.sellalia.options.R.id.et_qh_pwd)).setText("111111");
        ((EditText) screen.findViewById(com.sellalia.options.R.id.et_amount)).setText("1000");
        com.valvaria.StartTest.record("introductory_money", root);
        assertTrue("the passwords show as dots", ((EditText) screen.findViewById(com.sellalia.options.R.id.et_qh_pwd)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.btn_zx));
        assertTrue(OptionsSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(s -> s.startsWith("转账请求已发送"))));
        ShadowDialog.getLatestDialog().dismiss();

        OptionsMenu.tap(screen, "出金");
        OptionsSession.idle(500);
        OptionsMenu.tap(screen, "入金");
        assertTrue(OptionsSession.waitForText(root, "199000.00"));
    }
}
