package com.sellalia.common.view;

import static com.brisavex.common.OptionsSession.tap;
import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.R;
import com.sellalia.common.view.wheel.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The date picker of the history queries: dragging a wheel moves its value, and the pick is handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DatePickerWindowTest {

    @Test
    public void draggingTheMonthWheelPicksALaterMonth() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] picked = new int[3];
        DatePickerWindow window = new DatePickerWindow(activity, 2020, 3, 15, (year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        });
        window.togglePopup(activity.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        View content = window.getContentView();
        com.valvaria.StartTest.record("date_picker_window", content.getRootView());
        WheelView month = content.findViewById(R.id.wh_month);
        int row = month.getHeight() / 3;

        drag(month, row * 2.5f, row * 0.4f);
        ShadowLooper.idleMainLooper();
        tap(content.findViewById(R.id.btn_select));

        assertArrayEquals(new int[]{2020, 5, 15}, picked);
    }

    private static void drag(ViewGroup view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], 10, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
