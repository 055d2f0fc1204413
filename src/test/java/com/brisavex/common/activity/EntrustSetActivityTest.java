package com.brisavex.common.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 委托设置 from the options trade home: a switch the user turns off stays off when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EntrustSetActivityTest {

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
    public void orderConfirmationSwitchedOffStaysOff() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity settings = OptionsMenu.open(main, "委托设置");
        Switch confirm = settings.findViewById(com.sellalia.options.R.id.order_switch);
        assertTrue("order confirmation is on by default", confirm.isChecked());
        OptionsSession.tap(confirm);
        settings.finish();
        Activity again = OptionsMenu.open(main, "委托设置");
        Switch off = again.findViewById(com.sellalia.options.R.id.order_switch);
        assertFalse(off.isChecked());
        OptionsSession.tap(off); // on again: the app's preferences outlive this test
    }
}
