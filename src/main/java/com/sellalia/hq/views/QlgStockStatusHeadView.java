/*
 * A horizontal header that starts hidden (GONE) and shows one status line. The text is set either
 * directly or looked up from a StockInfo's hqStatus.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.hq.R;

public class QlgStockStatusHeadView extends LinearLayout {
    private final Context context;
    private TextView statusView;

    public QlgStockStatusHeadView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QlgStockStatusHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.qlg_view_header_stock_status, this, true);
        statusView = (TextView) findViewById(R.id.tv_hq_status);
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }

    /**
     * Requires a non-null stockInfo. The text comes from the same lookup the KCB header applies to
     * kcbStatus.
     */
    public void updateStatus(StockInfo stockInfo) {
        statusView.setText(KcbCybStatusUtil.getStatusText(stockInfo.hqStatus));
    }
}
