/*
 * Lists OrderQueryInfo reminders, each row showing numbered text built from hyName and wtDate plus
 * a button. The button routes through ARouter to the exercise screen, passing the order as
 * "select_item". Rows reuse a ViewHolder stored in the convertView tag, and type decides which
 * rows get text.
 */
package com.sellalia.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.bean.OrderQueryInfo;

import java.util.List;

/**
 * 首页期权提醒(行权)
 */

@Deprecated
public class RemindAdapter extends BaseAdapter {


    private final Context context;
    private final List<OrderQueryInfo> orders;
    /**
     * Values other than 0 and 1 leave the row text unchanged.
     */
    private final int type;

    public RemindAdapter(Context context, List<OrderQueryInfo> orders, int type) {
        this.orders = orders;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the order at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates and looks up its views; recycled rows reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_fragment_sy_lst, parent, false);
            holder = new ViewHolder();
            holder.content = convertView.findViewById(R.id.tv_content1);
            holder.button = convertView.findViewById(R.id.btn_r1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 0 sets text for positions 0 to 2 and clears it for later rows; type 1 sets it for
        // every row; other types set none.
        if (type == 0) {
            if (position < 3) {
                // For example, position 0 shows "1." followed by hyName, a fixed label and wtDate.
                holder.content.setText((position + 1) + "." + orders.get(position).hyName + "到期日" + orders.get(position).wtDate);
            } else {
                // Clearing matters because a recycled row may still hold text from an earlier
                // position.
                holder.content.setText("");
            }
        } else if (type == 1) {
            holder.content.setText((position + 1) + "." + orders.get(position).hyName + "到期日" + orders.get(position).wtDate);
        }
        // A new listener is set on every bind so that a recycled button targets this row; the
        // order is read from orders when the click happens.
        holder.button.setOnClickListener(v -> {
            OrderQueryInfo info = orders.get(position);
            Postcard postcard = ARouter.getInstance().build("/options/activity/ExerciseActivity");
            postcard.withSerializable("select_item", info);
            postcard.navigation();
        });
        return convertView;
    }

    public static final class ViewHolder {
        public TextView content;
        public Button button;
    }

}
