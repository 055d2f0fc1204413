package com.brisavex.moni.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.OptionsSession;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.moni.activity.MoNiWebActivity;
import com.brisavex.ui.huaan.login.HuaAnLoginForQQActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simulated trading (模拟交易): the home page's 投资学堂 opens the portal (MoNiWebActivity); a strategy link on it
 * (hueyueinfo:) asks for the options login, then opens the strategy order screen, which places its legs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrategyOrderActivityTest {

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

    @Test
    public void aStrategyFromThePortalIsOrderedAfterTheLoginItAsksFor() throws Exception {
        QLMainActivity main = OptionsSession.mainScreen();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        Intent portal = com.sellalia.main.activity.RiseFallActivityTest.tapHome(main, "投资学堂");
        assertEquals(MoNiWebActivity.class.getName(), portal.getComponent().getClassName());
        MoNiWebActivity page = Robolectric.buildActivity(MoNiWebActivity.class, portal).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        com.valvaria.StartTest.record("moni_web", page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18004/portal/#/sso?webtype=1", url);

        // the page as the web stand-in serves it; Robolectric's WebView does not render, so its first strategy link
        // goes to the page's WebViewClient as a tap on it would
        String served = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(hueyueinfo:[^\"]+)\"").matcher(served);
        assertTrue(served, link.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));

        // not logged in: the options login, through the broker's screen, and back to the portal with its result
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginForQQActivity.class.getName(), ask.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(LoginForQQActivity.class, new Intent(ask.intent)).setup().get(); // a copy, as Android delivers it
        Intent toLogin = shadowOf(chooser).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(HuaAnLoginForQQActivity.class, toLogin).setup().get();
        OptionsSession.idle(300);
        OptionsSession.finishLogin(main, login, "880001", "111111");
        shadowOf(chooser).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        while (shadowOf(page).getNextStartedActivity() != null) ; // the login screens, started above
        shadowOf(page).receiveResult(ask.intent, shadowOf(chooser).getResultCode(), null);

        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals("the login leads on to the strategy order", StrategyOrderActivity.class.getName(), order.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(StrategyOrderActivity.class, order).setup().get();
        OptionsSession.idle(1000);
        com.valvaria.StartTest.record("strategy_order", screen.getWindow().getDecorView());
        // a finger steps the first leg's quantity with its +
        OptionsSession.tap(screen.findViewById(R.id.ll_rengou_add_quantity));
        assertEquals("2", ((android.widget.TextView) screen.findViewById(R.id.et_rengou_quantity)).getText().toString());
        OptionsSession.tap(screen.findViewById(R.id.btn_order));
        OptionsSession.idle(300);
        com.valvaria.StartTest.record("strategy_order_confirm", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<String> legs = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(legs.toString(), legs.contains("买卖类型:买入") && legs.contains("买卖类型:卖出"));
        OptionsSession.confirm();

        assertTrue(OptionsSession.waitFor(() -> OptionsSession.message().contains("委托已发送")));
        ShadowDialog.getLatestDialog().dismiss();

        // both legs stand in the trade tab's 查询 -> 当日委托
        OptionsSession.tap(((RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(3));
        OptionsSession.idle(1000);
        Activity today = OptionsSession.openRow(OptionsSession.open(main, R.id.tv_query), R.id.listview, 0);
        View root = today.getWindow().getDecorView();
        assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitFor(() -> OptionsSession.texts(root).containsAll(
                List.of("50ETF购1月2550", "50ETF购1月2650"))));
    }

    @Test
    public void aLegWhoseQuantityIsClearedIsConfirmedWithoutACrash() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        // the portal's first strategy, opened on the order screen as the portal opens it once logged in
        String served = new String(new URL("http://127.0.0.1:18004/portal/#/sso?webtype=1").openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(hueyueinfo:[^\"]+)\"").matcher(served);
        assertTrue(served, link.find());
        Intent order = new Intent(RuntimeEnvironment.getApplication(), StrategyOrderActivity.class)
                .putExtra("info", java.net.URLDecoder.decode(link.group(1), "UTF-8"));
        Activity screen = OptionsSession.over(main, order);
        OptionsSession.idle(1000);
        // the first leg's quantity cleared, then ordered and confirmed: the screen stays, its field empty
        TextView quantity = screen.findViewById(R.id.et_rengou_quantity);
        quantity.setText("");
        OptionsSession.tap(screen.findViewById(R.id.btn_order));
        OptionsSession.idle(300);
        OptionsSession.confirm();
        OptionsSession.idle(1000);
        assertTrue(!screen.isFinishing() && quantity.getText().toString().isEmpty());
    }
}
