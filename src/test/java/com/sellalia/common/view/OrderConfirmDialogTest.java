package com.sellalia.common.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsSession;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order confirmation: its rows show, the shareholder account can be changed, confirm and cancel are handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OrderConfirmDialogTest {

    private final List<String> events = new ArrayList<>();

    private OrderConfirmDialog show(FragmentActivity activity, String... rows) {
        Bundle args = new Bundle();
        args.putString("order_name", "买入");
        args.putStringArrayList("order_content", new ArrayList<>(Arrays.asList(rows)));
        args.putBoolean("gp", true);
        final OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        dialog.setConfirmListener(() -> events.add("confirm"));
        dialog.setAccountIndex(1);
        dialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                events.add(holderInfo.gdzh);
                dialog.setStockHolderAccount(holderInfo.gdzh, holderInfo.jysc);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "orderConfirmDialog");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void showsRowsChangesAccountAndConfirms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (String[] holder : new String[][]{{"B200", "2"}, {"A300", "1"}}) {
            AccountInfo.StockHolderInfo info = new AccountInfo.StockHolderInfo();
            info.gdzh = holder[0];
            info.jysc = Integer.parseInt(holder[1]);
            QlMobileApp.getInstance().gpAccountInfo.gdzhList.add(info);
        }
        OrderConfirmDialog dialog = show(activity, "委托价格：10.00", "股东账号：A100");
        LinearLayout rows = dialog.getDialog().findViewById(R.id.ll_order_content);
        assertEquals("买入", ((TextView) dialog.getDialog().findViewById(R.id.tv_order_title)).getText().toString());
        assertEquals(2, rows.getChildCount());

        OptionsSession.tap(rows.getChildAt(1));
        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, accounts.getAdapter().getCount());
        OptionsSession.tapRow(accounts, 0);
        OptionsSession.tap(dialog.getDialog().findViewById(R.id.btn_order_confirm));

        assertEquals(Arrays.asList("A300", "confirm"), events);
        assertEquals("股东账号：A300", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    @Test
    public void aStrategysTwoLegsShowAtTheScreensWidthAndEachRowIsInSight() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> legs = new ArrayList<>();
        for (String leg : new String[] {"第一腿", "第二腿"}) {
            legs.addAll(Arrays.asList(leg + "合约名称：50ETF购1月2650", leg + "合约代码：10006002", "买卖方向：买入开仓", "委托价格：0.0300", "委托数量：3张", "价格类型：限价", "股东账号：A100"));
        }
        OrderConfirmDialog dialog = show(activity, legs.toArray(new String[0]));
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals(activity.getWindow().getDecorView().getWidth(), root.getWidth());
        com.valvaria.StartTest.record("order_confirm", root);
        LinearLayout rows = dialog.getDialog().findViewById(R.id.ll_order_content);
        for (int i = 0; i < rows.getChildCount(); i++) OptionsSession.reach(rows.getChildAt(i));
        OptionsSession.tap(dialog.getDialog().findViewById(R.id.btn_order_confirm));
        assertEquals(Arrays.asList("confirm"), events);
    }

    @Test
    public void cancelClosesWithoutConfirming() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrderConfirmDialog dialog = show(activity, "委托价格：10.00", "股东账号：A100");
        OptionsSession.tap(dialog.getDialog().findViewById(R.id.btn_order_cancel));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel"), events);
        assertEquals(null, dialog.getDialog());
    }
}
