package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.brisavex.common.OptionsMenu;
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
import org.robolectric.shadows.ShadowToast;

/** 修改交易密码 from the options trade home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ModfiyPwdActivityTest {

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
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "修改交易密码");
        com.valvaria.StartTest.record("modify_pwd", screen.getWindow().getDecorView());
        fill(screen, "123456", "246810");
        assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());

        fill(screen, "111111", "246810");
        for (int i = 0; i < 50 && !"修改成功".equals(ShadowToast.getTextOfLatestToast()); i++) OptionsSession.idle(100);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("246810", QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord);
    }

    @Test
    public void theFundPasswordChangesFromItsOwnMenuRow() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "修改资金密码");
        assertTrue(OptionsSession.texts(screen.getWindow().getDecorView()).contains("修改资金密码"));
        // the fund password is checked by the server: a wrong one is refused, the right one changed
        fill(screen, "123456", "135790");
        assertTrue(OptionsSession.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("原密码错误")
                || OptionsSession.message().stream().anyMatch(t -> t.contains("原密码错误"))));
        fill(screen, "111111", "135790");
        assertTrue(OptionsSession.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // the trade password stays as it was
        assertEquals("111111", QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord);
    }

    private static void fill(Activity screen, String old, String changed) throws InterruptedException {
        OptionsSession.<EditText>reach(screen.findViewById(com.sellalia.options.R.id.et_pwd)).setText(old);
        OptionsSession.<EditText>reach(screen.findViewById(com.sellalia.options.R.id.et_newPwd)).setText(changed);
        OptionsSession.<EditText>reach(screen.findViewById(com.sellalia.options.R.id.et_confirmPwd)).setText(changed);
        OptionsMenu.tap(screen, "确定");
        OptionsSession.idle(100);
    }
}
