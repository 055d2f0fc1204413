/*
 * Shows a two-sided quote table in a ListView, where each row pairs two quotes: a left block and a
 * right block of scrollable cells sit on either side of a middle price cell. setData copies the
 * incoming StockInfo list and passes it to STD.resetListTxData with the left, right and middle row
 * lists, then refreshes the list. getView builds each row's cells once per new row view, registers
 * its scroll views and price view with the hosting MTxbjActivity when there is one, and binds the
 * cells by column key. Clicks and long clicks map the row and side back to one entry of the quote
 * list, save it as JSON in preferences and open a detail screen.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.MTxbjActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.views.MCHScrollView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MTxbjAdapter extends BaseAdapter {
    /**
     * Returned for every row by getItemViewType; nothing in this class assigns it again, so all
     * rows share one recycling pool even though getViewTypeCount reports 3.
     */
    private int viewType = 0;
    private Context context;
    private int itemWidth = 0;
    private int columnCount = 0;

    /**
     * Per-row cell values keyed by column key, one list for the left block and one for the right;
     * getView reads entry position of each for the row at that position.
     */
    private CopyOnWriteArrayList<SparseArray<StockItemData>> leftData = new CopyOnWriteArrayList<SparseArray<StockItemData>>();
    private CopyOnWriteArrayList<SparseArray<StockItemData>> rightData = new CopyOnWriteArrayList<SparseArray<StockItemData>>();
    /**
     * One entry per row holding the middle price cell's text, text colour and background colour;
     * its size is the row count reported by getCount.
     */
    private CopyOnWriteArrayList<StockItemData> items = new CopyOnWriteArrayList<StockItemData>();

    private List<Integer> columnKeys;
    /**
     * Copy of the last list given to setData; openStockPage reads it at position * 2 and position
     * * 2 + 1, so it holds two quotes per row.
     */
    private CopyOnWriteArrayList<StockInfo> stockInfos;

    /**
     * Non-null only when the context is an MTxbjActivity; used to register each new row's scroll
     * views and price view.
     */
    private MTxbjActivity activity;

    public MTxbjAdapter(Context context, int itemWidth, int columnCount, List<Integer> columnKeys) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.columnCount = columnCount;
        this.columnKeys = columnKeys;
        if (this.context instanceof MTxbjActivity) {
            this.activity = (MTxbjActivity) this.context;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    private class ViewHolder {
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public TextView priceView;
        public MCHScrollView leftScroll;
        public MCHScrollView rightScroll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_txbj, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.leftScroll = (MCHScrollView) convertView.findViewById(R.id.item_scroll_left);
                viewHolder.leftScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
                viewHolder.rightScroll = (MCHScrollView) convertView.findViewById(R.id.item_scroll_right);
                viewHolder.rightScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
                viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
                viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);

                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_zxj);

                // Both blocks get one TextView per column key, each itemWidth / columnCount pixels
                // wide and 40dp tall; with itemWidth 900 and columnCount 3 each cell is 300px.
                // Cells are created only for a new row view and are reused when the view is
                // recycled.
                int size = columnKeys.size();
                for (int i = 0; i < size; i++) {
                    TextView stockItemView = new TextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth / columnCount, (int) DensityUtils.dp2px(context, 40));
                    stockItemView.setLayoutParams(layoutParams);
                    stockItemView.setGravity(Gravity.CENTER);
                    viewHolder.leftLayout.addView(stockItemView);
                }
                for (int i = 0; i < size; i++) {
                    TextView stockItemView = new TextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth / columnCount, (int) DensityUtils.dp2px(context, 40));
                    stockItemView.setLayoutParams(layoutParams);
                    stockItemView.setGravity(Gravity.CENTER);
                    viewHolder.rightLayout.addView(stockItemView);
                }

                // Registration happens once per inflated row view, so recycled rows stay
                // registered; the boolean tells the activity whether the scroll view is the left
                // or the right one.
                if (activity != null) {
                    activity.registerScrollView(viewHolder.leftScroll, true);
                    activity.registerScrollView(viewHolder.rightScroll, false);
                    activity.registerTitleView(viewHolder.priceView);
                }
                // Each new left block is set to start scrolled to its right end.
                scrollToRight(viewHolder.leftScroll);
                convertView.setTag(viewHolder);
            }

            // The middle cell takes its text and both colours from the row's entry in items.
            StockItemData stockItemData = items.get(position);
            viewHolder.priceView.setText(stockItemData.stockItem);
            viewHolder.priceView.setTextColor(stockItemData.colorId);
            viewHolder.priceView.setBackgroundColor(stockItemData.bgColorId);

            // 左侧续表信息
            int childCount = viewHolder.leftLayout.getChildCount();
            // Left cells are bound with the key order reversed, so child 0 shows the last column
            // key and the left block mirrors the right one. Because columnKeys is the shared list,
            // the second reverse below restores the original order before the right block reads
            // it.
            Collections.reverse(columnKeys);
            for (int i = 0; i < childCount; i++) {
                View childAt = viewHolder.leftLayout.getChildAt(i);
                if (childAt instanceof TextView) {
                    TextView itemText = (TextView) childAt;
                    int defaultColor = context.getResources().getColor(R.color.ql_text_main);
                    int key = columnKeys.get(i);
                    if (leftData.get(position) != null) {
                        StockItemData _stockItemData = leftData.get(position).get(key);
                        String stockItem = _stockItemData.stockItem;
                        int colorId = _stockItemData.colorId;
                        // Only the left block shows the literal value "0.0000" as "----"; the
                        // right block prints that text unchanged.
                        if (TextUtils.equals(stockItem, "0.0000")) {
                            stockItem = "----";
                        }
                        itemText.setText(stockItem);
                        itemText.setTextColor(colorId);
                        // A bgColorId of -1 clears the cell's background.
                        if (_stockItemData.bgColorId != -1) {
                            itemText.setBackgroundColor(leftData.get(position).get(key).bgColorId);
                        } else {
                            itemText.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            }
            Collections.reverse(columnKeys);
            // 右侧续表信息
            childCount = viewHolder.rightLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewHolder.rightLayout.getChildAt(i);
                if (childAt instanceof TextView) {
                    TextView itemText = (TextView) childAt;
                    int defaultColor = context.getResources().getColor(R.color.ql_text_main);
                    int key = columnKeys.get(i);
                    if (rightData.get(position) != null) {
                        StockItemData _stockItemData = rightData.get(position).get(key);
                        String stockItem = _stockItemData.stockItem;
                        int colorId = _stockItemData.colorId;
                        itemText.setText(stockItem);
                        itemText.setTextColor(colorId);
                        if (_stockItemData.bgColorId != -1) {
                            itemText.setBackgroundColor(rightData.get(position).get(key).bgColorId);
                        } else {
                            itemText.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            }
            // Listeners are replaced on every bind so that a recycled row reports its current
            // position; the boolean picks the left or the right quote of the pair.
            viewHolder.leftLayout.setOnClickListener(new MyItemClickListener(position, true));
            viewHolder.leftLayout.setOnLongClickListener(new MyItemLongClickListener(position, true));
            viewHolder.rightLayout.setOnClickListener(new MyItemClickListener(position, false));
            viewHolder.rightLayout.setOnLongClickListener(new MyItemLongClickListener(position, false));
        } catch (Resources.NotFoundException e) {
            L.e(e.getMessage());
        }

        return convertView;
    }

    /**
     * Posts the scroll on a new Handler with a 5 ms delay instead of running it inside getView, so
     * it runs after the current getView call has returned.
     */
    private void scrollToRight(final MCHScrollView scrollView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        }, 5);
    }

    /**
     * A null list is ignored and the previous rows stay; otherwise the list is copied into a new
     * CopyOnWriteArrayList, so later changes to the caller's list do not reach the adapter.
     */
    public void setData(List<StockInfo> stockInfo_tmp) {
        if (stockInfo_tmp == null) {
            return;
        }
        stockInfos = new CopyOnWriteArrayList<StockInfo>(stockInfo_tmp);

        STD.resetListTxData(context, stockInfos, leftData, rightData, items,
                columnKeys);
        notifyDataSetChanged();
    }

    private class MyItemClickListener implements View.OnClickListener {// 单击

        private int position;
        private boolean left = true;

        private MyItemClickListener(int position, boolean left) {
            this.position = position;
            this.left = left;
        }

        @Override
        public void onClick(View v) {
            // A single click opens sub tab 2.
            openStockPage(position, left, 2);

        }
    }

    private class MyItemLongClickListener implements View.OnLongClickListener {
        private int position;
        private boolean left = true;

        private MyItemLongClickListener(int position, boolean left) {
            this.position = position;
            this.left = left;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long click opens sub tab 4.
            openStockPage(position, left, 4);
            // Returning true reports the long click as consumed.
            return true;
        }
    }

    /**
     * Left clicks take stockInfos[position * 2] and right clicks take stockInfos[position * 2 +
     * 1]; for row 3 that is entries 6 and 7.
     */
    private void openStockPage(int position, boolean left, int subTab) {
        StockInfo stockInfo = new StockInfo();
        if (left) {
            stockInfo = stockInfos.get(position * 2);
        } else {
            stockInfo = stockInfos.get(position * 2 + 1);
        }
        Intent intent;

        // The chosen quote is saved as JSON under "hyinfo" before the next screen starts; a
        // stockType of 0 maps to "C" and any other value maps to "P".
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = stockInfo.zqmc_qq;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
        zxStockInfo.priceTimes = stockInfo.priceTimes;
        zxStockInfo.zqlb = stockInfo.zqlb;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

        // With the new quote screens, sub tab 4 (long click) opens OrderActivity through
        // HqUtil.getIntent and any other tab opens QLTrendKlineActivity; otherwise SubMainActivity
        // receives the tab in "sub_index".
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (subTab != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                intent = new Intent(context, OrderActivity.class);
                intent = HqUtil.getIntent(intent);
            }
        } else {
            intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", subTab);
        }
        context.startActivity(intent);
    }
}
