package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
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

/** 银衍转账 from the options trade home: money moved in from the bank is listed among the transfer records the screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QQTransferActivityTest {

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
    public void moneyMovedInFromTheBankIsAmongTheRecords() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "银衍转账");
        View root = screen.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "测试银行"));
        ((EditText) screen.findViewById(com.sellalia.options.R.id.etxt_transfer_amount)).setText("1000");
        screen.findViewById(com.sellalia.options.R.id.btn_transfer_account).performClick();
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.message().stream().anyMatch(s -> s.startsWith("流水号"))));
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchTransferActivity.class.getName(), records.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchTransferActivity.class, records).setup().get();
        View list = search.getWindow().getDecorView();
        assertTrue("the transfer is among the records", OptionsSession.waitForText(list, "1000.00"));
    }
}
