package com.sellalia.main.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.bean.Notice;
import com.sellalia.main._new.activity.QLMainActivity;

import com.sellalia.stubserver.StubServers;
import com.valvaria.QuoteStart;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.stream.Stream;

/** The important notices (重要通告) as the home menu opens them: the notice text the quote server sends, the held contracts' reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImportantNoticeActivityTest {

    /**
     * The stand-ins on their data with lines added (in a copy): a 500ETF call 4 days from expiry, a 权息 entry of 500ETF
     * 3 days ahead, and account 880003 holding that call and a January 50ETF call. The reminders load once, at the
     * first quote login of the run.
     */
    @Before
    public void startServers() throws Exception {
        Path data = Files.createTempDirectory(Paths.get("target"), "stubdata");
        try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, data.resolve(f.getFileName()));
        }
        Files.writeString(data.resolve("instruments.txt"), "1,510500,500ETF,fund,5.800\n"
                + "18,10006201,500ETF购5750,option,0.0900,510500,C,5.750,+4\nqx,1,510500,+3,0.350\n", StandardOpenOption.APPEND);
        Files.writeString(data.resolve("accounts.txt"), "options,880003,333333,测试期权三,0001,300000.00,A100000003,0100000003,"
                + "10006201:2:0.0850,10006002:1:0.0480\n", StandardOpenOption.APPEND);
        System.setProperty("stubserver.data", data.toString());
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
        System.clearProperty("stubserver.data");
    }

    @Test
    public void showsTheNoticesTheQuoteServerSends() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(ImportantNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImportantNoticeActivity.class)).setup().get();
        WebView notice = null;
        for (View v : QuoteStart.all(page.getWindow().getDecorView())) {
            if (v instanceof WebView) notice = (WebView) v;
        }
        ShadowWebView.LoadDataWithBaseURL shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            QuoteStart.idle(100);
            shown = Shadows.shadowOf(notice).getLastLoadDataWithBaseURL();
        }
        assertTrue(shown.data, shown.data.startsWith("关于元旦休市安排的通知<br>2027年1月1日休市"));
        assertTrue(notice.getVisibility() == View.VISIBLE);
        com.valvaria.StartTest.record("notice", page.getWindow().getDecorView());
    }

    /**
     * Account 880003 holds a Shanghai call 4 days from expiry and a January one: at its login the trade home's reminders,
     * and 重要通告's 我的期权 tab, name the first's expiry (the quote server's [145,29] reminder fields), not the second's;
     * the first's underlying going ex-rights (its [145,16] 权息 entry) is named with its date.
     */
    @Test
    public void remindsOfTheHeldContractNearExpiry() throws Exception {
        String near = "500ETF购5750（10006201）" + LocalDate.now().plusDays(4).format(DateTimeFormatter.BASIC_ISO_DATE) + "到期";
        String exRights = "500ETF购5750 除权调整 " + LocalDate.now().plusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE);
        QLMainActivity main = OptionsSession.mainScreen();
        // the trade login comes once the quote login's reminders are in (the reminder list is drawn at the trade login)
        assertTrue(OptionsSession.waitFor(() -> !DataSupport.where("code = ? and dq = ?", "10006201", "1").find(Notice.class).isEmpty()));
        OptionsSession.finishLogin(main, OptionsSession.openLogin(main), "880003", "333333");
        assertTrue(OptionsSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(near)));
        View reminders = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        com.valvaria.StartTest.record("trade_reminders", reminders);
        assertTrue(OptionsSession.texts(reminders).toString(), OptionsSession.texts(reminders).contains("到期提醒:")
                && OptionsSession.texts(reminders).contains(exRights) && OptionsSession.texts(reminders).stream().noneMatch(t -> t.contains("10006002")));
        OptionsSession.tap(reminders.findViewById(com.sellalia.R.id.tv_comfirm));

        // the home tab's menu: 重要通告, then its 我的期权 tab
        OptionsSession.tap(((RadioGroup) main.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(0));
        OptionsSession.idle(300);
        Activity page = RiseFallActivityTest.launch(RiseFallActivityTest.tapHome(main, "重要通告"));
        OptionsSession.idle(500);
        OptionsSession.tap(((RadioGroup) page.findViewById(com.sellalia.R.id.rl_notice_tab)).getChildAt(1));
        View root = page.getWindow().getDecorView();
        assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitForText(root, near));
        com.valvaria.StartTest.record("notice_mine", root);
        assertTrue(OptionsSession.texts(root).contains("到期提醒:"));
        assertFalse(OptionsSession.texts(root).toString(), OptionsSession.texts(root).toString().contains("10006002"));
    }
}
