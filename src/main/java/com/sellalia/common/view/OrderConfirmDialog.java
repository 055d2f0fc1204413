package com.sellalia.common.view;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirmation of an order. Arguments: "order_name" the title, "order_color" its colour,
 * "order_content" the rows, "content_longzi_buy"/"content_longzi_sell" a notice below them, and
 * "gp" true for a stock order. With a ChangeGdAccountListener set, the "股东账号：" row can be
 * tapped to pick another shareholder account of the order's market (setAccountIndex) from the stock
 * or the options account; the caller shows the pick with setStockHolderAccount.
 */
public class OrderConfirmDialog extends DialogFragment implements View.OnClickListener {

    private static final String ACCOUNT_ROW = "股东账号：";

    private OrderConfirmListerner confirmListener;
    private ChangeGdAccountListener changeAccountListener;
    private int accountIndex = -1;
    private TextView accountRowView;

    public static OrderConfirmDialog newInstance(Bundle args) {
        OrderConfirmDialog dialog = new OrderConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.ql_dialog_order_confirm, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();

        TextView titleView = rootView.findViewById(R.id.tv_order_title);
        titleView.setText(args.getString("order_name", ""));
        if (args.containsKey("order_color")) {
            titleView.setTextColor(args.getInt("order_color"));
        }
        LinearLayout contentLayout = rootView.findViewById(R.id.ll_order_content);
        List<String> rows = args.getStringArrayList("order_content");
        if (rows != null) {
            for (String row : rows) {
                if (TextUtils.isEmpty(row)) {
                    continue;
                }
                TextView rowView = new TextView(getActivity());
                rowView.setText(row);
                rowView.setTextSize(15);
                rowView.setTextColor(0xFF333333);
                rowView.setPadding(0, 4, 0, 4);
                if (changeAccountListener != null && row.startsWith(ACCOUNT_ROW)) {
                    accountRowView = rowView;
                    rowView.setTextColor(0xFF2F6FD6);
                    rowView.setOnClickListener(v -> chooseAccount(args.getBoolean("gp", false)));
                }
                contentLayout.addView(rowView);
            }
        }
        String notice = args.getString("content_longzi_buy", args.getString("content_longzi_sell", ""));
        if (!TextUtils.isEmpty(notice)) {
            TextView noticeView = rootView.findViewById(R.id.tv_order_notice);
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.btn_order_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_order_confirm).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rows (a contract's name and code, a strategy's two legs) need the screen's width.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_order_confirm) {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        } else {
            dismiss();
            if (changeAccountListener != null) {
                changeAccountListener.onCancel();
            }
        }
    }

    private void chooseAccount(boolean isStock) {
        QlMobileApp app = QlMobileApp.getInstance();
        AccountInfo accountInfo = isStock ? app.gpAccountInfo : app.qqAccountInfo;
        final List<AccountInfo.StockHolderInfo> holders = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (AccountInfo.StockHolderInfo holder : accountInfo.gdzhList) {
            if (accountIndex == -1 || holder.jysc == accountIndex) {
                holders.add(holder);
                names.add(holder.gdzh);
            }
        }
        if (holders.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(ACCOUNT_ROW)
                .setItems(names.toArray(new String[0]), (dialog, which) -> changeAccountListener.onAccountChanged(holders.get(which)))
                .show();
    }

    public void setConfirmListener(OrderConfirmListerner listener) {
        confirmListener = listener;
    }

    public void setChangeAccountListener(ChangeGdAccountListener listener) {
        changeAccountListener = listener;
    }

    /**
     * The market whose shareholder accounts can be picked.
     */
    public void setAccountIndex(int market) {
        accountIndex = market;
    }

    public void setStockHolderAccount(String gdzh, int jysc) {
        if (accountRowView != null) {
            accountRowView.setText(ACCOUNT_ROW + gdzh);
        }
    }

    public interface OrderConfirmListerner {
        void onConfirm();
    }

    public interface ChangeGdAccountListener {
        void onAccountChanged(AccountInfo.StockHolderInfo holderInfo);

        void onCancel();
    }
}
