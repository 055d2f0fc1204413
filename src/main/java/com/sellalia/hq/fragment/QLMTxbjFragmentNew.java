/*
 * Shows a T-shaped option quote board: call contracts in a left list, put contracts in a right
 * list and a center column between them, all built for the expiry month picked from the type-menu
 * entry that matches the saved contract. initView finds that entry, sizes the columns, builds
 * mirrored headers and wires adapters; initData must already have looked up the views it uses.
 * Every list reply (what 100) or push (what 101) for page 29 replaces stockInfos, and
 * refreshStockData rebuilds all three adapters, optionally starting a position query whose reply
 * colours center rows. The three lists scroll together vertically, following whichever list the
 * user touched, and the horizontal panels are linked through syncScrollViews.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.event.Hq26Event;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.TAdapterNew;
import com.sellalia.hq.adapter.TZxjAdapter;
import com.sellalia.hq.views.CustomListView;
import com.sellalia.hq.views.MonthPickerWindow;
import com.sellalia.hq.views.TxbjHsclView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ValueOfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 行情-T型报价
 */
public class QLMTxbjFragmentNew extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String logTag = QLMTxbjFragmentNew.class.getSimpleName();

    private CustomListView leftListView;//左边合约列表（ListView）
    private CustomListView midListView;//中间合约列表（ListView）
    private CustomListView rightListView;//右边合约列表（ListView）
    /**
     * Reference list for vertical sync, set when the user starts touch-scrolling a list; onScroll
     * only propagates from this list, so the setSelectionFromTop calls it makes on the other lists
     * do not echo back.
     */
    private CustomListView mainListView;//滚动同步的参照列表

    private TxbjHsclView titleLeftScroll;//左边的滚动列
    private TxbjHsclView rightScroll;//右边的滚动列
    private TxbjHsclView titleRightScroll;//右边的滚动列
    private TxbjHsclView leftScroll;//左边的滚动列
    /**
     * Width the left panels scroll to so their last columns show: (columnCount - 4) * columnWidth
     * in landscape, (columnCount - 2) * columnWidth in portrait; e.g. 6 fields in portrait at
     * 195px per column gives 4 * 195 = 780.
     */
    private int scrollDistance = 0;
    /**
     * Each list holds the header scroll view first and the body scroll view second; the panel
     * switchers walk both lists with one index taken from rightScrollViews, so the two must stay
     * the same size.
     */
    protected List<TxbjHsclView> leftScrollViews = new ArrayList<>();//左边的滚动视图集合
    protected List<TxbjHsclView> rightScrollViews = new ArrayList<>();//右边的滚动视图集合

    private boolean firstLoad = true;
    private int columnCount;//列数（表头字段个数）
    private TypeTmenu currentMenu;//当前TMenu(期权类型)
    /**
     * True when the current stockInfos came from a push (what 101), false after a direct reply
     * (what 100); refreshStockData passes it to zxjAdapter.setPolicyStyle.
     */
    private boolean pushFlag;//推送标记
    /**
     * Index into currentMenu.dateList for the selected expiry; set by the month picker and
     * remapped when the arg1 26 branch finds the dates have changed.
     */
    private int monthIndex = 0;//当前选中的到期月索引
    /**
     * Full contract list for the board, replaced wholesale by each page-29 reply or push; the
     * strategy callbacks treat entries 2*i and 2*i+1 as the two legs of center row i.
     */
    public CopyOnWriteArrayList<StockInfo> stockInfos = new CopyOnWriteArrayList<>();//T型报价合约列表数据
    private int columnWidth;//每列的宽度

    /**
     * One SparseArray per left-side row, rebuilt by STD.resetTdatasAndHighLightIndex and handed to
     * leftAdapter.
     */
    private List<SparseArray<StockItemData>> leftItems = new ArrayList<>();//购左的数据
    //用于计算持仓
    private LinkedHashMap<String, StockItemData> buyItemsByCode = new LinkedHashMap<>();//购的数据
    private List<StockItemData> buyItems = new ArrayList<>();//购的数据 用于显示持仓

    private List<SparseArray<StockItemData>> rightItems = new ArrayList<>();//沽右的数据
    //用于计算持仓
    private LinkedHashMap<String, StockItemData> sellItemsByCode = new LinkedHashMap<>();//沽的数据
    private List<StockItemData> sellItems = new ArrayList<>();//沽的数据 用于显示持仓

    private List<StockItemData> zxjItems = new ArrayList<>();//中间部分的数据

    /**
     * Field IDs chosen by the user; their order sets the right header and, reversed, the left
     * header, and their count is columnCount.
     */
    private List<Integer> filedIds;//表头字段

    /**
     * Row to highlight as returned by STD.resetTdatasAndHighLightIndex; -1 until the first
     * refresh.
     */
    public int highlightIndex = -1;//高亮行索引
    private LinearLayout titleLeftLayout;//T型报价左边的表头布局
    private TextView monthText;//T型报价月信息
    private LinearLayout titleRightLayout;//T型报价右边的表头布局
    private LinearLayout contentLayout;//T型报价内容布局
    private ProgressBar progressBar;
    private TAdapterNew leftAdapter;//左边合约适配器
    private TAdapterNew rightAdapter;//右边合约适配器
    private TZxjAdapter zxjAdapter;//中间合约适配器
    /**
     * Set when a new month is picked and cleared when the next page-29 reply arrives.
     */
    private boolean monthChanged = false; //切换月份标记
    private TextView rguText;//认沽
    private TextView rgouText;//认购
    /**
     * While true, page-29 replies and pushes are dropped in dispatchMessage; set in onPause and
     * cleared on becoming visible or on onResume.
     */
    private boolean paused = false;
    /**
     * -1 when the extra is absent; any value of 0 or more hides the tab row, chooses which side
     * panel shows and which strategy callback the center adapter gets (0 to 5 single leg, 6 to 13
     * pair).
     */
    private int visibleIndex = -1; //Intent传递过来的visibleIndex
    /**
     * Both callbacks are checked for null before use, so strategy selections are silently dropped
     * while they are unset.
     */
    private OnLegPolicyDataListener legPolicyListener = null; //套利合约点击回调接口
    private OnPolicyDataListener policyListener = null; //组合合约点击回调接口
    /**
     * Filled by STD.resetTdatasAndHighLightIndex; the click listeners index these by list
     * position, so they must match the rows the adapters show.
     */
    public List<StockInfo> leftStocks = new ArrayList<>();//左边显示的合约列表
    public List<StockInfo> rightStocks = new ArrayList<>();//右边显示的合约列表

    // 左边合约单击：保存选中合约并通知切换
    AdapterView.OnItemClickListener leftItemClickListener = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                onStockItemClick(false, 2, leftStocks.get(position));
            }
        } catch (Exception e) {
            L.d(logTag, "onItemClick: 索引越界异常"+e.getLocalizedMessage());
        }
    };

    // 右边合约单击：保存选中合约并通知切换
    AdapterView.OnItemClickListener rightItemClickListener = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                onStockItemClick(false, 2, rightStocks.get(position));
            }
        } catch (Exception e) {
            L.d(logTag, "onItemClick: 索引越界异常"+e.getLocalizedMessage());
        }
    };

    //无论那边长按 都给个跳转快速下单
    AdapterView.OnItemLongClickListener leftItemLongClickListener = (parent, view, position, id) -> {

        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                onStockItemClick(true, 4, leftStocks.get(position));
            }
        } catch (Exception e) {
            L.d(logTag, "onItemClick: 索引越界异常"+e.getLocalizedMessage());
        }

        return true;
    };

    //无论那边长按 都给个跳转快速下单
    AdapterView.OnItemLongClickListener rightItemLongClickListener = (parent, view, position, id) -> {

        try {
            if (parent.getAdapter() instanceof TAdapterNew) {
                onStockItemClick(true, 4, rightStocks.get(position));
            }
        } catch (Exception e) {
            L.d(logTag, "onItemClick: 索引越界异常"+e.getLocalizedMessage());
        }

        return true;
    };

    //套利策略选择：按页面类型取对应的单腿合约
    private TZxjAdapter.OnLegPolicySelectListener legPolicySelectListener = position -> {
        StockInfo leftInfo = null;
        L.i(logTag, "策略index=" + position);
        switch (visibleIndex) {
            case 0:
                leftInfo = stockInfos.get(1 + 2 * position);
                break;
            case 1:
                leftInfo = stockInfos.get(0 + 2 * position);
                break;
            case 2:
                leftInfo = stockInfos.get(0 + 2 * position);
                break;
            case 3:
                leftInfo = stockInfos.get(1 + 2 * position);
                break;
            case 4:
                leftInfo = stockInfos.get(1 + 2 * position);
                break;
            case 5:
                leftInfo = stockInfos.get(0 + 2 * position);
                break;
        }
        if (legPolicyListener != null) {
            if (leftInfo != null) {
                legPolicyListener.onLegPolicyData(leftInfo);
            }
        }
    };

    //组合策略选择：按页面类型取成对的合约
    private TZxjAdapter.OnPolicySelectListener policySelectListener = (leftIndex, rightIndex) -> {
        try {
            StockInfo leftInfo = null;
            StockInfo rightInfo = null;

            switch (visibleIndex) {
                case 6:
                case 7:
                case 12:
                case 13:
                    leftInfo = stockInfos.get(0 + 2 * leftIndex);
                    rightInfo = stockInfos.get(1 + 2 * rightIndex);
                    break;
                case 8:
                case 11:
                    leftInfo = stockInfos.get(0 + 2 * leftIndex);
                    rightInfo = stockInfos.get(0 + 2 * rightIndex);
                    break;
                case 9:
                case 10:
                    leftInfo = stockInfos.get(1 + 2 * leftIndex);
                    rightInfo = stockInfos.get(1 + 2 * rightIndex);
                    break;
            }

            if (policyListener != null) {
                policyListener.onPolicyData(leftInfo, rightInfo);
            }
        } catch (Exception e) {
            L.e(logTag, e.toString());
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj_new;
    }

    /**
     * 请求行情T型报价请求
     */
    private void requestTmenu() {
        RequestTmenuInfor.getInstance(context).setNoticeEnabled(false);
        RequestTmenuInfor.getInstance(context).start();
    }

    /**
     * 计算每列数据的宽度
     */
    private void computeColumnSize() {
        //横屏显示
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            columnWidth = (this.screenWidth - (int) DensityUtils.dp2px(context,100)) /8;
            scrollDistance = (columnCount - 4) * columnWidth;
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏显示
            columnWidth = (this.screenWidth - (int) DensityUtils.dp2px(context,100)) /4;
            scrollDistance = (columnCount - 2) * columnWidth;
        }
    }

    /**
     * 当前期权类型T
     */
    private void findCurrentMenu() {
        currentMenu = null;
        ZxStockInfo info = getCurrentStock();

        if (null != info) {
            //优先使用板块合约
            String cName = app.getDataManager().getSubMatterDm(info.market, info.zqdm);
            if (!StringUtils.isEmpty(cName)) {
                if (null != app.mTMenu) {
                    if (null != app.mTMenu.menuList && app.mTMenu.menuList.size() > 0) {
                        for (TypeTmenu menu : app.mTMenu.menuList) {
                            if (StringUtils.isEmpty(menu.code)) continue;
                            if (cName.equals(menu.code)) {
                                currentMenu = menu;
                            }
                        }
                    }
                }
            }

            //当找到T型报价时,直接返回
            if (null != currentMenu) {
                return;
            }


            // Markets 1 and 2 need a menu of the same market whose trimmed code equals the trimmed
            // zqdm.
            if (info.market == 1 || info.market == 2){
                if (null != app.mTMenu) {
                    if (null != app.mTMenu.menuList && app.mTMenu.menuList.size() > 0) {
                        for (TypeTmenu menu : app.mTMenu.menuList) {
                            if (menu != null) {
                                if (menu.market == info.market && !StringUtils.isEmpty(menu.code) && !StringUtils.isEmpty(info.zqdm)) {
                                    if (info.zqdm.trim().equals(menu.code.trim())) {
                                        currentMenu = menu;
                                    }
                                }
                            }
                        }
                    }
                }
            }else if (HqUtil.isQq(info.market)){
                //QQ的
                //合约市场 18 对应期权类型 1，19 对应期权类型 2
                int stockMarket = -1;
                if (info != null && HqUtil.isQq(info.market)) {
                    switch (info.market) {
                        case 18:
                            stockMarket = 1;
                            break;
                        case 19:
                            stockMarket = 2;
                            break;
                        default:
                            break;
                    }
                }

                // HqUtil.isQq may accept markets other than 18 and 19; those get no menu.
                if (stockMarket == -1) return;

                //1. 根据期权类型市场和合约名,找T型报价
                if (null != app.mTMenu) {
                    if (null != app.mTMenu.menuList && app.mTMenu.menuList.size() > 0) {
                        for (TypeTmenu menu : app.mTMenu.menuList) {
                            if (menu.market != stockMarket) {
                                continue;
                            }

                            if (!StringUtils.isEmpty(menu.name) &&
                                    !StringUtils.isEmpty(info.name)) {
                                if (info.name.trim().contains(menu.name.trim())) {
                                    currentMenu = menu;
                                }
                            }
                        }
                    }
                }
                //当找到T型报价时,直接返回
                if (null != currentMenu) {
                    return;
                }

                //2. 从合约名中截取"购"或"沽"之前的部分作为关键字,进行配对比较
                String newMcode;
                if (info != null && !StringUtils.isEmpty(info.name)
                        && null != app.mTMenu && null != app.mTMenu.menuList) {
                    if (info.name.contains("购")) {
                        newMcode = info.name.substring(0, info.name.indexOf("购"));
                    } else if (info.name.contains("沽")) {
                        newMcode = info.name.substring(0, info.name.indexOf("沽"));
                    } else {
                        newMcode = "";
                    }

                    for (TypeTmenu menu : app.mTMenu.menuList) {
                        if (menu.market == stockMarket &&
                                !StringUtils.isEmpty(menu.name) &&
                                !StringUtils.isEmpty(newMcode)) {
                            if (menu.name.trim().contains(newMcode.trim())) {
                                currentMenu = menu;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs filedIds and columnWidth set first, since both adapters are built with them; the
     * true/false flag is the only difference between the left and right adapters.
     */
    private void initAdapters() {
        //左右滑动的listview的adapter
        leftAdapter = new TAdapterNew(context, filedIds, columnWidth, true);
        rightAdapter = new TAdapterNew(context, filedIds, columnWidth, false);
        //中间的listview
        zxjAdapter = new TZxjAdapter(context);
        //按页面类型设置策略选择回调
        switch (visibleIndex) {
            case 0:
            case 1:
            case 2:
            case 3: //套利
            case 4:
            case 5:
                zxjAdapter.setOnLegPolicySelectListener(legPolicySelectListener);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: //组合
            case 11:
            case 12:
            case 13:
                zxjAdapter.setOnPolicySelectListener(policySelectListener);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the put side only: right panels visible and scrolled back to x = 0, left panels
     * hidden.
     */
    private void showRguPanel() {
        rguText.setVisibility(View.VISIBLE);
        rgouText.setVisibility(View.GONE);

        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).setVisibility(View.GONE);
            rightScrollViews.get(i).smoothScrollTo(0, 0);
        }

    }

    /**
     * Shows the call side only: left panels visible and scrolled to scrollDistance; scrollDistance
     * is still 0 if this runs before computeColumnSize.
     */
    private void showRgouPanel() {
        rguText.setVisibility(View.GONE);
        rgouText.setVisibility(View.VISIBLE);

        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.GONE);
            leftScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).smoothScrollTo(scrollDistance, 0);
        }
    }

    /**
     * No-op until a menu is found; otherwise re-requests page 29 for the current month with ui
     * true, refreshes the month label and re-requests the type menu.
     */
    private void reloadMonthData() {
        if (null != currentMenu) {
            //请求当前期权类型当前月份的报价数据
            requestStockList(true, 29);
            monthText.setText( DateUtils.convertYearMonth(currentMenu.dateList.get(monthIndex)));
            //请求期权类型
            requestTmenu();
        }
    }

    /**
     * PopupWindow显示时，设置窗口透明度
     *
     * @param visible 是否变暗
     */
    private void setWindowAlpha(boolean visible) {
        if (getActivity() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            if (visible) {
                lp.alpha = 0.7f;
            } else {
                lp.alpha = 1.0f;
            }
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * 获取当前的StockInfo
     *
     * @return 当前合约，未保存时返回空对象
     */
    public ZxStockInfo getCurrentStock() {
        String sInfo = app.spUtils.getString("hyinfo");
        if(TextUtils.isEmpty(sInfo))
        {
            return new ZxStockInfo();
        }
        Gson gson = new Gson();
        return gson.fromJson(sInfo, ZxStockInfo.class);
    }

    /**
     * Each refresh rebuilds all row data from stockInfos, then clears both position maps, so
     * earlier row colours are dropped. The maps are refilled and a position query sent only when
     * the net-position tip is on and the user is logged in to trading; the colours arrive later
     * through handlePositionData. Any exception is logged and the remaining steps are skipped.
     */
    public void refreshStockData(){

        try {
            highlightIndex = STD.resetTdatasAndHighLightIndex(getActivity(), stockInfos, leftItems, rightItems, zxjItems, filedIds,leftStocks,rightStocks,3);
            //左边合约数据
            leftAdapter.setData(leftItems, highlightIndex);
            //右边合约数据
            rightAdapter.setData(rightItems, highlightIndex);
            //中心数据
            zxjAdapter.setStockItems(zxjItems);
            zxjAdapter.setPolicyStyle(visibleIndex, pushFlag);

            buyItemsByCode.clear();
            sellItemsByCode.clear();
            if (app.mConfigInfo.isNetPositionTip() && app.isTradeLogin) {
                for (StockInfo info : stockInfos) {
                    if (info.stockType == 0) {
                        // stockType 0 goes to the buy (购) map, matching onStockItemClick, which
                        // saves stockType 0 as hytype "C".
                        buyItemsByCode.put(info.zqdm, new StockItemData());
                    } else {
                        sellItemsByCode.put(info.zqdm, new StockItemData());
                    }
                }

                queryPositions();

            }

        } catch (Exception e) {
            L.e(logTag, "loadTdata--->" + e.getMessage());
        }
    }

    //查询持仓
    public void queryPositions() {
        L.i(logTag, "[146,218] 个股持仓查询");
        TradePosition tposition = new TradePosition();
        tposition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tposition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(tposition);
        }
    }

    /**
     * Uses views that initData looks up, so initData must run first. Order matters: columnCount
     * before computeColumnSize, column size before adapters and headers, and scrollDistance before
     * syncScrollViews passes it on.
     */
    @Override
    public void initView() {
        //MonthPikerWindow判断可重用
        MonthPickerWindow.setReusable(true);
        if (getActivity().getIntent() != null) {
            visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);

            if (visibleIndex >= 0) {
                rootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
            }
            switch (visibleIndex) {
                //显示认沽的页面
                case 0: //套利页面
                case 3: //套利页面
                case 4: //套利页面
                case 9: //组合页面
                case 10: //组合页面
                    showRguPanel();
                    break;
                //显示认购的页面
                case 1: //套利页面
                case 2: //套利页面
                case 5: //套利页面
                case 8: //组合页面
                case 11: //组合页面
                    showRgouPanel();
                    break;
                default:
                    break;
            }
        }

        //从SPUtils中获取用户选中的字段数据内容
        filedIds = app.spUtils.loadTxbjFiledArray();
        // The field array read here fixes the column count used by every later layout step.
        columnCount = filedIds.size();
        //根据当前合约找到对应的期权类型
        findCurrentMenu();
        //计算每列数据的宽度：屏幕宽度减去100dp后按列数均分
        computeColumnSize();

        //左边表头（字段倒序）
        for (int i = columnCount - 1; i >= 0; i--) {
            TextView mTextView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            mTextView.setLayoutParams(params);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setText(FiledToName.byFiledIdGetName(filedIds.get(i)));
            mTextView.setTextColor(context.getResources().getColor(R.color.white));
            mTextView.setBackgroundColor(context.getResources().getColor(R.color.permanent_geranium_lake));
            titleLeftLayout.addView(mTextView);
        }
        //右边表头
        for (int filedId : filedIds) {
            TextView mTextView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            mTextView.setLayoutParams(params);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setText(FiledToName.byFiledIdGetName(filedId));
            mTextView.setTextColor(context.getResources().getColor(R.color.white));
            mTextView.setBackgroundColor(context.getResources().getColor(R.color.ryb_green));
            titleRightLayout.addView(mTextView);
        }
        //初始化适配器
        initAdapters();
        leftListView.setAdapter(leftAdapter);
        midListView.setAdapter(zxjAdapter);
        rightListView.setAdapter(rightAdapter);

        leftListView.setOnItemClickListener(leftItemClickListener);
        rightListView.setOnItemClickListener(rightItemClickListener);

        //无论那边长按 都给个跳转快速下单
        leftListView.setOnItemLongClickListener(leftItemLongClickListener);
        rightListView.setOnItemLongClickListener(rightItemLongClickListener);

        //左右关联滚动
        syncScrollViews();
    }

    /**
     * Looks up and stores the views the rest of the class uses and registers this fragment as the
     * scroll listener of all three lists.
     */
    @Override
    public void initData() {

        ScrollView id_stickynavlayout_innerscrollview = (ScrollView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        TextView tv_deadday = (TextView) rootView.findViewById(R.id.tv_deadday);

        monthText = (TextView) rootView.findViewById(R.id.tv_month);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        //初始化行情T型报价的视图，包括左右的视图
        this.titleLeftScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_left);
        this.leftScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_left);
        leftScrollViews.add(this.titleLeftScroll);
        leftScrollViews.add(this.leftScroll);
        this.titleRightScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_right);
        this.rightScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_right);
        rightScrollViews.add(this.titleRightScroll);
        rightScrollViews.add(this.rightScroll);

        //初始化listview
        leftListView = (CustomListView) rootView.findViewById(R.id.lv_left);
        midListView = (CustomListView) rootView.findViewById(R.id.lv_mid);
        rightListView = (CustomListView) rootView.findViewById(R.id.lv_right);
        leftListView.setOnScrollListener(this);
        midListView.setOnScrollListener(this);
        rightListView.setOnScrollListener(this);
        //数据头部表头
        titleLeftLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_left);
        titleRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_right);
        LinearLayout ll_zxj = (LinearLayout) rootView.findViewById(R.id.ll_zxj);

        RelativeLayout mid_group = (RelativeLayout) rootView.findViewById(R.id.ll_mid_group);


        monthText.setOnClickListener(this);
        rguText = (TextView) rootView.findViewById(R.id.tv_rgu);
        rgouText = (TextView) rootView.findViewById(R.id.tv_rgou);
    }


    /**
     * 判断Fragment是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // onPause sets paused and cancels the push. Becoming visible clears the flag and
            // requests the month again; onResume does the same while already visible.
            paused = false;
            //重新加载当前月份数据
            reloadMonthData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_month) {
            if (null == currentMenu || null == currentMenu.dateList || currentMenu.dateList.size() == 0) {
                return;
            }
            MonthPickerWindow.reset();
            MonthPickerWindow monthWindow = MonthPickerWindow.getInstance(getContext(), currentMenu,"请选择月份");
            monthWindow.selectItem(DateUtils.convertYearMonth(currentMenu.dateList.get(monthIndex))
                    + "(" + DateUtils.daysBetween(String.valueOf(currentMenu.dateList.get(monthIndex)), DateUtils.getCurDate()) + "天)");
            monthWindow.setOnSelectStockListener(position -> {
                if(zxjAdapter != null)
                {
                    zxjAdapter.resetSelection();
                }
                monthIndex = position;
                monthText.setText(DateUtils.convertYearMonth(currentMenu.dateList.get(monthIndex)));
                monthChanged = true;
                firstLoad = true;
                progressBar.setVisibility(View.VISIBLE);
                requestStockList(true, 29);
                StockPickerWindow.setCanReset(true);
            });
            monthWindow.setOnDismissListener(() -> setWindowAlpha(false));
            setWindowAlpha(true);
            monthWindow.showAt(this.rgouText);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 26:
                        try {
                            for (TypeTmenu menu : app.mTMenu.menuList) {
                                // Only the menu with the same code is checked, and only a change
                                // in its first date counts. The old selected date is found in the
                                // new list, falling back to index 0; e.g. old dates [2401, 2402,
                                // 2403] with monthIndex 1 and new dates [2402, 2403, 2406] give
                                // monthIndex 0. Dates are copied into currentMenu's own list
                                // before re-requesting.
                                if (!TextUtils.equals(menu.code,currentMenu.code)) continue;
                                //到期日有变化时，按原到期日重新定位月份索引
                                if(!TextUtils.equals("" + String.valueOf(currentMenu.dateList.get(0)),"" + String.valueOf(menu.dateList.get(0))))
                                {
                                    int oldDateIndex=currentMenu.dateList.get(monthIndex);
                                    int newIndex = 0;
                                    for (int i = 0; i < menu.dateList.size(); i++) {
                                        if(menu.dateList.get(i)==oldDateIndex)
                                        {
                                            newIndex = i;
                                            break;
                                        }
                                    }
                                    monthIndex = newIndex;

                                    currentMenu.dateList.clear();
                                    currentMenu.dateList.addAll(menu.dateList);
                                    monthText.setText(DateUtils.convertMonth(currentMenu.dateList.get(monthIndex)));


                                    requestStockList(true, 29);
                                    L.i("===T型报价到期日更新");
                                }
                                break;
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                    case 27:
                        // A reply that arrives after onPause is discarded rather than applied to a
                        // hidden board.
                        if(paused) return;
                        if (msg.obj instanceof StockListData) {
                            pushFlag = false;
                            StockListData stocklist = (StockListData) msg.obj;
                            // Only page-29 lists belong to this board; others are ignored.
                            if (stocklist.pageID != 29) {
                                return;
                            }
                            stockInfos.clear();
                            stockInfos.addAll(stocklist.mStockInfos);
                            refreshStockData();
                            //首次加载时滚动到最右
                            if (firstLoad) {
                                this.titleLeftScroll.fullScroll(ScrollView.FOCUS_RIGHT);
                            }
                            if (monthChanged) {
                                monthChanged = false;
                            }
                            if (firstLoad) {
                                firstLoad = false;
                                mainHandler.sendEmptyMessageDelayed(1234, 400);
                            }
                        }
                        break;
                }
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        handlePositionData((MDBF) msg.obj);
                    }
                }
                break;
            case 101:
                //推送数据
                if (msg.arg1 == 27) {
                    if(paused) return;
                    if (msg.obj instanceof StockListData) {
                        pushFlag = true;
                        StockListData stocklist = (StockListData) msg.obj;
                        if (stocklist.pageID != 29) {
                            return;
                        }
                        stockInfos.clear();
                        stockInfos.addAll(stocklist.mStockInfos);
                        refreshStockData();
                    }
                }
                break;
            case 1234:
                //数据加载完成后显示内容
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event){
        int what = event.getType();
        int qqMsgId = event.getResult();
        int arg1 = event.getArg2();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 =  event.getArg1();
        msg.obj = obj;
        msg.what = qqMsgId;

        if(what == 0 && event.getArg1() == 145 && event.getArg2() == 27){
            mainHandler.handleMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        L.i(logTag, "onPause:取消[145,27]推送");
        requestStockList(false, 30);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && getUserVisibleHint()) {
            paused = false;
            reloadMonthData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mainListView = (CustomListView) absListView;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (view != mainListView) {
            return;
        }

        final int position = mainListView.getFirstVisiblePosition();
        final int offset;
        if (mainListView.getChildAt(0) != null) {
            offset = mainListView.getChildAt(0).getTop();
        } else {
            offset = 0;
        }

        if (view == leftListView) {
            midListView.setSelectionFromTop(position, offset);
        }

        if (view == leftListView) {
            rightListView.setSelectionFromTop(position, offset);
        }

        if (view == midListView) {
            leftListView.setSelectionFromTop(position, offset);
        }

        if (view == midListView) {
            rightListView.setSelectionFromTop(position, offset);
        }

        if (view == rightListView) {
            //API 17 上通过 post 延后同步
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final int d_position = position;
                final int d_offset = offset;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        leftListView.setSelectionFromTop(d_position, d_offset);
                        midListView.setSelectionFromTop(d_position, d_offset);
                    }
                });
            } else {
                leftListView.setSelectionFromTop(position, offset);
                midListView.setSelectionFromTop(position, offset);
            }
        }

    }

    /**
     * 左右关联滚动
     */
    public void syncScrollViews() {
        this.titleLeftScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollDistance, true);
        this.leftScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollDistance, true);
        this.titleRightScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollDistance, false);
        this.rightScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollDistance, false);
    }

    /**
     * Records with an empty sjcc, or a "0" sjcc when closed positions are hidden, are skipped. Per
     * code, the last type 0 record goes to tempMapPosition, and records with bdFlag 1, or type 1
     * with bdFlag 0, have their sjcc summed in tempMapPosition2. A code is grey when both totals
     * match, red when the type 0 value is larger and green when smaller; e.g. type 0 with 5
     * against a sum of 3 gives red.
     */
    public void handlePositionData(MDBF positionMdbf) {
        buyItems.clear();
        sellItems.clear();
        int count = positionMdbf.getRecordCount();
        HashMap<String, PositionInfo> mapPosition = new HashMap<String, PositionInfo>(16);
        HashMap<String, PositionInfo> tempMapPosition = new HashMap<String, PositionInfo>(16);
        HashMap<String, PositionInfo> tempMapPosition2 = new HashMap<String, PositionInfo>(16);
        List<PositionInfo> listPosition = new ArrayList<PositionInfo>(16);
        for (int i = 0; i < count; i++) {
            positionMdbf.seek(i);
            PositionInfo info = new PositionInfo();
            info.hyName = positionMdbf.getString(22);
            info.hydm = positionMdbf.getString(20);
            info.type = positionMdbf.getInt(26);
            info.sjcc = positionMdbf.getString(34);
            info.bdFlag = positionMdbf.getInt(28);
            if (TextUtils.isEmpty(info.sjcc)) {
                continue;
            }

            if (TextUtils.equals(info.sjcc, "0") && !SPUtils.getInstance(context).isShowPingCangData()) {
                continue;
            }

            if (info.type == 0) {
                tempMapPosition.put(info.hydm, info);
            }
            if (info.bdFlag == 1 || (info.type == 1 && info.bdFlag == 0)) {
                PositionInfo mInfo = tempMapPosition2.get(info.hydm);
                if (mInfo != null) {
                    // The sum is written into the first matching record object itself, which may
                    // also be the record stored in mapPosition.
                    mInfo.sjcc = String.valueOf(Double.parseDouble(mInfo.sjcc) + Double.parseDouble(info.sjcc));
                    tempMapPosition2.put(info.hydm, mInfo);
                } else {
                    tempMapPosition2.put(info.hydm, info);
                }
            }
            mapPosition.put(info.hydm, info);

        } // end for

        for (Map.Entry<String, PositionInfo> entry : mapPosition.entrySet()) {
            listPosition.add(entry.getValue());
        }

        for (PositionInfo posiInfo : listPosition) {
            PositionInfo mInfo = tempMapPosition2.get(posiInfo.hydm);
            PositionInfo mInfo1 = tempMapPosition.get(posiInfo.hydm);
            int mSjcc = 0;
            int sjcc = 0;

            int typeTmp = 0;

            if (mInfo != null) {
                mSjcc = ValueOfUtils.intValueof(mInfo.sjcc);
            }

            if (mInfo1 != null) {
                sjcc = ValueOfUtils.intValueof(mInfo1.sjcc);
            }
            if (mInfo == null && mInfo1 == null) {
                continue;
            }

            if ((mSjcc - sjcc) == 0) {
                typeTmp = getResources().getColor(R.color.gray_2);
            } else if ((sjcc - mSjcc) > 0) {
                typeTmp = getResources().getColor(R.color.bg_rise_red);
            } else if ((sjcc - mSjcc) < 0) {
                typeTmp = getResources().getColor(R.color.bg_fall_green);
            }
            //按合约名区分购沽，设置背景色
            StockItemData data = null;
            // The contract name decides the side: 沽 looks in the sell map, 购 in the buy map; codes
            // not on the current board find no entry and get no colour.
            if (posiInfo.hyName.contains("沽")) { // 卖
                data = sellItemsByCode.get(posiInfo.hydm);
            } else if (posiInfo.hyName.contains("购")) { // 买
                data = buyItemsByCode.get(posiInfo.hydm);
            }

            if (data != null) {
                data.bgColorId = typeTmp;
            }

        }

        for (Map.Entry<String, StockItemData> e : buyItemsByCode.entrySet()) {
            buyItems.add(e.getValue());
        }

        for (Map.Entry<String, StockItemData> e : sellItemsByCode.entrySet()) {
            sellItems.add(e.getValue());
        }

        // Colours are passed to the center adapter only for the side whose panel is visible; the
        // hidden side gets null.
        if (leftScroll.getVisibility() == View.VISIBLE) {
            zxjAdapter.setLowerBgItems(buyItems);
        } else {
            zxjAdapter.setLowerBgItems(null);
        }

        if (rightScroll.getVisibility() == View.VISIBLE) {
            zxjAdapter.setUpperBgItems(sellItems);
        } else {
            zxjAdapter.setUpperBgItems((List<StockItemData>) null);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Hq26Event event) {
        MyOptional.ofNullable(event).ifPresent(this::postHq26Message);
    }

    /**
     * 获取合约列表
     */
    private void requestStockList(boolean ui, int pageID) {
        if (currentMenu == null) {
            return;
        }
        app.mStockInfos.clear();

        TypeTmenu menu = new TypeTmenu();
        menu.market = currentMenu.market;
        menu.code = currentMenu.code;
        //当前选中的到期月
        menu.date = currentMenu.dateList.get(monthIndex);
        menu.startPos = 0;//起始位置
        menu.num = -1;
        HqNetProcess.requestTypeMenuPage(app.mHqNet, menu, filedIds, pageID, ui);
    }

    //点击合约 item
    private void onStockItemClick(boolean hint, int tag, StockInfo info) {
        if (info == null || StringUtils.isEmpty(info.zqdm)) {
            showMessageDialog("无合约信息");
            return;
        }
        //单击：保存合约并通知切换合约
        //长按：跳转到下单页面(未登录，跳转到登录页面)
        if (!hint) {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.zqmc_qq;
            zxStockInfo.market = info.market;
            zxStockInfo.zqdm = info.zqdm;
            zxStockInfo.hytype = info.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = info.priceTimes;
            zxStockInfo.zqlb = info.zqlb;
            Gson gson = new Gson();
            String json = gson.toJson(zxStockInfo);
            SPUtils.getInstance(context).putString("hyinfo", json);
            EventBus.getDefault().postSticky(new ResetStockEvent(info));
        } else {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.zqmc_qq;
            zxStockInfo.market = info.market;
            zxStockInfo.zqdm = info.zqdm;
            zxStockInfo.priceTimes = info.priceTimes;
            zxStockInfo.zqlb = info.zqlb;
            Gson gson = new Gson();
            String json = gson.toJson(zxStockInfo);
            SPUtils.getInstance(context).putString("hyinfo", json);
            if (app.isTradeLogin) {
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(HqUtil.getIntent(intent));
            } else {
                Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                postcard.withInt("from_which_page", 2);
                postcard.navigation(getActivity(), 1);
            }
        }
    }

    @Override
    public void onMultiEvent(MultiEvent message) {
        super.onMultiEvent(message);
        if (message.getCode() == 4 && message.getData() == null) {
            //继续刷新
            onResume();
        }
    }

    /**
     * Builds the same what 100, arg1 26 message each time, independent of the event's content, and
     * handles it synchronously.
     */
    public void postHq26Message(Hq26Event event) {
        Message msgMessage = new Message();
        msgMessage.arg1 = 26;
        msgMessage.arg2 = 145;
        msgMessage.what = 100;
        dispatchMessage(msgMessage);
    }
}
