package com.sellalia.common.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
public class OrderConfirmDialogTest {

    private final List<String> events = new ArrayList<>();

    private OrderConfirmDialog show(FragmentActivity activity) {
        Bundle args = new Bundle();
        args.putString("order_name", "买入");
        args.putStringArrayList("order_content", new ArrayList<>(Arrays.asList("委托价格：10.00", "股东账号：A100")));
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
        OrderConfirmDialog dialog = show(activity);
        LinearLayout rows = dialog.getDialog().findViewById(R.id.ll_order_content);
        assertEquals("买入", ((TextView) dialog.getDialog().findViewById(R.id.tv_order_title)).getText().toString());
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(1).performClick();
        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, accounts.getAdapter().getCount());
        accounts.performItemClick(null, 0, 0);
        dialog.getDialog().findViewById(R.id.btn_order_confirm).performClick();

        assertEquals(Arrays.asList("A300", "confirm"), events);
        assertEquals("股东账号：A300", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    @Test
    public void cancelClosesWithoutConfirming() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrderConfirmDialog dialog = show(activity);
        dialog.getDialog().findViewById(R.id.btn_order_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel"), events);
        assertEquals(null, dialog.getDialog());
    }
}
