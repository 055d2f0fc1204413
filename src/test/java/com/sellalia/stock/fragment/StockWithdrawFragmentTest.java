package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsSession;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.activity.LoginForGPActivityTest;
import com.sellalia.stock.activity.StockWithdrawActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Stock cancel: an order placed on the order page is listed by the stock trade screen's 撤单 and cancelled there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockWithdrawFragmentTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    private static boolean inSight(View v) {
        Rect seen = new Rect();
        return v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.right <= v.getRootView().getWidth();
    }

    /** A finger's slow drag from the right of the view leftwards by dx, lifted after a rest (no fling). */
    private static void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() - 10, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x - dx * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    @Test
    public void aPlacedOrderIsListedAndCancelled() throws Exception {
        TradeActivity trade = LoginForGPActivityTest.login();
        FragmentActivity order = SubjectFragmentTest.orderPage();
        OptionsSession.tap(order.findViewById(R.id.tv_sub_dt)); // at the limit-down price, under the bid whatever the minute: it waits
        assertTrue(SubjectFragmentTest.buy(order, "200").startsWith("委托成功"));

        LoginForGPActivityTest.drain();
        // back on the trade home, its 撤单 opens the cancellable orders over it
        OptionsSession.close(order);
        OptionsSession.tap(trade.findViewById(R.id.tv_chedan));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockWithdrawActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity withdraw = (FragmentActivity) OptionsSession.over(trade, next);
        ListView list = withdraw.findViewById(R.id.lv_stock_grid);
        for (int i = 0; i < 50 && rows(list) < 1; i++) LoginForGPActivityTest.idle(100);
        assertEquals("the open order", 1, rows(list));
        assertTrue(OptionsSession.waitFor(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("600000", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        ViewGroup cells = (ViewGroup) row.findViewById(R.id.ll_group);
        String time = ((TextView) cells.getChildAt(7)).getText().toString();
        assertTrue("the order time as 当日委托 shows it (hhmmss): " + time, time.matches("\\d{6}"));
        // 成交数量, 撤单数量 and 状态 under their labels ([tra_股票撤单信息] c5..c7): none filled, none cancelled, 已报
        assertEquals("0|0|已报", ((TextView) cells.getChildAt(3)).getText() + "|" + ((TextView) cells.getChildAt(4)).getText() + "|" + ((TextView) cells.getChildAt(5)).getText());
        com.valvaria.StartTest.record("stock_withdraw", withdraw.getWindow().getDecorView());
        // the code column has its title above the row's code; the 11 columns (a fifth of the screen each) scroll
        // together: a finger's swipe along the row brings 状态 into sight in the row and in the header
        View header = (View) list.getParent();
        TextView codeTitle = header.findViewById(R.id.tv_name);
        assertEquals("证券代码", codeTitle.getText().toString());
        assertEquals(left(codeTitle), left(row.findViewById(R.id.tv_name)));
        TextView status = (TextView) ((ViewGroup) header.findViewById(R.id.ll_group)).getChildAt(5);
        assertEquals("状态", status.getText().toString());
        View statusCell = cells.getChildAt(5);
        assertFalse(inSight(status) || inSight(statusCell));
        swipe(row.findViewById(R.id.lhsv), statusCell.getLeft() - statusCell.getWidth() / 2f);
        LoginForGPActivityTest.idle(500);
        assertTrue(inSight(status) && inSight(statusCell));
        assertEquals(left(status), left(statusCell));
        com.valvaria.StartTest.record("stock_withdraw_swiped", withdraw.getWindow().getDecorView());

        OptionsSession.tap(cells.getChildAt(0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        OptionsSession.tap(confirm.findViewById(R.id.btn_toast_ok));
        for (int i = 0; i < 50 && !"撤单委托请求已提交".equals(ShadowToast.getTextOfLatestToast()); i++) LoginForGPActivityTest.idle(100);
        assertEquals("撤单委托请求已提交", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50 && rows(list) > 0; i++) LoginForGPActivityTest.idle(100);
        assertEquals("nothing left to cancel", 0, rows(list));
    }
}
