/*
 * Shows one option position as label/value rows passed in the launching intent, and can append
 * Greek rows from a quote reply. initParams builds the rows from two string lists and decodes the
 * position from JSON; initData shows them and, when the config enables it, asks app.mHqNet for a
 * one-code stock list page tagged with pageId 96. hqHandler takes that reply, copies the Greek
 * values for the position's contract code into positionInfo and calls showGreeks to append five
 * rows.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权持仓详情
 */
public class OptionsDetailActivity extends BaseActivity {

    private ListView listView;
    private List<KeyValue> keyValues = new ArrayList<>();
    private QuickAdapter<KeyValue> adapter;
    private PositionInfo positionInfo;
    /**
     * Tags the quote request; replies whose first stock carries another pageId are ignored, so
     * other pages' replies on the same network object are skipped.
     */
    private int pageId = 96;
    private Handler hqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // -100 is accepted and ignored.
                case -100:
                    break;
                case 100:
                    // Only arg1 36 with a non-empty list whose first item is non-null is handled.
                    if (msg.arg1 == 36) {
                        List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                        if (stocks != null && stocks.size() > 0 && stocks.get(0) != null
                                && stocks.get(0).pageId == pageId) {
                            for (StockInfo info : stocks) {
                                // A stock matches only when both codes are non-empty and equal; if
                                // none matches, positionInfo is unchanged but showGreeks still
                                // runs.
                                if (info != null && positionInfo != null
                                        && !StringUtils.isEmpty(positionInfo.hydm)
                                        && !StringUtils.isEmpty(info.zqdm)
                                        && TextUtils.equals(positionInfo.hydm, info.zqdm)) {
                                    positionInfo.delta = String.valueOf(info.Delta);
                                    positionInfo.gamma = String.valueOf(info.Gamma);
                                    positionInfo.vega = String.valueOf(info.Vega);
                                    positionInfo.theta = String.valueOf(info.Theta);
                                    positionInfo.rho = String.valueOf(info.Rho);
                                    // VOLUNIT is a boxed number; shortValue narrows it into the
                                    // short unit field.
                                    positionInfo.unit = info.VOLUNIT.shortValue();
                                }
                            }
                            showGreeks(positionInfo);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initParams() {
        // Any failure here is caught and logged, keeping the rows built so far: a missing label
        // list throws at once and shows no rows, and a value list shorter than the labels stops at
        // its end.
        if (getIntent() == null) return;
        try {
            ArrayList<String> labels = getIntent().getStringArrayListExtra("options_detail_label");
            ArrayList<String> values = getIntent().getStringArrayListExtra("options_detail_value");
            try {
                Gson gson = new Gson();
                // Gson returns null for a missing extra, and a parse failure is caught, so
                // positionInfo may be null and the Greek request is then skipped.
                positionInfo = gson.fromJson(getIntent().getStringExtra("mPositionInfo"), PositionInfo.class);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            int index = 0;
            for (String label : labels) {
                String value = values.get(index);
                // A null or empty value shows as an empty string.
                if (TextUtils.isEmpty(value)) value = "";
                keyValues.add(new KeyValue(label, value));
                index++;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {
        adapter = new QuickAdapter<KeyValue>(this, R.layout.ql_item_listview_optionsdetail) {
            @Override
            protected void convert(BaseAdapterHelper helper, KeyValue item) {
                helper.setText(R.id.tv_key, item.key);
                helper.setText(R.id.tv_value, item.value);
            }
        };
        listView.setAdapter(adapter);
        adapter.replaceData(keyValues);

        // The quote request needs the config flag and a decoded position; otherwise only the
        // intent rows show.
        if (app.mConfigInfo.isShowXiNaZiMu() && positionInfo != null) {
            List<StockInfo> stockList = new ArrayList<>();
            StockInfo stockCode = new StockInfo();
            stockCode.zqdm = positionInfo.hydm;
            // tradeMarket 1 maps to market 18, any other value to 19.
            stockCode.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
            stockList.add(stockCode);
            // 请求的行情字段
            List<Integer> sortFields = new ArrayList<>();
            sortFields.add(10);
            sortFields.add(32);
            sortFields.add(19);
            sortFields.add(188);
            sortFields.add(5);
            sortFields.add(72);
            sortFields.add(73);
            sortFields.add(163);
            sortFields.add(160);
            sortFields.add(189);
            sortFields.add(172);
            sortFields.add(173);
            sortFields.add(174);
            sortFields.add(175);
            sortFields.add(176);
            // The handler is set before sending so the reply goes to hqHandler.
            if (app != null && app.mHqNet != null) {
                app.mHqNet.setHandler(hqHandler);
                HqNetProcess.requestStockListPage(app.mHqNet, stockList, sortFields, pageId);
            }
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("详情");
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_detail);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    private void showGreeks(PositionInfo infos) {
        // Rows take deltaResult through rhoResult of the position; each call appends five rows
        // after the existing ones and hands the whole list to the adapter.
        KeyValue delta = new KeyValue("DELTA", infos.deltaResult);
        keyValues.add(delta);
        KeyValue gamma = new KeyValue("GAMMA", infos.gammaResult);
        keyValues.add(gamma);
        KeyValue mVega = new KeyValue("VEGA", infos.vegaResult);
        keyValues.add(mVega);
        KeyValue theta = new KeyValue("THETA", infos.thetaResult);
        keyValues.add(theta);
        KeyValue rho = new KeyValue("RHO", infos.rhoResult);
        keyValues.add(rho);
        adapter.replaceData(keyValues);
    }

    private class KeyValue {

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String key;
        public String value;
    }

}
