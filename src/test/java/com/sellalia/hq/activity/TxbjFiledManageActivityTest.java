package com.sellalia.hq.activity;

import static com.brisavex.common.OptionsSession.tap;
import static com.brisavex.common.OptionsSession.tapRow;
import static com.sellalia.hq.fragment.QQBDFragmentTest.all;
import static com.sellalia.hq.fragment.QQBDFragmentTest.startMain;
import static com.sellalia.hq.fragment.QQBDFragmentTest.texts;
import static com.sellalia.hq.fragment.QQBDFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** T型报价字段管理: the settings entry lists the board's fields; a row dragged by its handle moves, and the order is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TxbjFiledManageActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void draggedFieldKeepsItsNewPlace() throws Exception {
        Activity main = startMain();
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        tap(tabs.getChildAt(4));
        idle(300);
        ListView settings = main.findViewById(com.sellalia.R.id.lv_setting);
        int entry = -1;
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            for (View v : all(settings.getAdapter().getView(i, null, settings))) {
                if (v instanceof TextView && "T型报价字段管理".contentEquals(((TextView) v).getText())) entry = i;
            }
        }
        tapRow(settings, entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TxbjFiledManageActivity.class.getName(), next.getComponent().getClassName());

        List<Integer> before = QlMobileApp.getInstance().spUtils.loadTxbjFiledArray();
        ActivityController<TxbjFiledManageActivity> controller = Robolectric.buildActivity(TxbjFiledManageActivity.class, next).setup().visible();
        idle(300);
        DragSortListView list = controller.get().findViewById(com.sellalia.hq.R.id.dslv);
        assertTrue(texts(list).startsWith("最新|涨跌|涨幅%|"));
        com.valvaria.StartTest.record("txbj_fields", controller.get().getWindow().getDecorView());

        View first = list.getChildAt(0), handle = first.findViewById(com.sellalia.hq.R.id.iv_handle);
        float x = handle.getLeft() + 1, y = first.getTop() + handle.getTop() + 1;
        float to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        idle(100);
        assertTrue(texts(list).startsWith("涨跌|涨幅%|最新|"));

        controller.pause().stop().destroy();
        List<Integer> after = QlMobileApp.getInstance().spUtils.loadTxbjFiledArray();
        assertEquals(before.subList(1, 3), after.subList(0, 2));
        assertEquals(before.get(0), after.get(2));
    }

    @Test
    public void fieldDroppedOnTheGapBetweenRowsLandsThere() throws Exception {
        startMain();
        ActivityController<TxbjFiledManageActivity> controller = Robolectric.buildActivity(TxbjFiledManageActivity.class).setup().visible();
        idle(300);
        DragSortListView list = controller.get().findViewById(com.sellalia.hq.R.id.dslv);
        View first = list.getChildAt(0), handle = first.findViewById(com.sellalia.hq.R.id.iv_handle);
        float x = handle.getLeft() + 1, y = first.getTop() + handle.getTop() + 1;
        // released on the divider between the second and third rows
        float to = list.getChildAt(1).getBottom();
        assertTrue(list.getChildAt(2).getTop() > to);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        idle(100);
        assertTrue(texts(list), texts(list).startsWith("涨跌|涨幅%|最新|"));
    }
}
