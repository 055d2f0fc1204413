/*
 * Shows a list of quotes as rows, each with a name column and a row of value cells, one per field
 * ID, inside a horizontal scroll view. setData must run before rows are drawn. It keeps the
 * caller's StockInfo list and builds each stock's name and a SparseArray of formatted values keyed
 * by field ID, which getView then reads by position. When the fragment is a BDZSFragment, each
 * newly inflated row's scroll view is bound to it. A tap on a row stores that stock as JSON under
 * "hyinfo" and starts a quote or order activity, chosen by configuration and page index.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.fragment.BDZSFragment;
import com.sellalia.hq.views.HScrollViewBDZS;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class BDZSAdapter extends BaseAdapter {

    Context context;
    private int width = 0;
    /**
     * Field IDs in column order. getView reads filedIds.get(j) for the j-th cell, so this list
     * must keep at least as many entries as there were cells when the rows were first inflated.
     */
    private List<Integer> filedIds;//字段
    private BaseFragment fragment;
    /**
     * Holds one SparseArray per stock, in the same order as names and stockInfos, mapping each
     * field ID to the formatted text and color for that cell. A null entry leaves that row's cells
     * as they were.
     */
    private List<SparseArray<StockItemData>> itemDataList = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    /**
     * The caller's list itself, not a copy, used for market, code and type lookups in getView and
     * openPage.
     */
    private List<StockInfo> stockInfos;
    /**
     * Checked only in openPage: together with a market below 18 and index 4, it makes openPage
     * return without opening anything.
     */
    private boolean disableOrder = false; //为true时禁止进入下单页

    public BDZSAdapter(Context context, int width, List<Integer> filedIds, BaseFragment fragment) {
        this.context = context;
        this.width = width;
        this.filedIds = filedIds;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Row count follows names, which setData fills in step with itemDataList and stockInfos.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockInfo stockInfo = stockInfos.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_bdzs, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layoutMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
            viewHolder.scrollView = (HScrollViewBDZS) convertView.findViewById(R.id.hsvc);
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Registering only on fresh inflation binds each scroll view once, and recycled rows
            // keep the one already bound.
            if (fragment != null && fragment instanceof BDZSFragment) {
                ((BDZSFragment) fragment).bindScrollView(viewHolder.scrollView);
            }
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            //根据字段IDS数量动态加载布局
            int length = filedIds.size();
            for (int i = 0; i < length; i++) {
                TextView view = new TextView(context);
                // Each cell is a fifth of the given width. With width 1080 each cell is 216 px, so
                // five cells fill that width and any further fields extend past it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5, (int) DensityUtils.dp2px(context, 40));
                view.setLayoutParams(params);
                view.setGravity(Gravity.CENTER);
                viewHolder.groupLayout.addView(view);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Background and name styling are reapplied on every bind so that a recycled row never
        // keeps another row's look.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.nameView.setText(names.get(position));
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_keyboard));
        TextSizeUtils.setTextSize(viewHolder.nameView, context, R.dimen.page_center_list_control_size);
        viewHolder.nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        HqUtil.showBDMarketDrawableLeft(context, viewHolder.nameView, stockInfo.market);
        // Listeners are rebuilt on each bind because a recycled view may now stand for another
        // position. The whole row and the cell group both open the same page.
        viewHolder.layoutMain.setOnClickListener(new MyItemClickListener(position));
        viewHolder.groupLayout.setOnClickListener(new MyItemClickListener(position));

        int length = viewHolder.groupLayout.getChildCount();
        // Cells are matched to fields by index: the j-th child shows the value stored under
        // filedIds.get(j).
        for (int j = 0; j < length; j++) {
            View view = viewHolder.groupLayout.getChildAt(j);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int filedId = filedIds.get(j);
                if (itemDataList.get(position) != null) {
                    StockItemData data = itemDataList.get(position).get(filedId);
                    textView.setText(data.stockItem);
                    textView.setTextColor(data.colorId);
                    TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
                }
            }
        }

        return convertView;
    }

    /**
     * index picks the target. In the new quote mode 4 opens the order page and any other value
     * opens QLTrendKlineActivity; in the old mode index is passed on as sub_index.
     */
    private void openPage(int position, int index) {
        StockInfo info = stockInfos.get(position);
        //市场号小于18且禁止下单时 不进入下单页
        if (info.market < 18 && index == 4 && disableOrder) {
            return;
        }
        // Copies the row's stock into a ZxStockInfo and saves it as JSON under "hyinfo". The
        // new-mode intents below carry no stock extras of their own.
        ZxStockInfo zxstock = new ZxStockInfo();
        zxstock.name = info.zqmc_qq;
        zxstock.market = info.market;
        zxstock.zqdm = info.zqdm;
        zxstock.priceTimes = info.priceTimes;
        // hytype is filled only for markets 18 and 19: stockType 0 gives "C" and any other value
        // gives "P".
        if (info.market == 18
                || info.market == 19) {
            zxstock.hytype = info.stockType == 0 ? "C" : "P";
        }
        zxstock.zqlb = info.zqlb;
        SPUtils sp = SPUtils.getInstance(context);
        sp.putString("hyinfo" , new Gson().toJson(zxstock));

        Intent intent = null;
        // The target depends on the app-wide isNewHq flag. The old mode always opens
        // SubMainActivity with the is_gp and sub_index extras.
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (index != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
            }
        } else {
            intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("is_gp", "is_gp");
            intent.putExtra("sub_index", index);
        }
        context.startActivity(intent);
    }

    public void setData(List<StockInfo> datas) {
        // A null list is ignored, leaving the current rows unchanged.
        if (datas == null) {
            return;
        }
        // Clearing first keeps names and itemDataList the same length as the new list.
        names.clear();
        itemDataList.clear();
        stockInfos = datas;
        for (StockInfo data : datas) {
            //名字
            names.add(data.zqmc_qq);
            //获取行情数据
            SparseArray<StockItemData> stockItemSparseArray = HqFiledToObject.byKeyGetValue(context, data, filedIds);
            itemDataList.add(stockItemSparseArray);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views so that recycled rows skip findViewById and keep their dynamically added
     * cells.
     */
    public static final class ViewHolder {
        public LinearLayout layoutMain;
        public LinearLayout groupLayout;
        public TextView nameView;
        public HScrollViewBDZS scrollView;
    }

    /**
     * Captures the row position at bind time; each click opens index 2.
     */
    private class MyItemClickListener implements View.OnClickListener {
        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            openPage(position, 2);
        }
    }
}
