/*
 * Shows an options order query as a list whose columns scroll sideways together with a header:
 * today's orders, today's trades or historical trades, chosen by the "query_child_type" argument
 * (10, 12 or 14). initView reads the column layout and two function numbers from a trade config
 * section. Becoming visible, resuming or a reconnect event sends a trade request through
 * app.mTradeqqNet. onEvent lets only matching ResponseEvents through to dispatchMessage, which
 * parses order rows into queryInfos or position rows into positionInfos. In today's-orders mode
 * the selected row follows the current contract, and the OnQueryInfoClickListener gets a StockInfo
 * and the matching PositionInfo.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.adapter.OrderQueryAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeHistoryQueryBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtilQQ;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 委托查询
 */
public class OrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener, OrderQueryAdapter.OnItemClickListener {
    private final static String TAG = OrderQueryFragment.class.getSimpleName();

    /**
     * Menu used in parseQueryResult to fill an empty contract name, by matching the code in field
     * 183 against each entry's code.
     */
    private TMenu tmenu;
    private LinearLayout groupLayout;//标题
    private RelativeLayout bufferLayout;//挂载加载等待布局
    protected ProgressBar progressBar;
    protected TextView resultView;
    //标题字段id
    private List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Every horizontal scroller registered through addScrollView, header first; onScrolled copies
     * one scroller's offset to all the others.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private LinkageHScrollView headerScroll;

    /**
     * funcId1 and funcId2 both come from the config "func1" entry; they are sent with each request
     * and compared against each response.
     */
    private int funcId1;//功能号1
    private int funcId2;//功能号2
    private int nameFieldKey;//名称fieldKey
    private int queryChildType;//查询类型 10=当日委托，12=当日成交，14=历史成交

    //view
    private TextView nameView;//名称
    private int dividerColor;//分割线颜色
    private ListView queryList;
    private OrderQueryAdapter adapter;

    /**
     * Index of the highlighted row in queryInfos and the adapter list; -1 means none.
     */
    private int selectedIndex = -1;
    private OnQueryInfoClickListener listener = null;
    //查询结果数据
    private List<OrderQueryInfo> queryInfos = new ArrayList<>();
    //持仓数据
    private List<PositionInfo> positionInfos = new ArrayList<>();
    /**
     * Row picked by onItemClick in today's-orders mode; findSelectedPosition matches positions
     * against its zqdm, and contract-change events clear it.
     */
    private OrderQueryInfo selectedInfo;

    /**
     * 创建实例
     */
    public static OrderQueryFragment newInstance(Bundle args) {
        OrderQueryFragment fragment = new OrderQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载字段配置数据、标题名称；
     * 1、字段名称和id；2、功能号configName：例如opt_期权当日委托
     */
    private void loadColumnConfig(String configName) {
        // Each "cN" entry is split on ',': the first value is the header text, and the third value
        // holds the field key before ':'.
        iniFile = app.getTradeCfg();
        String funcValue = iniFile.ReadString(configName, "func1", "");
        funcId1 = STD.getValueInt(funcValue, 1, ',');
        funcId2 = STD.getValueInt(funcValue, 2, ',');
        int colNum = iniFile.ReadInt(configName, "cn", 0);
        // index stays 0, so entry c1 is always the name column: its key goes to nameFieldKey and
        // its text to nameView. With cn = 4, entries c2 to c4 become three header cells a fifth of
        // the screen wide, and fieldKeys gets their three keys in the same order the adapter draws
        // them. This method writes into nameView and groupLayout and uses dividerColor, so
        // initData must have set them first.
        int index = 0;
        for (int i = 0; i < colNum; i++) {
            String key = "c" + (i + 1);
            String str = iniFile.ReadString(configName, key, "");
            String name = STD.getValue(str, 1, ',');
            String col = STD.getValue(str, 3, ',');
            int filedKey = STD.getValueInt(col, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            if (i != index) {//非名称
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(name);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
                textView.setBackgroundColor(dividerColor);
                groupLayout.addView(textView);
                fieldKeys.add(filedKey);
            } else {
                nameFieldKey = filedKey;
                nameView.setText(name);
            }
        }
    }

    /**
     * 刷新查询
     */
    public void initBase() {
        // Does nothing until the trade account is logged in. Historical trades use the "startdate"
        // and "enddate" arguments; the other types pass funcId2 as the query flag.
        if (app.isTradeLogin) {
            if (queryChildType == 14) {
                queryHistory(getArguments().getString("startdate"), getArguments().getString("enddate"));
            } else {
                queryPosition(funcId2);
            }
        }
    }

    /**
     * 查询当日委托或当日成交
     */
    public void queryPosition(int positionFlag) {
        // The spinner shows and the list hides until a response reaches dispatchMessage.
        // setHandler points net replies at this fragment's mainHandler, and the request carries
        // the account number and trade password.
        setLoadingState(true, true);
        queryList.setVisibility(View.GONE);
        app.mTradeqqNet.setHandler(mainHandler);
        TradePosition queryBean = new TradePosition();
        queryBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        //传入标识
        TradeNetProcess.sendTradeBase(app.mTradeqqNet, queryBean, funcId1, positionFlag);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // what takes the result code, and both arg1 and arg2 take the event's arg2. Only type 1
        // events pass on: those whose arg1 and arg2 equal funcId1 and funcId2, or whose arg2 is
        // 218 (a position result). Replies to any other request are dropped here.
        int type = event.getType();
        int code = event.getResult();
        int result = event.getArg2();
        Object obj = event.getObj();
        final Message msg = new Message();
        msg.arg1 = result;
        msg.arg2 = event.getArg2();
        msg.obj = obj;
        msg.what = code;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + code + "," + result + "]");
        if (type == 1) {
            if ((event.getArg1() == funcId1 && result == funcId2)//功能号
                    || result == 218) {//持仓查询结果
                dispatchMessage(msg);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-queries each time the fragment is shown again, so switching tabs refreshes the data.
        if (!hidden) {
            initBase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same query choice as initBase, but it also needs the fragment to be resumed and visible.
        if (isResumed() && !isHidden() && app.isTradeLogin) {
            if (queryChildType == 14) {
                queryHistory(getArguments().getString("startdate"), getArguments().getString("enddate"));
            } else {
                queryPosition(funcId2);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_query;
    }

    @Override
    public void initView() {
        // Any value other than 10, 12 or 14 loads no columns, so funcId1 and funcId2 keep their
        // default 0.
        queryChildType = getArguments().getInt("query_child_type");
        switch (queryChildType) {
            case 10: //当日委托
                loadColumnConfig("opt_期权当日委托");
                break;
            case 12: //当日成交
                loadColumnConfig("opt_期权当日成交");
                break;
            case 14: //历史成交
                loadColumnConfig("opt_期权历史成交");
                break;
        }
    }

    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // The header is registered first, so it becomes the reference offset that later rows copy
        // in addScrollView.
        addScrollView(headerScroll);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        queryList = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
        // Uses the app's menu when it holds entries, otherwise the JSON saved under "txbj_menu";
        // tmenu can still end up null, and parseQueryResult checks for that.
        if (app.mTMenu.menuList.size() <= 0) {//获取tmenu
            tmenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            tmenu = app.mTMenu;
        }
    }

    public void setOnQueryInfoClickListener(OnQueryInfoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Three states. Loading shows the buffer and spinner. Done with showResult shows the buffer
     * with the result text instead of the spinner. Done without showResult hides the buffer.
     */
    protected void setLoadingState(boolean isLoading, boolean showResult) {
        if (isLoading) {
            bufferLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            if (showResult) {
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
     * 查询历史成交
     */
    public void queryHistory(String start, String end) {
        // Dates go into the request as given; the function pair is the one loaded for the history
        // config section.
        setLoadingState(true, true);
        queryList.setVisibility(View.GONE);
        L.i(TAG, "startDate:" + start + " endDate:" + end);
        app.mTradeqqNet.setHandler(mainHandler);
        TradeHistoryQueryBean queryBean = new TradeHistoryQueryBean();
        queryBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        queryBean.startDate = start;
        queryBean.endDate = end;
        TradeNetProcess.sendTradeBase(app.mTradeqqNet, queryBean, funcId1, funcId2);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // For what 100, order rows are parsed only when funcId1 is 16, arg1 equals funcId2 and obj
        // is an MDBFNew. Position replies (218) are parsed only while visible. The list is shown
        // either way, but the loading state changes only inside parseQueryResult. For what 102,
        // loading ends and the result text is shown.
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (16 == funcId1 && msg.arg1 == funcId2) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        parseQueryResult(mdbf);
                    }
                } else if (msg.arg1 == 218 && !isHidden()) {//持仓查询结果
                    parsePositionResult((MDBF) msg.obj);
                }
                queryList.setVisibility(View.VISIBLE);
                break;
            case 102:
                setLoadingState(false, true);
                queryList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onEvent(MultiEvent event) {
        // Code 3 re-sends the current query after a "DisconnectQQSucceed" reconnect. Code 6 moves
        // the selection to the new current contract.
        super.onEvent(event);
        switch (event.getCode()) {
            case 3://断线重连
                if (event.getData() instanceof String) {
                    String s = (String) event.getData();
                    if (TextUtils.equals("DisconnectQQSucceed", s)) {
                        if (app.isTradeLogin && !isHidden() && resumed) {
                            if (queryChildType == 14) {
                                queryHistory(getArguments().getString("startdate"), getArguments().getString("enddate"));
                            } else {
                                queryPosition(funcId2);
                            }
                        }
                    }
                }
                break;
            case 6://当前合约变化，同步选中项
                if (!isHidden()) {
                    selectedInfo = null;
                    ZxStockInfo curHyInfo = TradeUtilQQ.getCurHyInfo();
                    if (curHyInfo == null) return;
                    // The chain has no scheduler, so it runs synchronously and isHasOne is final
                    // when read below. Every row is unselected first. Rows whose hyName equals the
                    // contract name are then collected, but the map takes only the first one.
                    // Example: two of three orders share that name; only the first gets selected,
                    // and onItemClick then informs the listener.
                    AtomicBoolean isHasOne = new AtomicBoolean(false);
                    Observable.fromIterable(queryInfos)
                            .map((Function<OrderQueryInfo, OrderQueryInfo>) item -> {
                                //先清除选中状态
                                item.isSelected = false;
                                return item;
                            })
                            .filter((Predicate<OrderQueryInfo>) item -> TextUtils.equals(curHyInfo.name, item.hyName))
                            .collect((Callable<HashMap<String, OrderQueryInfo>>) HashMap::new, (map, item) -> {
                                if (map.isEmpty()) {
                                    map.put(item.zqdm, item);
                                }
                            })
                            .subscribe((Consumer<HashMap<String, OrderQueryInfo>>) unique -> {
                                Observable.fromIterable(unique.values())
                                        .subscribe((Consumer<OrderQueryInfo>) item -> {
                                            isHasOne.set(true);
                                            item.isSelected = true;
                                            adapter.notifyDataSetChanged();
                                            int index = TradeUtilQQ.getListIndex(queryInfos, item);
                                            if (index != -1) {
                                                onItemClick(item, index);
                                            }
                                        });
                            });
                    // With no matching row, the list still refreshes so the cleared flags show.
                    if (!isHasOne.get() && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    //解析持仓查询结果
    @SuppressLint("CheckResult")
    private void parsePositionResult(MDBF mdbf) {
        positionInfos.clear();
        // The column holding the buy/sell or position direction comes from the config key "ccfx";
        // all other columns use fixed indexes.
        int bh = iniFile.ReadInt("opt_期权下单持仓列表", "ccfx", 0);
        // Each record index is seeked in turn. An error is logged, and then onComplete does not
        // run, so findSelectedPosition is skipped.
        Observable.range(0, mdbf.getRecordCount())
                .flatMap((Function<Integer, ObservableSource<PositionInfo>>) index -> {
                    mdbf.seek(index);
                    PositionInfo info = new PositionInfo();
                    info.hyName = mdbf.getString(22).trim();//合约名称
                    info.type = mdbf.getInt(bh);// 买卖标识 持仓标识
                    info.tradeMarket = mdbf.getInt(7);// 市场
                    info.gdzh = mdbf.getString(5);//股东帐号
                    info.kysl = mdbf.getString(31);//可用数量
                    info.hydm = mdbf.getString(20);// 合约代码
                    info.typeName = mdbf.getString(27);
                    info.fdyk = mdbf.getString(32);// 浮动盈亏
                    info.isHasPosition = true;
                    info.num = mdbf.getString(34);//数量
                    info.hyType = mdbf.getString(23);// 合约类型
                    info.bdFlag = mdbf.getInt(28);
                    info.bdName = mdbf.getString(29);// 标的证券名称
                    info.bdNum = mdbf.getString(54);// 标的证券数量
                    info.CBJ = mdbf.getString(40);//成本价
                    info.buyCb = mdbf.getString(36);//买入成本
                    info.bzj = mdbf.getString(33);//保证金
                    info.sjcc = mdbf.getString(34);// 实际持仓
                    info.xj = mdbf.getString(41);//现价
                    info.nowPrice = mdbf.getString(41);
                    info.ccjj = mdbf.getString(48);//持仓均价
                    // With the show-closed-positions setting on, every row is kept. Otherwise a
                    // row is kept only if its actual holding is numeric and above zero: "3" stays,
                    // while "0" or "" are dropped.
                    if (SPUtils.getInstance(context).isShowPingCangData()) {
                        return Observable.just(info);
                    } else if (!StringUtils.isEmpty(info.sjcc) && StringUtils.isNumeric(info.sjcc)) {
                        if (Double.parseDouble(info.sjcc) > 0) {
                            return Observable.just(info);
                        }
                    }
                    return Observable.empty();
                })
                .subscribe((Consumer<PositionInfo>) positionInfos::add,
                        throwable -> {
                            L.e(throwable.getMessage());
                        },
                        () -> {
                            findSelectedPosition();
                        });
    }

    @SuppressLint("CheckResult")
    private void findSelectedPosition() {
        // Runs only after a row has been picked. Every position is unselected, and each one whose
        // hydm equals the picked zqdm is marked. atomicInfo keeps the last match, and the listener
        // gets null when none matches.
        if (selectedInfo == null) return;
        AtomicReference<PositionInfo> atomicInfo = new AtomicReference<>();
        Observable.fromIterable(positionInfos)
                .map((Function<PositionInfo, PositionInfo>) item -> {
                    item.isSelected = false;
                    return item;
                })
                .filter((Predicate<PositionInfo>) item -> {
                    return TextUtils.equals(item.hydm, selectedInfo.zqdm);
                })
                .map((Function<PositionInfo, PositionInfo>) item -> {
                    item.isSelected = true;
                    return item;
                })
                .subscribe(info -> {
                    atomicInfo.set(info);
                }, throwable -> {
                    L.e(throwable.getMessage());
                }, () -> {
                    if (listener != null) {
                        if (atomicInfo.get() != null) {
                            listener.onPositionSelected(atomicInfo.get());
                        } else {
                            listener.onPositionSelected(null);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void addScrollView(LinkageHScrollView scrollView) {//动态添加scrollView，以便共用listView的x轴坐标
        scrollView.setOnScrollViewListener(this);
        final AtomicBoolean isHasOne = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            scrollViews.add(scrollView);
        } else {
            Flowable.fromIterable(scrollViews)
                    .map(scrollView::equals)
                    .subscribe(isExist -> {
                        if (isExist) isHasOne.set(true);
                    }, throwable -> L.e(throwable.getMessage()), () -> {
                        if (!isHasOne.get()) {//重复则不重复添加
                            scrollView.post(() -> {
                                scrollView.scrollTo(headerScroll.scrollX, headerScroll.scrollY);
                            });
                            scrollViews.add(scrollView);
                        }
                    });
        }
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY) {
        //联动scrollView
        for (LinkageHScrollView sv : scrollViews) {
            // The source scroller already sits at x, y, so only the others are moved.
            if (scrollView != sv) {
                sv.scrollTo(x, y);
            }
        }
    }

    //解析查询结果
    private void parseQueryResult(MDBFNew mdbf) {
        // Stops if the fragment is detached, since the adapter needs the activity. The local
        // selectedInfo shadows the field, which is set only when onItemClick runs at the end.
        if (getActivity() == null) return;
        queryInfos.clear();
        selectedIndex = -1;
        int count = mdbf.getRecordCount();
        OrderQueryInfo selectedInfo = null;
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = mdbf.getString(nameFieldKey);
            info.market = mdbf.getInt(22);//交易市场
            //当日委托支持筛选合约
            if (queryChildType == 10) {
                info.zqdm = mdbf.getString(736);//代码
                info.hyType = mdbf.getString(1704);//品种类型
                info.posType = mdbf.getInt(1032);//开平仓标志
                info.bdFlag = mdbf.getInt(1751);//标的证券买卖方向
                // Only the first row matching the current contract is auto-selected. Row market 1
                // maps to 18 and any other value to 19 before the compare: a row with market 1 and
                // the same zqdm matches a contract with market 18.
                if (selectedIndex < 0) {
                    ZxStockInfo curHyInfo = TradeUtilQQ.getCurHyInfo();
                    byte selMarket = (byte) ((info.market == 1) ? 18 : 19);
                    if (curHyInfo != null && TextUtils.equals(info.zqdm, curHyInfo.zqdm)
                            && curHyInfo.market == selMarket) {
                        info.isSelected = true;
                        this.selectedIndex = i;
                        selectedInfo = info;
                    }
                }
            }
            //名称为空重新获取
            if (nameFieldKey == 737 && StringUtils.isEmpty(info.hyName.trim())) {
                if (tmenu != null && tmenu.menuList.size() > 0) {
                    for (TypeTmenu typeTmenu : tmenu.menuList) {
                        if (typeTmenu.code.equals(mdbf.getString(183))) {
                            info.hyName = typeTmenu.name;
                            info.FiledList.put(737, info.hyName);
                        }
                    }
                }
            }
            //添加字段
            for (int filed : fieldKeys) {
                String data = mdbf.getString(filed).trim();
                info.FiledList.put(filed, data);
                if (filed == 220) {//委托状态
                    String orderStatus = mdbf.getString(filed).trim();//申报状态
                    String openCloseText = "";
                    // Status 220 gets open/close text only if it does not already contain 开仓 or
                    // 平仓. The text comes from the option description, or else from flag 1750.
                    // Example: status "已成", flag "2", no description gives "已成平仓". Flag "G" leaves
                    // only the adjustment text, and any other flag leaves the status unchanged.
                    if (!orderStatus.contains("开仓") && !orderStatus.contains("平仓")) {
                        openCloseText = mdbf.getString(1998);//期权操作描述
                        if (StringUtils.isEmpty(openCloseText)) {//无操作描述时按开平标志取
                            String openCloseFlag = mdbf.getString(1750);//开平标志
                            if ("1".equals(openCloseFlag)) {
                                openCloseText = "开仓";
                            } else if ("2".equals(openCloseFlag)) {
                                openCloseText = "平仓";
                            } else if ("G".equals(openCloseFlag)) {//调整
                                openCloseText = "合约持仓调整";
                                orderStatus = "";//调整则数据清空
                            }
                        }
                    } else {
                        openCloseText = "";
                    }
                    info.FiledList.put(filed, orderStatus + openCloseText);
                }
                //若名称为空，重新填充
                if (filed == 737 && StringUtils.isEmpty(data.trim())) {
                    if (tmenu != null && tmenu.menuList.size() > 0) {
                        for (TypeTmenu typeTmenu : tmenu.menuList) {
                            if (typeTmenu.code.equals(mdbf.getString(183))) {
                                info.hyName = typeTmenu.name;
                                info.FiledList.put(737, info.hyName);
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(info.zqdm)) info.zqdm = info.zqdm.trim();
            if (!TextUtils.isEmpty(info.hyName)) info.hyName = info.hyName.trim();
            queryInfos.add(info);
        }

        // An empty result shows the result text instead of the spinner.
        setLoadingState(false, queryInfos.isEmpty());
        // The adapter is built once, with this fragment passed for both callback parameters; later
        // results reuse it through setOrders.
        if (adapter == null) {
            adapter = new OrderQueryAdapter(getActivity(), screenWidth, fieldKeys, this, this);
            queryList.setAdapter(adapter);
        }

        adapter.setOrders(queryInfos);
        // Auto-selection goes through onItemClick, so the listener hears about the contract just
        // as it would for a tap.
        if (selectedInfo != null && selectedIndex != -1) {
            onItemClick(selectedInfo, selectedIndex);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onItemClick(OrderQueryInfo item, int position) {
        // Only today's orders with a listener react. The StockInfo uses the same market mapping as
        // parseQueryResult (1 to 18, otherwise 19). position must be a valid index into the
        // adapter's list, since every flag is cleared and then only that row is set.
        if (queryChildType == 10 && listener != null) {//当日委托才回调选中合约
            selectedInfo = item;
            StockInfo info = new StockInfo();
            info.zqmc = item.hyName;
            info.zqdm = item.zqdm;
            info.market = (byte) ((item.market == 1) ? 18 : 19);
            listener.onStockSelected(info);
            List<OrderQueryInfo> infoList = adapter.getOrders();
            Observable.fromIterable(infoList)
                    .subscribe((Consumer<OrderQueryInfo>) inf -> {
                        inf.isSelected = false;
                    });
            if (selectedIndex >= 0) infoList.get(selectedIndex).isSelected = false;
            infoList.get(position).isSelected = true;
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onStockSelected fires when a today's-orders row is picked. onPositionSelected fires after
     * each parsed position result, with the matching position or null.
     */
    public interface OnQueryInfoClickListener {
        void onStockSelected(StockInfo info);

        void onPositionSelected(PositionInfo position);
    }
}
