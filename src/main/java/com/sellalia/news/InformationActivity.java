/*
 * Shows information items grouped by type, with one radio-button tab per type and pull-up paging.
 * initData asks the NewsPresenter for the type list under QSDM. The reply arrives in
 * showInformationTypes, which builds the tabs and requests the first page of the first type. Pages
 * arrive in showInformationList and are appended to items, which feeds the adapter. Pulling up
 * requests the next page of the checked type, switching tabs restarts paging, and tapping an item
 * opens ExplainActivity with that item's content as the url extra.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.InformationBean;
import com.sellalia.common.bean.InformationInfo;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshListView;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class InformationActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, INews114View, INews115View {

    /**
     * Code sent with every request from this screen, both for the type list and for each page of
     * items.
     */
    private static final int QSDM = 12;

    private RadioGroup tabGroup;
    private PullToRefreshListView listView;
    private TextView titleView;

    /**
     * Types from the last showInformationTypes call; because tab ids equal indexes, a checked tab
     * id reads its entry directly.
     */
    private List<InformationBean> typeList;
    /**
     * Index of the checked tab in typeList; it stays -1 until tabs are built, and onRefresh treats
     * -1 as nothing to load.
     */
    private int selectedIndex = -1;
    private QuickAdapter<InformationBean> adapter = null;
    private NewsPresenter<InformationActivity> presenter = null;
    /**
     * 1-based start of the last requested page; each pull-up adds pageSize, so with 10 per page
     * the starts go 1, 11, 21.
     */
    private int startPos = 1;
    private int pageSize = 10;
    /**
     * Every item loaded for the checked tab across all its pages; it is emptied when the tab
     * changes.
     */
    private final List<InformationBean> items = new ArrayList<InformationBean>();

    /**
     * 上拉加载样式
     */
    private void setupRefreshLabels() {
        //设置上拉刷新模式
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
    }

    /**
     * Rebuilds the tabs from typeList and requests items for the first type; a null or empty list
     * does nothing and leaves any old tabs in place.
     */
    private void buildTypeTabs() {
        if (typeList != null && typeList.size() > 0) {
            // Clearing first keeps a repeated type reply from adding a second set of tabs.
            tabGroup.removeAllViews();
            final int size = typeList.size();
            for (int i = 0; i < size; i++) {
                RadioButton rb = new RadioButton(context);
                // The id equals the index, so onCheckedChanged can use checkedId directly as an
                // index into typeList.
                rb.setId(i);
                rb.setButtonDrawable(android.R.color.transparent);
                rb.setGravity(Gravity.CENTER);
                rb.setText(typeList.get(i).typeName);
                rb.setTextColor(getResources().getColorStateList(R.color.exercise_btn_text_selector));
                rb.setBackgroundResource(R.drawable.exercise_btn_bg);
                TextSizeUtils.setTextSize(rb, this, R.dimen.page_center_default_size);
                rb.setPadding(20, 20, 20, 20);
                // Each tab gets an equal share of screenWidth; for example, 1080 pixels over 4
                // types gives 270 each.
                tabGroup.addView(rb, screenWidth / size, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            View firstChild = tabGroup.getChildAt(0);
            if(firstChild instanceof RadioButton) {
                RadioButton rb = (RadioButton) firstChild;
                rb.setChecked(true);
            }

            tabGroup.setOnCheckedChangeListener(this);
            // the first tab is checked before the listener is set, so record it here
            selectedIndex = 0;


            // Requests the first type's items from the current startPos with pageSize items per
            // page.
            InformationInfo information = new InformationInfo();
            information.qsdm = QSDM;
            information.informationId = typeList.get(0).id;
            information.start = startPos;
            information.requestNum = pageSize;
            presenter.requestInformation(information);
        }
    }

    @Override
    protected void setContentLayout(final Bundle bundle) {
        setContentView(R.layout.ql_activity_information);
    }

    @Override
    protected void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.ptrlv_information);

        titleView.setText("资讯");
        setupRefreshLabels();
    }

    @Override
    protected void initData() {
        // The presenter is created and registered before any request is sent; its replies come
        // back through showInformationTypes and showInformationList.
        presenter = new NewsPresenter<InformationActivity>(this);
        presenter.registerEventBus();

        adapter = new QuickAdapter<InformationBean>(this, R.layout.ql_item_listview_news_title) {
            @Override
            protected void convert(BaseAdapterHelper helper, InformationBean item) {
                helper.setText(R.id.tv_label, item.title);
                helper.setText(R.id.tv_date, item.date);
            }
        };
        listView.setAdapter(adapter);

        // Only the type list is requested here; item pages follow once buildTypeTabs has run.
        presenter.requestInformationList(QSDM);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InformationActivity.this.finish();
            }
        });

        /**
         * 每个item的点击处理
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions are one ahead of items, so position 1 reads items.get(0).
                InformationBean item = items.get(position - 1);
                Intent intent = new Intent(InformationActivity.this, ExplainActivity.class);
                intent.putExtra("title", "券商资讯");
                intent.putExtra("url", item.content);
                startActivity(intent);
            }
        });

        /**
         * 上拉加载的监听
         */
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Before types arrive there is nothing to page, so the pull indicator is ended at
                // once.
                if (typeList == null || selectedIndex < 0) {
                    listView.onRefreshComplete();
                    return;
                }
                InformationInfo information = new InformationInfo();
                information.qsdm = QSDM;
                information.informationId = typeList.get(selectedIndex).id;
                // startPos advances before the request is sent, so with pageSize 10 the first pull
                // asks from 11.
                startPos += pageSize;
                information.start = startPos;
                information.requestNum = pageSize;
                presenter.requestInformation(information);
            }
        });
    }

    @Override
    public void onReceiveMessage(Message message) {

    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Checking the tab that is already selected does nothing; a real switch restarts paging at
        // 1 for the new type.
        if(selectedIndex != checkedId) {
            items.clear();
            startPos = 1;

            selectedIndex = checkedId;
            // Turns pull-up back on in case a short page for the previous type had set the mode to
            // DISABLED.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            InformationInfo information = new InformationInfo();
            information.qsdm = QSDM;
            information.informationId = typeList.get(selectedIndex).id;
            information.start = startPos;
            information.requestNum = pageSize;
            presenter.requestInformation(information);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped while presenter is null; otherwise it undoes the registration made in initData.
        if (presenter != null) {
            presenter.unregisterEventBus();
        }
    }

    @Override
    public void showInformationTypes(final List<InformationBean> informationBeans) {
        // Stored before the tabs are built, because buildTypeTabs and later page requests read
        // type ids from typeList.
        typeList = informationBeans;
        buildTypeTabs();
    }

    @Override
    public void showInformationList(final List<InformationBean> informationBeanItems) {
        // A page shorter than pageSize, such as 7 items when 10 were asked for, turns pull-up off
        // until the next tab switch.
        if (informationBeanItems.size() < pageSize) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Pages accumulate here, and the adapter is given the whole list each time.
        items.addAll(informationBeanItems);
        adapter.replaceData(items);
        // Ends the pull indicator that onRefresh started.
        listView.onRefreshComplete();
    }
}
