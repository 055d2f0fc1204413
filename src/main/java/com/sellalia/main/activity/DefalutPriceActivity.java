/*
 * Lets the user pick which of two price options, "对手价" or "挂单价", is the default for orders.
 * initData reads the saved name from spUtils, marks the matching entry and renders the list with
 * the selected entry in a highlight colour. Tapping an entry saves it, sets the "dp_change" flag
 * and returns the name to the caller with result code 101.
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

public final class DefalutPriceActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView backView;
    private ListView listView;

    private final List<PriceItemBean> priceList = new ArrayList<>();

    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // The choice is both persisted under "dp_name", with "dp_change" set to true, and put in
        // the result intent for the screen that started this one.
        app.spUtils.putString("dp_name", priceList.get(position).name);
        app.spUtils.putBoolean("dp_change", true);

        Intent intent = new Intent();
        intent.putExtra("dp_name", priceList.get(position).name);
        setResult(101, intent);
        finish();
    };

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initData() {
        titleView.setText("委托默认价格");
        String dp_name = app.spUtils.getString("dp_name");
        // An empty stored value counts as "对手价", so a first visit shows that option as selected.
        if(TextUtils.isEmpty(dp_name)){
            dp_name = "对手价";
        }
        // An entry is marked selected only when its name equals the stored one, so a stored value
        // matching neither option leaves both unmarked.
        priceList.add(new PriceItemBean("对手价", StringUtils.equals("对手价", dp_name)));
        priceList.add(new PriceItemBean("挂单价", StringUtils.equals("挂单价", dp_name)));

        QuickAdapter adapter = new QuickAdapter<PriceItemBean>(this, R.layout.ql_item_listview_txbj_titlemanage, priceList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PriceItemBean item) {
                helper.setText(R.id.tv_name, item.name);
                // Both colours come from SkinManager, so the selected and normal colours follow
                // the active skin.
                helper.setTextColor(R.id.tv_name, item.isSelect?(SkinManager.getInstance().getColor(R.color.permanent_geranium_lake)):(SkinManager.getInstance().getColor(R.color.ql_text_main)));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
