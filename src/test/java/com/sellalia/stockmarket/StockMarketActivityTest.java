package com.sellalia.stockmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The stock market page (股票行情) as the home menu opens it: the A-share ranking from the quote server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockMarketActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void listsTheSharesOfBothExchangesWithTheirPrices() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(StockMarketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockMarketActivity.class)).setup().get();
        String shown = QuoteStart.waitFor(page, "五粮液");
        com.valvaria.StartTest.record("stock_market", page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("浦发银行\n600000\n") && shown.contains("平安银行\n000001\n"));
        // A shares only: the funds and indices the server holds are other lists
        assertFalse(shown, shown.contains("50ETF") || shown.contains("上证指数"));
        // prices with the decimals the server gives (浦发银行 closed at 7.20 yesterday)
        assertTrue(shown, shown.matches("(?s).*\\n[67]\\.\\d\\d\\n-?\\d+\\.\\d\\d%?\\n.*"));
        assertTrue(shown, shown.contains("名称\n最新\n涨幅\n涨跌\n成交量\n成交额"));
        // the first row's 成交额 is its 成交量 (lots of 100 shares) times the price, within the day's moves
        java.util.regex.Matcher row = java.util.regex.Pattern.compile("成交额\n(?:[^\n]+\n\\d{6}\n)+([\\d.]+)\n[^\n]+\n[^\n]+\n([\\d.]+万?)\n([\\d.]+[万亿]?)\n").matcher(shown);
        assertTrue(shown, row.find());
        double ratio = number(row.group(3)) / (number(row.group(2)) * 100 * Double.parseDouble(row.group(1)));
        assertTrue(row.group() + ratio, ratio > 0.9 && ratio < 1.1);
        // each row's 涨幅 (最新, 涨幅, 涨跌, 成交量, 成交额 after the names) is its 涨跌 over the previous close, rounded
        String[] cells = shown.replaceFirst("(?s).*\\n\\d{6}\\n", "").split("\n");
        int rows = 0;
        for (; rows * 5 + 4 < cells.length && cells[rows * 5].matches("[\\d.]+"); rows++) {
            double price = Double.parseDouble(cells[rows * 5]), change = Double.parseDouble(cells[rows * 5 + 2]);
            assertEquals(shown, String.format("%.2f", change * 100 / (price - change)), cells[rows * 5 + 1]);
        }
        assertTrue(shown, rows >= 4);
    }

    /** The search window opened and closed with the back key three times: no request thread is left polling behind it. */
    @Test
    public void closingTheSearchWindowEndsItsRequestThread() throws Exception {
        QuoteStart.main();
        StockMarketActivity page = Robolectric.buildActivity(StockMarketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockMarketActivity.class)).setup().get();
        QuoteStart.waitFor(page, "五粮液");
        for (int i = 0; i < 3; i++) {
            OptionsSession.tap(page.findViewById(com.sellalia.R.id.search_btn));
            QuoteStart.idle(700);
            PopupWindow search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue("the search window opens", search.isShowing());
            // the back key closes it (its 取消 stands below the keys, out of sight at 640 dp)
            View window = search.getContentView().getRootView();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse("back closes it", search.isShowing());
        }
        assertTrue(searchThreads() + " request threads still poll", OptionsSession.waitFor(() -> searchThreads() == 0));
    }

    private static long searchThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof SearchWindow.DelayRequestThread && t.isAlive()).count();
    }

    private static double number(String shown) {
        return Double.parseDouble(shown.replaceAll("[万亿]", "")) * (shown.endsWith("亿") ? 1e8 : shown.endsWith("万") ? 1e4 : 1);
    }

    @Test
    public void theIndexTabListsTheIndicesOfBothExchanges() throws Exception {
        QuoteStart.main();
        Activity page = Robolectric.buildActivity(StockMarketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockMarketActivity.class)).setup().get();
        QuoteStart.waitFor(page, "五粮液");
        for (View v : QuoteStart.all(page.getWindow().getDecorView())) {
            if (v instanceof RecyclerView) ((RecyclerView) v).scrollToPosition(1);
        }
        QuoteStart.idle(100);
        for (View v : QuoteStart.all(page.getWindow().getDecorView())) {
            if (v instanceof TextView && "指数".contentEquals(((TextView) v).getText())) {
                View item = v;
                while (!item.hasOnClickListeners()) item = (View) item.getParent();
                OptionsSession.tap(item);
            }
        }
        String shown = QuoteStart.waitFor(page, "创业板指");
        assertTrue(shown, shown.contains("上证指数\n000001\n") && shown.contains("深证成指\n399001\n") && shown.contains("沪深300"));
        assertFalse(shown, shown.contains("浦发银行") || shown.contains("50ETF"));
    }

    @Test
    public void pullingTheListUpLoadsMoreRows() throws Exception {
        QuoteStart.main();
        StockMarketActivity page = Robolectric.buildActivity(StockMarketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockMarketActivity.class)).setup().get();
        QuoteStart.waitFor(page, "五粮液");
        PullToRefreshScrollView pull = page.findViewById(com.sellalia.R.id.contentScrollView);
        assertTrue("the rows stand inside the pull-to-refresh view", pull.getRefreshableView().getChildCount() == 1
                && ((View) page.findViewById(com.sellalia.R.id.content_right)).isShown());
        // a finger drags the list up past its end and lets go: the next page (the first 20 rows) is asked for
        float[] ys = {400, 380, 250, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            long time = android.os.SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], 100, ys[i], 0);
            OptionsSession.reach(pull).dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue("the footer says it loads", pull.isRefreshing() && QuoteStart.texts(pull).contains("好嘞! 正在加载..."));
        assertEquals(20, page.loadedCount);
        assertTrue("the rows arrive and the footer closes", OptionsSession.waitFor(() -> !pull.isRefreshing()));
        String shown = QuoteStart.texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("浦发银行\n600000\n") && shown.contains("五粮液\n000858\n"));
    }
}
