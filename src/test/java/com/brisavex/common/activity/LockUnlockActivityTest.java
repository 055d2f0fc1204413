package com.brisavex.common.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 锁定解锁 from the options trade home: locked underlying leaves the lockable quantity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LockUnlockActivityTest {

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
    public void lockingTakesFromTheLockableQuantity() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "锁定解锁");
        ListView list = screen.findViewById(com.sellalia.options.R.id.listview);
        assertTrue("the lockable securities are listed", OptionsSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        TextView available = screen.findViewById(com.sellalia.options.R.id.et_kssl);
        assertTrue("the first row is chosen on its own", OptionsSession.waitFor(() -> "50000".equals(available.getText().toString())));
        EditText quantity = screen.findViewById(com.sellalia.options.R.id.et_sdsl);
        quantity.setText("");
        OptionsSession.tapRow(list, 0);
        assertTrue("the row's count is asked again and the quantity starts at 0", OptionsSession.waitFor(() -> "0".equals(quantity.getText().toString())));

        quantity.setText("10000");
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.btn_perform));
        OptionsSession.idle(300);
        OptionsSession.confirm();
        assertTrue(OptionsSession.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功")));
        assertTrue(OptionsSession.waitFor(() -> "40000".equals(available.getText().toString())));
        assertTrue("the list has room on the screen", list.getHeight() > 100);
        OptionsSession.idle(500); // the list is asked again too
        com.valvaria.StartTest.record("lockunlock", screen.getWindow().getDecorView());

        // the other tab switches to unlocking
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.rbtn_2));
        Button perform = screen.findViewById(com.sellalia.options.R.id.btn_perform);
        assertTrue(OptionsSession.waitFor(() -> "解锁".contentEquals(perform.getText())));
        OptionsSession.idle(1000);
        com.valvaria.StartTest.record("lockunlock_unlock", screen.getWindow().getDecorView());
    }
}
