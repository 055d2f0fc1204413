package com.brisavex.ui.huaan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.ui.huaan.sdx.HuaAnAgreementSignActivity;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.CommonBean;
import com.sellalia.common.bean.SwitchBean;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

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

    /** The home page's 期权交易 entry: the broker's options login. */
    private static HuaAnLoginForQQActivity open(QLMainActivity main) throws Exception {
        Intent route = com.sellalia.main.activity.RiseFallActivityTest.tapHome(main, "期权交易");
        Activity chooser = Robolectric.buildActivity(LoginForQQActivity.class, route).setup().get();
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(HuaAnLoginForQQActivity.class.getName(), intent.getComponent().getClassName());
        HuaAnLoginForQQActivity login = Robolectric.buildActivity(HuaAnLoginForQQActivity.class, intent).setup().get();
        OptionsSession.idle(300);
        return login;
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessageAndTheRightOneOpensTheTradeScreenWithTheAccount() throws Exception {
        Activity login = open(OptionsSession.mainScreen());
        EditText password = OptionsSession.reach(login.findViewById(com.sellalia.options.R.id.et_pwd));
        assertTrue("the password field hides what is typed", password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        OptionsSession.submit(login, "880001", "000000");
        com.valvaria.StartTest.record("login_qq", login.getWindow().getDecorView());
        assertTrue(OptionsSession.message().contains("交易密码错误"));
        assertTrue(!QlMobileApp.getInstance().isTradeLogin && !login.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        OptionsSession.submit(login, "880001", "111111");
        assertTrue(QlMobileApp.getInstance().isTradeLogin && login.isFinishing());
        // the account history keeps the account, not its trade password
        com.sellalia.common.bean.Account saved = com.sellalia.utils.AccountTool.getUser(new Gson(),
                com.sellalia.utils.SPUtils.getInstance(login), "QQ_Account" + QlMobileApp.getInstance().COUNTQQ);
        assertEquals("880001", saved.accName);
        assertEquals("", saved.accPwd);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
        Activity trade = Robolectric.buildActivity(TradeActivity.class, next).setup().get();
        assertTrue(OptionsSession.waitForText(trade.getWindow().getDecorView(), "欢迎您,测试期权一"));
        assertTrue(OptionsSession.texts(trade.getWindow().getDecorView()).contains("账号:880001"));
        OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_unLogin));
        OptionsSession.idle(200);
    }

    /**
     * The switch settings the start fetches for broker 49 (stubs/server/data/switch/production/49.json): the login shows their
     * service lines under its form, the link line opens the browser on its address, and 修改交易密码 shows their password notice.
     */
    @Test
    public void theServedServiceLinesShowUnderTheFormAndThePasswordChangeShowsTheServedNotice() throws Exception {
        CommonBean served = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/switch/production/49.json")),
                StandardCharsets.UTF_8), SwitchBean.class).getCommon();
        HuaAnLoginForQQActivity login = open(OptionsSession.mainScreen());
        LinearLayout lines = login.findViewById(com.sellalia.options.R.id.ll_service);
        assertEquals(served.getServiceComplaints().size(), lines.getChildCount());
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before the taps
        }
        for (int i = 0; i < lines.getChildCount(); i++) {
            String[] line = served.getServiceComplaints().get(i).split("\\|\\|");
            assertEquals(line[0], OptionsSession.reach((TextView) lines.getChildAt(i)).getText().toString());
            if (line.length > 1) {
                OptionsSession.tap(lines.getChildAt(i));
                Intent browser = shadowOf(login).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals(line[1], browser.getDataString());
            }
        }
        com.valvaria.StartTest.record("login_qq_service", login.getWindow().getDecorView());

        OptionsSession.submit(login, "880001", "111111");
        Activity trade = Robolectric.buildActivity(TradeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        OptionsSession.idle(300);
        Activity password = OptionsMenu.open(trade, "修改交易密码");
        assertEquals(served.getPasswordNotice(), OptionsSession.<TextView>reach(password.findViewById(com.sellalia.options.R.id.tv_pwd_notice)).getText().toString());
        OptionsSession.close(password);
        OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_unLogin));
        OptionsSession.idle(200);
    }

    /**
     * An account whose risk level (C3) is below the options' (R4) meets the login's notice; 继续 shows the mismatch, 确定 the
     * confirmation, whose 确定 signs it and logs in. The server keeps the signing: the next login goes straight through.
     */
    @Test
    public void aRiskLevelMismatchIsSignedAtLogin() throws Exception {
        QLMainActivity main = OptionsSession.mainScreen();
        HuaAnLoginForQQActivity login = open(main);
        shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ((EditText) login.findViewById(com.sellalia.options.R.id.et_user)).setText("880049");
        ((EditText) login.findViewById(com.sellalia.options.R.id.et_pwd)).setText("494949");
        ((EditText) login.findViewById(com.sellalia.options.R.id.et_authCode)).setText((String) OptionsSession.field(login, "authCodeValue"));
        OptionsSession.tap(login.findViewById(com.sellalia.options.R.id.btn_login_trade));
        assertTrue(OptionsSession.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("riskInfo") != null));
        View notice = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("riskInfo")).getDialog().getWindow().getDecorView();
        OptionsSession.idle(200);
        com.valvaria.StartTest.record("risk_notice_qq", notice);
        assertTrue(OptionsSession.texts(notice).contains("股票期权的风险等级为R4,您的风险承受能力等级为C3(评估日期2025-06-01)。"));
        OptionsSession.press(notice, "继续");
        OptionsSession.idle(200);

        View mismatch = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("")).getDialog().getWindow().getDecorView();
        assertTrue(OptionsSession.texts(mismatch).toString(), OptionsSession.texts(mismatch).get(0).startsWith("您的风险承受能力等级C3低于股票期权的风险等级R4"));
        OptionsSession.press(mismatch, "确定");
        Intent signIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity sign = Robolectric.buildActivity(HuaAnAgreementSignActivity.class, signIntent).setup().get();
        OptionsSession.idle(200);
        com.valvaria.StartTest.record("agreement_sign_qq", sign.getWindow().getDecorView());
        List<String> signTexts = OptionsSession.texts(sign.getWindow().getDecorView());
        assertTrue(signTexts.toString(), signTexts.contains("协议签署") && !signTexts.contains("获取验证码"));
        OptionsSession.tap(sign.findViewById(com.sellalia.options.R.id.btn_ok));
        assertTrue(sign.isFinishing());
        shadowOf(login).receiveResult(signIntent, Activity.RESULT_OK, null);
        assertTrue(QlMobileApp.getInstance().isTradeLogin && login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
        Activity trade = Robolectric.buildActivity(TradeActivity.class, next).setup().get();
        assertTrue(OptionsSession.waitForText(trade.getWindow().getDecorView(), "欢迎您,测试期权匹配"));
        OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_unLogin));
        OptionsSession.idle(200);

        Activity again = open(main);
        OptionsSession.submit(again, "880049", "494949");
        assertTrue("signed: no notice, logged in", QlMobileApp.getInstance().isTradeLogin && again.isFinishing());
        trade = Robolectric.buildActivity(TradeActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        OptionsSession.idle(300);
        OptionsSession.tap(trade.findViewById(com.sellalia.options.R.id.btn_unLogin));
        OptionsSession.idle(200);
    }

    /**
     * A notice the server asks to hear back on (ForceRiskBJ 2, MutualBJ 1), declined on DongFangCaiFuZhengQuan's
     * options login: the choice goes out as the mutual record [1,4], as on the other screens, not as the level
     * confirmation [1,6].
     */
    @Test
    public void aDeclinedNoticeIsRecordedAsTheMutualChoice() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        QlMobileApp app = QlMobileApp.getInstance();
        com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity login = Robolectric.buildActivity(
                com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity.class, new Intent(main,
                        com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity.class)).setup().get();
        app.qqAccountInfo.mBasicInfo.AccountHint = "";
        app.qqAccountInfo.mBasicInfo.RiskInfo = "请确认风险提示";
        app.qqAccountInfo.mBasicInfo.MutualInfo = "0,不同意|1,同意";
        app.qqAccountInfo.mBasicInfo.ForceRiskBJ = "2";
        app.qqAccountInfo.mBasicInfo.MutualBJ = "1";
        SdxReplies replies = new SdxReplies();
        org.greenrobot.eventbus.EventBus.getDefault().register(replies);
        try {
            login.onReceiveMessage(android.os.Message.obtain(null, 100, 1, 0));
            assertTrue(OptionsSession.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("riskInfo") != null));
            OptionsSession.press(((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("riskInfo")).getDialog().getWindow().getDecorView(), "不同意");
            assertTrue(OptionsSession.waitFor(() -> !replies.subTypes.isEmpty()));
            assertEquals(List.of(4), replies.subTypes);
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(replies);
        }
    }

    /**
     * 风险测评 on LuZheng's options login notice (ForceRiskBJ 1, a paper named in QQBIniURL): the paper's questions,
     * their options and its title are fetched in turn (36, 37, 39), and the risk test opens with them.
     */
    @Test
    public void theRiskTestFromTheNoticeOpensWithThePaper() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        QlMobileApp app = QlMobileApp.getInstance();
        com.brisavex.ui.luzheng.login.LuZhengLoginForQQActivity login = Robolectric.buildActivity(
                com.brisavex.ui.luzheng.login.LuZhengLoginForQQActivity.class,
                new Intent(main, com.brisavex.ui.luzheng.login.LuZhengLoginForQQActivity.class)).setup().get();
        app.qqAccountInfo.mBasicInfo.AccountHint = "";
        app.qqAccountInfo.mBasicInfo.RiskInfo = "请先完成风险测评";
        app.qqAccountInfo.mBasicInfo.MutualInfo = "0,取消|3,风险测评";
        app.qqAccountInfo.mBasicInfo.ForceRiskBJ = "1";
        app.qqAccountInfo.mBasicInfo.QQBIniURL = "./QLSys/cyRisk.ql,1";
        login.onReceiveMessage(android.os.Message.obtain(null, 100, 1, 0));
        assertTrue(OptionsSession.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("riskInfo") != null));
        OptionsSession.press(((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("riskInfo")).getDialog().getWindow().getDecorView(), "风险测评");
        assertTrue(OptionsSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent test = shadowOf(login).getNextStartedActivity();
        assertEquals(com.sellalia.sdx.RiskCheckActivity.class.getName(), test.getComponent().getClassName());
        List<?> paper = (List<?>) test.getSerializableExtra("paper_item");
        assertTrue(!paper.isEmpty() && !((com.sellalia.login.RiskCheckData) paper.get(0)).chooseItem.isEmpty());
    }

    /** The sub types of the suitability replies (main type 1) that the trade decoder hands on. */
    public static class SdxReplies {
        final List<Integer> subTypes = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.sellalia.common.base.ResponseEvent event) {
            if (event.getMessage().arg2 == 1) subTypes.add(event.getMessage().arg1);
        }
    }
}
