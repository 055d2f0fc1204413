/*
 * Binds a list of StatisticsItemData rows into a list view, one row per item with a type cell and
 * three value cells. Each row takes its height, text colours and backgrounds from its item. The
 * adapter copies the given list into its own, so later changes to the caller's list are not shown
 * until setItems replaces the contents and notifies observers. Values pass through formatValue,
 * which formats only plain integer or decimal strings and returns all other text as given.
 */
package com.sellalia.statistics.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.statistics.bean.StatisticsItemData;
import com.sellalia.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OptionTransactionStatisticsAdapter extends BaseAdapter {

    private final List<StatisticsItemData> items = new ArrayList<>();
    private final Activity activity;

    public OptionTransactionStatisticsAdapter(
            Activity activity,
            List<StatisticsItemData> items
    ) {
        this.items.addAll(items);
        this.activity = activity;
    }

    private boolean isInteger(String obj){
        // Accepts an optional sign followed by digits, e.g. "-12" or "+7". At least one digit is
        // required, so a bare sign does not match.
        String reg = "^[-\\+]?[\\d]+$";
        return Pattern.compile(reg).matcher(obj).matches();
    }

    /**
     * Clears and refills the adapter's own copy, then notifies observers so the attached list
     * rebinds every visible row.
     */
    public void setItems(List<StatisticsItemData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StatisticsItemData getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as is, so every field set below must be set on each bind
        // or it keeps the previous row's value.
        if(view == null){
            view = LayoutInflater.from(activity).inflate(R.layout.trade_statistics_transaction_item,viewGroup,false);
        }
        LinearLayout linearLayout = ViewHolderUtils.get(view, R.id.linearLayout);
        TextView tvType = ViewHolderUtils.get(view,R.id.tv_type);
        TextView tvRengou = ViewHolderUtils.get(view,R.id.tv_rengou);
        TextView tvRengu = ViewHolderUtils.get(view,R.id.tv_rengu);
        TextView tvAll = ViewHolderUtils.get(view,R.id.tv_all);
        StatisticsItemData itemData = getItem(i);
        int height = itemData.getHeight();
        // The layout params are rebuilt on every bind because a recycled view still carries the
        // height of whatever row it showed before; rows in one list can differ in height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        linearLayout.setLayoutParams(layoutParams);
        tvType.setText(itemData.getType());
        tvRengou.setText(formatValue(itemData.getType(),itemData.getRenGouValue(),false));
        tvRengu.setText(formatValue(itemData.getType(),itemData.getRenGuValue(),false));
        // Only the total column passes isAll=true, so that four more type labels keep their raw
        // text there while their other two columns are still formatted.
        tvAll.setText(formatValue(itemData.getType(),itemData.getAllValue(),true));

        tvType.setTextColor(itemData.getTextColorType());
        tvRengou.setTextColor(itemData.getTextColorRenGou());
        tvRengu.setTextColor(itemData.getTextColorRenGu());
        tvAll.setTextColor(itemData.getTextColorAll());

        tvType.setBackgroundColor(itemData.getBgType());
        tvRengou.setBackgroundColor(itemData.getBgRenGou());
        tvRengu.setBackgroundColor(itemData.getBgRenGu());
        tvAll.setBackgroundColor(itemData.getBgAll());
        return view;
    }

    /**
     * Checks run in order and the first match returns the value unchanged: empty type or value,
     * type "0" or one fixed label, then the four total-column labels, then non-numeric text. Only
     * what remains is parsed and money-formatted, e.g. "12345" goes to formatMoney(12345.0) while
     * "N/A" is returned unchanged.
     */
    private String formatValue(String type,String value,boolean isAll){
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(value) || "0".equals(type) || "隐含波动率".equals(type)){
            return value;
        }
        if(isAll &&
                (TextUtils.equals("总成交量",type)
                        || TextUtils.equals("总成交额",type)
                        || TextUtils.equals("最痛点位",type)
                        || TextUtils.equals("总持仓量",type))){
            return value;
        }
        if(!isInteger(value) && !isDecimal(value)){
            return value;
        }
        return StringUtils.formatMoney(Double.parseDouble(value));
    }

    private boolean isDecimal(String obj){
        // Accepts an optional sign, then digits with an optional point and fraction, or a point
        // with at least one digit, and an optional d/D suffix, e.g. "3.", ".5" or "2.5d";
        // Double.parseDouble in formatValue accepts that suffix as well.
        String reg = "^[-\\+]?([\\d]++[.]{0,1}[0-9]*|[.][0-9]+)[dD]{0,1}";
        return Pattern.compile(reg).matcher(obj).matches();
    }
}
