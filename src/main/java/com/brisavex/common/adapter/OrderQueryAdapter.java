/*
 * Binds order query results to list rows: the contract name with a market icon in a fixed column,
 * then one scrollable text cell per configured FiledList key. setOrders replaces the list and
 * redraws; getView creates cells once per inflated row and only updates their text and colour on
 * later binds. Taps on the row or the cell group go through RxViewUtil.clicks with 1000 as its
 * first argument and reach the listener with the order and its position. Each new row's
 * LinkageHScrollView is registered with the fragment through addScrollView.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.OrderQueryFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty; setOrders may store null, which getCount treats as 0 and getOrders returns
     * unchanged.
     */
    private List<OrderQueryInfo> orders = new ArrayList<>();
    private int columnWidth = 0;
    private List<Integer> columns;
    private OrderQueryFragment fragment;
    /**
     * May be null, in which case taps do nothing.
     */
    private OnItemClickListener itemClickListener;

    public OrderQueryAdapter(Context context, int columnWidth, List<Integer> columns, OrderQueryFragment fragment, OnItemClickListener listener) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columns = columns;
        this.fragment = fragment;
        this.itemClickListener = listener;
    }

    public void setOrders(List<OrderQueryInfo> orders) {
        // Stores the given list itself, so getOrders hands back the same reference.
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public OrderQueryInfo getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_orderquery, parent, false);
            holder = new ViewHolder();
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // One cell per column key, created only when the row is inflated.
            for (Integer col : columns) {
                TextView cellView = new TextView(context);
                // Each cell gets a fifth of the column width, e.g. 1000 px gives 200 px cells.
                cellView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                cellView.setGravity(Gravity.CENTER);
                // Text size is set once here because recycled cells keep it across binds.
                TextSizeUtils.setTextSize(cellView, context, R.dimen.dimen_11);
                holder.group.addView(cellView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderQueryInfo info = orders.get(position);
        holder.nameView.setText(info.hyName);
        TextSizeUtils.setTextSize(holder.nameView, context, R.dimen.dimen_11);
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        HqUtil.showBDMarketDrawableLeft(context, holder.nameView, info.market);
        // The lambda captures this bind's info and position, and is registered again on every bind
        // so a recycled row reports its current item.
        RxViewUtil.clicks(1000, () -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(info, position);
            }
        }, holder.group, holder.rowLayout);
        int i = 0;
        // Child i pairs with the i-th key; i advances even when a child is not a TextView, so
        // later pairs stay aligned.
        for (Integer col : columns) {
            View v = holder.group.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                int key = col;
                int color = SkinManager.getInstance().getColor(R.color.ql_text_main);
                tv.setTextColor(color);
                tv.setText(info.FiledList.get(key));
            }
            i++;
        }

        return convertView;
    }

    public List<OrderQueryInfo> getOrders() {
        // Returns the list last passed to setOrders, or the initial empty list.
        return orders;
    }

    public final class ViewHolder {
        public LinearLayout group;
        public TextView nameView;
        public LinkageHScrollView scrollView;
        public LinearLayout rowLayout;
    }

    public interface OnItemClickListener {
        void onItemClick(OrderQueryInfo info, int position);
    }
}
