package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.StartTest;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 委托设置 from the options trade home: a switch the user turns off stays off when the screen opens again; the
 * default split interval is one its dialog keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        OptionsSession.close(settings);
        Activity again = OptionsMenu.open(main, "委托设置");
        Switch off = again.findViewById(com.sellalia.options.R.id.order_switch);
        assertFalse(off.isChecked());
        OptionsSession.tap(off); // on again: the app's preferences outlive this test
    }

    @Test
    public void theDefaultSplitIntervalIsOneItsDialogKeeps() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity settings = OptionsMenu.open(main, "委托设置");
        String shown = ((TextView) settings.findViewById(com.sellalia.options.R.id.tv_defaultTime)).getText().toString();
        // 确定 on the dialog as it opens: the ms it holds (300..1000) are stored, not refused
        OptionsSession.tap(settings.findViewById(com.sellalia.options.R.id.rl_defaultTime));
        OptionsSession.idle(100);
        StartTest.record("entrust_set_interval", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        OptionsSession.tap(ShadowDialog.getLatestDialog().findViewById(com.sellalia.R.id.btn_confirm));
        assertEquals(shown, String.valueOf(QlMobileApp.getInstance().spUtils.getInt("dp_time", -1)));
    }

    @Test
    public void aSplitCountTooLongForAnIntIsRefused() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity settings = OptionsMenu.open(main, "委托设置");
        TextView count = settings.findViewById(com.sellalia.options.R.id.tv_xj_Dividenum);
        String shown = count.getText().toString();
        OptionsSession.tap(settings.findViewById(com.sellalia.options.R.id.rl_xj_defaultDivideNum));
        OptionsSession.idle(100);
        OptionsSession.reach((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(com.sellalia.R.id.et_input)).setText("99999999999");
        OptionsSession.tap(ShadowDialog.getLatestDialog().findViewById(com.sellalia.R.id.btn_confirm));
        // more than the limit: refused, the stored count stays
        assertEquals(shown, count.getText().toString());
    }
}
