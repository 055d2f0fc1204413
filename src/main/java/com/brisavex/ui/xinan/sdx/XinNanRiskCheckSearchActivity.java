/*
 * Opens a query screen: the title comes from the "title_name" extra, and the content area is
 * filled with QueryFragment2 set to one fixed query type.
 */
package com.brisavex.ui.xinan.sdx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.QueryFragment2;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class XinNanRiskCheckSearchActivity extends BaseActivity {

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.xinan_activity_rise_check_search);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            titleView.setText(bundle.getString("title_name"));
        }
        // query_type is the only argument passed to the fragment. replace removes any fragment
        // already in relative_content before adding this one, and commit schedules the change
        // rather than running it at once.
        Bundle queryBundle = new Bundle();
        queryBundle.putString("query_type", "opt_期权风险等级查询");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.relative_content, QueryFragment2.newInstance(queryBundle));
        ft.commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    protected void initParams() {
    }
}
