package com.sellalia.common.view.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The news list's load-more: pulling up at its end asks for the next page, and completing ends the refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    @Test
    public void pullUpAtTheEndRefreshesUntilComplete() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        final List<PullToRefreshBase.Mode> refreshes = new ArrayList<>();
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add(refreshView.getCurrentMode());
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        ShadowLooper.idleMainLooper();

        pull(list, 100, 700);
        assertTrue(refreshes.isEmpty());
        pull(list, 700, 100);
        assertEquals(1, refreshes.size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, refreshes.get(0));
        assertTrue(list.isRefreshing());

        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
        assertEquals("a", list.getRefreshableView().getItemAtPosition(1));
    }

    private static void pull(ViewGroup view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float[] ys = {fromY, fromY + Math.signum(toY - fromY) * 40, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
