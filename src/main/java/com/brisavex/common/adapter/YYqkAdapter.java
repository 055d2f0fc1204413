/*
 * Lists OrderQueryInfo rows in a ListView, numbering them from 1 and filling one TextView per
 * entry of filedIndexes with the matching value from each order's FiledList. A new row builds
 * those TextViews, each a quarter of the given width wide and 40dp high. When the owning fragment
 * is an AdvanceTransferFragment, a new row also hands its HScrollViewYYZZ to that fragment through
 * bindScrollView. setOrders replaces the list reference and ignores null, and each bind also sets
 * a market drawable on the number column.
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

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.AdvanceTransferFragment;
import com.brisavex.views.HScrollViewYYZZ;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class YYqkAdapter extends BaseAdapter {

    Context context;
    /**
     * Starts empty so getCount is zero before any data; setOrders later points this at the
     * caller's own list, not a copy.
     */
    protected List<OrderQueryInfo> orders = new ArrayList<>();
    private int width = 0;
    private List<Integer> filedIndexes;
    private Fragment fragment;

    public YYqkAdapter(Context context, int width, List<Integer> filedIndexes, Fragment fragment) {
        this.context = context;
        this.width = width;
        this.filedIndexes = filedIndexes;
        this.fragment = fragment;
    }

    public void setOrders(List<OrderQueryInfo> Orders) {
        // A null argument is ignored, so the previously shown orders remain and no refresh
        // happens.
        if (Orders == null) {
            return;
        }
        this.orders = Orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched before any view work so its market field can drive the drawable set later in
        // this method.
        OrderQueryInfo orderQueryInfo = orders.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_yyzz, parent, false);
            holder = new ViewHolder();
            LinearLayout ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewYYZZ) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Only an AdvanceTransferFragment receives the scroller; any other fragment leaves it
            // unregistered.
            if (fragment != null && fragment instanceof AdvanceTransferFragment) {
                ((AdvanceTransferFragment) fragment).bindScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            int size = filedIndexes.size();
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(context);
                // Integer division: width 720 gives 180px columns, 40dp high; colour is set once
                // here rather than on each bind.
                textView.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
                        (int) DensityUtils.dp2px(context, 40)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                holder.groupLayout.addView(textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row number is position + 1, so the first row shows 1.
        holder.nameText.setText(String.valueOf(position + 1));
        holder.nameText.setTextColor(context.getResources().getColor(R.color.ql_text_main));
        // The number column allows up to two lines, reapplied on every bind because rows are
        // reused.
        holder.nameText.setSingleLine(false);
        holder.nameText.setMaxLines(2);
        TextSizeUtils.setTextSize(holder.nameText, context, R.dimen.page_center_list_control_size);
        // The icon beside the number is chosen by HqUtil from this order's market value.
        HqUtil.showBDMarketDrawableLeft(context, holder.nameText, orderQueryInfo.market);
        // Iterates over the group's children while reading filedIndexes at the same index, so the
        // two must line up one to one; the creation loop above adds exactly one child per key.
        int childCount = holder.groupLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = holder.groupLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int key = filedIndexes.get(i);
                textView.setText(orders.get(position).FiledList.get(key));
            }
        }

        return convertView;
    }

    public final class ViewHolder {
        public HScrollViewYYZZ scrollView;
        public LinearLayout groupLayout;
        public TextView nameText;

    }
}
