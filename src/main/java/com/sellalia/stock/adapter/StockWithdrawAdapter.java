/*
 * Renders order records as rows with a fixed name cell holding the order's zqdm and a run of
 * columns whose content is chosen by a list of integer keys, one column per key in list order.
 * Each row's horizontal scroll view is handed to the owning fragment when the row is created, and
 * tapping any column cell passes that row's order to the fragment's showCancelDialog. setOrders
 * swaps in a whole new list and triggers a redraw; getCellText maps each key to one order field.
 */
package com.sellalia.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockWithdrawFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class StockWithdrawAdapter extends BaseAdapter {

    private final Context context;
    private final StockWithdrawFragment fragment;
    private final int columnWidth;
    /**
     * Index i of this list drives column i: rows create one TextView per key when first inflated
     * and later look the key up by the same child index.
     */
    private final List<Integer> columnKeys;
    /**
     * Starts empty so getCount is 0 before setOrders is called; setOrders may also set it to null,
     * which getCount treats as no rows.
     */
    private List<OrderQueryInfo> orders = new ArrayList<>();

    public StockWithdrawAdapter(Context context, int columnWidth, List<Integer> filedKeys, StockWithdrawFragment withdrawFragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnKeys = filedKeys;
        this.fragment = withdrawFragment;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the OrderQueryInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Column cells are built only when a row is inflated; recycled rows reuse them through the
        // ViewHolder tag and only get new text and listeners.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ql_item_listview_historyquery, parent, false);

            holder = new ViewHolder();
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Each new row's scroll view is registered with the fragment once, at inflation; with
            // a null fragment registration is skipped.
            if (this.fragment != null) {
                this.fragment.addScrollView(holder.scrollView);
            }
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            int size = columnKeys.size();
            for (int i = 0; i < size; ++i) {
                TextView view = new TextView(this.context);
                // Each column is a fifth of columnWidth wide and 40dp high, e.g. a columnWidth of
                // 1000px gives 200px cells however many keys there are.
                view.setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                view.setGravity(Gravity.CENTER);
                holder.container.addView(view);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderQueryInfo order = orders.get(position);

        holder.nameView.setText(order.zqdm);

        for (int i = 0; i < holder.container.getChildCount(); ++i) {
            View view = holder.container.getChildAt(i);
            if (view instanceof TextView) {
                TextView column = (TextView) view;
                int key = columnKeys.get(i);

                column.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                column.setText(getCellText(key, order));
                // A fresh listener bound to the current position is set on every bind, so a
                // recycled cell opens the dialog for the order it now shows.
                column.setOnClickListener(new MyItemClickListener(position));

                L.e("HistoryQueryAdapter",""+getCellText(key, order));
            }
        }

        return convertView;
    }

    /**
     * 设置数据
     */
    public void setOrders(List<OrderQueryInfo> orders) {
        // The list reference is kept as passed; notifyDataSetChanged makes the list view rebind
        // its rows.
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * 判断获取什么数据
     */
    private String getCellText(int key, OrderQueryInfo order) {
        // Keys with no case return the empty string, giving a blank cell; 20 and 21 both show
        // mmmc. Cases written as "" + field turn the value into a String, with null becoming the
        // text null, while plain cases pass the field as is.
        String text = "";
        switch (key) {
            case 5:
                text = order.gdzh;
                break;
            case 7:
                text = "" + order.scmc;
                break;
            case 17:
                text = order.scmc;
                break;
            case 22:
                text = order.cjNum;
                break;
            case 20:
            case 21:
                text = order.mmmc;
                break;
            case 23:
                text = order.cjPrice;
                break;
            case 24:
                text = order.cjje;
                break;
            case 25:
                text = order.cjTime;
                break;
            case 33:
                text = order.cjDate + "";
                break;
            case 10:
                text = order.wtbh;
                break;
            case 36:
                text = order.wtTime;
                break;
            case 35:
                text = order.wtrq;
                break;
            case 38:
                text = order.wtNum;
                break;
            case 39:
                text = order.wtPrice;
                break;
            case 40:
                text = "" + order.wtstart;
                break;
            case 41:
                text = order.wtztname;
                break;
            case 42:
                text=order.cdsl+"";
                break;
        }
        return text;
    }

    /**
     * 行点击
     */
    private class MyItemClickListener implements View.OnClickListener {
        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The order is read at click time from the current list, so after setOrders the
            // position indexes the new list.
            OrderQueryInfo info = orders.get(position);
            fragment.showCancelDialog(info);
        }
    }

    /**
     * 视图
     */
    public static final class ViewHolder {
        public LinkageHScrollView scrollView;
        public TextView nameView;
        public LinearLayout container;
    }
}
