package com.brisavex.ui.huaan.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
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

import java.io.IOException;

/** The options account login that the 交易 tab opens for broker 49. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HuaAnLoginForQQActivityTest {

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
    public void wrongPasswordIsRefusedWithTheServersMessageAndTheRightOneShowsTheAccount() throws Exception {
        QLMainActivity main = OptionsSession.mainScreen();
        Activity login = OptionsSession.openLogin(main);
        OptionsSession.submit(login, "880001", "000000");
        assertTrue(OptionsSession.message().contains("交易密码错误"));
        assertTrue(!QlMobileApp.getInstance().isTradeLogin && !login.isFinishing());

        OptionsSession.finishLogin(main, login, "880001", "111111");
        assertTrue(QlMobileApp.getInstance().isTradeLogin);
        assertTrue(OptionsSession.waitForText(main.getWindow().getDecorView(), "欢迎您,测试期权一"));
        assertTrue(OptionsSession.texts(main.getWindow().getDecorView()).contains("账号:880001"));
    }
}
