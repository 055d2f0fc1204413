/*
 * Backs a list of table rows, one per SparseArray of cell values keyed by column key. setData
 * replaces the whole row list and refreshes the list. getView builds one fixed-width TextView per
 * column key for each new row view, and bindRow fills those cells either in key order or mirrored,
 * then picks the row background from the value of column key 182.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;

import java.util.ArrayList;
import java.util.List;

public class TAdapterNew extends BaseAdapter {
    protected Context context;
    protected int columnCount = 0;
    private int columnWidth;
    protected List<Integer> columnKeys;
    protected List<SparseArray<StockItemData>> dataList = new ArrayList<>();

    boolean reversed = true;

    /**
     * columnCount is fixed from the key list's size at construction, so keys added to the list
     * later get no cell.
     */
    public TAdapterNew(Context context, List<Integer> columnKeys, int columnWidth, boolean reversed) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnKeys = columnKeys;
        this.columnCount = columnKeys.size();
        this.reversed = reversed;
    }

    public void setData(List<SparseArray<StockItemData>> data, int marketType) {
        // The old rows are dropped and the given rows copied into dataList, so the caller's list
        // is not kept.
        this.dataList.clear();
        this.dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_right, parent, false);
            holder.group = (LinearLayout) rowView.findViewById(R.id.ll_group);
            // Cells are built only for a new row view: columnWidth pixels wide and as tall as the
            // group; recycled rows reuse them through the tag.
            final int ct = columnCount;
            for (int i = 0; i < ct; i++) {
                TextView stockItemView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                stockItemView.setLayoutParams(layoutParams);
                stockItemView.setGravity(Gravity.CENTER);
                holder.group.addView(stockItemView);
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        rowView.setTag(holder);
        bindRow(position, holder);
        return rowView;
    }

    private void bindRow(int position, ViewHolder holder) {
        SparseArray<StockItemData> sa = dataList.get(position);
        StockItemData item182 = null;
        if (reversed) {
            // When reversed, key j fills child columnCount - 1 - j; with three keys, key 0 goes to
            // the last cell and key 2 to the first.
            for (int i = columnCount - 1, j = 0; i >= 0 && j < columnCount; i--, j++) {
                TextView itemView = (TextView) holder.group.getChildAt(i);
                // Every column key must be present in the row's SparseArray, since the value is
                // read without a null check.
                StockItemData itemData = sa.get(columnKeys.get(j));
                if (columnKeys.get(j) == 182) {
                    item182 = itemData;
                }
                itemView.setText(itemData.stockItem);
                itemView.setTextColor(itemData.colorId);
            }
        } else {
            for (int i = 0; i < columnCount; i++) {
                TextView itemView = (TextView) holder.group.getChildAt(i);
                StockItemData itemData = sa.get(columnKeys.get(i));
                if (columnKeys.get(i) == 182) {
                    item182 = itemData;
                }
                itemView.setText(itemData.stockItem);
                itemView.setTextColor(itemData.colorId);
            }
        }

        // The background is reset on each bind because row views are recycled and may still carry
        // the other colour.
        holder.group.setBackgroundColor(context.getResources().getColor(R.color.ql_txbj_xz_default_bg));

        // Column 182's text has any "%" removed; if StringUtils.isNumeric accepts the rest and it
        // parses to zero or more, the row gets the sz background. For example, "0%" becomes "0"
        // and switches the colour, while text that is not accepted keeps the default.
        if (item182 != null && !StringUtils.isEmpty(item182.stockItem)) {
            String key = item182.stockItem;
            if (key.contains("%")) {
                key = key.replace("%", "");
            }
            if (StringUtils.isNumeric(key)) {
                double keyNum = Double.parseDouble(key);
                if (keyNum >= 0) {
                    holder.group.setBackgroundColor(context.getResources().getColor(R.color.ql_txbj_sz_default_bg));
                }
            }
        }
    }

    protected class ViewHolder {
        public LinearLayout group;
    }
}
