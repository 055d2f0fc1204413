package com.sellalia.hq.fragment;

import static com.brisavex.common.OptionsSession.tap;
import static com.brisavex.common.OptionsSession.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The options T-quote board: the quotes tab of the main screen lists the underlyings with their quotes from the
 * quote stand-in; a tap on one opens its board of calls and puts by strike, a tap on a call its quote page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class QQBDFragmentTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void quotesTabListsTheUnderlyingsAndOpensTheBoardOfOne() throws Exception {
        Activity main = startMain();
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        tap(tabs.getChildAt(2));
        until(() -> texts(main.getWindow().getDecorView()).contains("510050"), 5000);
        ListView list = main.findViewById(com.sellalia.hq.R.id.lv_qqbd);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) codes.add(((StockInfo) list.getAdapter().getItem(i)).zqdm);
        assertEquals("the board lists each underlying of the menu once", Arrays.asList("510050", "510300"), codes);
        assertTrue(texts(main.getWindow().getDecorView()).contains("50ETF|510050|2."));
        assertTrue("the indices stand above them", texts(main.getWindow().getDecorView()).contains("|上证指数|"));

        com.valvaria.StartTest.record("qqbd", main.getWindow().getDecorView());
        tapRow(list, 0);
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(TxbjActivity.class.getName(), board.getComponent().getClassName());
        Activity txbj = Robolectric.buildActivity(TxbjActivity.class, board).setup().get();
        until(() -> texts(txbj.getWindow().getDecorView()).contains("|2.650|"), 5000);
        String shown = texts(txbj.getWindow().getDecorView());
        assertTrue("the board names the underlying and its sides", shown.startsWith("返回|50ETF|510050|") && shown.contains("认购期权|认沽期权"));
        assertTrue("the strikes stand in order, each between its call and put", shown.contains("|2.550|2.650|2.750|"));
        idle(1000); // the call side's smooth scroll to the strike settles
        com.valvaria.StartTest.record("txbj", txbj.getWindow().getDecorView());
        // one row per strike: the call, the strike and the put side by side, left to right
        int[] callAt = new int[2], strikeAt = new int[2], putAt = new int[2], callSide = new int[2], putSide = new int[2];
        ((ViewGroup) txbj.findViewById(com.sellalia.hq.R.id.lv_left)).getChildAt(1).getLocationOnScreen(callAt);
        ((ViewGroup) txbj.findViewById(com.sellalia.hq.R.id.lv_mid)).getChildAt(1).getLocationOnScreen(strikeAt);
        ((ViewGroup) txbj.findViewById(com.sellalia.hq.R.id.lv_right)).getChildAt(1).getLocationOnScreen(putAt);
        txbj.findViewById(com.sellalia.hq.R.id.hscl_left).getLocationOnScreen(callSide);
        txbj.findViewById(com.sellalia.hq.R.id.hscl_right).getLocationOnScreen(putSide);
        assertTrue("a strike's row: call | strike | put", callAt[1] == strikeAt[1] && strikeAt[1] == putAt[1] && callSide[0] < strikeAt[0] && strikeAt[0] < putSide[0]);
        for (int side : new int[] {com.sellalia.hq.R.id.ll_title_left, com.sellalia.hq.R.id.ll_title_right}) {
            TextView title = (TextView) ((ViewGroup) txbj.findViewById(side)).getChildAt(0);
            assertTrue("column titles stand out from their background", title.getCurrentTextColor() != ((android.graphics.drawable.ColorDrawable) title.getBackground()).getColor());
        }
        // each row's cells as the board shows them: open interest in contracts (the quote's over the contract
        // unit), Black-Scholes deltas (calls' falling, puts' rising with the strike, a call's less a put's near 1),
        // and the strike nearest the underlying marked
        QLMTxbjFragment tboard = ((TxbjActivity) txbj).fragment;
        List<SparseArray<StockItemData>> left = field(tboard, "leftItems"), right = field(tboard, "rightItems");
        List<StockItemData> mid = field(tboard, "midItems");
        until(() -> right.size() == 3 && right.get(0).get(172) != null, 5000);
        java.util.regex.Matcher price = java.util.regex.Pattern.compile("\\|(\\d+\\.\\d{3})\\|").matcher(shown);
        assertTrue(shown, price.find());
        double underlying = Double.parseDouble(price.group(1)), lastCall = 1, lastPut = 0;
        int nearest = 0;
        for (int r = 0; r < mid.size(); r++) {
            assertTrue(left.get(r).get(160).stockItem, left.get(r).get(160).stockItem.matches("[1-9]\\d{3}"));
            double call = Double.parseDouble(left.get(r).get(172).stockItem), put = Double.parseDouble(right.get(r).get(172).stockItem);
            assertTrue(call + " " + put, call > 0 && call < lastCall && put < lastPut && put > -1 && Math.abs(call - put - 1) < 0.05);
            lastCall = call;
            lastPut = put;
            double strike = Double.parseDouble(mid.get(r).stockItem);
            if (Math.abs(strike - underlying) < Math.abs(Double.parseDouble(mid.get(nearest).stockItem) - underlying)) nearest = r;
        }
        assertEquals(nearest, tboard.highlightIndex);
        assertTrue("the marked strike reads on its background", mid.get(nearest).colorId != mid.get(nearest).bgColorId);

        ListView calls = txbj.findViewById(com.sellalia.hq.R.id.lv_left);
        tapRow(calls, 1);
        Intent detail = shadowOf(txbj).getNextStartedActivity();
        Activity contract = Robolectric.buildActivity(SubMainActivity.class, detail).setup().visible().get();
        until(() -> texts(contract.getWindow().getDecorView()).contains("|0.0"), 5000);
        assertTrue("a tapped call opens its quote page", texts(contract.getWindow().getDecorView()).startsWith("50ETF购1月2650|"));

        ListView puts = txbj.findViewById(com.sellalia.hq.R.id.lv_right);
        tapRow(puts, 1);
        assertTrue("a put is recorded as one", com.sellalia.utils.SPUtils.getInstance(txbj).getString("hyinfo").contains("\"hytype\":\"P\""));
        Activity putPage = Robolectric.buildActivity(SubMainActivity.class, shadowOf(txbj).getNextStartedActivity()).setup().visible().get();
        until(() -> texts(putPage.getWindow().getDecorView()).contains("|0.0"), 5000);
        // implied volatility, open interest in contracts, theoretical price
        assertTrue(texts(putPage.getWindow().getDecorView()), texts(putPage.getWindow().getDecorView()).matches("50ETF沽1月2650\\|.*\\|隐波\\|\\d+\\.\\d\\d\\|持仓\\|[1-9]\\d{3}\\|理论\\|0\\.\\d{4}\\|.*"));

        // the month label opens the month picker: 2月, the row under 1月, tapped on its wheel and 确定 pressed; the
        // board then holds February's contracts
        TextView month = txbj.findViewById(com.sellalia.hq.R.id.tv_month);
        assertEquals("1月", month.getText().toString());
        tap(month);
        View picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheel = picker.findViewById(com.sellalia.hq.R.id.wheel);
        View february = wheel.getChildAt(2);
        assertTrue(texts(february), texts(february).startsWith("2027年2月"));
        com.brisavex.common.OptionsSession.touch(february);
        idle(300);
        com.valvaria.StartTest.record("month_picker", picker);
        com.brisavex.common.OptionsSession.press(picker, "确定");
        until(() -> tboard.leftStockInfos.size() == 3 && "10006012".equals(tboard.leftStockInfos.get(1).zqdm), 5000);
        assertEquals("2月", month.getText().toString());
        idle(1000);
        com.valvaria.StartTest.record("txbj_february", txbj.getWindow().getDecorView());
        tapRow(calls, 1);
        assertTrue(com.sellalia.utils.SPUtils.getInstance(txbj).getString("hyinfo"), com.sellalia.utils.SPUtils.getInstance(txbj).getString("hyinfo").contains("50ETF购2月2650"));
    }

    /** A strategy board (style 6) whose strikes hold no highlighted row: tapping a row's buy icon selects that row. */
    @Test
    public void strategyBoardWithoutHighlightedRowTakesTheTappedRow() {
        com.sellalia.hq.adapter.TZxjAdapter mid = new com.sellalia.hq.adapter.TZxjAdapter(org.robolectric.RuntimeEnvironment.getApplication());
        List<StockItemData> rows = new ArrayList<>();
        for (String strike : new String[]{"2.550", "2.600", "2.650"}) rows.add(new StockItemData(strike, 0));
        mid.setStockItems(rows);
        mid.setPolicyStyle(6, true);
        View row = mid.getView(1, null, new ListView(org.robolectric.RuntimeEnvironment.getApplication()));
        row.findViewById(com.sellalia.R.id.iv_left).performClick();
        assertEquals(2, rows.get(1).leftType);
        assertEquals(1, rows.get(0).leftType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        return (T) com.brisavex.common.OptionsSession.field(owner, name);
    }

    /** The start as StartTest runs it: splash, risk notice agreed, quote login, main screen. */
    public static Activity startMain() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null) { // asked once a process
            View root = notice.getWindow().getDecorView();
            for (View v : all(root)) if (v instanceof CheckBox && v.isShown()) ((CheckBox) v).setChecked(true);
            ShadowLooper.idleMainLooper();
            Button last = null;
            for (View v : all(root)) if (v instanceof Button && !(v instanceof CheckBox) && v.isShown() && v.isEnabled()) last = (Button) v;
            tap(last);
        }
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
        idle(1000);
        return main;
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static void until(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(100);
    }

    public static List<View> all(View v) {
        List<View> list = new ArrayList<>();
        list.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(all(((ViewGroup) v).getChildAt(i)));
        return list;
    }

    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : all(root)) if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        return sb.toString();
    }
}
