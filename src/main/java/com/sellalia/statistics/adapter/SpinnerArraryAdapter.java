/*
 * Spinner adapter over a fixed String array that inflates one layout for the closed spinner and
 * another for drop-down rows, putting the string at each position into the view with id tv_value.
 * The two-argument constructor keeps the default item and drop-down layouts from the fields while
 * handing a platform layout to the superclass; the four-argument one replaces both. Count and
 * items are read from the array held here rather than from the superclass.
 */
package com.sellalia.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.ViewHolderUtils;

public class SpinnerArraryAdapter extends ArrayAdapter {

    private String[] values;
    private Context context;
    private int itemLayout = R.layout.trade_statistics_spinner_item;
    private int dropDownLayout = R.layout.trade_statistics_spinner_drop_down_item;

    public SpinnerArraryAdapter(Context context, String[] values) {
        super(context, android.R.layout.simple_spinner_item, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Both layouts must contain a TextView with id tv_value, since getView and getDropDownView
     * call setText on it without a null check.
     */
    public SpinnerArraryAdapter(Context context, String[] values,int itemLayout,int dropDownLayout) {
        super(context,itemLayout,values);
        this.context = context;
        this.values = values;
        this.itemLayout = itemLayout;
        this.dropDownLayout = dropDownLayout;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public String getItem(int i) {
        return values[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is; only its text is replaced for the new position.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(dropDownLayout,parent,false);
        }
        TextView tv_value = convertView.findViewById(R.id.tv_value);
        tv_value.setText(values[position]);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(itemLayout,parent,false);
        }
        TextView tv_value = ViewHolderUtils.get(convertView,R.id.tv_value);
        tv_value.setText(values[position]);
        return convertView;
    }

}
