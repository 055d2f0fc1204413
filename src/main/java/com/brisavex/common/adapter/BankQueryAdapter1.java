/*
 * Renders each BeakQueryInfo as a list row: a fixed title cell filled from the first configured
 * column key, then a horizontally scrollable strip of text cells for the remaining keys. setInfos
 * swaps in the backing list and asks the list to redraw, and getView then reads FiledList values
 * by key. Each newly inflated row's LinkageHScrollView is handed to the owning fragment through
 * addScrollView. Cells are rebuilt on every bind, so a recycled row first has its old cells
 * removed.
 */
package com.brisavex.common.adapter;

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

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class BankQueryAdapter1 extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 before setInfos; setInfos may also store null, which getCount
     * treats as 0.
     */
    private List<BeakQueryInfo> infos = new ArrayList<>();
    /**
     * Each cell gets a fifth of this width, e.g. 1000 px gives 200 px cells.
     */
    private int columnWidth = 0;
    /**
     * This field, cellView and holder are overwritten on every getView call and only carry state
     * within a single bind.
     */
    private BeakQueryInfo currentInfo;
    private TextView cellView;
    private BankQueryFragment1 fragment;
    /**
     * Ordered FiledList keys: index 0 feeds the title, indexes 1 onward feed the scrolling cells.
     */
    private List<Integer> columns;
    private ViewHolder holder;
    /**
     * Skin text colour is resolved once in the constructor and reused for the title and every
     * cell.
     */
    private int textColor;

    public BankQueryAdapter1(Context context, int columnWidth, List<Integer> columns, BankQueryFragment1 fragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columns = columns;
        this.fragment = fragment;
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    public void setInfos(List<BeakQueryInfo> infos) {
        // Stores the given list itself, so getItem and getView index straight into the caller's
        // list.
        this.infos = infos;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        currentInfo = infos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_bankquery, parent, false);
            holder = new ViewHolder();
            holder.itemRoot = convertView.findViewById(R.id.view_bank_list_item);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                // Runs only on first inflation, so each scroll view is registered once even as
                // rows are recycled.
                fragment.addScrollView(holder.scrollView);
            }
            holder.group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.title = (TextView) convertView.findViewById(R.id.tv_name);
        } else {
            // The tag is set at the end of every getView, so a recycled view carries its holder.
            holder = (ViewHolder) convertView.getTag();
            // Clears the previous bind's cells; without this each reuse would append another full
            // set.
            holder.group.removeAllViews();
        }
        // Only the key at index 0 is null-checked, so columns must be non-empty or get(0) throws.
        if (currentInfo.FiledList != null && columns.get(0) != null) {
            holder.title.setText(currentInfo.FiledList.get(columns.get(0)));
            TextSizeUtils.setTextSize(holder.title, context, R.dimen.dimen_10);
        }
        holder.title.setTextColor(textColor);
        int size = columns.size();
        // Starts at 1 because key 0 went to the title; columns [a, b, c] yields two cells, for b
        // and c.
        for (int i = 1; i < size; i++) {//在这先插入病条目点击事件
            cellView = new TextView(context);
            cellView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40)));
            cellView.setGravity(Gravity.CENTER);
            int key = columns.get(i);
            // A missing map or key shows an empty cell rather than the text "null".
            String text = (currentInfo.FiledList == null || currentInfo.FiledList.get(key) == null ? "" : currentInfo.FiledList.get(key));
            cellView.setText(text);

            cellView.setTextColor(textColor);
            cellView.setOnClickListener(new MyItemClickListener(position));
            TextSizeUtils.setTextSize(cellView, context, R.dimen.dimen_10);
            holder.group.addView(cellView);
        }
        convertView.setTag(holder);
        return convertView;
    }

    private class MyItemClickListener implements View.OnClickListener {

        private MyItemClickListener(int position) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    public final class ViewHolder {
        public LinearLayout group;
        public TextView title;
        public LinkageHScrollView scrollView;
        public View itemRoot;
    }
}
