/*
 * Shows trade history records as a paged table split into a fixed left column and a
 * sideways-scrolling right part. A config section named by the query type supplies the column ids,
 * the titles and two function codes. Each page request goes out through the app's trade network
 * object with this fragment's handler attached. Replies arrive in dispatchMessage, which rebuilds
 * orderList, works out the page count from the total in field 1831 and refreshes both adapters.
 * initView uses views and colors that initData looks up, so initData has to run first. With
 * secondary function code 20 all records are fetched at once and paging is hidden.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史查询界面
 */
public class HistoryQueryFragment extends BaseFragment implements StockHistoryQueryActivity.OnQueryClickListener {
    protected TextView titleView;
    protected LinearLayout titleContainer;
    protected LinearLayout mainTitleLayout;
    protected LinearLayout pageLayout;
    protected MLinkageHScrollView titleScrollView;
    protected PullToRefreshScrollView refreshScrollView;
    protected MLinkageHScrollView contentScrollView;
    protected RelativeLayout bufferLayout;
    /**
     * leftList shows only the first configured column and rightList shows the rest, so that row
     * heights stay matched side by side.
     */
    protected ScrollListView leftList, rightList;
    /**
     * Both adapters read the same orderList; leftAdapter is built in mode 1 and rightAdapter in
     * mode 0.
     */
    protected MQueryAdapter leftAdapter, rightAdapter;
    /**
     * Holds only the rows of the latest reply, because parseOrders clears it before refilling.
     */
    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Column ids in config order; index 0 is the column shown in the left list and the fixed title
     * cell.
     */
    protected List<Integer> columnIds = new ArrayList<>();
    /**
     * Maps each column id to its title; a repeated id keeps the last title read.
     */
    private SparseArray<String> columnNames;
    private int dividerColor, textColor;
    /**
     * primaryFunc and secondaryFunc come from the first and second comma-separated fields of the
     * func1 config entry and are sent with every request; secondaryFunc also filters replies by
     * msg.arg1.
     */
    private int primaryFunc = 0;
    private int secondaryFunc = 0;
    /**
     * Taken from field 1831 of each reply.
     */
    private int totalCount; //总数据条数
    private int totalPages; //总页数
    private String queryType = "";//查询类型
    private int pageSize = 10;//页面数据条数
    /**
     * One-based index of the first record to request; page n starts at (n - 1) * pageSize + 1, so
     * page 3 starts at 21.
     */
    private int startIndex = 1;//开始索引
    private int currentPage = 1;//当前页数
    private TextView lastPageView, nextPageView;
    private String startDate, endDate;
    /**
     * Set to true on a pull from the end and to false on a pull from the start.
     */
    private boolean loadingMore; //是否加载更多

    /**
     * A pull from the start reloads from record 1 and re-enables both pull directions. A pull from
     * the end asks for the next block, or reports that there is no more data.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                loadingMore = false;
                startIndex = 1;
                requestData();
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                // Compares the rows held from the last reply with the server total; for example,
                // 10 rows against 35 passes.
                if (orderList.size() < totalCount) {
                    loadingMore = true;
                    // Moves forward one page of records, for example from 1 to 11.
                    startIndex = startIndex + pageSize;
                    requestData();
                } else {
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                    refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // No request is sent on this branch, so the refresh animation has to be ended
                    // here.
                    refreshScrollView.onRefreshComplete();
                }
            }
        }
    };

    /**
     * Turns pulling off and sets the header and footer texts that are used once a pull mode is
     * enabled.
     */
    private void setupRefreshLabels() {
        // 设置下拉刷新属性
        refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 顶部下拉刷新属性
        ILoadingLayout startLabels = refreshScrollView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");
        startLabels.setLoadingDrawable(null);
        // 底部上拉加载属性
        ILoadingLayout endLabels = refreshScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
    }

    /**
     * Reads the query type and date range from the arguments. A missing key gives null, which
     * replaces the empty default of queryType.
     */
    protected void initBase() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    /**
     * Sends one page request built from the account's fund account, password, paging fields and
     * date range. The handler is set first so that the reply reaches dispatchMessage.
     */
    protected void requestData() {
        app.mTradegpNet.setHandler(mainHandler);
        StockPosition entrust = new StockPosition();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        entrust.zjzh = basicInfo.ZJZH;
        entrust.Pwd = basicInfo.PassWord;
        entrust.start = startIndex;
        entrust.requesNum = pageSize;
        entrust.dataStart = startDate;//开始时间
        entrust.dataStop = endDate;//结束时间
        entrust.type = queryType;
        // Function code 20 asks for the whole result set (count -1 from start 0) instead of a
        // single page.
        if (secondaryFunc == 20) {
            entrust.requesNum = -1;
            entrust.start = 0;
        }
        TradeNetProcess.sendStockPositionRequest(app.mTradegpNet, entrust, primaryFunc, secondaryFunc);
    }

    protected void bindPageButtons() {
        rootView.findViewById(R.id.tv_last_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上一页(首页)
                int page = currentPage - 1;
                if (page >= 1) {
                    // Equals (page - 1) * pageSize + 1; on page 3 the click moves to page 2 and
                    // startIndex becomes 11.
                    startIndex = (page * pageSize + 1) - pageSize;
                    currentPage = page;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                } else if (currentPage == 1) {
                    startIndex = 1;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                }
            }
        });
        rootView.findViewById(R.id.tv_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下一页(末页)
                int page = currentPage + 1;
                // Moves forward only while another page exists; on page 4 of 4 the click is
                // ignored.
                if (page <= totalPages) {
                    // The first record of the next page; going from page 2 to page 3 gives 2 * 10
                    // + 1 = 21.
                    startIndex = (currentPage * pageSize) + 1;
                    currentPage = page;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery2;
    }

    @Override
    public void initView() {
        // Registers for the activity's query button only when the host is
        // StockHistoryQueryActivity.
        if (getActivity() instanceof StockHistoryQueryActivity) {
            ((StockHistoryQueryActivity) getActivity()).setOnQueryClickListener(this);
        }
        initBase();
        // Has to run before requestData because it sets the function codes that the request sends.
        loadColumns(queryType);
        // Mode 1 builds a single cell for the first column, and mode 0 builds one cell for each
        // remaining column.
        leftAdapter = new MQueryAdapter(1);
        rightAdapter = new MQueryAdapter(0);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);
        requestData();
        setupRefreshLabels();
    }

    @Override
    public void initData() {
        leftList = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightList = (ScrollListView) rootView.findViewById(R.id.lv_right);
        titleScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.ll_title);
        mainTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_title);
        pageLayout = (LinearLayout) rootView.findViewById(R.id.ll_page);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        lastPageView = (TextView) rootView.findViewById(R.id.tv_last_page);
        nextPageView = (TextView) rootView.findViewById(R.id.tv_next_page);

        // Linked both ways, so a sideways scroll of the title row or of the content moves the
        // other one too.
        titleScrollView.setLinkageScrollView(contentScrollView);
        contentScrollView.setLinkageScrollView(titleScrollView);

        refreshScrollView.setOnRefreshListener(refreshListener);
        // Read here because loadColumns uses these colors when it builds the title cells.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        bindPageButtons();
    }

    /**
     * Reads the column layout from the config section named by type. cn gives the count, so cn = 3
     * reads keys c1, c2 and c3. In each entry the first comma field is the title, and the third
     * field's first colon-separated part is the column id.
     */
    private void loadColumns(String type) {
        iniFile = app.getTradeCfg();
        columnNames = new SparseArray<>();
        int columns = iniFile.ReadInt(type, "cn", 0);
        String tmpValue = iniFile.ReadString(type, "func1", "");
        primaryFunc = STD.getValueInt(tmpValue, 1, ',');
        secondaryFunc = STD.getValueInt(tmpValue, 2, ',');
        int colId;
        for (int i = 0; i < columns; i++) {
            String ck = "c" + (i + 1);
            tmpValue = iniFile.ReadString(type, ck, "");

            String columnName = STD.getValue(tmpValue, 1, ',');
            String columnResove = STD.getValue(tmpValue, 3, ',');
            colId = STD.getValueInt(columnResove, 1, ':');

            // Ids are appended without clearing earlier entries, so every call adds to columnIds.
            columnIds.add(colId);
            columnNames.put(colId, columnName);
        }
        for (int i = 0; i < columnIds.size(); i++) {
            // The first title fills the fixed titleView. Each later title becomes a cell one third
            // of the screen wide in the scrolling title row, the same width as the mode 0 row
            // cells.
            if (i == 0) {
                titleView.setText(columnNames.get(columnIds.get(i)));
                titleView.setTextColor(textColor);
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(columnNames.get(columnIds.get(i)));
                tv.setTextColor(textColor);
                tv.setPadding(0, 15, 0, 15);
                tv.setTextSize(14);
                tv.setBackgroundColor(dividerColor);
                titleContainer.addView(tv);
            }
        }
        // With function code 20 only the first column is shown, so the main title row is hidden.
        if (secondaryFunc == 20)
            mainTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Works like requestData but stores the new dates first, so later paging and pulls keep the
     * same range.
     */
    protected void queryByDate(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        app.mTradegpNet.setHandler(mainHandler);
        StockPosition entrust = new StockPosition();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        entrust.zjzh = basicInfo.ZJZH;
        entrust.Pwd = basicInfo.PassWord;
        entrust.start = startIndex;
        entrust.requesNum = pageSize;
        entrust.dataStart = startDate;
        entrust.dataStop = endDate;
        entrust.type = queryType;
        if (secondaryFunc == 20) {
            entrust.requesNum = -1;
            entrust.start = 0;
        }
        TradeNetProcess.sendStockPositionRequest(app.mTradegpNet, entrust, primaryFunc, secondaryFunc);
    }

    /**
     * The bundle keys query_type, startdate and enddate are read by initBase.
     */
    public static HistoryQueryFragment newInstance(Bundle bundle) {
        HistoryQueryFragment fragment = new HistoryQueryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Runs for every message, so any progress dialog closes whatever the outcome.
        dismissProgress();
        switch (msg.what) {
            case 100:
                // Ignores replies tagged with a function code other than this fragment's own.
                if (msg.arg1 != secondaryFunc) return;
                if (msg.obj instanceof MDBFNew) {
                    MDBFNew mDbfNew = (MDBFNew) msg.obj;
                    parseOrders(mDbfNew);
                    int newCount = mDbfNew.getInt(1831);
                    totalCount = newCount;
                    // When the total is 0, totalPages and the page labels keep their previous
                    // values.
                    if (totalCount != 0) {
                        // Ceiling division: a total of 35 with pageSize 10 gives 4 pages, and a
                        // total of 30 gives 3.
                        totalPages = totalCount % pageSize > 0 ? (totalCount / pageSize) + 1 : totalCount / pageSize;
                        if (currentPage == 1)
                            lastPageView.setText(String.format("首页(第%d页)", currentPage));
                        else lastPageView.setText(String.format("上一页(第%d页)", currentPage));
                        if (currentPage == totalPages)
                            nextPageView.setText(String.format("末页(共%d页)", totalPages));
                        else nextPageView.setText(String.format("下一页(共%d页)", totalPages));
                    }
                    // Hides the overlay that onQuery shows before each new query.
                    bufferLayout.setVisibility(View.GONE);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();

                    refreshScrollView.onRefreshComplete();
                    // With function code 20 only the left list remains, with no paging bar and no
                    // row dividers.
                    if (secondaryFunc == 20) {
                        contentScrollView.setVisibility(View.GONE);
                        pageLayout.setVisibility(View.GONE);
                        leftList.setDividerHeight(0);
                    }
                }
                break;
            // Codes 102 and 106 leave the data as it is and only clear the loading state and the
            // refresh animation.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshScrollView.onRefreshComplete();
                break;
        }
    }

    private void parseOrders(MDBFNew mDbfNew) {
        // Skips parsing once the fragment is detached.
        if (getActivity() == null) return;
        orderList.clear();
        int rowCount = mDbfNew.getRecordCount();
        for (int i = 0; i < rowCount; i++) {
            // Moves the result cursor to row i, which later getInt and getString calls on that row
            // depend on.
            mDbfNew.seek(i);
            OrderQueryInfo data = new OrderQueryInfo();
            data.FiledList.clear();
            // For function code 20 only the first column is kept, and rows whose trimmed value is
            // empty are left out.
            if (secondaryFunc == 20) {
                // 仅保留首列非空的记录
                int c = columnIds.get(0);
                String name = mDbfNew.getString(c).trim();
                if (!TextUtils.isEmpty(name)) {
                    data.FiledList.put(c, name);
                    orderList.add(data);
                }
            } else {
                for (int j = 0; j < columnIds.size(); j++) {
                    int colId = columnIds.get(j);
                    // Stores every configured column for this row, keyed by column id, for the
                    // adapters to read.
                    data.FiledList.put(colId, mDbfNew.getString(colId));
                }
                orderList.add(data);
            }
        }
    }

    /**
     * 监听到父控件的查询按钮点击
     *
     * @param startDate 起始日期
     * @param endDate   结束日期
     */
    @Override
    public void onQuery(String startDate, String endDate) {
        // Shows the overlay and empties the table before the new reply arrives.
        bufferLayout.setVisibility(View.VISIBLE);
        orderList.clear();
        // 清除分页数据
        startIndex = 1;
        currentPage = 1;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        // With either date empty, the request reuses the dates already held, from the arguments or
        // from an earlier query.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            requestData();
        } else {
            queryByDate(startDate, endDate);
        }
    }

    /**
     * Renders orderList rows. Mode 1 shows one full-width cell holding the first column, and mode
     * 0 shows one third-screen-wide cell for each later column.
     */
    class MQueryAdapter extends BaseAdapter {
        int mode = 0;

        public MQueryAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList == null ? null : orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                // The row layout depends on the app's long abbreviation setting.
                view = LayoutInflater.from(context).inflate(!QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation() ? com.sellalia.R.layout.ql_item_mlistview_query : com.sellalia.R.layout.ql_item_mlistview_query_long_abbreviation, parent, false);
                viewHolder.container = (LinearLayout) view.findViewById(R.id.ll_item);
                if (mode == 1) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    textView.setTextSize(11);
                    viewHolder.container.addView(textView);

                } else if (mode == 0) {
                    // One cell fewer than the column count, because the first column is shown by
                    // the mode 1 adapter.
                    for (int i = 0; i < columnIds.size() - 1; i++) {
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        textView.setTextSize(11);
                        viewHolder.container.addView(textView);
                    }
                }
                view.setTag(viewHolder);
            } else viewHolder = (ViewHolder) view.getTag();
            if (mode == 1) {
                TextView textView = (TextView) viewHolder.container.getChildAt(0);
                int col0Id = columnIds.get(0);
                textView.setText(orderList.get(position).FiledList.get(col0Id));
            } else if (mode == 0) {
                int colId;
                TextView tmpTV;
                for (int i = 1; i < columnIds.size(); i++) {
                    // Cell i - 1 holds column i, because column 0 is not in this row.
                    tmpTV = (TextView) viewHolder.container.getChildAt(i - 1);
                    colId = columnIds.get(i);
                    tmpTV.setText(orderList.get(position).FiledList.get(colId));
                }
            }
            return view;
        }

        class ViewHolder {
            private LinearLayout container;

        }
    }
}
