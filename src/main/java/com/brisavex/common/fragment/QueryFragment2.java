/*
 * Shows the results of one configurable trade query as a paged two-pane table: the first column is
 * in a fixed left list, and the other columns are in a right list that scrolls sideways together
 * with the header row. loadColumns reads the column ids, titles and function numbers from the
 * trade config section named by the "query_type" argument. requestQuery then sends a paged request
 * through app.mTradeqqNet. dispatchMessage receives the reply, rebuilds queryResults, and updates
 * the page labels and the loading state. Both adapters read the shared queryResults and columnIds
 * lists. startIndex and currentPage carry the paging position between the page buttons and the
 * next request.
 */
package com.brisavex.common.fragment;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import me.grantland.widget.AutofitTextView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件查询
 */
public final class QueryFragment2 extends BaseFragment {

    /**
     * Overlay that holds the progress bar and the empty-result text; setLoadingState decides which
     * of them shows.
     */
    private RelativeLayout bufferLayout;
    private TextView resultView;
    private ProgressBar progressBar;
    private MLinkageHScrollView contentScrollView;
    private PullToRefreshScrollView pullScrollView;
    private LinearLayout titleLayout;
    private ScrollListView leftListView;
    private ScrollListView rightListView;
    /**
     * Both adapters read the same queryResults list, so they must be notified together or the two
     * panes fall out of step.
     */
    private MQueryAdapter leftAdapter;
    private MQueryAdapter rightAdapter;
    private MLinkageHScrollView titleScrollView;
    /**
     * Rows of the current page only; handleRecords clears it before each reply is appended.
     */
    private final List<OrderQueryInfo> queryResults = new ArrayList<>();
    /**
     * Column ids in config order; index 0 is the left-pane column, and indexes 1 and up are the
     * right-pane columns and header cells.
     */
    private final List<Integer> columnIds = new ArrayList<>();
    private TextView titleView;
    private TextView lastPageView;
    private TextView nextPageView;
    private int funcId = 0;    //主功能号
    private int subFuncId = 0;   //子功能号
    private String queryType = "";   //要查询的类型
    private int pageSize = 20; //一页显示的个数
    /**
     * One-based record index of the first row of the requested page: page 1 starts at 1, page 2 at
     * 21 when pageSize is 20.
     */
    private int startIndex = 1;//开始位置
    /**
     * Menu whose code-to-name entries fill blank instrument-name cells; it is loaded in initView.
     */
    private TMenu menu = null;
    private int dividerColor;
    private int currentPage = 1;//当前页数
    /**
     * Derived from totalCount in dispatchMessage; the next-page button stops at this value.
     */
    private int totalPages;//总页数
    private int totalCount;//记录总条数
    private String startDate;
    private String endDate;
    private LinearLayout mainTitleLayout;
    private LinearLayout pageLayout;

    /**
     * Without arguments, queryType stays "" and the dates stay null.
     */
    private void initBase() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            // For a QSID of 11 inside OptionsQueryManageActivity, the date range is computed here
            // and written back into the activity's fields and date labels, so the activity shows
            // the range this fragment will request; the "startdate"/"enddate" arguments are then
            // ignored.
            if (app.getQSIDFromMIniFile() == 11) {
                if (getActivity() instanceof OptionsQueryManageActivity) {
                    startDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
                    endDate = DateUtils.getCurDate();
                    ((OptionsQueryManageActivity) getActivity()).startDate = startDate;
                    ((OptionsQueryManageActivity) getActivity()).endDate = endDate;
                    ((OptionsQueryManageActivity) getActivity()).startDateText.setText(DateUtils.convertorDate(startDate, "yyyyMMdd", "yyyy年MM月dd日"));
                    ((OptionsQueryManageActivity) getActivity()).endDateText.setText(DateUtils.convertorDate(endDate, "yyyyMMdd", "yyyy年MM月dd日"));
                }
            } else {
                startDate = getArguments().getString("startdate");
                endDate = getArguments().getString("enddate");
            }
        }
    }

    /**
     * 发送查询请求
     */
    private void requestQuery() {
        // The reply arrives through mainHandler, so it must exist before the network object is
        // pointed at it.
        if (mainHandler == null) initHandler();
        // Redirects replies from the shared trade connection to this fragment; a later setHandler
        // call by another screen would take replies away from it.
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tradeBaseBean.zjzh = basicInfo.ZJZH;
        tradeBaseBean.tradePwd = basicInfo.PassWord;
        // The page window comes from startIndex and pageSize, so the page buttons must update
        // startIndex before calling this.
        tradeBaseBean.start = startIndex;
        tradeBaseBean.requesNum = pageSize;
        // Sub-function 70 asks for all records in one reply (count -1 from start 0), which is why
        // the paging bar is hidden for it in dispatchMessage.
        if (subFuncId == 70) {
            tradeBaseBean.requesNum = -1;
            tradeBaseBean.start = 0;
        }
        // Null or empty dates are sent as they are; queryByDate relies on this to repeat the query
        // with the stored range.
        tradeBaseBean.dataStart = startDate;
        tradeBaseBean.dataStop = endDate;
        L.d("dataStart==" + startDate + ",dataStop==" + endDate);
        tradeBaseBean.type = queryType;
        TradeNetProcess.sendTradeBase(app.mTradeqqNet, tradeBaseBean, funcId, subFuncId);
    }

    /**
     * Both handlers change the page counter before the reply arrives and show the progress dialog,
     * which dispatchMessage dismisses.
     */
    private void bindPageListeners() {
        rootView.findViewById(R.id.tv_last_page).setOnClickListener(view -> {
            if (currentPage - 1 >= 1) {
                // Start of the previous page: from page 3 with pageSize 20 this gives 2*20+1-20 =
                // 21, the first record of page 2.
                startIndex = (currentPage - 1) * pageSize + 1 - pageSize;
                currentPage--;
                showProgress(getString(R.string.loading_query));
                requestQuery();
            } else if (currentPage == 1) {
                startIndex = 1;
                showProgress(getString(R.string.loading_query));
                requestQuery();
            }
        });
        rootView.findViewById(R.id.tv_next_page).setOnClickListener(view -> {
            // Stops at the last page; while totalPages is still 0 (no reply yet, or an empty
            // result) the button does nothing.
            if (currentPage + 1 <= totalPages) {
                // Start of the following page: from page 2 with pageSize 20 this gives 2*20+1 =
                // 41.
                startIndex = currentPage * pageSize + 1;
                currentPage++;
                showProgress(getString(R.string.loading_query));
                requestQuery();
            }
        });
    }

    private void initRefreshLabels() {
        // Pull actions are disabled, so the labels below only take effect if the mode is changed
        // later.
        pullScrollView.setMode(PullToRefreshBase.Mode.DISABLED);//不支持触发刷新功能
        ILoadingLayout startLabels = pullScrollView.getLoadingLayoutProxy(true, false);//初始化下拉刷新
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
        // A null drawable hides the default loading icon next to the labels.
        startLabels.setLoadingDrawable(null);

        ILoadingLayout endLabels = pullScrollView.getLoadingLayoutProxy(false, true);//初始化上拉加载
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("好嘞! 正在加载...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
        endLabels.setLoadingDrawable(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery2;
    }

    @Override
    public void initView() {
        initBase();
        // Must come before the adapters are used and before requestQuery, because it fills
        // columnIds and sets funcId and subFuncId, which the request carries.
        loadColumns(queryType);
        leftAdapter = new MQueryAdapter(1);
        rightAdapter = new MQueryAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);

        // When the app-wide menu is empty, the copy saved as JSON under "txbj_menu" is used
        // instead.
        if (app.mTMenu.menuList.size() <= 0) {
            menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            menu = app.mTMenu;
        }
        // Sends the first-page request right away; the reply is handled in dispatchMessage.
        requestQuery();
        initRefreshLabels();
    }

    @Override
    public void initData() {
        leftListView = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightListView = (ScrollListView) rootView.findViewById(R.id.lv_right);
        titleScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        pullScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        lastPageView = (TextView) rootView.findViewById(R.id.tv_last_page);
        nextPageView = (TextView) rootView.findViewById(R.id.tv_next_page);
        mainTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_title);
        pageLayout = (LinearLayout) rootView.findViewById(R.id.ll_page);

        // Each header and content scroller is linked to the other, so scrolling either one scrolls
        // both and the header cells stay above their data columns.
        titleScrollView.setLinkageScrollView(contentScrollView);
        contentScrollView.setLinkageScrollView(titleScrollView);

        // Read here because loadColumns paints the header cells with it.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        bindPageListeners();
    }

    /**
     * The bundle supplies "query_type" and, outside QSID 11, "startdate" and "enddate", which
     * initBase reads.
     */
    public static QueryFragment2 newInstance(Bundle bundle) {
        QueryFragment2 fragment = new QueryFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 处理条件查询返回消息
     */
    private void appendRecords(MDBFNew mData) {
        // The buy-quota query (function 16, sub-function 64) has its own row filter and exchange
        // mapping in appendQuotaRecords.
        if (subFuncId == 64 && funcId == 16) {
            appendQuotaRecords(mData);
            return;
        }
        for (int i = 0; i < mData.getRecordCount(); i++) {
            // Moves the reply cursor to record i; the getInt and getString calls below read from
            // the current record.
            mData.seek(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            // Field 22 is kept as the row's market and later picks the market icon in the adapter.
            orderQueryInfo.market = mData.getInt(22);
            orderQueryInfo.FiledList.clear();
            // In the all-records mode only the first column is stored, and rows whose value is
            // blank after trimming are dropped.
            if (subFuncId == 70) {
                int columnId = columnIds.get(0);
                String filed = mData.getString(columnId).trim();
                if (TextUtils.isEmpty(filed)) continue;
                orderQueryInfo.FiledList.put(columnId, filed);
                queryResults.add(orderQueryInfo);
            } else {
                for (int j = 0; j < columnIds.size(); j++) {
                    int columnId = columnIds.get(j);
                    String filed = mData.getString(columnId).trim();
                    orderQueryInfo.FiledList.put(columnId, filed);

                    // Column 220 gets an open/close suffix unless it already names one. The suffix
                    // comes from field 1998. When that field is empty, field 1750 is mapped
                    // instead: "1" gives 开仓, "2" gives 平仓, and "G" gives 合约持仓调整 and also drops the
                    // original text.
                    if (columnId == 220) {
                        boolean isContain = filed.contains("开仓") || filed.contains("平仓");
                        if (isContain) continue;
                        String entrust_bs = mData.getString(1998);
                        if (StringUtils.isEmpty(entrust_bs)) {
                            String type = mData.getString(1750);
                            switch (type) {
                                case "1":
                                    entrust_bs = "开仓";
                                    break;
                                case "2":
                                    entrust_bs = "平仓";
                                    break;
                                case "G":
                                    entrust_bs = "合约持仓调整";
                                    filed = "";
                                    break;
                            }
                        }
                        // For any other 1750 value the suffix stays as read from field 1998.
                        filed += entrust_bs;
                        orderQueryInfo.FiledList.put(columnId, filed);
                    }

                    // A blank column 737 is filled with the name of the menu entry whose code
                    // equals field 183. The loop does not break, so if several entries share that
                    // code, the last one wins.
                    if (columnId == 737 && (TextUtils.isEmpty(filed) || TextUtils.isEmpty(filed.trim()))) {
                        if (menu != null && menu.menuList.size() > 0) {
                            for (TypeTmenu temp : menu.menuList) {
                                if (temp.code.equals(mData.getString(183))) {
                                    orderQueryInfo.hyName = temp.name;
                                    orderQueryInfo.FiledList.put(737, orderQueryInfo.hyName);
                                }
                            }
                        }
                    }
                }
                // Every record is kept in this mode, even when all of its columns are blank.
                queryResults.add(orderQueryInfo);
            }
        }
    }

    /**
     * Same request as requestQuery, but it stores the given range first so later page changes keep
     * using it.
     */
    private void queryByDateRequest(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        if (mainHandler == null) initHandler();
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tradeBaseBean.zjzh = basicInfo.ZJZH;
        tradeBaseBean.tradePwd = basicInfo.PassWord;
        tradeBaseBean.start = startIndex;
        tradeBaseBean.requesNum = pageSize;
        if (subFuncId == 70) {
            tradeBaseBean.requesNum = -1;
            tradeBaseBean.start = 0;
        }
        tradeBaseBean.dataStart = startDate;
        tradeBaseBean.dataStop = endDate;
        L.d("dataStart==" + startDate + ",dataStop==" + endDate);
        tradeBaseBean.type = queryType;
        TradeNetProcess.sendTradeBase(app.mTradeqqNet, tradeBaseBean, funcId, subFuncId);
    }

    /**
     * 加载列
     */
    private void loadColumns(String strType) {
        // Each query type is a section of the trade config; its name is the queryType argument.
        iniFile = app.getTradeCfg();//加载配置文件
        SparseArray<String> titlesArray = new SparseArray<>();
        // "cn" gives how many "cN" column entries to read; with the default 0 no columns are
        // added.
        int cn = iniFile.ReadInt(strType, "cn", 0);//查询返回的列数
        String tdgn = iniFile.ReadString(strType, "func1", "");
        String menu_title = iniFile.ReadString(strType, "c_title", "");
        // The function and sub-function numbers are the values at positions 1 and 2 of the
        // comma-separated "func1" entry; both travel with every request, and subFuncId also
        // filters replies.
        funcId = STD.getValueInt(tdgn, 1, ',');
        subFuncId = STD.getValueInt(tdgn, 2, ',');

        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleText.setText(menu_title);
        }
        // The pre-increment makes the keys run "c1" through "cn".
        for (int i = 0; i < cn; ) {
            String menuKey = "c" + (++i);//列ID
            String titleData = iniFile.ReadString(strType, menuKey, "");
            // In each column entry, position 1 holds the header title and position 3 holds the
            // column id, and only the part before any ':' counts.
            String c_title = STD.getValue(titleData, 1, ',');
            String col_id = STD.getValue(titleData, 3, ',');
            int colId = STD.getValueInt(col_id, 1, ':');
            columnIds.add(colId);
            // Titles are keyed by column id, so two entries with the same id both show the title
            // of the later one.
            titlesArray.put(colId, c_title);
        }

        for (int i = 0; i < columnIds.size(); i++) {
            // The first column's title goes into the fixed left header; the others become header
            // cells in the scrolling row.
            if (i == 0) {
                titleView.setText(titlesArray.get(columnIds.get(i)));
                titleView.setTextColor(getResources().getColor(R.color.text_gray));
                titleView.setBackgroundColor(dividerColor);
                TextSizeUtils.setTextSize(titleView, context, R.dimen.page_center_list_control_size);
                continue;
            }
            TextView textView = new TextView(context);
            // The width of one fifth of the screen must match the data cells created in
            // MQueryAdapter.getView, or the headers would not line up with the columns.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(titlesArray.get(columnIds.get(i)));
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setPadding(0, 15, 0, 15);
            TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
            textView.setBackgroundColor(dividerColor);
            titleLayout.addView(textView);
        }

        // The all-records mode shows only a single list, so the header row is hidden.
        if (subFuncId == 70) {
            mainTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 按日期查询
     */
    public void queryByDate(String startDate, String endDate) {
        // Clears the table and shows the spinner before sending, so old rows vanish while the new
        // range loads.
        setLoadingState(true, true);
        queryResults.clear();
        // A new range always starts again at page 1.
        startIndex = 1;
        currentPage = 1;//当前页数
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        // When both dates are empty, the stored range is kept and the query is repeated as it was.
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
            requestQuery();
            return;
        }
        queryByDateRequest(startDate, endDate);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Runs for every message, so the progress dialog from a page change closes even on
        // failures.
        dismissProgress();
        switch (msg.what) {
            case 100:
                //应答类型,用于区分哪一个功能
                if (msg.arg1 != subFuncId) return;
                if (msg.obj instanceof MDBFNew) {
                    final MDBFNew mData = (MDBFNew) msg.obj;
                    handleRecords(mData);

                    // Field 1831 carries the total record count for the whole query, not just this
                    // page.
                    totalCount = mData.getInt(1831);
                    // A count of 0 resets totalPages to 0 and clears both page labels, as before the
                    // first reply.
                    if (totalCount != 0) {
                        // Ceiling division: 45 records with pageSize 20 gives 45/20+1 = 3 pages,
                        // while 40 records gives 2.
                        totalPages = totalCount % pageSize > 0 ? totalCount / pageSize + 1 : totalCount / pageSize;
                        if (currentPage == 1)
                            lastPageView.setText(String.format("首页(第%d页)", currentPage));
                        else {
                            lastPageView.setText(String.format("上一页(第%d页)", currentPage));
                        }
                        if (currentPage == totalPages)
                            nextPageView.setText(String.format("末页(共%d页)", totalPages));
                        else {
                            nextPageView.setText(String.format("下一页(共%d页)", totalPages));
                        }
                    } else {
                        totalPages = 0;
                        lastPageView.setText("");
                        nextPageView.setText("");
                    }
                    // Shows the empty-result text when nothing was appended.
                    setLoadingState(false, queryResults.size() == 0);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();

                    try {
                        // Any exception is logged so that the all-records layout changes below
                        // still run.
                        pullScrollView.onRefreshComplete();
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                    // The all-records mode keeps only the left pane: the right pane and paging bar
                    // are hidden, and the list dividers are removed.
                    if (subFuncId == 70) {
                        contentScrollView.setVisibility(View.GONE);
                        pageLayout.setVisibility(View.GONE);
                        leftListView.setDividerHeight(0);
                    }
                }
                break;
            // Message codes 102 and 106 are shown as an empty result and leave the current rows
            // and page counters as they are.
            case 102:
            case 106:
                setLoadingState(false, true);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                pullScrollView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    /**
     * 处理买入额度记录
     */
    private void appendQuotaRecords(MDBFNew mData) {
        // Keeps only records in which at least one of fields 2178, 2180 and 2182 contains its
        // quota label; the other records are skipped.
        for (int i = 0; i < mData.getRecordCount(); i++) {
            mData.seek(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.FiledList.clear();
            String entrust_usion_buy = mData.getString(2178);
            String occupy_entrust_usion_buy = mData.getString(2180);
            String residue_entrust_usion_buy = mData.getString(2182);

            if ((!StringUtils.isEmpty(entrust_usion_buy) && entrust_usion_buy.contains("买入额度")) ||
                    (!StringUtils.isEmpty(occupy_entrust_usion_buy) && occupy_entrust_usion_buy.contains("占用买入额度")) ||
                    (!StringUtils.isEmpty(residue_entrust_usion_buy) && residue_entrust_usion_buy.contains("剩余买入额度"))) {

                for (int j = 0; j < columnIds.size(); j++) {
                    String filed;
                    int columnId = columnIds.get(j);
                    // The exchange column is not read from the reply. It becomes 上海 when any of
                    // the three quota fields contains 沪, 深证 when one contains 深, and blank
                    // otherwise. The Shanghai check comes first, so it wins if both appear.
                    if (columnId == 24) {//所在交易所
                        if ((!StringUtils.isEmpty(entrust_usion_buy) && entrust_usion_buy.contains("沪")) ||
                                (!StringUtils.isEmpty(occupy_entrust_usion_buy) && occupy_entrust_usion_buy.contains("沪")) ||
                                (!StringUtils.isEmpty(residue_entrust_usion_buy) && residue_entrust_usion_buy.contains("沪"))) {
                            filed = "上海";
                        } else if ((!StringUtils.isEmpty(entrust_usion_buy) && entrust_usion_buy.contains("深")) ||
                                (!StringUtils.isEmpty(occupy_entrust_usion_buy) && occupy_entrust_usion_buy.contains("深")) ||
                                (!StringUtils.isEmpty(residue_entrust_usion_buy) && residue_entrust_usion_buy.contains("深"))) {
                            filed = "深证";
                        } else {
                            filed = "";
                        }
                    } else {
                        // Other columns are copied as they are, without the trimming done in
                        // appendRecords.
                        filed = mData.getString(columnId);
                    }
                    orderQueryInfo.FiledList.put(columnId, filed);
                }
                queryResults.add(orderQueryInfo);
            }
        }
    }

    /**
     * 设置动态获取数据UI
     *
     * @param isLoading   true：加载中 false：加载完成
     * @param isNullData  加载的数据是否为空
     */
    private void setLoadingState(boolean isLoading, boolean isNullData) {
        // The empty-result text replaces the spinner only after loading ends with no rows; with
        // data, the whole overlay is hidden.
        if (isLoading) {
            bufferLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            if (isNullData) {
                bufferLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
            } else {
                bufferLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces rather than adds: each reply holds one full page, so the old page must be cleared
     * first.
     */
    private void handleRecords(MDBFNew mData) {
        // When the fragment is detached, the old rows are kept and nothing is appended.
        if (getActivity() != null) {
            queryResults.clear();
            appendRecords(mData);
        }
    }

    /**
     * A viewType of 1 builds the left pane (column 0 only); 0 builds the right pane (columns 1 and
     * up).
     */
    private class MQueryAdapter extends BaseAdapter {

        /**
         * Fixed at construction; a cell layout built for one type is never reused by the other
         * type's adapter.
         */
        int viewType;

        public MQueryAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getCount() {
            // Both panes report the same count, so row i on the left lines up with row i on the
            // right.
            return queryResults.size();
        }

        @Override
        public Object getItem(int position) {
            return queryResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            LinearLayout itemLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view;
            OrderQueryInfo orderQueryInfo = queryResults.get(position);
            // Cells are only created when a new row view is inflated, so the cell count is set by
            // the columnIds size at that time.
            if (convertView == null) {
                vh = new ViewHolder();
                // The app configuration picks which row layout is inflated; both are expected to
                // contain ll_item.
                if (QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation()) {
                    view = LayoutInflater.from(context).inflate(com.sellalia.R.layout.ql_item_mlistview_query_long_abbreviation, parent, false);
                } else {
                    view = LayoutInflater.from(context).inflate(com.sellalia.R.layout.ql_item_mlistview_query, parent, false);
                }
                vh.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
                if (viewType == 0) {
                    // One cell for each column except the first, sized like the header cells from
                    // loadColumns.
                    for (int i = 0; i < columnIds.size() - 1; i++) {
                        TextView textView = new AutofitTextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        TextSizeUtils.setTextSize(textView, context, R.dimen.dimen_10);
                        vh.itemLayout.addView(textView);
                    }
                } else if (viewType == 1) {
                    TextView textView = new AutofitTextView(context);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    TextSizeUtils.setTextSize(textView, QueryFragment2.this.getContext(), R.dimen.dimen_10);
                    vh.itemLayout.addView(textView);
                }
                view.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            if (viewType == 0) {
                // Child i-1 shows column i, because the right pane has no cell for column 0.
                for (int i = 1; i < columnIds.size(); i++) {
                    TextView textView = (TextView) vh.itemLayout.getChildAt(i - 1);
                    int columnId = columnIds.get(i);
                    textView.setText(queryResults.get(position).FiledList.get(columnId));
                    // The market icon is drawn for columns 22 and 737 at any position, but for
                    // column 183 only when it is the first right-pane column.
                    if (columnIds.get(i) == 22 || columnIds.get(i) == 737 || (i <= 1 && columnIds.get(i) == 183)) {
                        HqUtil.showBDMarketDrawableLeft(context, textView, orderQueryInfo.market);
                    }
                }
            } else if (viewType == 1) {
                TextView textView = (TextView) vh.itemLayout.getChildAt(0);
                int columnId = columnIds.get(0);
                String filed = queryResults.get(position).FiledList.get(columnId);
                // A blank first column falls back to the menu name whose code equals zqdm. If no
                // entry matches, the cell is left blank.
                textView.setText(filed);
                // A null menu skips the fallback and leaves the cell blank.
                if (StringUtils.isEmpty(filed) && menu != null) {
                    // 字段为空时用菜单里对应代码的名称
                    for (TypeTmenu temp : menu.menuList) {
                        if (temp.code.equals(queryResults.get(position).zqdm)) {
                            filed = temp.name;
                            textView.setText(filed);
                            break;
                        }
                    }
                } else {
                    textView.setText(filed);
                }
                // Unlike the right pane, column 183 in the left pane always gets the market icon.
                if (columnIds.get(0) == 22 || columnIds.get(0) == 737 || columnIds.get(0) == 183) {
                    HqUtil.showBDMarketDrawableLeft(context, textView, orderQueryInfo.market);
                }
            }
            return view;
        }
    }
}
