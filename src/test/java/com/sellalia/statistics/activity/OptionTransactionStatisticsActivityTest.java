package com.sellalia.statistics.activity;

import static com.brisavex.common.OptionsSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellalia.R;

import com.sellalia.stubserver.StubServers;
import com.valvaria.QuoteStart;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Transaction statistics (市场统计) as the home menu opens them: the first underlying's totals for its first month, today's or a day chosen in the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OptionTransactionStatisticsActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void showsTheFirstUnderlyingsTotals() throws Exception {
        Activity page = com.sellalia.main.activity.RiseFallActivityTest.launch(com.sellalia.main.activity.RiseFallActivityTest.tapHome(QuoteStart.main(), "市场统计"));
        assertEquals(OptionTransactionStatisticsActivity.class, page.getClass());
        String shown = QuoteStart.waitFor(page, "成交金额");
        assertTrue(shown, shown.contains("50ETF(510050)\n2027年1月\n"));
        assertTrue(shown, shown.matches("(?s).*成交量 [\\d.]+万?张\n成交金额 [\\d.]+万?元\n总持仓 [\\d.]+万?张.*"));
        assertPricedPerContract(shown);
        // the table's 认购 and 认沽 heads read on their faces (a contrast of 3 at least)
        int heads = 0;
        for (View v : QuoteStart.all(page.getWindow().getDecorView())) {
            if (!(v instanceof TextView) || !v.isShown() || !(v.getBackground() instanceof android.graphics.drawable.ColorDrawable)
                    || !((TextView) v).getText().toString().matches("认购|认沽")) continue;
            float text = android.graphics.Color.luminance(((TextView) v).getCurrentTextColor()), face = android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor());
            assertTrue(((TextView) v).getText() + " " + text + " on " + face, (Math.max(text, face) + 0.05f) / (Math.min(text, face) + 0.05f) >= 3);
            heads++;
        }
        assertEquals(2, heads);
        com.valvaria.StartTest.record("statistics_home", page.getWindow().getDecorView());

        // 统计设置: 沽购比 turns the table's last column from calls plus puts to puts over calls
        tap(page.findViewById(R.id.tv_tjSettings));
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.valvaria.StartTest.record("statistics_settings", com.brisavex.common.OptionsSession.reach(settings.findViewById(R.id.tv_confirm)).getRootView());
        tap(settings.findViewById(R.id.rbtn_2));
        tap(settings.findViewById(R.id.tv_confirm));
        java.util.regex.Pattern row = java.util.regex.Pattern.compile("\n成交量\n([\\d.]+)(万?)\n([\\d.]+)(万?)\n([\\d.]+)\n");
        double ratio = 0, shownRatio = -1;
        // until the cell shows puts over calls, not their sum (which may be shown whole or in 万)
        for (int i = 0; i < 50 && Math.abs(ratio - shownRatio) >= 0.01; i++) {
            QuoteStart.idle(100);
            java.util.regex.Matcher m = row.matcher(shown = QuoteStart.texts(page.getWindow().getDecorView()));
            if (!m.find()) continue;
            ratio = Double.parseDouble(m.group(3)) * (m.group(4).isEmpty() ? 1 : 10000) / (Double.parseDouble(m.group(1)) * (m.group(2).isEmpty() ? 1 : 10000));
            shownRatio = Double.parseDouble(m.group(5));
        }
        assertEquals(shown, ratio, shownRatio, 0.01);
    }

    @Test
    public void aDayChosenInTheCalendarShowsThatDaysTotals() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(OptionTransactionStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionTransactionStatisticsActivity.class)).setup().get();
        String today = QuoteStart.waitFor(page, "成交金额");
        com.valvaria.StartTest.record("statistics", page.getWindow().getDecorView());
        tap(page.findViewById(R.id.iv_click_calendar));
        View calendar = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        com.valvaria.StartTest.record("statistics_calendar", com.brisavex.common.OptionsSession.reach(calendar).getRootView());
        // the last trading day before today
        LocalDate day = LocalDate.now().minusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.minusDays(1);
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) tap(calendar.findViewById(R.id.ib_click_previous));
        for (View v : QuoteStart.all(calendar)) {
            if (v instanceof TextView && v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(String.valueOf(day.getDayOfMonth()))) {
                tap(v);
                break;
            }
        }
        String label = day.format(DateTimeFormatter.ofPattern("(yyyy.MM.dd)"));
        String shown = QuoteStart.waitFor(page, label);
        assertTrue(shown, shown.contains(label));
        // that day's totals, from the contracts' daily bars of the day
        for (int i = 0; i < 50 && totals(shown).equals(totals(today)); i++) {
            QuoteStart.idle(100);
            shown = QuoteStart.texts(page.getWindow().getDecorView());
        }
        assertNotEquals(totals(today), totals(shown));
        assertTrue(shown, totals(shown).matches("成交量 [\\d.]+万?张\n成交金额 [\\d.]+万?元\n总持仓 \\d+张"));
        assertPricedPerContract(shown);
        // the same contracts' open interest on both paths: today's from the quotes (in shares over the contract
        // unit), the day's from the statistics reply (in contracts)
        assertEquals(totals(today) + " / " + totals(shown), number(shown, "总持仓 "), number(today, "总持仓 "), number(shown, "总持仓 ") / 100);
    }

    /** The amount over the volume is an option's price (a contract is 10000 shares), not a hundredth of it. */
    private static void assertPricedPerContract(String shown) {
        double price = number(shown, "成交金额 ") / number(shown, "成交量 ") / 10000;
        assertTrue(totals(shown), price > 0.005 && price < 0.5);
    }

    private static double number(String shown, String label) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(label + "([\\d.]+)(万?)").matcher(shown);
        assertTrue(shown, m.find());
        return Double.parseDouble(m.group(1)) * (m.group(2).isEmpty() ? 1 : 10000);
    }

    private static String totals(String shown) {
        int from = shown.indexOf("成交量 ");
        return shown.substring(from, shown.indexOf("张", shown.indexOf("总持仓", from)) + 1);
    }
}
