/*
 * A horizontal header that starts hidden (GONE) and shows a trade status plus the phl and phe
 * values of a StockInfo. It is never made visible here, so showing it is up to the caller.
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
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.KcbCybUtil;

public class QlgStockKCBHeadView extends LinearLayout {
    private final Context context;
    private TextView statusView;
    private TextView phlView;
    private TextView pheView;

    public QlgStockKCBHeadView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QlgStockKCBHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.qlg_view_header_stock_kcb, this, true);
        statusView = (TextView) findViewById(R.id.tv_kcb_trade_status);
        phlView = (TextView) findViewById(R.id.tv_kcb_phl);
        pheView = (TextView) findViewById(R.id.tv_kcb_phe);
    }

    public void updateInfo(StockInfo stockInfo) {
        if (stockInfo == null)
            return;
        // The status text is only replaced when KcbCybUtil.isKCB holds. Otherwise the previous
        // text, or text from setStatus, stays.
        if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
            statusView.setText(KcbCybStatusUtil.getStatusText(stockInfo.kcbStatus));
        }
        // phl is scaled by VOLUNIT as a short. phe is cast to long and passed with 1, both through
        // the same width-limiting formatter.
        phlView.setText(CommonUtils.limitStringWidth(stockInfo.phl, stockInfo.VOLUNIT.shortValue(), stockInfo.market));
        pheView.setText(CommonUtils.limitStringWidth((long) stockInfo.phe, 1, stockInfo.market));
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }
}
