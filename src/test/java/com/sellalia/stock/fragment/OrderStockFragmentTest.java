package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import java.lang.reflect.Field;

/**
 * The stock order page of the new stock screens (IsShowGuPiaoNewPage): the order screen shows SubjectFragmentNew,
 * whose 买入 tab is OrderStockFragment, the order form beside the ten levels over the holdings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OrderStockFragmentTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /**
     * The price and quantity steps step their boxes. The 委托方式 row opens the price type picker; the row under the
     * middle one, 最优五档即时成交剩余转限价, dragged into the middle and 确定 pressed makes the order a market one (市价, the
     * type's name in the price box), the confirm dialog names it, and a buy so sent fills at once: the holdings under
     * the form grow by it.
     */
    @Test
    public void aPriceTypePickedOnTheWheelGoesWithTheOrder() throws Exception {
        LoginForGPActivityTest.login();
        // the broker config's [IsShowGuPiaoNewPage] enable, as ConfigInfo reads it, turns the new stock screens on
        QlMobileApp app = QlMobileApp.getInstance();
        Field newPage = app.mConfigInfo.getClass().getDeclaredField("showGuPiaoNewPage");
        newPage.setAccessible(true);
        newPage.setBoolean(app.mConfigInfo, true);
        FragmentActivity order = SubjectFragmentTest.orderPage();
        View root = order.getWindow().getDecorView();
        assertEquals("600000 浦发银行", ((TextView) order.findViewById(R.id.tv_contract)).getText().toString());
        assertTrue(OptionsSession.texts(root).toString(), OptionsSession.waitFor(() -> held(order) >= 0));
        int before = held(order);
        TextView type = order.findViewById(R.id.tv_price_type);
        assertEquals("限价", type.getText().toString());
        com.valvaria.StartTest.record("stock_order_new", root);
        // the price and quantity steps beside their boxes
        TextView price = order.findViewById(R.id.tv_sub_ztdtjia);
        java.math.BigDecimal quoted = new java.math.BigDecimal(price.getText().toString());
        OptionsSession.tap(order.findViewById(R.id.rl_price_add));
        assertEquals(0, quoted.add(new java.math.BigDecimal("0.01")).compareTo(new java.math.BigDecimal(price.getText().toString())));
        OptionsSession.tap(order.findViewById(R.id.rl_num_add));
        assertEquals("100", ((TextView) order.findViewById(R.id.ed_sub_num)).getText().toString());

        OptionsSession.tap(order.findViewById(R.id.re_price_type));
        OptionsSession.idle(300);
        Dialog picker = ((DialogFragment) order.getSupportFragmentManager().findFragmentByTag("pickerView")).getDialog();
        RecyclerView wheel = picker.findViewById(R.id.scrollPickerView);
        assertEquals("最优五档即时成交剩余撤销", ((TextView) wheel.getChildAt(1)).getText().toString());
        View below = wheel.getChildAt(2);
        assertEquals("最优五档即时成交剩余转限价", ((TextView) below).getText().toString());
        drag(wheel, below, below.getTop() - wheel.getChildAt(1).getTop());
        OptionsSession.idle(500);
        com.valvaria.StartTest.record("stock_order_picker", picker.getWindow().getDecorView());
        OptionsSession.press(picker.getWindow().getDecorView(), "确定");
        OptionsSession.idle(300);
        assertTrue("the picker closes", !picker.isShowing());
        assertEquals("市价", type.getText().toString());
        assertEquals("最优五档即时成交剩余转限价", ((TextView) order.findViewById(R.id.tv_sub_ztdtjia)).getText().toString());

        // 买入 with the 100 the step put in: the confirm dialog names the type, and the order goes out with it
        ShadowToast.reset();
        OptionsSession.tap(order.findViewById(R.id.btn_sub_mr));
        OptionsSession.idle(300);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(OptionsSession.texts(confirm).toString(), OptionsSession.texts(confirm).contains("市价方式：最优五档即时成交剩余转限价"));
        OptionsSession.confirm();
        assertTrue(OptionsSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托成功"));
        assertTrue("the market buy fills at once: held " + held(order) + ", before " + before, OptionsSession.waitFor(() -> held(order) == before + 100));
        com.valvaria.StartTest.record("stock_order_market", root);
    }

    /** Drags the view up by dy as a finger would, slowly enough not to fling: down on it, moves, a rest, up. */
    private static void drag(View list, View row, int dy) {
        OptionsSession.reach(row);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        View window = list.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        float[] steps = {slop + 1, slop + dy / 2f, slop + dy, slop + dy};
        for (int i = 0; i < steps.length; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300L * (i + 1), MotionEvent.ACTION_MOVE, x, y - steps[i], 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1800, MotionEvent.ACTION_UP, x, y - slop - dy, 0));
    }

    /** The 持仓 of 浦发银行 in the holdings under the form, or -1 while it is not listed. */
    private static int held(FragmentActivity order) {
        ListView list = order.findViewById(R.id.lv_sub_grid);
        if (list == null || list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.sellalia.common.bean.PositionInfo p = (com.sellalia.common.bean.PositionInfo) list.getAdapter().getItem(i);
            if ("浦发银行".equals(p.hyName)) return p.HaveNum;
        }
        return -1;
    }
}
