/*
 * Shows a list of GroupPositionInfo rows whose columns are set at construction by filedIndexes, a
 * list of keys looked up in each item's FiledList. A new row gets one AutofitTextView per key,
 * appended in key order to its group layout, and hands its scroller to the SeparateFragment.
 * Binding then writes each key's value into the child at the same index. Items live in an
 * adapter-owned list rebuilt by setItems and cleared by clearItems, and taps on the row go to the
 * listener set through setOnItemClickListener.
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

import com.brisavex.common.fragment.SeparateFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import me.grantland.widget.AutofitTextView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SeparateAdapter extends BaseAdapter {

    private Context context;
    private SeparateFragment fragment;
    private int width = 0;
    private List<Integer> filedIndexes;
    /**
     * Owned by the adapter and never reassigned, so it is never null.
     */
    private List<GroupPositionInfo> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public SeparateAdapter(Context context, int width, List<Integer> filedIndexes, SeparateFragment fragment) {
        this.context = context;
        this.width = width;
        this.filedIndexes = filedIndexes;
        this.fragment = fragment;
    }

    /**
     * Copies the given contents into the adapter's own list, so later changes to the caller's list
     * do not affect it; a null argument makes addAll throw after the old items are already
     * cleared.
     */
    public void setItems(List<GroupPositionInfo> items) {
        this.items.clear();// 首先清除数据
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the row keeps the layout params
            // declared in its layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_separate, parent, false);
            holder = new ViewHolder();
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            // Column views are built once per row; the bind loop reads children by the same index
            // i, so this order fixes the column order.
            int size = filedIndexes.size();
            for (int i = 0; i < size; i++) {
                AutofitTextView textView = new AutofitTextView(context);
                Integer n = filedIndexes.get(i);
                // Only the columns for keys 1729 and 1734 get 2px horizontal padding.
                if (n == 1729 || n == 1734) {
                    textView.setPadding(2, 0, 2, 0);
                }
                // Each column is a quarter of width, using integer division: width 1082 gives
                // 270px, dropping the remainder, with a fixed 50dp height.
                textView.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
                        (int) DensityUtils.dp2px(context, 50)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(10);
                holder.groupLayout.addView(textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click lambda below can capture the item bound in this call.
        final GroupPositionInfo info = items.get(position);
        // The first column shows the item's own xuhao value, not its position in the list.
        holder.nameText.setText(String.valueOf(info.xuhao));
        holder.nameText.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        int size = filedIndexes.size();
        for (int i = 0; i < size; i++) {
            View view = holder.groupLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Colour comes from SkinManager and size is reapplied on every bind, so reused
                // rows pick up the current skin and text size.
                textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                TextSizeUtils.setTextSize(textView, context, R.dimen.dimen_10);
                int key = filedIndexes.get(i);
                textView.setText(info.FiledList.get(key));
            }
        }

        // The click handler is set again on every bind, so a recycled row reports the item it now
        // shows; itemClickListener is read when the click fires, so a listener set later still
        // receives it.
        RxViewUtil.clicks(1000, () -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(info);
            }
        }, new View[]{convertView, holder.groupLayout});


        return convertView;
    }

    public final class ViewHolder {
        public LinkageHScrollView scrollView;
        public LinearLayout groupLayout;
        public TextView nameText;
    }

    /**
     * Empties the list and refreshes the view, leaving getCount at zero.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(GroupPositionInfo item);
    }
}
