package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.stock.activity.LoginForGPActivityTest;
import com.sellalia.stubserver.StubServers;
import com.sellalia.utils.HqUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Stock order: the order page (SubjectFragment) the stock trade screen's 买入 opens for the chosen stock, in the order
 * screen the app builds for it (OrderActivity, second_sub_index 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubjectFragmentTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /** Logs in and opens the order page for 600000 (the stock the user picked in the quotes). */
    public static FragmentActivity openOrder() throws Exception {
        LoginForGPActivityTest.login();
        return orderPage();
    }

    /** The order page for 600000, as the stock trade screen's 买入 opens it for the stock the user picked. */
    public static FragmentActivity orderPage() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.spUtils.putString("hyinfo", "{\"market\":1,\"zqdm\":\"600000\",\"name\":\"浦发银行\"}");
        app.isPurchase = true;
        app.isMarket = true;
        Intent intent = HqUtil.getIntent(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).putExtra("second_sub_index", 0);
        FragmentActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        LoginForGPActivityTest.idle(2000);
        return order;
    }

    /** Fills the quantity, taps 买入 and confirms the order dialog; returns the toast the reply shows. */
    public static String buy(FragmentActivity order, String quantity) throws Exception {
        ShadowToast.reset();
        ((EditText) order.findViewById(R.id.ed_sub_num)).setText(quantity);
        order.findViewById(R.id.btn_sub_mr).performClick();
        LoginForGPActivityTest.idle(300);
        for (Fragment f : order.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                ((DialogFragment) f).getDialog().findViewById(R.id.btn_order_confirm).performClick();
            }
        }
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            LoginForGPActivityTest.idle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Over the most the funds buy is refused on the page, and a buy of no whole lot by the server; lots within them go to
     * the server and get their numbers, and the order page's 委托 and 成交 tabs list them as orders and trades.
     */
    @Test
    public void aBuyOrderWithinTheFundsIsPlacedAndOneOverThemRefused() throws Exception {
        FragmentActivity order = openOrder();
        assertEquals("600000 浦发银行", ((TextView) order.findViewById(R.id.tv_contract)).getText().toString());
        assertEquals("最大可买超出范围", buy(order, "10000000"));
        assertEquals("a buy of 150 is no whole lot", null, buy(order, "150"));
        assertTrue(OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("买入数量须为100股的整数倍"));
        ShadowDialog.getLatestDialog().dismiss();
        String placed = buy(order, "100"); // at the last price, under the ask: it waits
        assertTrue(placed, placed.startsWith("委托成功,委托编号:"));
        ((EditText) order.findViewById(R.id.tv_sub_ztdtjia)).setText("7.90"); // over the ask: filled
        assertTrue(buy(order, "100").startsWith("委托成功"));

        // the 委托 tab lists both orders, the 成交 tab the trade alone
        RadioGroup tabs = order.findViewById(R.id.rl_tab);
        tabs.getChildAt(2).performClick();
        ListView list = order.findViewById(R.id.lv_sub_grid);
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) LoginForGPActivityTest.idle(100);
        assertEquals(2, list.getAdapter().getCount());
        tabs.getChildAt(3).performClick();
        LoginForGPActivityTest.idle(1500);
        assertEquals(1, ((ListView) order.findViewById(R.id.lv_sub_grid)).getAdapter().getCount());
    }
}
