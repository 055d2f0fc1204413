package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers three price choices. The picked label is stored under "bh_name" and returned to the
 * caller in the "bh_name" extra with result code 102.
 */
@Deprecated
public final class BackHandOrderWayActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_back;
    private ListView listview;
    private final List<String> modelList = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        tv_title.setText("");
        // The stored value is the label text itself, not a position, so renaming a label changes
        // what gets saved and returned.
        modelList.add("对手价");
        modelList.add("挂单价");
        modelList.add("现价");
        QuickAdapter<String> adapter = new QuickAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, modelList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_name, item);
            }
        };
        listview.setAdapter(adapter);

    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        tv_back.setOnClickListener(this);
        listview.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Leaving this way sets no result, so the caller gets the default canceled result.
        finish();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            app.spUtils.putString("bh_name", modelList.get(position));
            Intent intent = new Intent();// 创建Intent对象
            intent.putExtra("bh_name", modelList.get(position));
            setResult(102, intent);
            finish();
        }


    };


}
