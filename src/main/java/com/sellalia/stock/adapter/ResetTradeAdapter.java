/*
 * Supplies a list with ten fixed rows labelled as five sell levels followed by five buy levels,
 * from 卖5 down to 卖1 and then 买1 up to 买5. Each row shows its label with dashes for price and
 * quantity, and a divider marks where the sell side ends.
 */
package com.sellalia.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.hstrade.R;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ResetTradeAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;

    public ResetTradeAdapter(Context context){
        this.context=context;
        fillItems();
    }

    /**
     * Order matters: positions 0 to 4 hold the sell labels and 5 to 9 the buy labels, which the
     * divider test in getView relies on.
     */
    private void fillItems() {
        items = new ArrayList<>();
        items.add("卖5");
        items.add("卖4");
        items.add("卖3");
        items.add("卖2");
        items.add("卖1");
        items.add("买1");
        items.add("买2");
        items.add("买3");
        items.add("买4");
        items.add("买5");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so nothing carries
        // over between calls.
        View view = View.inflate(context, R.layout.ql_item_subject_lst, null);

        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.rl_sub_lst);
        TextView tvSellNo = (TextView) view.findViewById(R.id.tv_item_sub_sell);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_item_sub_dj);
        TextView tvNumber = (TextView) view.findViewById(R.id.tv_item_sub_num);

        itemLayout.setPadding(DensityUtils.dip2px(context,10),DensityUtils.dip2px(context,6),DensityUtils.dip2px(context,10),DensityUtils.dip2px(context,7));


        tvSellNo.setText(items.get(position));

        tvPrice.setText("----");

        tvNumber.setText("----");


        View divider=view.findViewById(R.id.divider_line);
        // Only position 4, the 卖1 row, shows the divider, so it sits between the sell and buy
        // halves; every other row hides it with GONE, which takes no space.
        divider.setVisibility(position==4?View.VISIBLE:View.GONE);

        return view;
    }
}
