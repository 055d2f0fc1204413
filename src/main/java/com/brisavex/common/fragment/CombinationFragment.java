/*
 * Lists option positions that can be paired into a combination declaration for the chosen
 * strategy, estimates margin for each row, and sends the declaration. A [16,8] position reply
 * reaches dispatchMessage, and onPositionsLoaded turns its rows into PositionInfo objects and asks
 * for quotes. The quote reply in handler fills prices and then calls buildGroupDeposits. For
 * two-leg strategies that method sends every pair through a chain of checks: same market, not
 * covered, leg types, underlying, expiry, unit and xqj order. The chain ends in buildGroupDeposit,
 * which computes figures per strategy code and adds a row. onGroupDepositClick sets selectedGroup
 * and leads to a 112 query; its reply opens a dialog, confirming sends a 113 order, and holdings
 * are then queried again.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.adapter.ZuHeShengBaoAdapter;
import com.brisavex.views.GroupDepositDialog;
import com.brisavex.views.HScrollViewZHSB;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组合头寸申报
 */
public class CombinationFragment extends BaseFragment implements View.OnClickListener, ZuHeShengBaoAdapter.AdapterItemClickListener {
    private static final String TAG = CombinationFragment.class.getSimpleName();
    /**
     * Page id attached to the quote request for all held contracts, so the quote reply in handler
     * can tell it apart from the single margin quote; static and non-final, so a change affects
     * every instance.
     */
    public static int pageIdPosition = 106;// 组合申报持仓行情
    /**
     * Page id attached to the single quote requested for a clicked row; a reply carrying it is
     * stored in pageStock and used by the local margin estimate.
     */
    public static int pageIdStock = 107;// 组合申报估算保证金行情

    /**
     * Header scroller; initData puts it first in scrollViews and initBase adds it back if it is
     * missing, so the header and every row scroll horizontally together.
     */
    public HScrollViewZHSB headerScrollView;  //水平滚动条
    public HScrollViewZHSB secondScrollView;  //水平滚动条
    /**
     * Response field keys taken from the trade config by buildTitleHeader, in column order,
     * including the keys of the columns merged into a shared header; onPositionsLoaded copies each
     * key's trimmed value into every position's reponseValues.
     */
    protected List<Integer> fieldKeys = new ArrayList<Integer>();
    ZuHeShengBaoAdapter groupAdapter;
    private int dividerColor;
    private LinearLayout titleLayout;  //表头布局
    private ScrollListView groupListView;
    private GridView typeGridView;  //组合类型
    private ProgressBar progressBar;
    /**
     * Positions from the latest [16,8] reply. onPositionsLoaded clears and refills it, quote
     * replies update the entries in place, and buildGroupDeposits reads it to form rows.
     */
    private final ArrayList<PositionInfo> positions = new ArrayList<>();
    /**
     * Counts outstanding [16,1] detail replies for a ZXJ click: onGroupDepositClick sets it to 1,
     * the matching reply decrements it, and the 112 request is sent only when it reaches 0.
     */
    private int pendingQueries = -1;

    /**
     * Last quote list received by handler; findStockByCode searches it, so it must hold the
     * position quotes before prices or the local estimate can be found.
     */
    private List<StockInfo> stockList;//行情列表数据
    /**
     * Most recent quote that came back with pageIdStock; passed to TradeUtil.getBzj as the second
     * quote in the ZXJ local margin estimate.
     */
    private StockInfo pageStock;//估算保证金所用行情
    /**
     * Quote request list rebuilt in onPositionsLoaded, one entry per position row.
     */
    ArrayList<StockInfo> stockQueries = new ArrayList<>();

    /**
     * 菜单数据
     */
    private TMenu menu = null;
    /**
     * Every horizontal scroller that scrolls in step; the same list is handed to each scroller
     * through setViews, so adding to it here is seen by all of them.
     */
    protected List<HScrollViewZHSB> scrollViews = new ArrayList<>();
    /**
     * Market code that buildGroupDeposits uses to keep positions: 18 or 1 keeps markets 18 and 1,
     * 19 or 2 keeps 19 and 2, and any other value keeps no buy or sell positions.
     */
    private int marketFilter = 18;// 市场过滤
    /**
     * Strategy list shown in the type grid; refreshComboTypes replaces the reference, and
     * itemClickListener picks the entry at the clicked position.
     */
    private List<ZuHeCelueType> comboTypes = new ArrayList<>();// 组合策略列表数据

    /**
     * 选中项设置
     */
    private ZuHeCelueType selectedType = null;
    /**
     * Grid position of selectedType, -1 when none; the type adapter draws the highlighted
     * background only for the item at this position.
     */
    private int selectedIndex = -1;
    /**
     * Rows shown in the list; buildGroupDeposits clears and refills this same list object and
     * hands it to the adapter again each time.
     */
    List<GroupDepositInfo> groupDeposits = new ArrayList<GroupDepositInfo>();
    private QuickAdapter<ZuHeCelueType> typeAdapter;
    /**
     * Row last passed to onGroupDepositClick; the [16,1] ZXJ update, the 112 reply and the
     * dialog's order all act on it.
     */
    private GroupDepositInfo selectedGroup;
    /**
     * Top leg of a clicked ZXJ row; a [16,1] reply is applied only when its contract code equals
     * this position's hydm.
     */
    PositionInfo selectedPosition;
    /**
     * Quote found for selectedPosition during the local ZXJ margin estimate.
     */
    private StockInfo selectedStock;
    /**
     * Receives quote lists: onPositionsLoaded gives it to the quote request, and onEvent calls
     * handleMessage directly for events with arg2 36.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // what -100, 102 and 106 only hide the progress bar.
                case -100:
                case 102:
                case 106:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 100:
                    // Only arg1 36 is processed; obj is cast unchecked to a StockInfo list, and
                    // the pageId of its first entry decides which request the list answers.
                    if (msg.arg1 == 36) {// 行情
                        stockList = (List<StockInfo>) msg.obj;
                        // An empty list or a null first entry returns at once, so positions keep
                        // their old prices and rows are not rebuilt.
                        if (stockList == null || stockList.isEmpty() || stockList.get(0) == null) {
                            return;
                        }
                        // 持仓行情刷新
                        if (stockList.get(0).pageId == pageIdPosition) {
                            // Each position is matched to its quote by hydm against zqdm; a
                            // position without a quote keeps its old values and skips the profit
                            // step.
                            for (PositionInfo pf : positions) {
                                StockInfo stockInfo = findStockByCode(pf);
                                if (stockInfo == null) continue;
                                // 现价、买价、卖价
                                if (StringUtils.isEmpty(pf.nowPrice) || !(Double.parseDouble(pf.nowPrice) > 0)) {
                                    // nowPrice is filled only when it is empty or not positive,
                                    // using jrjsj when it is above 0 and otherwise now; every
                                    // integer price is converted with the quote's priceTimes.
                                    pf.nowPrice = stockInfo.jrjsj > 0 ? NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes) : NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                                }
                                // Buy, sell, zrjsjPrice and xqj are overwritten on every quote
                                // reply; xqj feeds the ordering in checkLegPrices and the spread
                                // margins, and zrjsjPrice feeds the KS and KKS close price.
                                pf.buyPrice = NumConverter.Int2Decimal(stockInfo.buy, stockInfo.priceTimes, stockInfo.priceTimes);
                                pf.sellPrice = NumConverter.Int2Decimal(stockInfo.sell, stockInfo.priceTimes, stockInfo.priceTimes);
                                pf.zrjsjPrice = NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                                pf.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                // unit, dqDate and dqDays are set only here, so pairings that
                                // require the same unit or expiry depend on a quote reply having
                                // arrived.
                                pf.unit = stockInfo.VOLUNIT.shortValue();
                                pf.dqDate = String.valueOf(stockInfo.dqDate);// 到期日
                                pf.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate), DateUtils.getCurDate());
                                // 浮动盈亏
                                if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                                    // Runs only when the config allows floating profit. An empty
                                    // or non-positive sjcc sets fdyk to "0", and continue then
                                    // skips only this step, which is the last one in the loop.
                                    try {
                                        if (TextUtils.isEmpty(pf.sjcc) || Integer.parseInt(pf.sjcc) <= 0) {
                                            pf.fdyk = "0";
                                            continue;
                                        }
                                        int sjcc = Integer.parseInt(pf.sjcc);
                                        double priceNow = Double.parseDouble(pf.nowPrice);//现价
                                        double priceCost = Double.parseDouble(pf.CBJ);
                                        short unit = stockInfo.VOLUNIT;
                                        // Non-long positions use the absolute cost minus the
                                        // current price. Example: sjcc 2, CBJ 0.30, nowPrice 0.25,
                                        // unit 10000 gives 2*(0.30-0.25)*10000 = 1000; a type 0
                                        // position with the same numbers gives -1000.
                                        if (pf.type != 0) {
                                            pf.fdyk = NumConverter.getDoubleValue2String(sjcc * (Math.abs(priceCost) - priceNow) * unit, 2);
                                        } else {
                                            pf.fdyk = NumConverter.getDoubleValue2String(sjcc * (priceNow - priceCost) * unit, 2);
                                        }
                                    } catch (Exception e) {
                                        // A parse failure in sjcc, nowPrice or CBJ is only logged,
                                        // and fdyk keeps its previous value.
                                        L.e(e.getMessage());
                                    }
                                }

                            }
                            // 菜单代码匹配
                            for (PositionInfo pf : positions) {
                                // A missing zqmc is filled from the menu entry whose code equals
                                // zqdm; the first match wins, and nothing happens when menu is
                                // null.
                                if (TextUtils.isEmpty(pf.zqmc) && menu != null) {
                                    for (TypeTmenu menu2 : menu.menuList) {
                                        if (TextUtils.equals(menu2.code, pf.zqdm)) {
                                            pf.zqmc = menu2.name;
                                            break;
                                        }
                                    }
                                }
                            }

                            // Rows are rebuilt with the new prices; nothing is built when no
                            // strategy has been selected yet.
                            buildGroupDeposits(selectedType);
                            // 组合策略行情
                        } else if (stockList.get(0).pageId == pageIdStock) {
                            // Only the first entry of a pageIdStock reply is kept.
                            pageStock = stockList.get(0);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Linear scan returning the first stockList entry whose zqdm equals the position's hydm;
     * returns null when stockList or pf is null or when nothing matches.
     */
    private StockInfo findStockByCode(PositionInfo pf) {
        if (stockList == null || pf == null) {
            return null;
        }
        StockInfo queryStock = null;
        for (StockInfo sd : stockList) {
            if (TextUtils.equals(pf.hydm, sd.zqdm)) {
                queryStock = sd;
                break;
            }
        }
        return queryStock;
    }
    /**
     * Clicking the selected type again does nothing. Any other click resets the scrollers, moves
     * the highlight and rebuilds rows from the positions already held, with no new query.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning early here also keeps the current horizontal scroll when the same type is
            // tapped again.
            if (selectedIndex == position) {
                return;
            }
            if (comboTypes != null && comboTypes.size() > 0) {
                initBase();
                selectedIndex = position;
                typeAdapter.notifyDataSetChanged();
                selectedType = comboTypes.get(position);
                buildGroupDeposits(selectedType);
            }
        }
    };

    /**
     * Expects initData to have assigned typeGridView and groupListView already, because both
     * adapters are attached to them here.
     */
    private void setupAdapters() {
        groupAdapter = new ZuHeShengBaoAdapter(context, this, this);
        // Highlighting depends on selectedIndex at bind time, so notifyDataSetChanged must follow
        // any change to selectedIndex.
        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {

            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                helper.getView(R.id.ll_group).setBackgroundDrawable(
                        selectedIndex == helper.getPosition() ?
                                getResources().getDrawable(R.drawable.btn_backgroud_full)
                                :
                                getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };
        typeGridView.setAdapter(typeAdapter);

        // Seeds the grid with comboTypes, which stays the initial empty list until
        // refreshComboTypes supplies real data.
        typeAdapter.replaceData(comboTypes);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);


    }


    /**
     * 根据配置，动态创建表头
     */
    private void buildTitleHeader() {
        // Column count comes from key cn of section opt_期权组合申报持仓new; each cN entry is comma
        // separated, giving a label and an attribute whose first colon-separated part is the
        // response field key.
        iniFile = app.getTradeCfg();
        int count = iniFile.ReadInt("opt_期权组合申报持仓new", "cn", 0);
        iniFile.ReadInt("opt_期权组合申报持仓new", "ccfx", 0);

        StringBuilder labelBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String colName = "c" + (i + 1);
            // Example config values: c1 gives the key for column one, c2 for column two, and so on
            // up to cn; a missing entry reads as an empty string.
            String fieldStr = iniFile.ReadString("opt_期权组合申报持仓new", colName, "");
            String label = STD.getValue(fieldStr, 1, ',');
            String attr = STD.getValue(fieldStr, 3, ',');
            int filedKey = STD.getValueInt(attr, 1, ':');
            L.i(TAG, "filedKey:" + filedKey + " label:" + label);
            labelBuilder.append(label);
            // Columns at i 1 and 3 get no view of their own: their label and a "/" carry into the
            // next column. Labels A,B,C,D,E give headers A, B/C and D/E, while all five keys are
            // still added in order.
            if (i == 1 || i == 3) {
                labelBuilder.append("/");
                fieldKeys.add(filedKey);
                continue;
            }

            TextView tv = new TextView(context);
            // The first column takes a third of the screen and the others 2/9 each; on a 1080 px
            // screen that is 360 px and 240 px.
            if (i == 0) {
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tv.setLayoutParams(new LinearLayout.LayoutParams(2 * screenWidth / 9, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            tv.setGravity(Gravity.CENTER);
            tv.setText(labelBuilder.toString());
            tv.setTextColor(getResources().getColor(R.color.text_gray));
            tv.setTextSize(12);
            tv.setBackgroundColor(dividerColor);
            titleLayout.addView(tv);
            //清空
            labelBuilder.delete(0, labelBuilder.length());

            // The key is added after the view, so fieldKeys follows config order for merged and
            // single columns alike.
            fieldKeys.add(filedKey);
        }


    }
    /**
     * 查询持仓
     */
    private void queryHoldingsIfVisible() {
        // Skips the query while hidden; onHiddenChanged and onResume call this again once the
        // fragment shows.
        if (!isHidden()) {
            queryHoldings();
        }

    }
    private void bindItemClick() {
        typeGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Returns without selecting when typeAdapter does not exist yet. Otherwise it refreshes the
     * grid and selects the first entry whose comboCode is KS, building rows only while visible. If
     * no KS entry exists, the previous selection stays.
     */
    private void selectDefaultType(List<ZuHeCelueType> typeList) {
        if (typeAdapter != null) {
            typeAdapter.replaceData(comboTypes);
        } else {
            return;
        }
        // Stops at the first KS entry, so a later duplicate KS code is never chosen.
        for (int i = 0; i < typeList.size(); i++) {
            ZuHeCelueType type = typeList.get(i);
            if (type != null && !StringUtils.isEmpty(type.comboCode)) {
                if ("KS".equals(type.comboCode)) {
                    selectedType = type;
                    selectedIndex = i;
                    if (!isHidden()) {
                        buildGroupDeposits(selectedType);
                    }
                    return;
                }
            }
        }
    }
    /**
     * Scrolls every registered scroller back to 0, then makes sure the header is in the shared
     * list so later row scrollers follow it.
     */
    public void initBase() {
        for (HScrollViewZHSB scrollView : scrollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
        if (headerScrollView != null) {
            headerScrollView.smoothScrollTo(0, 0);
            if (!scrollViews.contains(headerScrollView)) {
                scrollViews.add(headerScrollView);
            }
        }
    }

    /**
     * 查询持仓
     */
    public void queryHoldings() {
        // Sends the [16,8] position query with the account and password from app.qqAccountInfo;
        // replies go to mainHandler. The progress bar shown here is hidden by dispatchMessage. Any
        // exception is only logged, and the progress bar then stays visible.
        try {
            L.i(TAG, "[16,8] 个股持仓查询");
            progressBar.setVisibility(View.VISIBLE);
            TradePosition tradePosition = new TradePosition();
            tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendPositionQuery(tradePosition);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Replaces the list reference rather than copying it, so later changes by the caller show up
     * here as well.
     */
    public void refreshComboTypes(List<ZuHeCelueType> comboTypes) {
        this.comboTypes = comboTypes;
        L.i(TAG, "operate: refresheZuHeCelueType");
        selectDefaultType(this.comboTypes);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }



    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
    }


    /**
     * EventBus registration follows visibility, so a hidden fragment receives no quote or trade
     * events.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        // Re-queries only when logged in; queryHoldingsIfVisible checks isHidden, which is already
        // false after the super call.
        if (!hidden) {
            if (app.isTradeLogin) {
                queryHoldingsIfVisible();
            }
            registerEventBus();
        } else {
            unregisterEventBus();
        }

    }

    /**
     * Unregisters on pause; onResume registers again, so the two calls stay balanced across the
     * lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    /**
     * On resume the holdings are queried again when logged in, which rebuilds the rows through the
     * reply and quote path.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin) {
            queryHoldingsIfVisible();
        }
        registerEventBus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combination;
    }
    @Override
    public void initView() {
        // The header is built first so that fieldKeys is filled before any position reply is
        // parsed.
        buildTitleHeader();
        // Falls back to the menu stored as JSON under txbj_menu; Gson returns null for a null
        // string, in which case the name lookup in handler is skipped.
        if (app.mTMenu.menuList.size() <= 0) {
            Gson gson = new Gson();
            menu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            menu = app.mTMenu;
        }
        app.getMIniFile().ReadInt("login", "qsdm", 0);
        setupAdapters();
        bindItemClick();

        // The adapter receives the same list object that buildGroupDeposits later clears and
        // refills.
        groupAdapter.setData(groupDeposits);
        selectDefaultType(comboTypes);//默认选中KS策略
    }

    @Override
    public void initData() {
        // Views are found here, before initView uses them.
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_group);
        groupListView = (ScrollListView) rootView.findViewById(R.id.lv_group);
        typeGridView = (GridView) rootView.findViewById(R.id.lv_type);
        headerScrollView = (HScrollViewZHSB) rootView.findViewById(R.id.hsvc);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        // The header becomes the first scroller and receives the shared list, so addScrollView can
        // copy its offset to new rows.
        scrollViews.add(headerScrollView);
        headerScrollView.setViews(scrollViews, this);//设置ScrollViewZHSB

    }

    /**
     * Third check in the pair chain: both hyType values and both strategy leg types must be
     * present, with top equal to legType1 and bottom equal to legType2; any miss drops the pair
     * silently.
     */
    private void matchLegTypes(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }

        if (StringUtils.isEmpty(topValues.hyType) || StringUtils.isEmpty(bottomValues.hyType) || StringUtils.isEmpty(comboType.legType1) || StringUtils.isEmpty(comboType.legType2)) {
            return;
        }

        if (!TextUtils.equals(topValues.hyType, comboType.legType1)) {
            return;
        }
        if (!TextUtils.equals(bottomValues.hyType, comboType.legType2)) {
            return;
        }
        matchObjectType(comboType, topValues, bottomValues);
    }

    /**
     * Last check before a row is built: it compares the two legs' xqj according to legRightNo1 and
     * legRightNo2.
     */
    private void checkLegPrices(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }
        if (StringUtils.isEmpty(topValues.xqj) || StringUtils.isEmpty(bottomValues.xqj)) {
            return;
        }
        double topXqj = Double.parseDouble(topValues.xqj);
        double bottomXqj = Double.parseDouble(bottomValues.xqj);
        // With rights 1 and 2, top xqj must be greater, e.g. 3.0 against 2.8 passes; with 2 and 1
        // it must be smaller; with 1,1 or 2,2 the two must be equal. Any other pair of right
        // numbers never builds a row.
        if (comboType.legRightNo1 == 1 && comboType.legRightNo2 == 2) {
            if (topXqj > bottomXqj) {
                buildGroupDeposit(comboType, topValues, bottomValues);
            }
        } else {
            if (comboType.legRightNo1 == 2 && comboType.legRightNo2 == 1) {
                if (topXqj < bottomXqj) {
                    buildGroupDeposit(comboType, topValues, bottomValues);
                }
            } else if (comboType.legRightNo1 == 1 && comboType.legRightNo2 == 1 || comboType.legRightNo1 == 2 && comboType.legRightNo2 == 2) {
                if (topXqj == bottomXqj) {
                    buildGroupDeposit(comboType, topValues, bottomValues);
                }
            }
        }
    }
    /**
     * Sends the [16,1] detail query for one position; the reply is matched in dispatchMessage by
     * contract code against selectedPosition.
     */
    private void queryPositionDetail(PositionInfo pf) {
        QuerQqinforBean queryQqinforBean = new QuerQqinforBean();
        queryQqinforBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryQqinforBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // Market 1 and 2 pass through unchanged, 18 maps to 1 and 19 to 2; any other value leaves
        // the bean's market unset.
        if (pf.tradeMarket == 1 || pf.tradeMarket == 2) {
            queryQqinforBean.market = pf.tradeMarket;
        } else if (pf.tradeMarket == 18) {
            queryQqinforBean.market = 1;
        } else if (pf.tradeMarket == 19) {
            queryQqinforBean.market = 2;
        }
        queryQqinforBean.gdzh = pf.gdzh;
        queryQqinforBean.hydm = pf.hydm;
        queryQqinforBean.hymc = pf.hyName;
        queryQqinforBean.contractID = pf.contractID;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(queryQqinforBean);
        }
    }
    /**
     * When sameUnitType is "S", both legs must have equal unit; otherwise the unit is not
     * compared. Either way the pair then goes to checkLegPrices.
     */
    private void checkUnitMatch(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }
        if (StringUtils.isEmpty(comboType.sameUnitType) || !TextUtils.equals(comboType.sameUnitType, "S")) {
            checkLegPrices(comboType, topValues, bottomValues);
        } else {
            if (topValues.unit == bottomValues.unit) {
                checkLegPrices(comboType, topValues, bottomValues);
            } else {
                return;
            }
        }
    }
    /**
     * When sameEndDateType is "S", both dqDate values must be non-empty and equal. dqDate is set
     * only by the quote handler, so before a quote reply such pairs are dropped.
     */
    private void checkEndDateMatch(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }

        // Any value other than "S", including empty, skips the expiry comparison.
        if (StringUtils.isEmpty(comboType.sameEndDateType) || !TextUtils.equals(comboType.sameEndDateType, "S")) {
            checkUnitMatch(comboType, topValues, bottomValues);
        } else {
            if (StringUtils.isEmpty(topValues.dqDate) || StringUtils.isEmpty(bottomValues.dqDate)) {
                return;
            }
            if (TextUtils.equals(topValues.dqDate, bottomValues.dqDate)) {
                checkUnitMatch(comboType, topValues, bottomValues);
            } else {
                return;
            }
        }
    }
    /*
     * 判断是否为同一标的物类型，即是否同一标的物
     * 1.判断合约名称中是否含有 购或者沽，就是以购或者沽的前缀部分作为同一标的物类型具体的规则
     * 2.判断是否指定为同一标的物类型
     * 3.如果sameObjectType=S ,则判断是否同一标的物类型
     * 如果sameObjectType！=S ,则直接进行检查同一到期日状态
     */
    private void matchObjectType(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        // Fourth check: the legs must share an underlying when sameObjectType is "S"; otherwise it
        // passes straight on to the expiry check.
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }
        // The underlying is the part of hyName before the first 购, or before the first 沽 when
        // there is no 购. For example, "ABC购6月2500" and "ABC沽6月2500" both give "ABC".
        if (StringUtils.isEmpty(comboType.sameObjectType) || !TextUtils.equals(comboType.sameObjectType, "S")) {
            checkEndDateMatch(comboType, topValues, bottomValues);
        } else {
            if (StringUtils.isEmpty(topValues.hyName) || StringUtils.isEmpty(bottomValues.hyName)) {
                return;
            }

            // A name with neither character, or with one at index 0, leaves an empty prefix, and
            // the pair is then dropped.
            String topObjectType = "";
            String bottomObjectType = "";
            if (topValues.hyName.contains("购")) {
                int topIndex = topValues.hyName.indexOf("购");
                topObjectType = topValues.hyName.substring(0, topIndex);
            } else if (topValues.hyName.contains("沽")) {
                int topIndex = topValues.hyName.indexOf("沽");
                topObjectType = topValues.hyName.substring(0, topIndex);
            }

            if (bottomValues.hyName.contains("购")) {
                int topIndex = bottomValues.hyName.indexOf("购");
                bottomObjectType = bottomValues.hyName.substring(0, topIndex);
            } else if (bottomValues.hyName.contains("沽")) {
                int topIndex = bottomValues.hyName.indexOf("沽");
                bottomObjectType = bottomValues.hyName.substring(0, topIndex);
            }

            // An empty prefix on either side ends the chain without a row.
            if (StringUtils.isEmpty(topObjectType) || StringUtils.isEmpty(bottomObjectType)) {
                return;
            }
            if (TextUtils.equals(topObjectType, bottomObjectType)) {
                checkEndDateMatch(comboType, topValues, bottomValues);
            } else {
                return;
            }
        }
    }
    /**
     *构建组合头寸合约到界面
     * comboType 组合头寸类型
     * topValues 组合头寸 leg1
     * bottomValues 组合头寸 leg2
     */
    private void buildGroupDeposit(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        // Only this null check applies to every code; the strategy branches check the legs
        // themselves, and a code not listed below still gets a row with only the common fields.
        if (comboType == null) {
            return;
        }
        // One row is created per accepted pair or single leg; it is added to groupDeposits at the
        // end.
        GroupDepositInfo depositInfo = new GroupDepositInfo();
        // 认购牛市价差
        if ("CNSJC".equals(comboType.comboCode)) {
            // CNSJC needs two calls, one type 0 and one type 1. kysl is the smaller of the two
            // kysl values, and dwbzjsf is the short leg's bzj divided by its kysl. Example: bzj
            // 3000 over kysl 3 gives 1000; with kysl 5 and 3, the row's kysl is 3 and bzjsf is
            // 3000.
            PositionInfo buyPosition = null, sellPosition = null;
            if (topValues == null || bottomValues == null || !TextUtils.equals(topValues.hyType, "C") || !TextUtils.equals(bottomValues.hyType, "C")) {
                return;
            }
            if (topValues.type == 1) {
                sellPosition = topValues;
            } else if (topValues.type == 0) {
                buyPosition = topValues;
            }

            if (bottomValues.type == 1) {
                sellPosition = bottomValues;
            } else if (bottomValues.type == 0) {
                buyPosition = bottomValues;
            }
            if (buyPosition == null || sellPosition == null) {
                return;
            }
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(topValues.kysl, bottomValues.kysl));// 可用数量
            // No dwbzjsq amount for this strategy, and isShowbzjsq is false below.
            depositInfo.dwbzjsq = "0";
            // 单位保证金
            depositInfo.dwbzjsf = NumConverter.divide(sellPosition.bzj, sellPosition.kysl, 2);
            // 保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);

            depositInfo.isShowbzjsq = false;
            depositInfo.isShowbzjsf = true;
            // 认购熊市价差
        } else if ("CXSJC".equals(comboType.comboCode)) {
            // CXSJC also needs two calls with opposite directions; later leg roles fall back to
            // whichever leg carries each type.
            PositionInfo longPosition = null, shortPosition = null;
            if (topValues == null || bottomValues == null || !TextUtils.equals(topValues.hyType, "C") || !TextUtils.equals(bottomValues.hyType, "C")) {
                return;
            }
            if (topValues.type == 1) {
                shortPosition = topValues;
            } else if (topValues.type == 0) {
                longPosition = topValues;
            }

            if (bottomValues.type == 1) {
                shortPosition = bottomValues;
            } else if (bottomValues.type == 0) {
                longPosition = bottomValues;
            }
            if (shortPosition == null || longPosition == null) {
                return;
            }
            //可用数量
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(topValues.kysl, bottomValues.kysl));

            // 单位保证金
            depositInfo.dwbzjsq = NumConverter.multiply(NumConverter.sub(longPosition.xqj, shortPosition.xqj), String.valueOf(shortPosition.unit), 2);
            // dwbzjsq = (long xqj - short xqj) * short unit, and dwbzjsf = the short leg's
            // bzj/kysl minus that. Example: 3.0 and 2.8 with unit 10000 give 2000; bzj 9000 over
            // kysl 3 gives 3000, so dwbzjsf is 1000 and bzjsf is 3000 for kysl 3.
            depositInfo.dwbzjsf = NumConverter.sub(NumConverter.divide(shortPosition.bzj, shortPosition.kysl, 2), depositInfo.dwbzjsq);
            // 保证金;
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);

            depositInfo.isShowbzjsq = true;
            depositInfo.isShowbzjsf = true;

            // 认沽牛市价差
        } else if ("PNSJC".equals(comboType.comboCode)) {
            // PNSJC needs two puts with opposite directions; the figures mirror CXSJC with the
            // spread taken as sell xqj minus buy xqj.
            PositionInfo buyPosition = null, sellPosition = null;
            if (topValues == null || bottomValues == null || !TextUtils.equals(topValues.hyType, "P") || !TextUtils.equals(bottomValues.hyType, "P")) {
                return;
            }
            if (topValues.type == 1) {
                sellPosition = topValues;
            } else if (topValues.type == 0) {
                buyPosition = topValues;
            }

            if (bottomValues.type == 1) {
                sellPosition = bottomValues;
            } else if (bottomValues.type == 0) {
                buyPosition = bottomValues;
            }
            if (buyPosition == null || sellPosition == null) {
                return;
            }
            //可用数量
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(topValues.kysl, bottomValues.kysl));

            // 单位保证金
            depositInfo.dwbzjsq = NumConverter.multiply(NumConverter.sub(sellPosition.xqj, buyPosition.xqj), sellPosition.unit + "", 2);
            // Example: sell 2.5, buy 2.3, unit 10000 gives dwbzjsq 2000; sell bzj 6000 over kysl 2
            // gives 3000, so dwbzjsf is 1000.
            depositInfo.dwbzjsf = NumConverter.sub(NumConverter.divide(sellPosition.bzj, sellPosition.kysl, 2), depositInfo.dwbzjsq) ;
            // 保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);


            depositInfo.isShowbzjsq = true;
            depositInfo.isShowbzjsf = true;

            // 认沽熊市价差
        } else if ("PXSJC".equals(comboType.comboCode)) {
            // PXSJC needs two puts, and only a type 1 leg is located, the top one first; no type 0
            // leg is required here.
            PositionInfo sellPosition = null;
            if (topValues == null || bottomValues == null || !TextUtils.equals(topValues.hyType, "P") || !TextUtils.equals(bottomValues.hyType, "P")) {
                return;
            }
            if (topValues.type == 1) {
                sellPosition = topValues;
            } else if (bottomValues.type == 1) {
                sellPosition = bottomValues;
            }
            if (sellPosition == null) {
                return;
            }
            //可用数量
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(topValues.kysl, bottomValues.kysl));

            // 单位保证金
            depositInfo.dwbzjsq = "0";
            depositInfo.dwbzjsf = NumConverter.divide(sellPosition.bzj, sellPosition.kysl, 2);
            // 保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);

            depositInfo.isShowbzjsq = false;
            depositInfo.isShowbzjsf = true;
            // 跨式空头
        } else if ("KS".equals(comboType.comboCode)) {
            // KS and KKS need both legs of type 1, one call and one put by hyType; two calls or
            // two puts leave one role null and return.
            PositionInfo sellCallPosition = null, sellPutPosition = null;
            if (topValues == null || bottomValues == null || topValues.type != 1 || bottomValues.type != 1) {
                return;
            }
            if (TextUtils.equals(topValues.hyType, "C")) {
                //Top头寸为认购,则顶头寸合约为卖认购
                sellCallPosition = topValues;
            } else if (TextUtils.equals(topValues.hyType, "P")) {
                //Top头寸为认沽,则顶头寸合约为卖认沽
                sellPutPosition = topValues;
            }

            if (TextUtils.equals(bottomValues.hyType, "C")) {
                //bottom头寸为认购,则底头寸合约为卖认购
                sellCallPosition = bottomValues;
            } else if (TextUtils.equals(bottomValues.hyType, "P")) {
                //bottom头寸为认沽,则底头寸合约为卖认沽
                sellPutPosition = bottomValues;
            }
            if (sellCallPosition == null || sellPutPosition == null) {
                return;
            }
            //可用数量
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(topValues.kysl, bottomValues.kysl));

            // 单个头寸的单位保证金
            double topDwbzj = 0, bottomDwbzj = 0;
            //备兑义务平仓价（元）
            double targetClosePrice = 0d;
            // Each leg's unit margin is bzj/kysl, or 0 when kysl is not positive; non-numeric bzj,
            // kysl or zrjsjPrice throws NumberFormatException.
            double topBzj = Double.parseDouble(topValues.bzj);
            double topKysl = Double.parseDouble(topValues.kysl);
            if (topKysl > 0) {
                topDwbzj = topBzj / topKysl;
            }
            double bottomBzj = Double.parseDouble(bottomValues.bzj);
            double bottomKysl = Double.parseDouble(bottomValues.kysl);
            if (bottomKysl > 0) {
                bottomDwbzj = bottomBzj / bottomKysl;
            }
            //备兑义务平仓价（元），取单位保证金较小一方的昨日结算价，相同时取两者的大值
            if (topDwbzj == bottomDwbzj) {
                // The close price is the zrjsjPrice of the leg with the smaller unit margin, or
                // the larger of the two when the margins are equal.
                targetClosePrice = Double.parseDouble(NumConverter.max(topValues.zrjsjPrice, bottomValues.zrjsjPrice));
            } else if (topDwbzj > bottomDwbzj) {
                targetClosePrice = Double.parseDouble(bottomValues.zrjsjPrice);
            } else {
                targetClosePrice = Double.parseDouble(topValues.zrjsjPrice);
            }
            //权利金总值
            double permiumSum = topDwbzj + bottomDwbzj;
            //单位保证金
            depositInfo.dwbzjsq = NumConverter.add(String.valueOf(Math.max(topDwbzj, bottomDwbzj)), String.valueOf(topValues.unit * targetClosePrice), 2);
            // Example: unit margins 3000 and 2000, unit 10000, and close price 0.15 from the
            // bottom leg give dwbzjsq 3000+1500 = 4500 and dwbzjsf 5000-4500 = 500; for kysl 2,
            // bzjsf is 1000.
            depositInfo.dwbzjsf = NumConverter.add(String.valueOf(permiumSum - (Math.max(topDwbzj, bottomDwbzj) + topValues.unit * targetClosePrice)), "0", 2);

            //保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);

            depositInfo.isShowbzjsq = true;
            depositInfo.isShowbzjsf = true;

            // 宽跨式空头
        } else if ("KKS".equals(comboType.comboCode)) {
            // KKS uses the same figures as KS; how the legs' xqj relate was already settled by
            // checkLegPrices for this strategy's right numbers.
            PositionInfo sellCallPosition = null, sellPutPosition = null;
            if (topValues == null || bottomValues == null || topValues.type != 1 || bottomValues.type != 1) {
                return;
            }
            if (TextUtils.equals(topValues.hyType, "C")) {
                //Top头寸为认购,则顶头寸合约为卖认购
                sellCallPosition = topValues;
            } else if (TextUtils.equals(topValues.hyType, "P")) {
                //Top头寸为认沽,则顶头寸合约为卖认沽
                sellPutPosition = topValues;
            }

            if (TextUtils.equals(bottomValues.hyType, "C")) {
                //bottom头寸为认购,则底头寸合约为卖认购
                sellCallPosition = bottomValues;
            } else if (TextUtils.equals(bottomValues.hyType, "P")) {
                //bottom头寸为认沽,则底头寸合约为卖认沽
                sellPutPosition = bottomValues;
            }
            if (sellCallPosition == null || sellPutPosition == null) {
                return;
            }
            //可用数量
            depositInfo.kysl = NumConverter.removeDecimalPoint(NumConverter.min(topValues.kysl, bottomValues.kysl));

            // 单个头寸的单位保证金
            double topDwbzj = 0, bottomDwbzj = 0;
            //备兑义务平仓价（元）
            double targetClosePrice = 0d;
            double topBzj = Double.parseDouble(topValues.bzj);
            double topKysl = Double.parseDouble(topValues.kysl);
            if (topKysl > 0) {
                topDwbzj = topBzj / topKysl;
            }
            double bottomBzj = Double.parseDouble(bottomValues.bzj);
            double bottomKysl = Double.parseDouble(bottomValues.kysl);
            if (bottomKysl > 0) {
                bottomDwbzj = bottomBzj / bottomKysl;
            }
            //备兑义务平仓价（元），取单位保证金较小一方的昨日结算价，相同时取两者的大值
            if (topDwbzj == bottomDwbzj) {
                targetClosePrice = Double.parseDouble(NumConverter.max(topValues.zrjsjPrice, bottomValues.zrjsjPrice));
            } else if (topDwbzj > bottomDwbzj) {
                targetClosePrice = Double.parseDouble(bottomValues.zrjsjPrice);
            } else {
                targetClosePrice = Double.parseDouble(topValues.zrjsjPrice);
            }
            //权利金总值
            double permiumSum = topDwbzj + bottomDwbzj;

            //单位保证金
            depositInfo.dwbzjsq = NumConverter.add(String.valueOf(Math.max(topDwbzj, bottomDwbzj)), String.valueOf(topValues.unit * targetClosePrice), 2);
            depositInfo.dwbzjsf = NumConverter.add(String.valueOf(permiumSum - (Math.max(topDwbzj, bottomDwbzj) + topValues.unit * targetClosePrice)), "0", 2);
            //保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);

            depositInfo.isShowbzjsq = true;
            depositInfo.isShowbzjsf = true;
            // 普通转备兑
        } else if ("ZBD".equals(comboType.comboCode)) {
            // ZBD is single-leg: the top leg must be a non-covered (bdFlag 0) short call, and kysl
            // comes from that leg alone.
            if (topValues == null) {
                return;
            }
            // A covered leg is refused here, so only ordinary positions can be converted by this
            // code.
            if (topValues.bdFlag != 0) {// 备兑标识
                return;
            }
            if (topValues.type != 1 || !TextUtils.equals(topValues.hyType, "C")) {
                return;
            }

            depositInfo.kysl = topValues.kysl;// 可用数量

            depositInfo.dwbzjsq = "0";
            // 单位保证金
            depositInfo.dwbzjsf = NumConverter.divide(topValues.bzj, depositInfo.kysl, 2);
            // 保证金
            depositInfo.bzjsf = NumConverter.multiply(depositInfo.dwbzjsf, depositInfo.kysl, 2);
            depositInfo.isShowbzjsq = false;
            depositInfo.isShowbzjsf = true;
            // 备兑转普通
        } else if ("ZXJ".equals(comboType.comboCode)) {
            // ZXJ is single-leg on a covered (bdFlag 1) position, and bottomValues is null for
            // these rows.
            if (topValues == null) {
                return;
            }
            if (topValues.bdFlag != 1) {// 备兑标识
                return;
            }
            depositInfo.kysl = topValues.kysl;// 可用数量
            // When bzj and kysl are both positive, dwbzjsq is their quotient; otherwise it falls
            // back to dwbzj, which the [16,1] reply fills after a click. No margin is charged, so
            // dwbzjsf and bzjsf are "0".
            if (Double.parseDouble(topValues.bzj) > 0 && Double.parseDouble(topValues.kysl) > 0) {// 单位保证金
                depositInfo.dwbzjsq = NumConverter.divide(topValues.bzj, topValues.kysl, 2);
            } else {
                depositInfo.dwbzjsq = topValues.dwbzj;
            }
            depositInfo.dwbzjsf = "0";
            depositInfo.bzjsf = "0";
            depositInfo.isShowbzjsq = true;
            depositInfo.isShowbzjsf = false;
        }
        // kbsl starts at "0" and is set when the 112 reply arrives in dispatchMessage.
        depositInfo.kbsl = "0";// 可开数量
        depositInfo.topValues = topValues;
        depositInfo.bottomValues = bottomValues;
        depositInfo.cldm = comboType.comboCode;
        depositInfo.clmc = comboType.comboName;// 策略名称
        // Every row carries declaration type 45, which requestGroupDeposit and placeGroupOrder
        // send unchanged.
        depositInfo.type = 45;// 申报类别
        depositInfo.title = "组合申报";
        // 以合约名称中购/沽之前的部分作为名称
        String topMc = "";
        // Uses the same prefix rule as matchObjectType. Single-leg rows keep bottomMc empty, so a
        // non-empty top prefix gives a name like "ABC " with a trailing space.
        String bottomMc = "";
        if (topValues != null && !StringUtils.isEmpty(topValues.hyName) && topValues.hyName.contains("购")) {
            int topIndex = topValues.hyName.indexOf("购");
            topMc = topValues.hyName.substring(0, topIndex);
        } else if (topValues != null && !StringUtils.isEmpty(topValues.hyName) && topValues.hyName.contains("沽")) {
            int topIndex = topValues.hyName.indexOf("沽");
            topMc = topValues.hyName.substring(0, topIndex);
        }
        if (bottomValues != null && !StringUtils.isEmpty(bottomValues.hyName) && bottomValues.hyName.contains("购")) {
            int topIndex = bottomValues.hyName.indexOf("购");
            bottomMc = bottomValues.hyName.substring(0, topIndex);
        } else if (bottomValues != null && !StringUtils.isEmpty(bottomValues.hyName) && bottomValues.hyName.contains("沽")) {
            int topIndex = bottomValues.hyName.indexOf("沽");
            bottomMc = bottomValues.hyName.substring(0, topIndex);
        }
        // Two legs with the same underlying show one name; otherwise both names appear, separated
        // by a space.
        if (TextUtils.equals(topMc, bottomMc)) {
            depositInfo.zqmc = topMc;
        } else {
            depositInfo.zqmc = topMc + " " + bottomMc;
        }
        // The row is added, the whole list is sorted by GroupDepositInfo's own ordering, and the
        // list is pushed to the adapter after every single addition.
        groupDeposits.add(depositInfo);

        Collections.sort(groupDeposits);// 排序
        groupAdapter.setData(groupDeposits);
    }
    /**
     * 设置市场过滤, 重新查询持仓
     */
    public void setMarketFilter(int marketFilter) {
        // Rows are cleared at once, but only after the adapter exists; they reappear after the
        // position and quote replies rebuild them.
        this.marketFilter = marketFilter;
        if (groupAdapter != null) {
            groupDeposits.clear();
            groupAdapter.setData(groupDeposits);
        }
        queryHoldingsIfVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        // Maps event fields to a Message: result becomes what, event arg2 becomes arg1, and event
        // arg1 becomes arg2. This is why dispatchMessage tests arg2 16 together with arg1 8.
        event.getType();
        int arg1 = event.getResult();
        int arg2 = event.getArg2();
        int arg3 = event.getArg1();
        Message msg = new Message();
        msg.arg1 = arg2;
        msg.arg2 = arg3;
        msg.obj = event.getObj();
        msg.what = arg1;
        // Position replies ([16,1] and [16,8]) go to dispatchMessage, and quote lists (arg2 36) go
        // straight into handler.handleMessage on the main thread; other events are dropped here.
        if (arg3 == 16 && (arg2 == 1 || arg2 == 8)) {//个股期权持仓查询
            dispatchMessage(msg);
        } else if (arg2 == 36) {//行情
            handler.handleMessage(msg);
        }
    }
    /*
   将策略类型转换为类型名称
    */
    private ZuHeCelueType fillComboName(ZuHeCelueType zhcl) {
        // Sets comboName from comboCode for the eight known codes; an unknown code gets an empty
        // name, and a null code throws NullPointerException in the string switch.
        String comboName = "";
        switch (zhcl.comboCode) {
            case "CNSJC":
                comboName = "认购牛市价差";
                break;
            case "CXSJC":
                comboName = "认购熊市价差";
                break;
            case "PNSJC":
                comboName = "认沽牛市价差";
                break;
            case "PXSJC":
                comboName = "认沽熊市价差";
                break;
            case "KS":
                comboName = "跨式空头";
                break;
            case "KKS":
                comboName = "宽跨式空头";
                break;
            case "ZBD":
                comboName = "普通转备兑";
                break;
            case "ZXJ":
                comboName = "备兑转普通";
                break;

        }
        zhcl.comboName = comboName;
        return zhcl;
    }

    /**
     * 组合申报头寸申请查询
     */
    private void requestGroupDeposit(GroupDepositInfo deposit) {
        // Sends the 112 query for how many of this combination may be opened; topValues must be
        // non-null because the market and leg 1 come from it.
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        groupDepositBean.market = deposit.topValues.tradeMarket;
        // The account is chosen by market: 1 and 2 as given, 18 as 1, 19 as 2, and anything else
        // as 1.
        if (groupDepositBean.market == 1 || groupDepositBean.market == 2) {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(groupDepositBean.market);
        } else if (groupDepositBean.market == 18) {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(1);
        } else if (groupDepositBean.market == 19) {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(2);
        } else {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(1);
        }
        groupDepositBean.comboCode = deposit.cldm;
        groupDepositBean.comboId = "";//组合申报指令头寸组合标识
        groupDepositBean.type = deposit.type;
        groupDepositBean.LegCode1 = deposit.topValues.hydm;
        groupDepositBean.LegDirect1 = deposit.topValues.type;
        // Single-leg rows such as ZXJ have no bottom leg, so only leg 1 is filled.
        if (deposit.bottomValues != null) {
            groupDepositBean.LegCode2 = deposit.bottomValues.hydm;
            groupDepositBean.LegDirect2 = deposit.bottomValues.type;
        }
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendGroupDeposit112(groupDepositBean);
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The progress bar is hidden for every reply except 115, which arrives without a pending
        // position query.
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
        // The switch below hides it again for unknown what values.
        if (msg.arg1 != 115) {
            progressBar.setVisibility(View.GONE);
        }
        switch (msg.what) {
            // what -8 is the delayed message posted after a 113 confirmation; it re-queries
            // holdings.
            case -8:
                queryHoldingsIfVisible();
                break;
            case 100:
                // An arg1 218 reply carrying MDBF returns here, so none of the later checks run
                // for it.
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) msg.obj;
                        return;
                    }
                }
                // The [16,8] position list is parsed; rows are built later, when its quote reply
                // arrives.
                if (msg.arg2 == 16 && msg.arg1 == 8) {//[16,8]个股期权持仓查询
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew query = (MDBFNew) msg.obj;
                        onPositionsLoaded(query);
                    }
                }
                //[16,1] 个股期权持仓详情 查询
                if (msg.arg1 == 1 && msg.arg2 == 16) {
                    // A [16,1] detail reply is applied only when its contract code matches
                    // selectedPosition.hydm; other replies change nothing.
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew query = (MDBFNew) msg.obj;
                        //合约代码
                        String contractId = query.getString(736);
                        String zqdm = query.getString(183);
                        String zqmc = query.getString(184);
                        String dwbzj = query.getString(1714);// 单位保证金
                        // A match decrements pendingQueries and copies zqdm, zqmc and dwbzj, so
                        // dwbzj is available to the ZXJ fallback below.
                        if (selectedPosition != null && !StringUtils.isEmpty(selectedPosition.hydm) && TextUtils.equals(selectedPosition.hydm, contractId)) {
                            pendingQueries--;
                            selectedPosition.zqdm = zqdm;
                            selectedPosition.zqmc = zqmc;
                            selectedPosition.dwbzj = dwbzj;
                            if (selectedGroup == null || StringUtils.isEmpty(selectedGroup.cldm)) {
                                return;
                            }
                            // For ZXJ with a covered position, the row's figures are recomputed as
                            // in buildGroupDeposit, with kbsl also set to kysl.
                            if (TextUtils.equals(selectedGroup.cldm, "ZXJ") && selectedPosition != null && selectedGroup.topValues != null) {
                                if (selectedPosition.bdFlag != 1) {// 备兑标识
                                    return;
                                }
                                // kysl and kbsl share the position's string, and a later 112 reply
                                // may replace kbsl.
                                selectedGroup.kysl = selectedGroup.kbsl = selectedPosition.kysl;// 可用/可开数量

                                if (Double.parseDouble(selectedPosition.bzj) > 0 && Double.parseDouble(selectedPosition.kysl) > 0) {// 单位保证金
                                    selectedGroup.dwbzjsq = NumConverter.divide(selectedPosition.bzj, selectedPosition.kysl, 2);
                                } else {
                                    selectedGroup.dwbzjsq = selectedPosition.dwbzj;
                                }
                                selectedGroup.dwbzjsf = "0";
                                selectedGroup.bzjsf = "0";
                                selectedGroup.isShowbzjsq = true;
                                selectedGroup.isShowbzjsf = false;

                                // Example: a click sets the counter to 1, so the first matching
                                // reply brings it to 0 and sends 112; a second matching reply
                                // brings it to -1 and sends nothing.
                                if (pendingQueries == 0) {
                                    requestGroupDeposit(selectedGroup);
                                }
                            }
                        }
                    }
                }

                //112 期权组合申报头寸申请查询
                if (msg.arg1 == 112) {
                    // A 112 reply is ignored when no row has been clicked.
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew query = (MDBFNew) msg.obj;
                        String kbsl = query.getString(825); //可开数量
                        if (selectedGroup == null) {
                            return;
                        }
                        try {
                            // A positive kbsl in the reply wins. Otherwise the row's existing kbsl
                            // is kept if positive, or replaced by kysl. Example: reply "0" and row
                            // kbsl "0" with kysl "3" give kbsl "3". A parse error only logs and
                            // shows no dialog.
                            if (!TextUtils.isEmpty(kbsl) && NumberUtil.parseInt(kbsl) > 0) {
                                selectedGroup.kbsl = kbsl;
                            }
                            if (TextUtils.isEmpty(selectedGroup.kbsl) || NumberUtil.parseInt(selectedGroup.kbsl) <= 0) {
                                //可开数量无效时取可用数量
                                selectedGroup.kbsl = selectedGroup.kysl;
                            }
                            showGroupDepositDialog(selectedGroup);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                }
                //113 期权组合申报确认
                if (msg.arg1 == 113) {
                    // After a 113 reply, the order number is shown when present, and holdings are
                    // queried again one second later through what -8.
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew query = (MDBFNew) msg.obj;
                        String wtNo = query.getString(193);
                        if (!TextUtils.isEmpty(wtNo)) {
                            showMessageDialog("委托编号:" + wtNo);
                        } else {
                            showMessageDialog("委托成功");
                        }
                        // 重新查询
                        mainHandler.sendEmptyMessageDelayed(-8, 1000);
                    }
                }
                //115 组合策略查询
                if (msg.arg1 == 115) {
                    // Only 115 data for pageIdPosition is used, and only its first strategy, which
                    // is named through fillComboName and becomes selectedType; selectedIndex is
                    // left unchanged.
                    if (msg.obj instanceof ZuHeCeLueTypeData) {
                        ZuHeCeLueTypeData data = (ZuHeCeLueTypeData) msg.obj;
                        if (data.pageId == pageIdPosition) {
                            List<ZuHeCelueType> tempCeLueList = data.zuHeCelueTypeList;
                            if (tempCeLueList == null || tempCeLueList.size() == 0) {
                                return;
                            }
                            // An empty or null list returns before any rebuild.
                            ZuHeCelueType temp = data.zuHeCelueTypeList.get(0);
                            temp = fillComboName(temp);
                            selectedType = temp;
                            buildGroupDeposits(selectedType);
                        }

                    }
                }
                break;
            case 102:
                break;
            // Any unknown what value just hides the progress bar.
            default:
                progressBar.setVisibility(View.GONE);
                break;
        }

    }
    private void requestQuoteForDeposit(GroupDepositInfo deposit) {
        // A quote is requested for the top leg only; the leg is turned into a menu entry through
        // HqUtil.getCurrentTmenu.
        if (deposit == null) {
            return;
        }
        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.market = (byte) deposit.topValues.tradeMarket;
        stockInfo.name = deposit.topValues.hyName;
        stockInfo.zqdm = deposit.topValues.hydm;
        // Without a matching menu entry, no quote is requested.
        TypeTmenu menu = HqUtil.getCurrentTmenu(stockInfo);
        if (menu == null) {
            return;
        }
        List<StockInfo> stocks = new ArrayList<>();
        StockInfo info = new StockInfo();
        info.market = menu.market;
        info.zqdm = menu.code;
        stocks.add(info);
        // The request is tagged pageIdStock so that its reply is stored in pageStock.
        HqUtil.request_hq_36(stocks, pageIdStock, mainHandler);
    }

    private void checkSameMarket(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }

        // First check in the pair chain: tradeMarket must be exactly equal, so 1 and 18 count as
        // different markets here.
        if (topValues.tradeMarket == bottomValues.tradeMarket) {
            checkNotConverted(comboType, topValues, bottomValues);
        } else {
            return;
        }
    }

    private void checkNotConverted(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }
        // Second check: a leg that is covered (bdFlag 1) never takes part in a two-leg
        // combination.
        if (topValues.bdFlag == 1 || bottomValues.bdFlag == 1) {
            return;
        }
        matchLegTypes(comboType, topValues, bottomValues);
    }
    public void onPositionsLoaded(MDBFNew query) {
        // Both lists are cleared first, so a reply with zero rows leaves no positions and sends an
        // empty quote request.
        positions.clear();
        stockQueries.clear();
        int rows = query.getRecordCount();
        for (int i = 0; i < rows; i++) {
            query.seek(i);
            PositionInfo position = new PositionInfo();
            position.tradeMarket = query.getInt(22);
            position.gdzh = query.getString(190);
            position.hyName = query.getString(737);
            position.hydm = query.getString(736);
            position.typeName = query.getString(1752);
            position.kysl = query.getString(212);
            position.fdyk = query.getString(198);
            position.isHasPosition = true;
            position.num = query.getString(1753);
            position.hyType = query.getString(1704);
            position.contractID = query.getString(1758);
            position.bdFlag = query.getInt(1751);
            position.bdName = query.getString(1754);
            position.sjcc = query.getString(287);
            position.cjsz = query.getString(264);
            position.CBJ = query.getString(285);
            position.bzj = query.getString(1755);
            position.buyCb = query.getString(288);
            position.type = query.getInt(1032);
            position.xj = query.getString(192);
            position.ccjj = query.getString(263);
            position.comboAmount = query.getString(2091);
            // Every configured column key is read from the current row after seek, and its value
            // is trimmed.
            for (int k : fieldKeys) {
                position.reponseValues.put(k, query.getString(k).trim());
            }
            positions.add(position);

            // 请求行情
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = position.hydm;
            // Markets 1 and 18 request quotes on market 18; any other value requests them on
            // market 19.
            stockInfo.market = (byte) ((position.tradeMarket == 1 || position.tradeMarket == 18) ? 18 : 19);
            stockQueries.add(stockInfo);
        }
        // One quote request covers every position, and its reply in handler fills prices and
        // rebuilds rows.
        HqUtil.request_hq_36(stockQueries, pageIdPosition, handler);
    }
    /**
     * 申报组合头寸
     */
    private void placeGroupOrder(GroupDepositInfo deposit, String availNum) {
        // Builds the same request as requestGroupDeposit, adds the quantity chosen in the dialog,
        // and sends it as 113.
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        groupDepositBean.market = deposit.topValues.tradeMarket;
        if (groupDepositBean.market == 1 || groupDepositBean.market == 2) {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(groupDepositBean.market);
        } else if (groupDepositBean.market == 18) {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(1);
        } else if (groupDepositBean.market == 19) {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(2);
        } else {
            groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(1);
        }
        groupDepositBean.comboCode = deposit.cldm;
        groupDepositBean.comboId = "";//组合申报指令头寸组合标识
        groupDepositBean.type = deposit.type;
        groupDepositBean.LegCode1 = deposit.topValues.hydm;
        groupDepositBean.LegDirect1 = deposit.topValues.type;
        if (deposit.bottomValues != null) {
            groupDepositBean.LegCode2 = deposit.bottomValues.hydm;
            groupDepositBean.LegDirect2 = deposit.bottomValues.type;
        }
        // availNum is passed on as given by the dialog.
        groupDepositBean.wtNum = availNum;

        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendGroupDeposit113(groupDepositBean);
            }
        }
        L.i(groupDepositBean.toString());
    }
    public void showGroupDepositDialog(GroupDepositInfo deposit) {
        // The dialog shows the given row, while the confirm callback reads selectedGroup at the
        // moment the order is confirmed.
        final GroupDepositDialog dialog = GroupDepositDialog.newInstance(deposit);
        // Confirming calls placeGroupOrder, whose 113 reply triggers the re-query in
        // dispatchMessage.
        dialog.setOrderConfirmListener(wtNum -> placeGroupOrder(selectedGroup, wtNum));
        dialog.show(getFragmentManager(), "GroupDepositDialog");
    }
    public void addScrollView(HScrollViewZHSB view) {
        // A new row scroller takes the horizontal offset of the last registered one, applied after
        // the list lays out. Example: header scrolled to 120 gives a new row at 120.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final HScrollViewZHSB scrollView = scrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                groupListView.post(new Runnable() {
                    @Override
                    public void run() {
                        view.scrollTo(scrollX, 0);
                    }
                });
            }
        }

        // Every scroller shares the same list, so any one of them can drive the others.
        scrollViews.add(view);
        view.setViews(scrollViews, this);
    }
    /**
     * 构建组合头寸
     *  comboType 组合头寸类型
     */
    public void buildGroupDeposits(ZuHeCelueType comboType) {
        // A null type returns before clearing, so the current rows stay.
        if (comboType == null) {
            return;
        }
        // The rows are cleared before classification; if this method returns early below, the
        // adapter is not told about the cleared list.
        groupDeposits.clear();
        List<PositionInfo> buyPositions = new ArrayList<>();
        List<PositionInfo> sellPositions = new ArrayList<>();
        // 备兑头寸
        List<PositionInfo> coveredPositions19 = new ArrayList<>();
        List<PositionInfo> coveredPositions18 = new ArrayList<>();
        // Positions with empty or non-positive kysl are skipped before any sorting.
        for (PositionInfo position : positions) {
            // 检验可用数量
            if (TextUtils.isEmpty(position.kysl) || !(NumberUtil.parseDouble(position.kysl) > 0)) {
                continue;
            }
            // Covered positions are collected by market, ignoring marketFilter and direction; only
            // ZXJ uses these lists.
            if ((position.tradeMarket == 19 || position.tradeMarket == 2) && position.bdFlag == 1) {// 备兑标识
                coveredPositions19.add(position);
            } else if ((position.tradeMarket == 18 || position.tradeMarket == 1) && position.bdFlag == 1) {
                coveredPositions18.add(position);
            }

            if (position.type == 0) {
                // Buy
                if (marketFilter == 18 || marketFilter == 1) {
                    // Type 0 goes to the buy list and type 1 to the sell list, each only when its
                    // market is in marketFilter's pair; covered positions enter these lists too
                    // and are filtered later by the chain.
                    if (position.tradeMarket != 18 && position.tradeMarket != 1) {
                        continue;
                    }
                    buyPositions.add(position);
                } else if (marketFilter == 19 || marketFilter == 2) {
                    if (position.tradeMarket != 19 && position.tradeMarket != 2) {
                        continue;
                    }
                    buyPositions.add(position);
                }
            } else if (position.type == 1) {
                // Sell
                if (marketFilter == 18 || marketFilter == 1) {
                    if (position.tradeMarket != 18 && position.tradeMarket != 1) {
                        continue;
                    }
                    sellPositions.add(position);
                } else if (marketFilter == 19 || marketFilter == 2) {
                    if (position.tradeMarket != 19 && position.tradeMarket != 2) {
                        continue;
                    }
                    sellPositions.add(position);
                }
            }
        }

        // 按策略的方向选取leg1, leg2头寸
        if (comboType.legCount == 2) {
            // legDirect "0" selects the buy list and "1" the sell list.
            List<PositionInfo> leg1List;
            List<PositionInfo> leg2List;
            if ("0".equals(comboType.legDirect1)) {
                leg1List = buyPositions;
            } else if ("1".equals(comboType.legDirect1)) {
                leg1List = sellPositions;
            } else {
                leg1List = null;
            }
            if ("0".equals(comboType.legDirect2)) {
                leg2List = buyPositions;
            } else if ("1".equals(comboType.legDirect2)) {
                leg2List = sellPositions;
            } else {
                leg2List = null;
            }

            // Any other direction returns before the adapter update and before the progress bar is
            // hidden.
            if (leg1List == null || leg2List == null) {
                return;
            }
            // Every top and bottom pair is tried. When both legs use the same direction the same
            // list is walked twice, so each pair is tried in both orders and a position also meets
            // itself.
            for (PositionInfo topValues : leg1List) {
                if (topValues == null || (StringUtils.isEmpty(topValues.kysl) || "0".equals(topValues.kysl))) {
                    continue;
                }
                for (PositionInfo bottomValues : leg2List) {
                    if (bottomValues == null || (StringUtils.isEmpty(bottomValues.kysl) || "0".equals(bottomValues.kysl))) {
                        continue;
                    }
                    checkSameMarketPair(comboType, topValues, bottomValues);
                }

            }
            // 单腿
        } else if (comboType.legCount == 1) {
            // 备兑转普通
            if ("ZXJ".equals(comboType.comboCode)) {
                // ZXJ picks the covered list by exchangeNum: 2 or 19 gives the 19 list, 1 or 18
                // gives the 18 list, and any other value gives no rows.
                List<PositionInfo> leg1List = null;
                // marketFilter is not applied to ZXJ rows.
                if (comboType.exchangeNum == 2 || comboType.exchangeNum == 19) {
                    leg1List = coveredPositions19;
                } else if (comboType.exchangeNum == 1 || comboType.exchangeNum == 18) {
                    leg1List = coveredPositions18;
                }

                if (leg1List != null) {
                    for (PositionInfo topValues : leg1List) {
                        if (topValues == null || (StringUtils.isEmpty(topValues.kysl) || "0".equals(topValues.kysl))) {
                            continue;
                        }
                        buildGroupDeposit(comboType, topValues, null);
                    }
                }
            } else {
                // Other single-leg strategies take every position of legDirect1's direction and
                // leave the rest to buildGroupDeposit.
                List<PositionInfo> leg1List;
                if ("0".equals(comboType.legDirect1)) {
                    leg1List = buyPositions;
                } else if ("1".equals(comboType.legDirect1)) {
                    leg1List = sellPositions;
                } else {
                    leg1List = null;
                }

                if (leg1List == null) {
                    return;
                }
                for (PositionInfo topValues : leg1List) {
                    if (topValues == null || (StringUtils.isEmpty(topValues.kysl) || "0".equals(topValues.kysl))) {
                        continue;
                    }
                    buildGroupDeposit(comboType, topValues, null);
                }
            }
        }
        // When floating profit is allowed, each row's top leg takes fdyk from the position with
        // the same hydm and type; the last match wins.
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            for (GroupDepositInfo groupDepositInfo : groupDeposits) {
                PositionInfo info = groupDepositInfo.topValues;
                for (PositionInfo position : positions) {
                    if (TextUtils.equals(info.hydm, position.hydm) && info.type == position.type) {
                        info.fdyk = position.fdyk;
                    }
                }
            }
        }
        // The adapter is refreshed once more and the progress bar is hidden, which also covers a
        // rebuild that produced no rows.
        groupAdapter.setData(groupDeposits);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Entry point of the pair chain: same market, not covered, leg types, underlying, expiry,
     * unit, xqj order, then buildGroupDeposit.
     */
    private void checkSameMarketPair(ZuHeCelueType comboType, PositionInfo topValues, PositionInfo bottomValues) {
        if (comboType == null || topValues == null || bottomValues == null) {
            return;
        }
        checkSameMarket(comboType, topValues, bottomValues);

    }

    @Override
    public void onGroupDepositClick(GroupDepositInfo deposit, int id, View view) {
        // The selection is replaced and selectedPosition reset before the null check, so a null
        // row clears the previous selection.
        selectedGroup = deposit;
        selectedPosition = null;
        if (deposit == null){
            return;
        }
        // The margin quote is requested for every clicked row; its reply updates pageStock for
        // later estimates.
        requestQuoteForDeposit(deposit);
        if (!StringUtils.isEmpty(deposit.cldm) && TextUtils.equals("ZXJ", deposit.cldm)) {
            PositionInfo topPosition = deposit.topValues;
            if (topPosition == null) {
                return;
            }
            selectedPosition = topPosition;
            // ZXJ waits for one detail reply before the 112 query, which is sent from
            // dispatchMessage when the counter reaches 0.
            pendingQueries = 1;
            queryPositionDetail(selectedPosition);
            // 本地估算保证金
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                // The local estimate uses the quote matched from stockList and whatever pageStock
                // last arrived; without a matched quote it is skipped.
                selectedStock = findStockByCode(selectedPosition);
                if (selectedStock != null) {
                    // The estimate uses the row's kysl as quantity. It fills bzj and dwbzj only
                    // when they are empty or not positive, and both take the same value.
                    double bzj = TradeUtil.getBzj(selectedStock, pageStock, NumberUtil.parseInt(selectedGroup.kysl), false);
                    if (TextUtils.isEmpty(selectedPosition.bzj) || NumberUtil.parseDouble(selectedPosition.bzj) <= 0) {
                        selectedPosition.bzj = String.valueOf(bzj);

                    }
                    if (TextUtils.isEmpty(selectedPosition.dwbzj) || NumberUtil.parseDouble(selectedPosition.dwbzj) <= 0) {
                        selectedPosition.dwbzj = String.valueOf(bzj);

                    }
                }
            }
        } else {
            // Other strategies go straight to the 112 query without a detail query.
            requestGroupDeposit(selectedGroup);
        }
    }
}
