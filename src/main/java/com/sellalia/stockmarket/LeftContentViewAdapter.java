/*
 * Builds the fixed left-hand part of each quote row, showing the first two columns of a stock
 * stacked in one vertical cell. updateData turns each StockInfo into a SparseArray of display data
 * keyed by column key, stored at the same index as its stock. getView reads column keys 0 and 1
 * from that array into two text views. The right-hand adapter reads the same kind of arrays from
 * key index 2 on, so both adapters must get the same list and keys for their rows to line up.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.graphics.Color;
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

public class LeftContentViewAdapter extends BaseAdapter {

    private final Context context;
    private List<StockInfo> stockInfos = new ArrayList<>();
    private final List<SparseArray<StockItemData>> itemDataList = new ArrayList<>(); // 每个item显示的数据的集合
    private List<Integer> columnKeys = new ArrayList<>();

    public LeftContentViewAdapter(Context context, int ignoredSize) {
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and builds one display array per
     * stock in list order; the list must not be null because the loop walks it. Nothing here calls
     * notifyDataSetChanged, so the list view shows the new rows only once the caller does.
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
            // The layout is chosen from the app config when a row is first inflated; a recycled
            // row keeps the layout it was built with.
            if (QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation()) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_item_mlistview_query_long_abbreviation, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_item_mlistview_query, parent, false);
            }
            holder.itemLayout = convertView.findViewById(R.id.ll_item);
            holder.itemLayout.setOrientation(LinearLayout.VERTICAL);
            holder.itemLayout.setGravity(Gravity.CENTER);
            holder.itemLayout.setMinimumHeight((int) DensityUtils.dp2px(context, 40)); // as tall as the value cells beside it
            // Clears whatever the XML put inside ll_item, so its children are exactly the two text
            // views added next, at the indexes 0 and 1 that the binding loop reads.
            holder.itemLayout.removeAllViews();
                TextView tv1 = new TextView(context);
                tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv1.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.itemLayout.addView(tv1);

                TextView tv2 = new TextView(context);
            tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv2.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            holder.itemLayout.addView(tv2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (itemDataList.get(position) != null){
            final SparseArray<StockItemData> sparseArray = itemDataList.get(position);
            // Child i shows column key i: key 0 in the 12sp line above key 1 in the 10sp line.
            // Text colour stays ql_text_main here; only the background follows the data.
            for (int i = 0; i < 2; i++) {
                TextView textView = (TextView) holder.itemLayout.getChildAt(i);
                StockItemData obj = sparseArray.get(columnKeys.get(i));

                textView.setText(obj.stockItem);
                // -1 means no background color. In that case the view's background is cleared.
                if(obj.bgColorId != -1)
                    textView.setBackgroundColor(obj.bgColorId);
                else
                    textView.setBackgroundColor(Color.TRANSPARENT);

            }
        }
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout itemLayout;
    }
}
