/*
 * Lists news headlines for the stock cached under the hyinfo key, with that stock's name as the
 * screen title. initData builds the adapter, then creates and registers a NewsPresenter and calls
 * requestTitles. requestTitles takes its parameters from getTitleBean, and the reply arrives in
 * showNewsTitles. Tapping a headline opens NewsDetailActivity with the headline's code in the
 * bh_name extra, which that screen uses to request the content.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;

import java.util.List;

public final class NewsTitlesActivity extends BaseActivity implements INews81View{

    private TextView titleView;
    private ListView listView;

    private QuickAdapter<NewsResponse> adapter = null;

    private NewsPresenter<NewsTitlesActivity> presenter = null;

    @Override
    protected void setContentLayout(final Bundle bundle) {
        setContentView(R.layout.ql_activity_news_titles);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_news);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsTitlesActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        ZxStockInfo stockInfo = getCachedStockInfo();
        if (stockInfo != null && !TextUtils.isEmpty(stockInfo.name)) {
            titleView.setText(stockInfo.name);
        } else {
            titleView.setText("");
        }

        // Each row shows the headline's title and date.
        adapter = new QuickAdapter<NewsResponse>(context, R.layout.ql_item_listview_news_title) {
            @Override
            protected void convert(BaseAdapterHelper helper, NewsResponse item) {
                helper.setText(R.id.tv_label, item.title);
                helper.setText(R.id.tv_date, item.date);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        presenter = new NewsPresenter<NewsTitlesActivity>(this);
        presenter.registerEventBus();
        // The adapter is created before this request because showNewsTitles writes into it when
        // the reply arrives.
        presenter.requestTitles();
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        presenter.unregisterEventBus();
    }

    @Override
    public void onReceiveMessage(Message message) {

    }

    public ZxStockInfo getCachedStockInfo() {
        String data = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return new Gson().fromJson(data, ZxStockInfo.class);
    }

    @Override
    public void showNewsTitles(List<NewsResponse> list) {
        // A null or empty reply leaves the current rows unchanged instead of clearing them.
        if(list == null || list.size() == 0){
            return;
        }
        // list is the presenter's reused responses object, not a copy made for this screen.
        adapter.replaceData(list);
    }

    @Override
    public NewsTitleBean getTitleBean() {
        // Without cached stock info, returning null makes requestTitles send nothing.
        ZxStockInfo stockInfo = getCachedStockInfo();
        if (stockInfo == null) {
            return null;
        }
        NewsTitleBean request = new NewsTitleBean();
        request.market = stockInfo.market;
        // The stock's zqdm becomes the request code, and type keeps its default of 0.
        request.code = stockInfo.zqdm;
        request.startPos = -1;
        return request;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This is a plain ListView, so position indexes the adapter directly with no offset.
            NewsResponse item = (NewsResponse) adapter.getItem(position);
            Intent intent = new Intent(NewsTitlesActivity.this, NewsDetailActivity.class);
            // The headline code is sent as bh_name, which is the extra NewsDetailActivity reads.
            intent.putExtra("bh_name", item.code);
            startActivity(intent);
        }
    };
}
