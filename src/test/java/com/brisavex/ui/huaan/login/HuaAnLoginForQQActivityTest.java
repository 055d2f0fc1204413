package com.brisavex.ui.huaan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brisavex.common.OptionsSession;
import com.brisavex.common.activity.LoginForQQActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.activity.LoginForGPActivityTest;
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

/** The options account login that the home page's 期权交易 entry opens for broker 49 (LoginForQQActivity, page 13). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HuaAnLoginForQQActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        StubServers.stop();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessageAndTheRightOneOpensTheTradeScreenWithTheAccount() throws Exception {
        QLMainActivity main = OptionsSession.mainScreen();
        Intent route = com.sellalia.main.activity.RiseFallActivityTest.tapHome(main, "期权交易");
        Activity chooser = Robolectric.buildActivity(LoginForQQActivity.class, route).setup().get();
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(HuaAnLoginForQQActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(HuaAnLoginForQQActivity.class, intent).setup().get();
        OptionsSession.idle(300);
        EditText password = OptionsSession.reach(login.findViewById(com.sellalia.options.R.id.et_pwd));
        assertTrue("the password field hides what is typed", password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        OptionsSession.submit(login, "880001", "000000");
        com.valvaria.StartTest.record("login_qq", login.getWindow().getDecorView());
        assertTrue(OptionsSession.message().contains("交易密码错误"));
        assertTrue(!QlMobileApp.getInstance().isTradeLogin && !login.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        OptionsSession.submit(login, "880001", "111111");
        assertTrue(QlMobileApp.getInstance().isTradeLogin && login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
        Activity trade = Robolectric.buildActivity(TradeActivity.class, next).setup().get();
        assertTrue(OptionsSession.waitForText(trade.getWindow().getDecorView(), "欢迎您,测试期权一"));
        assertTrue(OptionsSession.texts(trade.getWindow().getDecorView()).contains("账号:880001"));
        OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_unLogin));
        OptionsSession.idle(200);
    }
}
