/*
 * Inflates a money-flow panel and fills it from a StockInfo: inflow, outflow and their difference
 * go to three text fields, and three net-flow figures go to the bar chart.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.CommonUtils;

public class MoneyFlowsView2 extends LinearLayout {
    private Context context;
    /**
     * Width limit passed to limitStringWidth for the text fields and the chart labels.
     */
    private int maxLength = 100;
    
    TextView inValue;
    TextView outValue;
    TextView diffValue;
    MoneyFlowsChartsView chartView;

    public MoneyFlowsView2(Context context) {
        super(context);
        init(context);
    }

    public MoneyFlowsView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(this.context).inflate(R.layout.ql_stockdetail_view_money_flows,
                this, true);
        TextView tvFlowLabel = (TextView) findViewById(R.id.tv_flow_label);
        inValue = (TextView) findViewById(R.id.tv_flow_in);
        outValue = (TextView) findViewById(R.id.tv_flow_out);
        diffValue = (TextView) findViewById(R.id.tv_flow_diff);
        chartView = (MoneyFlowsChartsView) findViewById(R.id.chartView);
    }

    public void bindStockInfo(StockInfo entry) {
        long in, out, diff;
        // 代码000001且类别为1时只取第一项，其余取前两项之和
        if (TextUtils.equals(entry.zqdm, "000001") && entry.zqlb == 1) {
            in = entry.flowIn[0];
            out = entry.flowOut[0];
        } else{
            in = entry.flowIn[0] + entry.flowIn[1];
            out = entry.flowOut[0] + entry.flowOut[1];
        }
        // For example, in 500 and out 300 show a difference of 200.
        diff = in - out;
        inValue.setText(CommonUtils.limitStringWidth(String.valueOf(in), maxLength));
        outValue.setText(CommonUtils.limitStringWidth(String.valueOf(out), maxLength));
        diffValue.setText(CommonUtils.limitStringWidth(String.valueOf(diff), maxLength));

        // The first bar follows the same one-or-two-entry rule on flowDiff; bars two and three are
        // flowDiff[2] and flowDiff[3], so flowDiff needs at least four entries.
        long[] values = new long[3];
        if(entry.zqlb==1 && "000001".equals(entry.zqdm)) {
            values[0] = entry.flowDiff[0];
        } else {
            values[0] = entry.flowDiff[0] + entry.flowDiff[1];
        }
        values[1] = entry.flowDiff[2];
        values[2] = entry.flowDiff[3];
        chartView.setData(values, maxLength);
    }
}
