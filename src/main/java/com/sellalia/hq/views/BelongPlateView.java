/*
 * Shows a stock's related sectors as a grid. The layout is inflated into this vertical
 * LinearLayout, and its ExpandGridView gets an adapter that binds each StockInfo's name and one
 * value cell. setStocks swaps in new data. Because ExpandGridView measures itself at full height,
 * the grid shows every cell instead of scrolling on its own.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.L;
import com.sellalia.utils.StockProcess;

import java.util.List;

/**
 * 所属板块
 */

public class BelongPlateView extends LinearLayout {
    private Context context;
    private Adapter<StockInfo> adapter = null;

    ExpandGridView gridView;

    public BelongPlateView(Context context) {
        super(context);
        initView(context);
    }

    public BelongPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.ql_view_belong_plate, this, true);
        gridView = (ExpandGridView) findViewById(R.id.exGridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

        initAdapter();
    }

    /**
     * Must run after initView has found gridView, since the new adapter is attached to it here.
     */
    private void initAdapter() {
        adapter = new Adapter<StockInfo>(context, new int[]{
                R.layout.ql_item_gridview_belong_plate}) {
            @Override
            protected void convert(AdapterHelper novateAdapterHelper, StockInfo item) {
                L.i("MoneyFlowsView--->" + item.toString());
                // A null or empty name shows as blank text; any other name has its surrounding
                // whitespace trimmed.
                novateAdapterHelper.setText(R.id.tv_zqmc, TextUtils.isEmpty(item.zqmc) ? "" : item.zqmc.trim());
                TextView textView=(TextView)novateAdapterHelper.findView(R.id.tv_fd);
                // The value cell is left to StockProcess, which receives the item, key 23 and this
                // view's context.
                StockProcess.processHqByKey(textView,item,23,BelongPlateView.this.getContext());
            }
        };
        gridView.setAdapter(adapter);
    }

    public void setStocks(List<StockInfo> stockInfos) {
        // A null or empty list is ignored, so the grid keeps its previous cells rather than being
        // cleared; for example, setStocks(new ArrayList<>()) changes nothing.
        if (adapter != null && stockInfos != null && stockInfos.size() != 0) {
            adapter.replaceAll(stockInfos);
        }
    }
}
