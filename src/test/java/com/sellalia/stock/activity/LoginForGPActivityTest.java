package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.brisavex.ui.anxin.sdx.AnXinAgencyActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.ui.anxin.login.AnXinLoginForGPActivity;
import com.sellalia.stock.ui.anxin.login.AnXinQLLoginGpFragment;
import com.sellalia.stock.ui.guangzhou.login.GuangZhouQLLoginGpFragment;
import com.sellalia.stock.ui.huabao.login.HuaBaoLoginForGPActivity;
import com.sellalia.stock.ui.huaan.login.HuaAnLoginForGPActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The stock account login the home page's 股票交易 entry opens (route /hsstock/activity/LoginForGPActivity, page 14):
 * LoginForGPActivity hands QSID 49 on to its broker's screen, which logs in to the stock trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LoginForGPActivityTest {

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

    /** The start: the splash with its risk notice agreed to, up to the main screen (what earlier tests left undone first). */
    public static Activity startMain() throws Exception {
        return OptionsSession.mainScreen();
    }

    /** From the start, the home page's 股票交易 entry (LoginForGPActivity, from page 14): the broker's login screen. */
    public static Activity open() throws Exception {
        QlMobileApp.getInstance().isGpLogin = false; // a new start holds no login from an earlier test
        Activity main = startMain();
        Intent route = com.sellalia.main.activity.RiseFallActivityTest.tapHome(main, "股票交易");
        assertEquals(LoginForGPActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(14, route.getIntExtra("from_which_page", 0));
        Activity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class, route).setup().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(HuaAnLoginForGPActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(HuaAnLoginForGPActivity.class, next).setup().get();
        idle(300);
        return screen;
    }

    /** Drops the activities started so far, so that the next one read is the one a tap starts. */
    public static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** Types the account, password and the auth code its image shows, taps login and waits for the answer. */
    public static void submit(Activity screen, String account, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.et_user)).setText(account);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        Field code = HuaAnLoginForGPActivity.class.getDeclaredField("authCode");
        code.setAccessible(true);
        ((EditText) screen.findViewById(R.id.et_authCode)).setText((String) code.get(screen));
        OptionsSession.tap(screen.findViewById(R.id.btn_login_trade));
        // until logged in or a message dialog says why not (the progress dialog comes and goes before either)
        for (int i = 0; i < 100 && !QlMobileApp.getInstance().isGpLogin && !screen.isFinishing()
                && OptionsSession.message().isEmpty(); i++) {
            idle(100);
        }
        idle(200);
    }

    /** The stock account logged in from the start: the stock trade screen the login opens (TradeActivity, index 1). */
    public static TradeActivity login() throws Exception {
        Activity screen = open();
        submit(screen, "660001", "111111");
        assertTrue("logged in " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + OptionsSession.texts(screen.getWindow().getDecorView()) + (ShadowDialog.getLatestDialog() == null ? ""
                : OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())), QlMobileApp.getInstance().isGpLogin);
        Intent trade = shadowOf(screen).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), trade.getComponent().getClassName());
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class, trade).setup().get();
        idle(1500);
        return activity;
    }

    /** A wrong password is refused with the server's message and the screen stays; the right one then logs in. */
    @Test
    public void theStockAccountLogsInAndAWrongPasswordIsRefused() throws Exception {
        Activity screen = open();
        assertTrue("the password field hides what is typed", ((EditText) screen.findViewById(R.id.et_pwd)).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
        submit(screen, "660001", "999999");
        com.valvaria.StartTest.record("login_gp", screen.getWindow().getDecorView());
        assertFalse(QlMobileApp.getInstance().isGpLogin);
        assertFalse(screen.isFinishing());
        StringBuilder shown = new StringBuilder();
        for (View v : all(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof android.widget.TextView) shown.append(((android.widget.TextView) v).getText());
        }
        assertTrue(shown.toString(), shown.toString().contains("交易密码错误"));

        submit(screen, "660001", "111111");
        QlMobileApp app = QlMobileApp.getInstance();
        assertTrue("logged in", app.isGpLogin);
        assertEquals("660001", app.gpAccountInfo.mBasicInfo.ZJZH);
        assertTrue("the login screen closes", screen.isFinishing());
        Intent trade = shadowOf(screen).getNextStartedActivity();
        assertEquals("the stock trade screen opens", 1, trade.getIntExtra("trade_index", 0));
        idle(500);
        assertNull("the login is answered once: the trade screen opens once", shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A broker's branch offices (dep1..dep3 of its trade_zhongtai config; the shipped one lists none): opening the
     * spinner's list draws every row, and the office sent at login (app.yybCode, the login's code_yyb) stays the chosen
     * one. Before the mend each drawn row set it, so the last row drawn was sent.
     */
    @Test
    public void openingTheBranchListKeepsTheChosenBranch() throws Exception {
        Activity screen = open();
        Field offices = HuaAnLoginForGPActivity.class.getDeclaredField("depItems");
        offices.setAccessible(true);
        offices.set(null, new String[] {"一部,101", "二部,102", "三部,103"});
        try {
            Constructor<?> adapter = Class.forName(HuaAnLoginForGPActivity.class.getName() + "$myAdapter").getDeclaredConstructor(HuaAnLoginForGPActivity.class);
            adapter.setAccessible(true);
            Spinner spinner = screen.findViewById(R.id.spinner_yyb);
            screen.findViewById(R.id.rl_yyb_code).setVisibility(View.VISIBLE);
            spinner.setAdapter((SpinnerAdapter) adapter.newInstance(screen));
            spinner.setSelection(1);
            idle(100);
            OptionsSession.tap(spinner);
            idle(100);
            assertEquals("102", QlMobileApp.getInstance().yybCode);
        } finally {
            offices.set(null, null);
        }
    }

    /**
     * With the options session on, the trade tab's 股票 tab asks for the stock login: a wrong password is refused and
     * the right one then reaches the stock trade home. Each key exchange [146,0] is answered and its answer read before
     * the app goes on from sending it (held so here; a quick server does so at times). Before the mend the app derived
     * its half of the key only then, read the answer under the bare session key and sent the login under a wrong key,
     * which the server took for an unknown account (账号不存在, shown as unreadable characters).
     */
    @Test
    public void withTheOptionsSessionOnAWrongThenTheRightPasswordReachesTheStockTradeHome() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        KeyAnswers answers = new KeyAnswers();
        EventBus.getDefault().register(answers);
        RxJavaPlugins.setOnFlowableSubscribe((flowable, subscriber) -> answers.holding(subscriber));
        try {
            OptionsSession.tap(main.findViewById(R.id.tv_stock));
            Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class, route).setup().get();
            Intent next = shadowOf(dispatcher).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(HuaAnLoginForGPActivity.class, next).setup().get();
            idle(300);
            submit(screen, "660002", "222223");
            assertTrue(OptionsSession.message().toString(), OptionsSession.message().contains("交易密码错误"));
            ShadowDialog.getLatestDialog().dismiss();
            submit(screen, "660002", "222222");
            assertTrue("logged in " + OptionsSession.message(), QlMobileApp.getInstance().isGpLogin && screen.isFinishing());
            shadowOf(dispatcher).receiveResult(next, shadowOf(screen).getResultCode(), null);
            shadowOf(main).receiveResult(route, shadowOf(dispatcher).getResultCode(), null);
            assertTrue("the stock trade home", OptionsSession.waitForText(main.getWindow().getDecorView(), "账号:660002"));
            OptionsSession.tap(main.findViewById(R.id.tv_options)); // back where the options logout stands
        } finally {
            RxJavaPlugins.setOnFlowableSubscribe(null);
            EventBus.getDefault().unregister(answers);
        }
    }

    /**
     * Counts the key exchange answers the trade decoders read (on the connection's thread); after TradeGpNet.receive
     * (a Flowable) has sent a stock key exchange, holds the sending thread until its answer has been read.
     */
    public static class KeyAnswers {
        final Semaphore read = new Semaphore(0);

        @Subscribe
        public void onEvent(ResponseEvent event) {
            if (event.getMessage().arg2 == 146 && event.getMessage().arg1 == 0) read.release();
        }

        Subscriber<Object> holding(Subscriber<Object> subscriber) {
            return new Subscriber<Object>() {
                public void onSubscribe(Subscription s) { subscriber.onSubscribe(s); }
                public void onNext(Object netty) {
                    subscriber.onNext(netty);
                    TradeGpNet gp = QlMobileApp.getInstance().mTradegpNet;
                    try {
                        if (gp != null && netty == gp.netty && gp.lastMainType == 146 && gp.lastSubType == 0) read.tryAcquire(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                public void onError(Throwable t) { subscriber.onError(t); }
                public void onComplete() { subscriber.onComplete(); }
            };
        }
    }

    public static List<View> all(View v) {
        List<View> list = new ArrayList<>();
        list.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(all(((ViewGroup) v).getChildAt(i)));
        return list;
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * An account whose risk assessment is over two years old meets the login's notice; its 立即评估 fetches the paper, whose
     * answers the server scores (the toast) and keeps, so that the next login goes through to the stock trade screen.
     */
    @Test
    public void anOutdatedRiskAssessmentIsTakenAgainAtLogin() throws Exception {
        HuaAnLoginForGPActivity screen = (HuaAnLoginForGPActivity) open();
        ((EditText) screen.findViewById(R.id.et_user)).setText("660049");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("494949");
        ((EditText) screen.findViewById(R.id.et_authCode)).setText((String) OptionsSession.field(screen, "authCode"));
        OptionsSession.tap(screen.findViewById(R.id.btn_login_trade));
        androidx.fragment.app.FragmentManager fragments = screen.getSupportFragmentManager();
        assertTrue(OptionsSession.waitFor(() -> fragments.findFragmentByTag("riskInfo") != null));
        View notice = ((androidx.fragment.app.DialogFragment) fragments.findFragmentByTag("riskInfo")).getDialog().getWindow().getDecorView();
        idle(200);
        com.valvaria.StartTest.record("risk_notice_gp", notice);
        assertTrue(OptionsSession.texts(notice).toString(), OptionsSession.texts(notice).contains(
                "您的风险承受能力评估结果(C2,评估日期2022-03-01)已超过2年有效期,请重新进行风险承受能力评估后再进行交易。"));
        drain();
        OptionsSession.press(notice, "立即评估");

        // the paper (36 questions, 37 choices, 39 title) opens through the broker's relay
        assertTrue(OptionsSession.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Activity relay = Robolectric.buildActivity(com.sellalia.sdx.RiskCheckActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Intent paperIntent = shadowOf(relay).getNextStartedActivityForResult().intent;
        Activity paper = Robolectric.buildActivity(com.brisavex.ui.huaan.sdx.HuaAnRiskCheckActivity.class, paperIntent).setup().get();
        idle(300);
        com.valvaria.StartTest.record("risk_paper_gp", paper.getWindow().getDecorView());
        assertTrue(OptionsSession.texts(paper.getWindow().getDecorView()).contains("投资者风险承受能力评估问卷"));
        androidx.recyclerview.widget.RecyclerView list = paper.findViewById(com.sellalia.options.R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            ViewGroup single = item.findViewById(com.sellalia.options.R.id.rg_check_datas);
            ViewGroup multiple = item.findViewById(com.sellalia.options.R.id.line_multiple_choose);
            if (i == list.getAdapter().getItemCount() - 1) {
                OptionsSession.tap(item.findViewById(com.sellalia.options.R.id.button_submit));
            } else if (single.getChildCount() > 0) {
                OptionsSession.tap(single.getChildAt(single.getChildCount() - 1)); // the last option, 4 points
            } else {
                OptionsSession.tap(multiple.getChildAt(2)); // the third and fourth options, 3 + 4 points
                OptionsSession.tap(multiple.getChildAt(3));
            }
        }
        assertTrue(OptionsSession.waitFor(paper::isFinishing));
        assertEquals("您的评估得分为19分,风险承受能力等级为C5", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(relay).receiveResult(paperIntent, Activity.RESULT_CANCELED, null);

        // the assessment kept, the login goes through
        submit(screen, "660049", "494949");
        assertTrue("logged in", QlMobileApp.getInstance().isGpLogin);
        Intent trade = shadowOf(screen).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals(1, trade.getIntExtra("trade_index", 0));
    }

    /**
     * An AnXin account with pending items (待办) when it logs in: the reply to the pending-items query opens their list
     * for a result, and closing it lets the login go on, on the broker's screen and in the unified login alike.
     */
    @Test
    public void pendingItemsAtAnAnXinLoginOpenAndClosingThemLetsTheLoginGoOn() throws Exception {
        QlMobileApp.getInstance().isGpLogin = false;
        Activity main = startMain();
        MDBFNew pending = new MDBFNew();
        pending.appendRow();
        Intent route = new Intent(main, AnXinLoginForGPActivity.class).putExtra("from_which_page", 14);
        AnXinLoginForGPActivity screen = Robolectric.buildActivity(AnXinLoginForGPActivity.class, route).setup().get();
        screen.onReceiveMessage(Message.obtain(null, 100, 153, 108, pending));
        ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AnXinAgencyActivity.class.getName(), list.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(list.intent, Activity.RESULT_OK, null);
        assertTrue(QlMobileApp.getInstance().isGpLogin);
        assertEquals(TradeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        QlMobileApp.getInstance().isGpLogin = false;
        androidx.fragment.app.FragmentActivity login = (androidx.fragment.app.FragmentActivity) OptionsSession.openLogin((QLMainActivity) main);
        AnXinQLLoginGpFragment unified = new AnXinQLLoginGpFragment();
        login.getSupportFragmentManager().beginTransaction().replace(com.sellalia.R.id.fl_content, unified).commitNow();
        unified.dispatchMessage(Message.obtain(null, 100, 153, 108, pending));
        list = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AnXinAgencyActivity.class.getName(), list.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(list.intent, Activity.RESULT_OK, null);
        assertTrue(QlMobileApp.getInstance().isGpLogin && login.isFinishing());
    }

    /**
     * The unified login's risk notice (GuangZhou) whose 风险测评 button opens the risk test: the test's RESULT_OK
     * reaches the login screen's fragment, whose onActivityResult(101) lets the login go on.
     */
    @Test
    public void aRiskTestTakenFromTheUnifiedLoginsNoticeLetsTheLoginGoOn() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.isGpLogin = false;
        androidx.fragment.app.FragmentActivity login = (androidx.fragment.app.FragmentActivity) OptionsSession.openLogin((QLMainActivity) startMain());
        GuangZhouQLLoginGpFragment unified = new GuangZhouQLLoginGpFragment();
        login.getSupportFragmentManager().beginTransaction().replace(com.sellalia.R.id.fl_content, unified).commitNow();
        app.gpAccountInfo.mBasicInfo.AccountHint = "";
        app.gpAccountInfo.mBasicInfo.RiskInfo = "请先完成风险测评";
        app.gpAccountInfo.mBasicInfo.MutualInfo = "1,继续交易|3,风险测评";
        app.gpAccountInfo.mBasicInfo.QQBIniURL = "测评,1";
        unified.dispatchMessage(Message.obtain(null, 100, 1, 0));
        assertTrue(OptionsSession.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("riskInfo") != null));
        OptionsSession.press(((androidx.fragment.app.DialogFragment) login.getSupportFragmentManager().findFragmentByTag("riskInfo"))
                .getDialog().getWindow().getDecorView(), "风险测评");
        ShadowActivity.IntentForResult test = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(com.sellalia.sdx.RiskCheckActivity.class.getName(), test.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(test.intent, Activity.RESULT_OK, null);
        assertTrue(app.isGpLogin && login.isFinishing());
    }

    /**
     * The policy trade's stock login (page 18) with an account whose name is not the options account's: the toast
     * says so and the stock login is dropped, not kept as logged in.
     */
    @Test
    public void aStockAccountOfAnotherNameIsNotKeptLoggedInForThePolicyTrade() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        Activity stock = open();
        submit(stock, "660001", "111111");
        app.qqAccountInfo.mBasicInfo.NAME = "另一位投资者";
        Intent route = new Intent(stock, HuaBaoLoginForGPActivity.class).putExtra("from_which_page", 18);
        HuaBaoLoginForGPActivity screen = Robolectric.buildActivity(HuaBaoLoginForGPActivity.class, route).setup().get();
        screen.onReceiveMessage(Message.obtain(null, 100, 1, 0));
        assertEquals(screen.getString(R.string.cljy_zhbyz_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(app.isGpLogin);
    }
}
