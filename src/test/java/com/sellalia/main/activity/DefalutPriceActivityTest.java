package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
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
import org.robolectric.shadows.ShadowActivity;

/** Default price and position filter, chosen from 委托设置: the choice comes back to its row and is kept for the order screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DefalutPriceActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void choicesReturnToTheOrderEntrySettings() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity settings = OptionsMenu.open(main, "委托设置");

        choose(settings, com.sellalia.options.R.id.rl_defaultPrice, DefalutPriceActivity.class, 1);
        assertEquals("挂单价", ((TextView) settings.findViewById(com.sellalia.options.R.id.tv_dPrice)).getText().toString());
        assertEquals("挂单价", QlMobileApp.getInstance().spUtils.getString("dp_name"));

        choose(settings, com.sellalia.options.R.id.rl_positionFilterConditions, DefaultPositionFilterActivity.class, 1);
        String hide = settings.getString(com.sellalia.R.string.don_not_show);
        assertEquals(hide, ((TextView) settings.findViewById(com.sellalia.options.R.id.tv_positionFilterConditions)).getText().toString());
        assertEquals(hide, QlMobileApp.getInstance().spUtils.getString("POSITION_FILTER_SETTINGS"));
        com.valvaria.StartTest.record("entrust_set", settings.getWindow().getDecorView());
    }

    /** Taps the row, picks the list entry in the screen it opens, and hands its result back. */
    private static void choose(Activity settings, int row, Class<? extends Activity> screen, int entry) throws Exception {
        OptionsSession.tap(settings.findViewById(row));
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(screen, started.intent).setup().get();
        ListView list = chooser.findViewById(com.sellalia.R.id.listview);
        com.valvaria.StartTest.record(screen.getSimpleName(), chooser.getWindow().getDecorView());
        OptionsSession.tapRow(list, entry);
        Intent result = shadowOf(chooser).getResultIntent();
        shadowOf(settings).receiveResult(started.intent, shadowOf(chooser).getResultCode(), result);
    }
}
