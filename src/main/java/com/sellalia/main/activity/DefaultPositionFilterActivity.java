/*
 * Lets the user pick the position filter rule from two fixed options and returns the choice to the
 * caller. initData reads the stored choice under POSITION_FILTER_SETTINGS, builds the list and
 * highlights the matching row. A row click saves the chosen label, passes it back in the result
 * Intent with code 102 and finishes.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PriceItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓过滤条件
 */
public final class DefaultPositionFilterActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private ListView listView;

    /**
     * Rows in display order; click positions index this list directly.
     */
    private final List<PriceItemBean> priceItems = new ArrayList<>();

    @Override
    protected void initParams() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initData() {
        titleView.setText("持仓过滤条件");
        String savedPrice = app.spUtils.getString("POSITION_FILTER_SETTINGS");
        String defaultPrice = getResources().getString(R.string.keep_one_day);
        // With no stored value, the keep-one-day option is treated as chosen and its row is
        // highlighted.
        if (TextUtils.isEmpty(savedPrice)) savedPrice = defaultPrice;
        String price2 = getResources().getString(R.string.don_not_show);
        // Selection is a plain string match against the stored value, so a stored text equal to
        // neither option highlights nothing.
        priceItems.add(new PriceItemBean(defaultPrice, StringUtils.equals(defaultPrice, savedPrice)));
        priceItems.add(new PriceItemBean(price2, StringUtils.equals(price2, savedPrice)));
        QuickAdapter<PriceItemBean> adapter = new QuickAdapter<PriceItemBean>(this, R.layout.ql_item_listview_txbj_titlemanage, priceItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, PriceItemBean item) {
                helper.setText(R.id.tv_name, item.name);
                // The highlight and normal colors are read from SkinManager, so they follow the
                // current skin.
                helper.setTextColor(R.id.tv_name, item.isSelect ? SkinManager.getInstance().getColor(R.color.permanent_geranium_lake) : SkinManager.getInstance().getColor(R.color.ql_text_main));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // The option's display text is stored, not a position, and that text is what initData
        // compares on the next visit.
        app.spUtils.putString("POSITION_FILTER_SETTINGS", priceItems.get(position).name);
        Intent intent = new Intent();
        intent.putExtra("POSITION_FILTER_SETTINGS", priceItems.get(position).name);
        // The result code is 102 here and 103 on the login-time screen; the extra key matches the
        // preference key.
        setResult(102, intent);
        finish();
    };
}
