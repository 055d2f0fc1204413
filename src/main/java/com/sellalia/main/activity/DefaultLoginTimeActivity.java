/*
 * Lets the user pick how long a login lasts from three fixed options and returns the choice to the
 * caller. initView binds the views, and initData then reads the stored choice under
 * SETTING_LOGIN_TIME and builds the list with the matching row highlighted. initListener wires the
 * back button and row clicks. A row click writes the chosen label to preferences, passes it back
 * in the result Intent with code 103 and closes the screen.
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
 * 默认登录时长
 */
public final class DefaultLoginTimeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private ListView listView;

    /**
     * One entry per option, in display order; the row position from the click listener indexes
     * straight into this list.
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
        // Relies on initView having bound titleView and listView before this runs.
        titleView.setText("设置登录时长");
        String savedPrice = app.spUtils.getString("SETTING_LOGIN_TIME");
        String defaultPrice = getResources().getString(R.string.always_login);
        // With nothing saved, the first option counts as chosen, so a first visit highlights the
        // always-login row.
        if (TextUtils.isEmpty(savedPrice)) savedPrice = defaultPrice;
        String price1 = getResources().getString(R.string.fifteen_minute_exit);
        String price2 = getResources().getString(R.string.thirty_minute_exit);
        // An option is selected only if its text equals the saved string; a saved value that
        // matches none of the three leaves every row unhighlighted.
        priceItems.add(new PriceItemBean(defaultPrice, StringUtils.equals(defaultPrice, savedPrice)));
        priceItems.add(new PriceItemBean(price1, StringUtils.equals(price1, savedPrice)));
        priceItems.add(new PriceItemBean(price2, StringUtils.equals(price2, savedPrice)));
        QuickAdapter<PriceItemBean> adapter = new QuickAdapter<PriceItemBean>(this, R.layout.ql_item_listview_txbj_titlemanage, priceItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, PriceItemBean item) {
                helper.setText(R.id.tv_name, item.name);
                // Selected rows use the skin's highlight color and the others the main text color;
                // both are read through SkinManager so they follow the active skin.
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
        // The stored value is the option's display text, not its index, so the next initData
        // matches it against the resource strings.
        app.spUtils.putString("SETTING_LOGIN_TIME", priceItems.get(position).name);
        Intent intent = new Intent();
        intent.putExtra("SETTING_LOGIN_TIME", priceItems.get(position).name);
        // Code 103 and the extra carry the same text the preference now holds.
        setResult(103, intent);
        finish();
    };
}
