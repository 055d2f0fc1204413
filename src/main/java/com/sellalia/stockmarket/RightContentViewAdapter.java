/*
 * Builds the scrolling right-hand part of each quote row, with one fixed-width cell per column
 * after the first two. updateData turns each StockInfo into a display array keyed by column key,
 * and getView binds column key i+2 to cell i, so cell 0 shows columnKeys[2]. It pairs with the
 * left-hand adapter, which shows keys 0 and 1 from arrays built the same way, so both need the
 * same list and keys for the rows to line up.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqFiledToObject;

import java.util.ArrayList;
import java.util.List;

public class RightContentViewAdapter extends BaseAdapter {

    private Context context;
    private List<StockInfo> stockInfos = new ArrayList<>();
    private List<SparseArray<StockItemData>> itemDataList = new ArrayList<>();
    private List<Integer> columnKeys = new ArrayList<>();
    private int totalWidth;
    private int ignoredSize;

    public RightContentViewAdapter(Context context, int totalWidth) {
        this.context = context;
        this.ignoredSize = ignoredSize;
        this.totalWidth = totalWidth;
    }

    /**
     * Follows the same rules as the left adapter: it keeps the caller's list, needs it non-null,
     * builds the arrays in list order and does not notify the list view itself.
     */
    public void updateData(List<StockInfo> list, List<Integer> columnKeys) {
        this.stockInfos = list;
        this.columnKeys = columnKeys;
        itemDataList.clear();
        for (StockInfo stockInfo : list) {
            SparseArray<StockItemData> data = HqFiledToObject.byKeyGetValueForStock(context, stockInfo, columnKeys);
            itemDataList.add(data);
        }
    }

    @Override
    public int getCount() {
        return stockInfos == null ? 0 : stockInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return stockInfos == null ? null : stockInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation()) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_item_mlistview_query_long_abbreviation, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_item_mlistview_query, parent, false);
            }
            holder.itemLayout = convertView.findViewById(R.id.ll_item);
            holder.itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            holder.itemLayout.removeAllViews();
            // The cell count is fixed when a row is inflated: with six column keys each new row
            // gets four cells. A recycled row keeps that count even if columnKeys changes later.
            for (int i = 0; i < columnKeys.size() - 2; i++) {
                TextView tv = new TextView(context);
                // Each cell gets a fifth of totalWidth in pixels, by integer division: 1003 gives
                // 200 px per cell. With more than five value columns the row is wider than
                // totalWidth.
                tv.setLayoutParams(new LinearLayout.LayoutParams(totalWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                holder.itemLayout.addView(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When a row has no data, its cells are cleared so a recycled view shows nothing stale.
        if(itemDataList.get(position) == null) {
            for (int i = 0; i < holder.itemLayout.getChildCount(); i++) {
                resetCell((TextView) holder.itemLayout.getChildAt(i));
            }
            return convertView;
        }

        final SparseArray<StockItemData> itemData = itemDataList.get(position);
        for (int i = 0; i < columnKeys.size() - 2; i++) {
            TextView textView = (TextView) holder.itemLayout.getChildAt(i);
            StockItemData obj = itemData.get(columnKeys.get(i + 2));
            // The child is null when columnKeys has grown since this row was inflated, and obj is
            // null when the data lacks the key. A missing child is skipped and a missing key clears its cell.
            if(obj == null || textView == null){
                if (textView != null) {
                    resetCell(textView);
                }
                continue;
            }
            // A blank value shows three dashes, so a cell whose key is present never looks empty.
            if(TextUtils.isEmpty(obj.stockItem)){
                textView.setText("---");
            }else{
                textView.setText(obj.stockItem);
            }

            // colorId is passed as a colour value, not a resource id. It is set on every bind
            // because resetCell may have changed it during an earlier use of this view.
            textView.setTextColor(obj.colorId);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // the size of the names beside them
            // -1 marks no background and is replaced by transparent, so a recycled cell loses the
            // previous row's fill.
            if(obj.bgColorId != -1) {
                textView.setBackgroundColor(obj.bgColorId);
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return convertView;
    }

    /**
     * Returns a cell to its blank state: no text, the default text colour, and background 0, which
     * is the same value as Color.TRANSPARENT.
     */
    private void resetCell(TextView tv) {
        tv.setText("");
        tv.setTextColor(context.getResources().getColor(R.color.ql_text_main));
        tv.setBackgroundColor(0);
    }

    private static class ViewHolder {
        LinearLayout itemLayout;
    }
}
