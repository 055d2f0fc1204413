/*
 * Shows option combination positions as rows: a sequence number in a fixed column, then a
 * scrollable strip of two-line cells, one per title spec. setPositions copies items into the
 * adapter's own list, and getView reads each cell's values from the row's FiledList using the key
 * or keys encoded in its title. Tapping a row makes it the only selected one, redraws the list and
 * forwards its GroupPositionInfo to the registered OnItemClickListener. Each new row hands its
 * LinkageHScrollView to the fragment through bindLinkageView.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：期权组合持仓列表适配器
 */
public class CombinationPositionsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter owns this list; setPositions and clear change it in place rather than replacing
     * it.
     */
    private List<GroupPositionInfo> positions = new ArrayList<>();
    /**
     * Each cell gets a quarter of this width, e.g. 800 px gives 200 px cells.
     */
    private int columnWidth = 0;
    private CombinationPositionsFragment fragment;
    /**
     * Each entry is a FiledList key as decimal text, or two keys joined by '|' for a cell showing
     * two values.
     */
    private List<String> titles;
    private OnItemClickListener itemClickListener;

    public CombinationPositionsAdapter(Context context, int columnWidth, List<String> titles, CombinationPositionsFragment fragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.titles = titles;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return positions == null ? 0 : positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_combinationposition, parent, false);
            holder = new ViewHolder();
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.bindLinkageView(holder.scrollView);
            }
            holder.group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            for (String title : titles) {
                // Inflated without a parent, which is why explicit layout params are set right
                // after.
                View cellView = LayoutInflater.from(context).inflate(R.layout.ql_item_two_text, null);
                cellView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.group.addView(cellView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupPositionInfo info = positions.get(position);

        // isSelected is set by the click handlers below and drives the row background.
        if (info.isSelected) {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
        } else {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_page_bg));
        }
        holder.nameView.setText(String.valueOf(info.xuhao));
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        int i = 0;
        // A failure parsing a title or reading a key is logged and leaves the remaining cells of
        // this row unfilled.
        try {
            for (String str : titles) {
                View v = holder.group.getChildAt(i);
                // instanceof also rejects null, so a missing child is skipped while i still
                // advances.
                if (v instanceof View) {
                    TextView tv_item_1 = (TextView) v.findViewById(R.id.tv_item_1);
                    TextView tv_item_2 = (TextView) v.findViewById(R.id.tv_item_2);
                    int color = SkinManager.getInstance().getColor(R.color.ql_text_main);
                    tv_item_1.setTextColor(color);
                    tv_item_2.setTextColor(color);
                    // A '|' entry fills both lines from the two parsed keys; a plain entry such as
                    // "7" fills the first line from key 7 and blanks the second, clearing recycled
                    // text.
                    if (str.contains("|")) {
                        int item1 = STD.getValueInt(str, 1, '|');
                        int item2 = STD.getValueInt(str, 2, '|');
                        tv_item_1.setText(info.FiledList.get(item1));
                        tv_item_2.setText(info.FiledList.get(item2));
                    } else {
                        tv_item_1.setText(info.FiledList.get(Integer.parseInt(str)));
                        tv_item_2.setText("");
                    }
                }
                i++;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // The row and the cell group get identical handlers so a tap on either area selects the
        // row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: with three items, tapping position 1 leaves the flags false,
                // true, false.
                for (int i = 0; i < positions.size(); i++) {
                    if (position == i) {
                        positions.get(i).isSelected = true;
                    } else {
                        positions.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // Receives the item captured when this row was last bound.
                    itemClickListener.onItemClick(info);
                }
            }
        });
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < positions.size(); i++) {
                    if (position == i) {
                        positions.get(i).isSelected = true;
                    } else {
                        positions.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });
        return convertView;
    }

    public void setPositions(List<GroupPositionInfo> list) {
        // Clearing then copying keeps this list independent of the caller's; a null list throws
        // from addAll.
        this.positions.clear();
        this.positions.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the rows and redraws, so the list shows nothing.
        this.positions.clear();
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public LinearLayout group;
        public TextView nameView;
        public LinkageHScrollView scrollView;
        public LinearLayout rowLayout;
    }

    public interface OnItemClickListener {
        void onItemClick(GroupPositionInfo info);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

    }
}
