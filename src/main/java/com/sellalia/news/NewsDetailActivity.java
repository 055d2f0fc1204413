/*
 * Shows the text of one news item whose code arrives in the bh_name intent extra. The screen title
 * comes from stock info cached as JSON under the hyinfo key of the app's spUtils. initData fills
 * in the title, wires the back button and, only when a code is present, creates and registers a
 * NewsPresenter and requests the content. The content comes back through showNewsContent. onPause
 * unregisters the presenter and onResume registers it again, with eventBusPaused tracking which
 * state it is in.
 */
package com.sellalia.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.L;

public final class NewsDetailActivity extends BaseActivity implements INews82View{

    private TextView titleView, contentView;

    private NewsPresenter<NewsDetailActivity> presenter = null;

    /**
     * True only between onPause unregistering and onResume registering again, so onResume never
     * adds a second registration on top of the one from initData.
     */
    private boolean eventBusPaused = false;

    @Override
    protected void setContentLayout(final Bundle bundle) {
        setContentView(R.layout.ql_activity_news_detail);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Lets long content scroll inside the TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        ZxStockInfo stockInfo = getCachedStockInfo();
        // A missing cache or an empty name leaves the title blank.
        if (stockInfo != null && !TextUtils.isEmpty(stockInfo.name)) {
            titleView.setText(stockInfo.name);
        } else {
            titleView.setText("");
        }

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetailActivity.this.finish();
            }
        });

        // Any exception while reading the extra or sending the request is logged, and the screen
        // stays without content.
        try {
            final String code = getIntent().getStringExtra("bh_name");
            // Without a code no presenter is created, so the pause and resume hooks do nothing.
            if(!TextUtils.isEmpty(code)) {
                presenter = new NewsPresenter<NewsDetailActivity>(this);
                presenter.registerEventBus();
                presenter.requestNewsContent(code);
            }
        } catch (final Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.unregisterEventBus();
            eventBusPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null && eventBusPaused) {
            presenter.registerEventBus();
            eventBusPaused = false;
        }
    }

    @Override
    public void onReceiveMessage(Message message) {

    }

    public ZxStockInfo getCachedStockInfo() {
        String data = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        // Null or empty data returns null without attempting a Gson parse.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return new Gson().fromJson(data, ZxStockInfo.class);
    }

    @Override
    public void showNewsContent(final String sourceDesc) {
        // Null content is shown as an empty string.
        contentView.setText(TextUtils.isEmpty(sourceDesc) ? "" : sourceDesc);
    }
}
