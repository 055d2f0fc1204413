/*
 * Lists field IDs by display name, each row with a top button that moves that field to the front.
 * setData keeps the caller's list itself, so the top button reorders that same list and the caller
 * sees the new order. Row count and row content both come from that list.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.hq.R;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;

import java.util.List;

/**
 * 字段管理适配器
 */
public class FiledManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Integer> filedIds;
    public FiledManageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filedIds == null ? 0: filedIds.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ql_item_listview_txbj_filedmanage, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.topView = (ImageView) convertView.findViewById(R.id.iv_top);
            holder.handleView = (ImageView) convertView.findViewById(R.id.iv_handle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.topView.setImageResource(R.mipmap.filed_top);
        holder.handleView.setImageResource(R.mipmap.filed_handle);
        int filedId = filedIds.get(position);
        // Each row's label comes from FiledToName.byFiledIdGetName for its field ID, coloured
        // through SkinManager.
        holder.nameView.setText(FiledToName.byFiledIdGetName(filedId));
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        TextSizeUtils.setTextSize(holder.nameView, context, R.dimen.page_center_default_size);
        // A new listener on each bind captures the row's current position, which changes when
        // views are recycled.
        holder.topView.setOnClickListener(new Ontop(position));
        return convertView;
    }

    private class ViewHolder {
        public ImageView topView;
        public ImageView handleView;
        public TextView nameView;
    }

    public void setData(List<Integer> filedIds) {
        this.filedIds = filedIds;
        notifyDataSetChanged();
    }

    private class Ontop implements View.OnClickListener {

        private int position;

        public Ontop(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            L.i("click pos=" + position);
            // Row 0 is already at the front, so it is left alone. For [7, 3, 9] and position 2,
            // remove(position) takes out 9 by index rather than by value, since position is an
            // int. add(0, 9) then gives [9, 7, 3], and the list is redrawn.
            if (position != 0) {
                int filed = filedIds.get(position);
                filedIds.remove(position);
                filedIds.add(0, filed);
                FiledManageAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
