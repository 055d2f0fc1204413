package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The trade tab's 查询: today's and the month's orders and trades list what was placed on the order page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OptionsQueryManageActivityTest {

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
    public void todaysAndHistoricalOrdersAndTradesListWhatWasPlaced() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        // the stand-in's book moves at each minute and the page prices 对手价 from the quote it asked for last:
        // the steps up to the 对手价 order start early enough in a minute to end within it
        while (LocalTime.now().getSecond() >= 40) OptionsSession.idle(500);
        OptionsSession.chooseContract(order, "10006002");
        OptionsSession.placeOrder(order, R.id.ll_order1, "0.0300", 3);
        OptionsSession.placeOrder(order, R.id.ll_order1, "对手价", 2);

        Activity menu = OptionsSession.open(main, R.id.tv_query);
        com.valvaria.StartTest.record("options_query_menu", menu.getWindow().getDecorView());
        // 当日委托: both orders, the limit one still waiting, the other at the opposite price (委托价 four before its number)
        List<String> shown = rows(menu, 0);
        String filled = shown.get(shown.lastIndexOf("1002") - 4);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("当日委托", "0.0300", "3", "已报", "1001", "已成", "1002")) && filled.matches("0\\.\\d{4}"));
        // 当日成交: the order at the opposite price filled
        shown = rows(menu, 1);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("当日成交", "50ETF购1月2650", filled, "2")) && !shown.contains("0.0300"));
        // 历史委托 over the month up to today, which the screen shows
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        shown = rows(menu, 2);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("历史委托", today, "1001", "1002"))
                && shown.contains(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date())));
        shown = rows(menu, 3);
                assertTrue(shown.toString(), shown.containsAll(Arrays.asList("历史成交", filled)) && !shown.contains("0.0300"));

        // a range over 60 days is refused with that limit
        OptionsQueryManageActivity history = (OptionsQueryManageActivity) OptionsSession.openRow(menu, R.id.listview, 2);
        com.valvaria.StartTest.record("options_history_query", history.getWindow().getDecorView());
        history.startDate = java.time.LocalDate.now().minusDays(61).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        OptionsSession.tap(history.findViewById(R.id.tv_query));
        OptionsSession.idle(300);
        shown = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("查询区间不能超过60天"));
    }

    private static List<String> rows(Activity menu, int item) throws Exception {
        Activity query = OptionsSession.openRow(menu, R.id.listview, item);
        View root = query.getWindow().getDecorView();
        OptionsSession.waitFor(() -> OptionsSession.texts(root).contains("50ETF购1月2650"));
        return OptionsSession.texts(root);
    }
}
