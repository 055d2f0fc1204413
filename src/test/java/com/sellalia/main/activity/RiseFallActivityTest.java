package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.OptionsSession;
import com.sellalia.R;
import com.sellalia.main._new.activity.QLMainActivity;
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
import org.robolectric.annotation.LooperMode;

/** 涨跌 on the home page: without a trade login it asks for the options account (page 10), then opens RiseFallActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RiseFallActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    /** Taps the home page's menu entry with the label: the intent it starts. */
    public static Intent tapHome(Activity main, String label) throws InterruptedException {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        for (View v : OptionsSession.all(main.getWindow().getDecorView())) {
            if (!(v instanceof GridView) || v.getId() != R.id.gv_menu) continue;
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (label.contentEquals(((TextView) item.findViewById(R.id.tv_label)).getText())) {
                    // a finger swipes the menu pager to the grid's page and taps the entry there
                    View pager = grid;
                    while (!(pager instanceof ViewPager)) pager = (View) pager.getParent();
                    Rect sight = new Rect();
                    for (int page = 0; page < ((ViewPager) pager).getAdapter().getCount() && !grid.getGlobalVisibleRect(sight); page++) {
                        ((ViewPager) pager).setCurrentItem(page, false);
                        OptionsSession.idle(100);
                    }
                    grid.setSelection(i); // the grid scrolls to the entry
                    OptionsSession.idle(100);
                    View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
                    assertNotNull(label + " is laid out", cell);
                    OptionsSession.reach(cell);
                    grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                    OptionsSession.idle(100);
                    // the splash, still observing the logins, may lead to the main screen again meanwhile
                    Intent next;
                    do {
                        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    } while (next != null && next.getComponent().getClassName().equals(QLMainActivity.class.getName()));
                    return next;
                }
            }
        }
        throw new AssertionError("the home page shows " + label);
    }

    public static Activity launch(Intent intent) throws Exception {
        assertNotNull("a screen opens", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void riseFallAsksForTheOptionsLoginThenShowsTheUnderlying() throws Exception {
        QLMainActivity main = OptionsSession.mainScreen();
        Intent route = tapHome(main, "涨跌");
        assertEquals(10, route.getIntExtra("from_which_page", 0));
        Activity chooser = launch(route);
        Activity login = launch(shadowOf(chooser).getNextStartedActivityForResult().intent);
        OptionsSession.idle(300);
        OptionsSession.submit(login, "880001", "111111");
        Activity screen = launch(shadowOf(login).getNextStartedActivity());
        assertEquals(RiseFallActivity.class, screen.getClass());
        View root = screen.getWindow().getDecorView();
        assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitForText(root, "50ETF"));
        String price = ((TextView) screen.findViewById(R.id.tv_nowPrice)).getText().toString();
        assertTrue(price, price.matches("\\d+\\.\\d+"));
        // the at-the-money call and put fill the rise, fall and breach cells with their probabilities
        assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitFor(
                () -> OptionsSession.texts(root).stream().filter(s -> s.matches("\\d+\\.\\d{3}%")).count() == 3));
        com.valvaria.StartTest.record("rise_fall", root);
        // the underlying's name and price head the page, over the three cells, each value after its label
        assertTrue(OptionsSession.texts(root).toString(), SubMainActivityTest.onScreen(screen.findViewById(R.id.tv_name)));
        assertTrue(SubMainActivityTest.onScreen(screen.findViewById(R.id.tv_nowPrice)));
        for (String label : new String[] {"资金投入", "盈亏概率", "最大收益", "最大亏损", "下单"}) {
            assertEquals(label, 3, java.util.Collections.frequency(OptionsSession.texts(root), label));
        }
        // the last cell's quantity is within a finger's reach (the page scrolls to it)
        View breach = screen.findViewById(R.id.line_breach);
        OptionsSession.tap(breach.findViewById(R.id.txt_amount_add));
        assertTrue(((TextView) breach.findViewById(R.id.et_amount)).getText().toString().matches("[1-9]\\d*"));
    }
}
