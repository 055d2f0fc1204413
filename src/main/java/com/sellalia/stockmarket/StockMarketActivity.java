/*
 * Shows a market quote board: a first row of market tabs, an optional second row of sub-market
 * tabs, and a two-part stock table whose left and right lists are filled from the same
 * StockListData. Market and sub-market tabs are read from the hq config (section "hq_market_type",
 * then the section named by each market's extra). Picking a tab calls StockNetRequest, and the
 * replies come back through onReceiveMessage and are drawn by showStockList. Header clicks and
 * pull-up load-more send the request again with a sort code and a row count. Both go through
 * requestStockList, which picks the request kind from currentMarketType.
 */
package com.sellalia.stockmarket;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情板块
 */
public final class StockMarketActivity extends BaseActivity {

    public static final String TAG = StockMarketActivity.class.getSimpleName();

    private ScrollListView contentLeftListView;
    private ScrollListView contentRightListView;
    private MLinkageHScrollView titleHScrollView;
    private MLinkageHScrollView contentHScrollView;
    private TextView leftTitleView;
    private LinearLayout titleContainer;
    private RecyclerView firstSubTitleView;
    private RecyclerView secondSubTitleView;
    private LeftContentViewAdapter leftContentAdapter;
    private RightContentViewAdapter rightContentAdapter;
    private SubTitleRecyclerAdapter firstSubTitleAdapter;
    private SubTitleRecyclerAdapter secondSubTitleAdapter;
    private ImageView searchButton;
    private TextView backButton;
    private LinearLayoutManager firstLayoutManager;
    private LinearLayoutManager secondLayoutManager;
    private PullToRefreshScrollView contentScrollView;
    private MyHeadOnClickListener headClickListener;
    private QlMobileApp app;
    private StockNetRequest netRequest;
    /**
     * Count of market entries read from "hq_market_type"; it can be larger than
     * marketTitles.size() because empty entries are skipped.
     */
    private int marketCount;
    private int subTitleCount;
    /**
     * Market tabs in config order; the tab whose type is 1 is drawn as selected, and each subtitle
     * holds the entry's index as text.
     */
    private final ArrayList<SMTitleBean> marketTitles = new ArrayList();
    /**
     * Sub-market tabs of the selected market, rebuilt by selectMarket; empty when that market's
     * section has a count of 0.
     */
    private final ArrayList<SMTitleBean> subTitles = new ArrayList();
    private MIniFile hqConfig;
    /**
     * Extra rows added by each pull-up load-more.
     */
    private int pageSize = 10;
    int loadedCount;
    int pageIndex;
    /**
     * Sort code sent with list requests; bit 0x80 set means descending, e.g. a column code 5
     * becomes 0x85 (133) on the second click.
     */
    int sortType = 0;

    /**
     * Sort code of the last header click, used to skip a repeat click on the boardNames[1] column.
     */
    private int lastSortType = 0;
    /**
     * True after a header click, so showStockList keeps the header views and their arrow instead
     * of rebuilding them.
     */
    private boolean sortActive = false;
    SMTitleBean currentBean = new SMTitleBean();
    /**
     * Index of the selected market; requestStockList maps 0..6 to the request kind, using the same
     * mapping requestByType applies to subtitle strings.
     */
    private int currentMarketType = 0;

    /**
     * Only a pull from the end acts; load-more asks again from index 0 with a larger count, e.g.
     * loadedCount 10 and pageSize 10 request rows 0..19 in the current sort order.
     */
    private final PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

            /** 区分：PULL_FROM_START   PULL_FROM_END */

            if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START
                    && refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                // 加载更多
                requestStockList(currentBean, sortType, 0, loadedCount + pageSize);
            }
        }
    };

    private void setupPullLabels() {

        // 添加 "加载更多" 的页脚 (设置上拉加载文字、图片)
        contentScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The mode is set first so that only a pull-up can start a refresh, which is the only case
        // refreshListener handles.
        ILoadingLayout loadingLayout = contentScrollView.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载");
        loadingLayout.setRefreshingLabel("好嘞! 正在加载...");
        loadingLayout.setReleaseLabel("松开加载");
        loadingLayout.setLoadingDrawable(null);
        loadingLayout.setLastUpdatedLabel("----");
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_mystock);
    }

    @Override
    protected void initParams() {
        app = QlMobileApp.getInstance();
        hqConfig = app.getStockHqCfg();
        // The activity passes itself and mainHandler, and list replies come back as messages to
        // onReceiveMessage.
        netRequest = new StockNetRequest(this, mainHandler, this);
    }

    @Override
    protected void initData() {
        /** 加载市场标题*/
        loadMarketTitles();
        // Requires at least one non-empty market entry in the config, because get(0) is called
        // before selectMarket checks for an empty list.
        selectMarket(marketTitles.get(0));

        /** 刷新控件 */
        setupPullLabels();
    }

    @Override
    protected void initView() {
        backButton = (TextView) findViewById(R.id.tv_back);
        firstSubTitleView = (RecyclerView) findViewById(R.id.first_subtitle);
        secondSubTitleView = (RecyclerView) findViewById(R.id.second_subtitle);

        firstLayoutManager = new LinearLayoutManager(this);
        firstLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        firstSubTitleView.setLayoutManager(firstLayoutManager);

        firstSubTitleAdapter = new SubTitleRecyclerAdapter(this, screenWidth);
        firstSubTitleView.setAdapter(firstSubTitleAdapter);

        secondLayoutManager = new LinearLayoutManager(this);
        secondLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        secondSubTitleView.setLayoutManager(secondLayoutManager);

        secondSubTitleAdapter = new SubTitleRecyclerAdapter(this, screenWidth);
        secondSubTitleView.setAdapter(secondSubTitleAdapter);

        contentLeftListView = (ScrollListView) findViewById(R.id.content_Left);
        contentRightListView = (ScrollListView) findViewById(R.id.content_right);
        titleHScrollView = (MLinkageHScrollView) findViewById(R.id.lhsv_title);
        contentHScrollView = (MLinkageHScrollView) findViewById(R.id.lhsv_Content);
        // Each horizontal scroll view is set as the other's linkage partner, in both directions,
        // so the header strip and the content columns are paired.
        titleHScrollView.setLinkageScrollView(contentHScrollView);
        contentHScrollView.setLinkageScrollView(titleHScrollView);

        leftContentAdapter = new LeftContentViewAdapter(this, screenWidth);
        rightContentAdapter = new RightContentViewAdapter(this, screenWidth);
        contentLeftListView.setAdapter(leftContentAdapter);
        contentRightListView.setAdapter(rightContentAdapter);
        leftTitleView = (TextView) findViewById(R.id.title_left);
        leftTitleView.setText("名称");
        titleContainer = (LinearLayout) findViewById(R.id.title_right);

        contentScrollView = (PullToRefreshScrollView) findViewById(R.id.contentScrollView);
        contentScrollView.setOnRefreshListener(refreshListener);
        searchButton = (ImageView) findViewById(R.id.search_btn);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Points the quote link's handler at this screen before opening search, so later
                // quote replies arrive in onReceiveMessage; the message filter there depends on
                // this.
                app.mHqNet.setHandler(mainHandler);
                Handler handler = app.mHqNet.getHandler();
                SearchWindow searchWindow = SearchWindow.getInstance(app, context, handler, contentScrollView);
                searchWindow.showWindow();
            }
        });

        firstSubTitleAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                SMTitleBean queryTitle = (SMTitleBean) data;

                // Marks only the tapped tab as selected by matching subtitles, which are unique
                // because they are the entry indexes.
                for (int i = 0; i < marketTitles.size(); i++) {
                    if (queryTitle.getSubtitle().equals((marketTitles.get(i)).getSubtitle())) {
                        (marketTitles.get(i)).type = 1;
                        // The subtitle is the market index text set in loadMarketTitles, so later
                        // sorts, load-more and sub-tab requests use this market's request kind.
                        currentMarketType = Integer.parseInt((marketTitles.get(i)).getSubtitle());
                    } else {
                        (marketTitles.get(i)).type = 0;
                    }
                }
                firstSubTitleAdapter.setTitles(marketTitles);
                firstSubTitleAdapter.notifyDataSetChanged();
                selectMarket(queryTitle);
            }
        });

        secondSubTitleAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                SMTitleBean queryTitle = (SMTitleBean) data;

                for (int i = 0; i < subTitles.size(); i++) {
                    if (queryTitle.getSubtitle().equals((subTitles.get(i)).getSubtitle())) {
                        (subTitles.get(i)).type = 1;
                    } else {
                        (subTitles.get(i)).type = 0;
                    }
                }
                secondSubTitleAdapter.setTitles(subTitles);
                secondSubTitleAdapter.notifyDataSetChanged();
                // Clearing sortActive makes the next reply rebuild the headers without an arrow,
                // matching the unsorted first page of 10 rows requested below.
                sortActive = false;
                requestStockList(data, 0, 0, 10);
            }
        });
        headClickListener = new MyHeadOnClickListener();
        leftTitleView.setOnClickListener(headClickListener);
    }

    /**
     * Uses firstSubTitleAdapter, so it must run after initView has created it.
     */
    public void loadMarketTitles() {
        marketCount = hqConfig.ReadInt("hq_market_type", "cn", 0);
        marketTitles.clear();

        for (int i = 0; i < marketCount; i++) {
            // Entries are named c1..cN, comma-separated, with field 1 the tab text and field 2 the
            // config section that lists the market's sub-tabs.
            String configItem = "c" + String.valueOf(i + 1);
            String text = hqConfig.ReadString("hq_market_type", configItem, "");
            if (!("".equals(text))) {
                String title = STD.getValue(text, 1, ',');
                String requestType = STD.getValue(text, 2, ',');
                SMTitleBean titleBean = new SMTitleBean();
                // Only the entry at index 0 is preselected and sets currentMarketType to 0; if c1
                // is empty, no tab starts highlighted.
                if (i == 0) {
                    // 添加类型用于设置标题文本颜色
                    titleBean.setType(1);
                    currentMarketType = i;
                }
                titleBean.setTitle(title);
                titleBean.setExtra(requestType);
                // The subtitle keeps the raw index i, so after a skipped empty entry the indexes
                // have gaps, e.g. with c2 empty the tabs carry "0", "2", "3".
                titleBean.setSubtitle(String.valueOf(i));
                marketTitles.add(titleBean);
            }
        }
        firstSubTitleAdapter.setTitles(marketTitles);
        firstSubTitleAdapter.notifyDataSetChanged();
    }


    private void showStockList(List<StockInfo> stocks) {

        // Headers are rebuilt only for an unsorted list; during a sort the existing views keep the
        // arrow that updateHeadArrow placed.
        if (!this.sortActive) {
            titleContainer.removeAllViews();
            // Columns start at boardNames index 2, and each is one fifth of the screen wide, so
            // five columns fit across before horizontal scrolling.
            for (int i = 2; i < StockMarketTool.boardNames.length; i++) {
                TextView v = new TextView(this);
                v.setLayoutParams(new LinearLayout.LayoutParams((screenWidth / 5), LinearLayout.LayoutParams.MATCH_PARENT));
                v.setGravity(Gravity.CENTER);
                v.setText(StockMarketTool.boardNames[i]);
                v.setOnClickListener(headClickListener);
                // Headers start gray; updateHeadArrow turns the sorted column red.
                v.setTextColor(Color.GRAY);
                titleContainer.addView(v);
            }
        }
        // Both adapters get the same rows and column codes, so a left row and the right row at the
        // same position belong to the same stock.
        List<Integer> boardCodes = new ArrayList<>();
        for (int i = 0; i < StockMarketTool.boardCodes.length; i++) {
            boardCodes.add(StockMarketTool.boardCodes[i]);
        }
        leftContentAdapter.updateData(stocks, boardCodes);
        rightContentAdapter.updateData(stocks, boardCodes);

        leftContentAdapter.notifyDataSetChanged();
        rightContentAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the first request for a market, chosen by its subtitle index: market "1" is queried
     * with its own bean, and all the others use the first sub-tab.
     */
    private void requestByType(SMTitleBean queryTitle) {
        if ("0".equals(queryTitle.getSubtitle())) {
            if (subTitles != null && subTitles.size() > 0) {
                // Nothing is requested when the sub-tab list is empty or the subtitle is outside
                // "0".."6", so the table keeps its old rows.
                netRequest.requestStockInfo(subTitles.get(0), 0, 0, 10);
            }
        } else if ("1".equals(queryTitle.getSubtitle())) {
            netRequest.requestIndex(queryTitle, 0, 0, 10);
        } else if ("2".equals(queryTitle.getSubtitle())) {
            if (subTitles != null && subTitles.size() > 0) {
                netRequest.requestBlock(subTitles.get(0), 0, 0, 10);
            }
        } else if ("3".equals(queryTitle.getSubtitle())) {
            if (subTitles != null && subTitles.size() > 0) {
                netRequest.requestHK(subTitles.get(0), 0, 0, 10);
            }
        } else if ("4".equals(queryTitle.getSubtitle())) {
            if (subTitles != null && subTitles.size() > 0) {
                netRequest.requestUS(subTitles.get(0), 0, 0, 10);
            }
        } else if ("5".equals(queryTitle.getSubtitle())) {
            if (subTitles != null && subTitles.size() > 0) {
                netRequest.requestFutures(subTitles.get(0), 0, 0, 10);
            }
        } else if ("6".equals(queryTitle.getSubtitle())) {
            if (subTitles != null && subTitles.size() > 0) {
                netRequest.requestGlobalSC(subTitles.get(0), 0, 0, 10);
            }
        }
    }


    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Codes 100 and 101 are handled the same way; 101 is only logged in addition as pushed
        // data.
        switch (msg.what) {
            case 100:
            case 101://推送刷新上来的数据
                if (msg.what == 101) {
                    L.i(TAG, "handleMessage--->MSG_PUSH_DATA");
                }
                // The quote link hands this screen every reply while it holds the link's handler, also
                // other screens' menu and quote lists; only the rank lists are shown.
                if (!(msg.obj instanceof StockListData)) break;

                StockListData stockDatas = (StockListData) msg.obj;
                showStockList(stockDatas.mStockInfos);
                // This runs for both initial and pushed data, so a pending load-more footer is
                // closed whenever rows arrive.
                contentScrollView.onRefreshComplete();
                break;
        }
    }

    /**
     * Rebuilds the second tab row for the chosen market and requests its first page, using the
     * market bean's extra as the config section name.
     */
    public void selectMarket(SMTitleBean queryTitle) {
        if (marketTitles == null || marketTitles.size() == 0)
            return;
        // Reset so that the reply for the new market rebuilds headers without a sort arrow.
        this.sortActive = false;
        String extra = queryTitle.getExtra();
        // A count of 0 hides the second row and empties subTitles.
        subTitleCount = hqConfig.ReadInt(extra, "cn", 0);
        String title = "";
        String subtitle = "";
        if (subTitleCount == 0) {
            secondSubTitleView.setVisibility(RecyclerView.GONE);
            subTitles.clear();
        } else {
            secondSubTitleView.setVisibility(RecyclerView.VISIBLE);
            // Unlike loadMarketTitles, empty entries are not skipped here, and each subtitle is
            // field 2 of the entry, not an index.
            subTitles.clear();
            for (int i = 0; i < subTitleCount; i++) {

                String configItem = "c" + String.valueOf(i + 1);
                String text = hqConfig.ReadString(extra, configItem, "");
                title = STD.getValue(text, 1, ',');
                subtitle = STD.getValue(text, 2, ',');
                SMTitleBean titleBean = new SMTitleBean();
                // 添加类型用于设置标题文本颜色
                if (i == 0) {
                    titleBean.setType(1);
                }
                titleBean.setTitle(title);
                titleBean.setSubtitle(subtitle);
                subTitles.add(titleBean);
            }
            secondSubTitleAdapter.setTitles(subTitles);
            secondSubTitleAdapter.notifyDataSetChanged();
        }
        // Runs even when no sub-tabs exist, so the index market (subtitle "1") still gets its
        // request.
        requestByType(queryTitle);
    }

    /**
     * The local pageSize hides the field; any currentMarketType outside 0..6 only logs an error
     * and sends nothing.
     */
    private void requestStockList(Object data, int orderBy, int startIndex, int pageSize) {
        if (currentMarketType == 0) {
            netRequest.requestStockInfo(data, orderBy, startIndex, pageSize);
        } else if (currentMarketType == 1) {
            netRequest.requestIndex(data, orderBy, startIndex, pageSize);
        } else if (currentMarketType == 2) {
            netRequest.requestBlock(data, orderBy, startIndex, pageSize);
        } else if (currentMarketType == 3) {
            netRequest.requestHK(data, orderBy, startIndex, pageSize);
        } else if (currentMarketType == 4) {
            netRequest.requestUS(data, orderBy, startIndex, pageSize);
        } else if (currentMarketType == 5) {
            netRequest.requestFutures(data, orderBy, startIndex, pageSize);
        } else if (currentMarketType == 6) {
            netRequest.requestGlobalSC(data, orderBy, startIndex, pageSize);
        } else {
            L.e(TAG, "no request");
        }
    }

    /**
     * Direction of the last header click; true adds a "↓" arrow and false adds a "↑" arrow in
     * updateHeadArrow.
     */
    private boolean sortAscending = true;

    /**
     * 数据排序
     */
    private class MyHeadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView view = (TextView) v;
            String headText = new String();
            headText = view.getText().toString();
            // The arrow is dropped before the name lookup so that a sorted header still matches
            // its name in boardNames.
            if (headText.endsWith("↓") || headText.endsWith("↑")) {
                headText = headText.substring(0, headText.length() - 1);
            }
            CharSequence[] heads = StockMarketTool.boardNames;
            // When no name matches, index 0 is used, so the code for itemIds[0] is requested.
            int headNum = 0;
            for (int i = 0; i < heads.length; i++) {
                if (headText.compareToIgnoreCase(heads[i].toString()) == 0) {
                    L.i(TAG, "headText = " + headText + ", heads = " + heads[i]);
                    headNum = i;
                    break;
                }
            }

            /** 获取股票类型码值 */
            sortType = StockMarketTool.getStockTypeCode(StockMarketTool.itemIds[headNum]);

            // The boardNames[1] column resets to the unsorted order (code 0) and does nothing if
            // its code equals the last sort code.
            if (headText.compareToIgnoreCase(heads[1].toString()) == 0)
            {
                if (lastSortType == sortType) {
                    L.e(TAG, "Sort not! mSortTypeLast==mSortType");
                    return;
                }
                sortAscending = true;
                sortType = 0;
            }
            // The direction comes from the arrow the header shows before this click: no arrow or
            // "↑" gives ascending, "↓" gives descending. Repeated clicks therefore toggle, e.g.
            // code 5, then 0x85, then 5.
            if (((TextView) v).getText().toString().endsWith("↓")) {
                sortAscending = false;
                sortType = sortType | 0X80;
            } else if (((TextView) v).getText().toString().endsWith("↑")) {
                sortAscending = true;
                sortType = sortType & 0X7F;
            } else {
                sortAscending = true;
                sortType = sortType & 0X7F;
            }

            // This must come after reading the arrow above, because it strips the old arrow, which
            // may be on this same header, before adding the new one.
            updateHeadArrow(view);

            // Always starts again from the first 10 rows in the new order.
            requestStockList(currentBean, sortType, 0, 10);

            // sortActive is set after the request, so the reply keeps these header views.
            lastSortType = sortType;
            sortActive = true;
        }
    }

    /**
     * 更新头部箭头方向
     *
     * @param view 被点击的表头
     */
    private void updateHeadArrow(TextView view) {
        // Clears the arrow from the first header that shows one and greys it; at most one arrow is
        // expected at a time.
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            TextView textView = (TextView) titleContainer.getChildAt(i);
            String text = textView.getText().toString();
            if (text.endsWith("↓") || text.endsWith("↑")) {
                text = text.substring(0, text.length() - 1);
                textView.setText(text);
                textView.setTextColor(Color.GRAY);
                break;
            }
        }
        // The boardNames[1] column never shows an arrow, so a click on it only clears the arrow
        // from the other column.
        if (view.getText().toString().compareToIgnoreCase(StockMarketTool.boardNames[1].toString()) == 0)
            return;
        if (sortAscending) {
            view.setText(view.getText() + "↓");
            view.setTextColor(Color.RED);
        } else {
            view.setText(view.getText() + "↑");
            view.setTextColor(Color.RED);
        }
    }

    /**
     * Callback for the tab adapters; both listeners here cast data to the tapped SMTitleBean.
     */
    public interface MyItemClickListener {
        public void onItemClick(View view, Object data);
    }
}
