/*
 * Shows the option combination positions of the trading account, lets the user filter them by
 * combination type, and starts either a combination split or a single-leg close for the selected
 * row. refreshPage sends two queries. The combination list (sendGroupDeposit114) is read by
 * onGroupData. The single-leg position list (sendTradePosition218) is read by onPositionData,
 * which then asks for quotes tagged positionPageId, and refreshGroupProfit copies those leg prices
 * and floating P&L into the rows. Replies come back to dispatchMessage and are picked by arg1 and
 * arg2. A split or close is a chain: onClick counts the legs in pendingRequests and queries each
 * leg's contract detail; the last detail reply sends query 112; its reply runs
 * calculateGroupValues, and only then does actionMode open the split dialog (confirmed with 113)
 * or the single-leg order screen.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.SingleOrderActivity;
import com.brisavex.common.adapter.CombinationPositionsAdapter;
import com.brisavex.views.HyInforPickerWindow;
import com.brisavex.views.SeparateDialog;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.sellalia.utils.MIniFile;

/**
 * Also serves as the scroll listener that holds every bound LinkageHScrollView at one horizontal
 * offset, and as the click listener of the split and single-leg buttons.
 */
public class CombinationPositionsFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener, View.OnClickListener {
    /**
     * Trade configuration that buildHeaderCells loads; it is read for the column count and the
     * column definitions of the header group.
     */
    private MIniFile tradeCfg;

    private static final String TAG = CombinationPositionsFragment.class.getSimpleName();
    private GridView typeGridView;// 组合类型
    private CombinationPositionsAdapter positionAdapter;// 组合持仓adapter
    private LinearLayout groupContainer;  // 表头容器
    /**
     * Static, so every instance shares it. When a caller sets it to false, the next refreshPage
     * call only sets it back to true and sends no query.
     */
    public static boolean needRefresh = true;
    private QuickAdapter<ZuHeCelueType> typeAdapter;
    private LinearLayout lineRoot;
    private ListView positionListView;
    private TextView nameText;
    private LinkageHScrollView linkageScrollView;
    private Button separateButton;  // 组合拆分按钮
    private Button singleButton;    // 单腿平仓按钮
    private RelativeLayout bufferLayout;
    private RelativeLayout contentLayout;
    /**
     * After a reload, onGroupData marks the new row whose trimmed comboId equals this one's.
     * setMarketType clears it.
     */
    GroupPositionInfo selectedGroup; //组合持仓界面选中的行
    /**
     * onClick fills these by matching the selected row's leg codes and directions in positionList.
     * The leg detail reply then fills their zqdm, zqmc and dwbzj before calculateGroupValues reads
     * them.
     */
    PositionInfo firstLegPosition;
    PositionInfo secondLegPosition;
    private StockInfo firstLegStock;
    private StockInfo secondLegStock;
    /**
     * Last quote that came back tagged quotePageId; a row selection requests it. It is passed to
     * TradeUtil.getBzj and stays null until such a reply arrives.
     */
    private StockInfo underlyingStock;
    /**
     * Stays null until the first position quote reply, so findStockInfo finds nothing before then.
     */
    private List<StockInfo> stockInfoList;
    private SeparateDialog separateDialog;
    private int dividerColor;
    /**
     * One entry per header column after the first, in column order. Each entry is a data id, or
     * two ids joined by '|'; it is used as a FiledList key, and a negative id reads the field at
     * its absolute value.
     */
    private List<String> headerTexts = new ArrayList<>();  // 表头对应的数据域
    /**
     * Every scroller bound through bindLinkageView; onScrolled moves all of them but the one being
     * scrolled.
     */
    private List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * Sent with the quote requests; the pageId of the first quote in a reply tells position quotes
     * (107) from the quote asked for on row selection (108).
     */
    int positionPageId = 107;
    int quotePageId = 108;
    /**
     * queryComboDeposit turns this into the market sent with query 114: 1 and 2 are kept, 18
     * becomes 1, and any other value becomes 2.
     */
    private int marketType = 18;

    private List<ZuHeCelueType> comboTypes = new ArrayList<>(); // 组合类型
    /**
     * -1 means no type is chosen: the grid highlights no cell and refreshPage queries with an
     * empty combination code.
     */
    private int selectedTypeIndex = -1;  // 选中的组合类型
    private ZuHeCelueType selectedType = null;
    private List<PositionInfo> positionList = new ArrayList<>(); // 个股持仓数据
    List<StockInfo> stockList = new ArrayList<>();
    /**
     * onClick sets it to the number of legs that have a code, and each leg detail reply lowers it
     * by one. Query 112 goes out when a reply brings it to 0.
     */
    private int pendingRequests = -1;   // 剩余查询次数
    List<GroupPositionInfo> groupList = new ArrayList<>(); // 组合持仓数据
    private Timer refreshTimer;         // 刷新定时器
    /**
     * -1 means no action is pending. A new row selection or a refreshPage resets it, so a 112
     * reply that arrives afterwards computes the margin values but opens neither the dialog nor
     * the order screen.
     */
    private int actionMode = -1;        // 操作模式（0：组合拆分，1：单腿平仓）

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combinationposition;
    }

    @Override
    public void initData() {
        // buildHeaderCells needs dividerColor, nameText and groupContainer from this method.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        lineRoot = (LinearLayout) rootView.findViewById(R.id.line_root);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        nameText.setBackgroundColor(dividerColor);
        linkageScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // The header strip's scroller joins scrollViews like any row scroller, so it moves
        // together with the list.
        bindLinkageView(linkageScrollView); // 联动
        groupContainer = (LinearLayout) rootView.findViewById(R.id.ll_group);

        positionListView = (ListView) rootView.findViewById(R.id.lv_query);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.real_content);
        separateButton = (Button)rootView.findViewById(R.id.btn_separatecombination);
        singleButton = (Button)rootView.findViewById(R.id.btn_singleping);
        bufferLayout = (RelativeLayout)rootView.findViewById(R.id.rl_buffer);
        typeGridView = (GridView) rootView.findViewById(R.id.lv_type);
        separateButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Fills headerTexts, which the list adapter receives when it is built, and adds the header
        // cells.
        buildHeaderCells("opt_期权单边平仓组合持仓"); // 设置表头
        // Only the cell at selectedTypeIndex gets the highlighted background; every other cell
        // gets the gray one. refreshPage's notifyDataSetChanged redraws this after a type is
        // picked.
        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                View view = helper.getView(R.id.ll_group);
                view.setBackgroundDrawable(selectedTypeIndex == helper.getPosition() ? getResources().getDrawable(R.drawable.btn_jichuzuhe_item_full) : getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };

        // 初始化适配器
        positionAdapter = new CombinationPositionsAdapter(getActivity(), screenWidth, headerTexts, this);
        typeGridView.setAdapter(typeAdapter);
        positionListView.setAdapter(positionAdapter);
        // comboTypes may still be empty here; setComboTypes refills it later and pushes it into
        // this adapter.
        typeAdapter.replaceData(comboTypes);
        typeGridView.setOnItemClickListener(typeClickListener);

        // 在positionAdapter的点击事件中更新当前状态信息
        positionAdapter.setOnItemClickListener(item -> {
            // Cancels a split or close started for the previous row, so replies still in flight
            // for it open neither a dialog nor the order screen.
            actionMode = -1;
            selectedGroup = item;

            // The split button turns on for any selected row; the single-leg button only for
            // markets 19 and 2.
            setButtonsEnabled(true);
            // With this option on, the first leg's code is looked up with HqUtil.getCurrentTmenu,
            // and a quote for the returned market and code is requested under quotePageId; that
            // reply becomes underlyingStock for the margin estimate in onClick. If no entry is
            // found, no quote is requested and underlyingStock keeps its old value.
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                ZxStockInfo stockInfo = new ZxStockInfo();
                stockInfo.market = (byte) item.market;
                stockInfo.name = item.LegName1;
                stockInfo.zqdm = item.LegCode1;
                TypeTmenu tmenu = HqUtil.getCurrentTmenu(stockInfo);
                if (tmenu != null) {
                    List<StockInfo> stockInfos = new ArrayList<>();
                    StockInfo stockInfo1 = new StockInfo();
                    stockInfo1.market = tmenu.market;
                    stockInfo1.zqdm = tmenu.code;
                    stockInfos.add(stockInfo1);
                    HqUtil.request_hq_36(stockInfos, quotePageId, mainHandler);
                }
            }
        });

        // First load of both lists, unless the fragment is hidden or needRefresh is false.
        refreshPage();
    }

    // 设置按钮状态
    private void setButtonsEnabled(boolean enabled) {
        // Both buttons are turned off first, so a call with false, or with no selected row, leaves
        // both of them disabled.
        separateButton.setEnabled(false);
        singleButton.setEnabled(false);

        if (enabled && selectedGroup != null) {
            // 只有选中有效行才启用按钮
            separateButton.setEnabled(true);

            // 根据市场类型控制单边平仓按钮
            if (selectedGroup.market == 19 || selectedGroup.market == 2) {
                // Example: a row with market 18 enables only the split button.
                singleButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share one path; only actionMode differs, and it is read only when the 112
        // reply reaches calculateGroupValues.
        if (v.getId() == R.id.btn_separatecombination || v.getId() == R.id.btn_singleping) {
            // 设置操作模式
            if (v.getId() == R.id.btn_separatecombination) {
                actionMode = 0;
            } else if (v.getId() == R.id.btn_singleping) {
                actionMode = 1;
            }
            // 初始化条件
            pendingRequests = 0;
            // Leg positions from the previous click are dropped, so a stale leg cannot take a new
            // detail reply.
            firstLegPosition = null;
            secondLegPosition = null;

            // With no row selected, the mode is still set but nothing is sent.
            if (selectedGroup == null) {
                return;
            }

            // 查找相关持仓
            if (!StringUtils.isEmpty(selectedGroup.LegCode1)) {
                // Counted for each leg that has a code, before its position is looked up. The
                // count is the number of detail replies the 112 query waits for.
                pendingRequests++;
                firstLegPosition = findPosition(selectedGroup.LegCode1, selectedGroup.LegDirect1);
            }

            if (!StringUtils.isEmpty(selectedGroup.LegCode2)) {
                pendingRequests++;
                secondLegPosition = findPosition(selectedGroup.LegCode2, selectedGroup.LegDirect2);
            }

            // Only the first leg's detail query goes out at once. The second one follows after a
            // delay, and a missing leg ends the flow with a message dialog.
            if (firstLegPosition != null) {
                // 查询第一腿详细信息
                queryPositionDetail(firstLegPosition);

                // 获取第一腿保证金
                if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                    // When the position has no positive bzj or dwbzj, the estimate from the leg's
                    // quote, underlyingStock and the row's kysl is written into both. For a
                    // matching contract, the detail reply later overwrites dwbzj with the value
                    // from the server.
                    firstLegStock = findStockInfo(firstLegPosition);
                    if (firstLegStock != null) {
                        double eve_bzj = TradeUtil.getBzj(firstLegStock, underlyingStock, NumberUtil.parseInt(selectedGroup.kysl), false);
                        if (TextUtils.isEmpty(firstLegPosition.bzj) || NumberUtil.parseDouble(firstLegPosition.bzj) <= 0) {
                            firstLegPosition.bzj = String.valueOf(eve_bzj);
                        }
                        if (TextUtils.isEmpty(firstLegPosition.dwbzj) || NumberUtil.parseDouble(firstLegPosition.dwbzj) <= 0) {
                            firstLegPosition.dwbzj = String.valueOf(eve_bzj);
                        }
                    }
                }

                // 处理第二腿延迟查询
                if (secondLegPosition != null) {
                    // The second detail query is sent 500 ms later when the margin estimate is on,
                    // otherwise 200 ms later. Both queries set mainHandler and share
                    // pendingRequests.
                    if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                        secondLegStock = findStockInfo(secondLegPosition);
                        if (secondLegStock != null) {
                            double eve_bzj = TradeUtil.getBzj(secondLegStock, underlyingStock, NumberUtil.parseInt(selectedGroup.kysl), false);
                            if (TextUtils.isEmpty(secondLegPosition.bzj) || NumberUtil.parseDouble(secondLegPosition.bzj) <= 0) {
                                secondLegPosition.bzj = String.valueOf(eve_bzj);
                            }
                            if (TextUtils.isEmpty(secondLegPosition.dwbzj) || NumberUtil.parseDouble(secondLegPosition.dwbzj) <= 0) {
                                secondLegPosition.dwbzj = String.valueOf(eve_bzj);
                            }
                        }
                        // 延迟500毫秒
                        RxTimer.timer(500L, () -> queryPositionDetail(secondLegPosition));
                    } else {
                        // 延迟200毫秒
                        RxTimer.timer(200L, () -> queryPositionDetail(secondLegPosition));
                    }
                } else {
                    // Reached both when the row has no second leg code and when no position
                    // matches the second leg.
                    showMessageDialog("第二腿持仓信息为空");
                }
            } else {
                // No detail query is sent, so pendingRequests never reaches 0 from this click.
                showMessageDialog("第一腿持仓信息为空");
            }
        }
    }


    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads and subscribes only when there is a trade login and the fragment is shown.
        // Hiding unsubscribes and stops the timer whatever the login state.
        if (app.isTradeLogin && !isHidden())  //已登录交易且当前可见
        {
            refreshPage();

            registerEventBus();
        }
        if (isHidden()) {
            unregisterEventBus();
            stopRefreshTimer();
        }
    }

    @Override
    public void onPause() {
        // Paired with onResume: the bus subscription lasts only while the fragment is resumed, and
        // shown when toggled through onHiddenChanged.
        super.onPause();
        // 停止刷新定时器
        stopRefreshTimer();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes even while hidden; dispatchMessage drops replies that arrive in that state.
        registerEventBus();
    }

    /**
     * 处理响应事件
     *
     * @param responseEvent 响应事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent responseEvent) {
        int result = responseEvent.getResult();     // 请求发送结果
        int mainCode = responseEvent.getArg2();
        int childCode = responseEvent.getArg1();

        // Only main code 36 is forwarded. The trade replies (1, 112) already reach mainHandler,
        // which each request sets as the trade handler; taken from the bus too, each counted
        // twice, and the first leg's reply alone ran pendingRequests down to 0. The main code
        // goes into arg1 and the child code into arg2.
        if (mainCode == 36) {
            Message msg = new Message();
            msg.arg1 = mainCode;
            msg.arg2 = childCode;
            msg.obj = responseEvent.getObj();
            msg.what = result;
            dispatchMessage(msg);
        }
    }

    /**
     * 分发消息
     */
    @Override
    public void dispatchMessage(Message msg) {
        // Replies that arrive while hidden are dropped, including split results (113) and list
        // data; the next refreshPage loads the lists again.
        if (isHidden()) {
            return;
        }
        L.i(TAG, "what:" + msg.what + " mainType:" + msg.arg2 + " childType:" + msg.arg1);

        // For what 100, the branch is chosen by arg1 (main code) and, for some codes, by arg2
        // (child code) as well. For what 102, only the loading layer is hidden.
        switch (msg.what) {
            case 100: {
                if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                    // 个股持仓数据
                    onPositionData((MDBF) msg.obj);
                    return;
                }

                if (msg.arg1 == 36) {
                    // stockInfoList is replaced only by position quote replies. findStockInfo
                    // searches the latest of those; the underlying quote is kept separately.
                    List<StockInfo> quoteList = (List<StockInfo>) msg.obj;
                    // Only the first quote's pageId is checked, so a whole reply is taken either
                    // as position quotes or as the single quote for underlyingStock.
                    if (quoteList != null && quoteList.size() > 0 && quoteList.get(0) != null) {
                        // 个股持仓行情业务
                        if (quoteList.get(0).pageId == positionPageId) {
                            stockInfoList = quoteList;
                            for (PositionInfo positionInfo : positionList) {
                                StockInfo curStock = findStockInfo(positionInfo);
                                if (null == curStock) {
                                    continue;
                                }
                                // The price from the position reply is kept when present.
                                // Otherwise jrjsj is used when positive, else now.
                                if (StringUtils.isEmpty(positionInfo.nowPrice)) {
                                    if (curStock.jrjsj > 0) {
                                        positionInfo.nowPrice = NumConverter.Int2Decimal(curStock.jrjsj, curStock.priceTimes, curStock.priceTimes);
                                    } else {
                                        positionInfo.nowPrice = NumConverter.Int2Decimal(curStock.now, curStock.priceTimes, curStock.priceTimes);
                                    }
                                }
                                // Buy, sell, previous settlement and strike prices and the unit
                                // are refreshed on every quote reply; calculateGroupValues uses
                                // zrjsjPrice, xqj and unit.
                                positionInfo.buyPrice = NumConverter.Int2Decimal(curStock.buy, curStock.priceTimes, curStock.priceTimes);
                                positionInfo.sellPrice = NumConverter.Int2Decimal(curStock.sell, curStock.priceTimes, curStock.priceTimes);
                                positionInfo.zrjsjPrice = NumConverter.Int2Decimal(curStock.ZRJSJ, curStock.priceTimes, curStock.priceTimes);
                                positionInfo.xqj = NumConverter.Int2Decimal(curStock.zxj, curStock.priceTimes, curStock.priceTimes);
                                positionInfo.unit = curStock.VOLUNIT;
                                positionInfo.dqDate = String.valueOf(curStock.dqDate);
                                // Days from the expiry date taken from the quote to the current
                                // date, as DateUtils.daysBetween computes them.
                                positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(curStock.dqDate), DateUtils.getCurDate());

                                // Overwrites the fdyk/sjcc value from onPositionData. Type 0 earns
                                // when the price rises; any other type earns when it falls below
                                // the absolute CBJ. Example: type 0, nowPrice 0.25, CBJ 0.20 and
                                // unit 10000 give 500.00. Parse failures are logged and leave the
                                // old value.
                                if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                                    try {
                                        if (positionInfo.type == 0) {
                                            positionInfo.oneItemFdyk = NumConverter.getDoubleValue2String((NumberUtil.parseDouble(positionInfo.nowPrice) - NumberUtil.parseDouble(positionInfo.CBJ))
                                                    * (1) * curStock.VOLUNIT, 2);
                                        } else {
                                            positionInfo.oneItemFdyk = NumConverter.getDoubleValue2String((Math.abs(NumberUtil.parseDouble(positionInfo.CBJ)) - NumberUtil.parseDouble(positionInfo.nowPrice))
                                                    * (1) * curStock.VOLUNIT, 2);
                                        }

                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        } else if (quoteList.get(0).pageId == quotePageId) {
                            // 标的行情
                            underlyingStock = quoteList.get(0);
                        }
                    }
                    // Runs after every quote reply, whatever its pageId, so the rows pick up the
                    // latest leg prices and P&L.
                    refreshGroupProfit();   // 刷新组合持仓数据
                } else if (msg.arg1 == 1 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) { // 保证金请求
                    // Each leg detail reply counts down. The contract code in the reply decides
                    // which leg takes zqdm, zqmc and dwbzj; a reply that matches neither leg still
                    // counts.
                    pendingRequests--;
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String hydm = mdbfNew.getString(736);       //合约代码
                    String zqdm = mdbfNew.getString(183);       //证券代码
                    String zqmc = mdbfNew.getString(184);       //证券名称
                    String dwbzj = mdbfNew.getString(1714);     // 单位保证金

                    if (firstLegPosition != null && !StringUtils.isEmpty(firstLegPosition.hydm) && TextUtils.equals(firstLegPosition.hydm, hydm)) {
                        firstLegPosition.zqdm = zqdm;
                        firstLegPosition.zqmc = zqmc;
                        firstLegPosition.dwbzj = dwbzj;
                    }
                    if (secondLegPosition != null && !StringUtils.isEmpty(secondLegPosition.hydm) && TextUtils.equals(secondLegPosition.hydm, hydm)) {
                        secondLegPosition.zqdm = zqdm;
                        secondLegPosition.zqmc = zqmc;
                        secondLegPosition.dwbzj = dwbzj;
                    }
                    // Once every counted leg has replied, query 112 is sent for the selected row.
                    if (pendingRequests == 0) {
                        submitGroupOrder(selectedGroup);    // 如果第一腿和第二腿都查询到了保证金
                    }
                } else if (msg.arg1 == 112 && msg.obj instanceof MDBFNew) {
                    MDBFNew mDbf = (MDBFNew) msg.obj;
                    String kykc = mDbf.getString(825);
                    if (selectedGroup != null) {
                        try {
                            // A positive kykc from the reply becomes kbsl. If kbsl is then still
                            // empty or not positive, kysl is used. Example: kykc 0 and kysl 5 give
                            // kbsl 5.
                            if (!TextUtils.isEmpty(kykc) && NumberUtil.parseInt(kykc) > 0) {
                                selectedGroup.kbsl = kykc;
                            }
                            if (TextUtils.isEmpty(selectedGroup.kbsl) || NumberUtil.parseInt(selectedGroup.kbsl) <= 0) {
                                selectedGroup.kbsl = selectedGroup.kysl;
                            }
                            // Exceptions while computing, such as a dwbzj that Double.valueOf
                            // cannot parse, are logged here, and neither the dialog nor the order
                            // screen opens.
                            calculateGroupValues(selectedGroup, firstLegPosition, secondLegPosition);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                } else if (msg.arg1 == 113 && msg.arg2 == 16) {
                    // Reply to sendGroupRequest: the returned order number is shown, then both
                    // lists are reloaded.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String mSgh = mdbfNew.getString(193);  //委托编号
                    showMessageDialog("委托编号:" + mSgh);
                    refreshPage();
                } else if (msg.arg1 == 114 && msg.arg2 == 16) {
                    // The loading layer is hidden for any 114 reply, even one that carries no
                    // data.
                    bufferLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    if (msg.obj instanceof MDBFNew) {
                        onGroupData((MDBFNew) msg.obj);
                    }
                }
                break;
            }
            // Hides the loading layer without reading any data.
            case 102:
                // 隐藏缓冲层
                bufferLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setMarketType(int marketType) {
        // Picking the same market again keeps the selection and sends no query.
        if (this.marketType == marketType) return;
        selectedGroup = null;
        this.marketType = marketType;
        // Before initView has built the adapter, only the new type is stored; initView's
        // refreshPage then queries with it.
        if (positionAdapter == null)
            return;
        groupList.clear();
        refreshPage();
    }

    /**
     * 设置组合类型
     */
    public void setComboTypes(List<ZuHeCelueType> comboList) {
        // A null or empty list leaves the current types and the selection untouched.
        if (comboList == null) {
            comboList = new ArrayList<>();
        }
        if (comboList.size() == 0) {
            return;
        }
        comboTypes.size();
        comboTypes.clear();
        for (ZuHeCelueType comboType : comboList) {
            if (comboType == null || StringUtils.isEmpty(comboType.comboCode) || TextUtils.equals("ZBD", comboType.comboCode) || TextUtils.equals("ZXJ", comboType.comboCode)) {
                // 排除空类型及ZBD、ZXJ
                continue;
            }
            comboTypes.add(comboType);
        }
        // Without an adapter yet, only the filtered list is kept and initView hands it over. With
        // one, the chosen type is dropped and, when shown, the page reloads, which queries with an
        // empty combination code.
        if (typeAdapter != null) {
            typeAdapter.replaceData(comboTypes);
            selectedTypeIndex = -1;
            selectedType = null;
            // 刷新界面
            if (!isHidden()) {
                refreshPage();
            }
        }
    }

    private void onPositionData(MDBF tradeInfo) {
        // Rebuilds both lists together from the reply, one PositionInfo and one StockInfo per
        // record, then asks for quotes on all the contracts under positionPageId.
        positionList.clear();
        stockList.clear();
        int count = tradeInfo.getRecordCount();
        for (int i = 0; i < count; i++) {
            tradeInfo.seek(i);
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.tradeMarket = tradeInfo.getInt(7);
            positionInfo.gdzh = tradeInfo.getString(5);
            positionInfo.hyName = tradeInfo.getString(22);
            positionInfo.hydm = tradeInfo.getString(20);
            positionInfo.typeName = tradeInfo.getString(27);
            positionInfo.kysl = tradeInfo.getString(31);
            positionInfo.fdyk = tradeInfo.getString(32);
            positionInfo.num = tradeInfo.getString(34);
            positionInfo.hyType = tradeInfo.getString(23);
            positionInfo.contractID = tradeInfo.getString(21);
            positionInfo.bdFlag = tradeInfo.getInt(28);
            positionInfo.bdName = tradeInfo.getString(29);
            positionInfo.bdNum = tradeInfo.getString(54);
            positionInfo.sjcc = tradeInfo.getString(34);
            positionInfo.cjsz = tradeInfo.getString(35);
            positionInfo.CBJ = tradeInfo.getString(40);
            positionInfo.bzj = tradeInfo.getString(33);
            positionInfo.xqyk = tradeInfo.getString(52);
            positionInfo.totalloss = tradeInfo.getString(37);
            positionInfo.drpcyk = tradeInfo.getString(38);
            positionInfo.ljpcyk = tradeInfo.getString(39);
            positionInfo.buyCb = tradeInfo.getString(36);
            positionInfo.type = tradeInfo.getInt(26);
            positionInfo.xj = tradeInfo.getString(41);
            positionInfo.nowPrice = tradeInfo.getString(41);
            positionInfo.ccjj = tradeInfo.getString(48);
            //设置浮动盈亏
            boolean hasPositiveSjcc = false;
            // Per-unit P&L is fdyk divided by sjcc when both are numeric and sjcc is positive,
            // else "0". Example: fdyk 300 and sjcc 3 give "100.0".
            if (!StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc) && NumberUtil.parseDouble(positionInfo.sjcc) > 0) {
                hasPositiveSjcc = true;
            }
            if (!StringUtils.isEmpty(positionInfo.fdyk) && StringUtils.isNumeric(positionInfo.fdyk) && hasPositiveSjcc) {
                positionInfo.oneItemFdyk = String.valueOf(NumberUtil.parseDouble(positionInfo.fdyk) / NumberUtil.parseDouble(positionInfo.sjcc));
            } else {
                positionInfo.oneItemFdyk = "0";
            }

            positionList.add(positionInfo);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = positionInfo.hydm;
            // Trade market 1 maps to quote market 18; any other value maps to 19.
            stockInfo.market = (byte) ((positionInfo.tradeMarket == 1) ? 18 : 19);
            stockList.add(stockInfo);
        }
        // 请求持仓合约行情
        HqUtil.request_hq_36(stockList, positionPageId, mainHandler);

    }

    /**
     * Matches both contract code and direction. When several positions match, the last one in
     * positionList wins. Returns null for an empty code or an empty list.
     */
    private PositionInfo findPosition(String hydm, int type) {
        if (StringUtils.isEmpty(hydm)) {
            return null;
        }
        if (positionList.isEmpty()) {
            return null;
        }
        PositionInfo position = null;
        for (PositionInfo item : positionList) {
            if (StringUtils.isEmpty(item.hydm)) {
                continue;
            }
            if (TextUtils.equals(hydm, item.hydm) && type == item.type) {
                position = item;
            }
        }
        return position;
    }

    private StockInfo findStockInfo(PositionInfo position) {
        // Returns the first quote whose zqdm equals the position's hydm.
        if (stockInfoList == null || position == null) return null;
        for (StockInfo stock : stockInfoList) {
            if (TextUtils.equals(position.hydm, stock.zqdm)) {
                return stock;
            }
        }
        return null;
    }

    /**
     * Copies leg prices and per-unit P&L from positionList into groupList and computes each row's
     * combined P&L, but only when a header column shows field 192 (or -192) or -10000.
     */
    private void refreshGroupProfit() {
        boolean needRefreshQuote = false;     // 现价更新标志
        boolean needRefresh = false;     // 浮动盈亏更新标志
        // 检查表头是否包含需要刷新的数据域
        for (String field : headerTexts) {
            // A '|' entry holds two ids, and either one can set a flag. Example: "192|-192" sets
            // only the price flag.
            if (field.contains("|")) {
                int begin = STD.getValueInt(field, 1, '|');
                int end = STD.getValueInt(field, 2, '|');
                if (Math.abs(begin) == 192 || Math.abs(end) == 192) {
                    needRefreshQuote = true;
                }
                if (begin == -10000 || end == -10000) {
                    needRefresh = true;
                }
            } else {
                if (Math.abs(Integer.parseInt(field)) == 192) {
                    needRefreshQuote = true;
                }
                if (Integer.parseInt(field) == -10000) {
                    needRefresh = true;
                }
            }
        }

        // 表头不含现价和浮动盈亏时无需更新
        if (!needRefreshQuote && !needRefresh) {
            // The rows are not handed to the adapter again in this case.
            return;
        }

        // 更新浮动盈亏
        for (GroupPositionInfo group : groupList) {
            for (PositionInfo position : positionList) {
                if (TextUtils.equals(group.LegCode1, position.hydm) && group.LegDirect1 == position.type) {
                    group.LegoneItemFdyk1 = position.oneItemFdyk;
                    if (needRefreshQuote) {
                        group.FiledList.put(192, position.nowPrice);
                    }
                }
                if (TextUtils.equals(group.LegCode2, position.hydm) && group.LegDirect2 == position.type) {
                    group.LegoneItemFdyk2 = position.oneItemFdyk;
                    if (needRefreshQuote) {
                        group.FiledList.put(-192, position.nowPrice);
                    }
                }
            }
            if (needRefresh) { // 组合浮动盈亏
                // Values that are empty or not numeric count as 0. Example: leg P&Ls 500 and 100
                // with kysl 2 give (500 + 100) × 2 = 1200, stored in zuHeFdyk and under key
                // -10000.
                double nKpl = TextUtils.isEmpty(group.kysl) || !StringUtils.isNumeric(group.kysl) ? 0.0 : NumberUtil.parseDouble(group.kysl);
                double leg1Fdyk = StringUtils.isEmpty(group.LegoneItemFdyk1) || !StringUtils.isNumeric(group.LegoneItemFdyk1) ? 0.0 : NumberUtil.parseDouble(group.LegoneItemFdyk1);
                double leg2Fdyk = StringUtils.isEmpty(group.LegoneItemFdyk2) || !StringUtils.isNumeric(group.LegoneItemFdyk2) ? 0.0 : NumberUtil.parseDouble(group.LegoneItemFdyk2);
                group.zuHeFdyk = NumConverter.Int2Decimal((float) ((leg1Fdyk + leg2Fdyk) * nKpl), 0, 2);
                group.FiledList.put(-10000, group.zuHeFdyk);
            }
        }
        if (positionAdapter != null) {
            positionAdapter.setPositions(groupList);
        }
    }

    /**
     * 构建 HeaderCells
     */
    private void buildHeaderCells(String group) {
        // Reads the column count from key "cn" of the given group and each column from "c1", "c2"
        // and so on. A missing count reads as 0, which builds no columns.
        tradeCfg = app.getTradeCfg();
        int itemCount = tradeCfg.ReadInt(group, "cn", 0);

        for (int i = 0; i < itemCount; i++) {
            String nextCol = "c" + (i + 1);
            String colStr = tradeCfg.ReadString(group, nextCol, "");

            // The column name is the first comma field; the data id is the part of the third field
            // before ':'.
            String colName = STD.getValue(colStr, 1, ',');    // 表头名称
            String tmpStr = STD.getValue(colStr, 3, ',');   // 数据域名称
            String dataIdStr = STD.getValue(tmpStr, 1, ':');
            // Column 0 only names the fixed left cell. Every later column adds a header cell a
            // quarter of the screen wide and appends its data id, so headerTexts index i-1 belongs
            // to column i.
            if (i != 0) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(colName);
                textView.setTextColor(getResources().getColor(R.color.text_gray));     // 设置文字颜色
                TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_caption_size);
                textView.setBackgroundColor(dividerColor);
                groupContainer.addView(textView);
                headerTexts.add(dataIdStr);
            } else {
                nameText.setText(colName);
            }
        }
    }

    /**
     * 重置所有可横向滑动的 HorizontalScrollView 的滚动位置
     */
    public void resetScrollPositions() {
        // Scrolls every bound scroller back to the left edge, smoothly.
        for (LinkageHScrollView scrollView : scrollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 联动绑定
     */
    public void bindLinkageView(LinkageHScrollView scrollView) {
        // 设置监听器，接收滚动事件
        scrollView.setOnScrollViewListener(this);
        // 设置滚动位置
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll happens after layout. A newly bound view then starts at the
                // offset the others already share.
                scrollView.scrollTo(scrollX, 0);
            }
        });
        scrollViews.add(scrollView);
    }

    public int scrollX = 0;

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        // scrollX is stored so that views bound later start at this offset.
        scrollX = x;    // 记录滚动位置
        // 遍历其他 ScrollView，设置它们的滚动位置
        for (LinkageHScrollView otherScrollView : scrollViews) {
            // The scroller that raised the event is skipped; it already sits at x.
            if (scrollView != otherScrollView) {
                otherScrollView.scrollTo(x, y);
            }
        }
    }

    public void queryPositions() {
        // Sends the single-leg position query; onPositionData reads the 218 reply.
        L.d(TAG, "[146,218] 个股持仓查询");
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        // 发送的数据
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // The handler is set to mainHandler just before sending, so the reply comes to this
        // fragment. With no trade connection nothing is sent and the list keeps its old data.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(tradePosition);
        }
    }

    public void refreshPositions() {
        // Another entry point that runs the same position query.
        queryPositions();
    }


    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the type that is already chosen does nothing. Another type is stored and the
            // page reloads with its combination code.
            if (selectedTypeIndex != position && comboTypes != null && comboTypes.size() > 0) {
                selectedTypeIndex = position;
                selectedType = comboTypes.get(position);
                refreshPage();
            }
        }
    };

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // Nothing is sent while hidden; onHiddenChanged calls this again when the fragment is
        // shown.
        if (isHidden()) {
            return;
        }

        if (needRefresh) {
            actionMode = -1;
            // With no type chosen, the combination query uses an empty code.
            if (selectedTypeIndex == -1 && selectedType == null) {  // 未选择组合类型
                selectedTypeIndex = -1;
                selectedType = null;
                queryComboDeposit("");
            } else {
                queryComboDeposit(selectedType.comboCode);
            }

            // Redraws the type highlight and empties the row list until the 114 reply refills it.
            // The position query follows, so its quotes can update the new rows.
            typeAdapter.notifyDataSetChanged();
            // 清空旧数据
            positionAdapter.clear();

            // 发送查询
            queryPositions();
        } else {
            needRefresh = true;
        }
    }

    /**
     * 显示拆分对话框
     */
    public void showSeparateDialog(GroupPositionInfo groupPositionInfo) {
        // Only one split dialog is kept; an open one is dismissed before the new one is made.
        if (separateDialog != null) {
            separateDialog.dismiss();
            separateDialog = null;
        }
        // On confirm, the dialog hands back a GroupPositionInfo, which goes straight to
        // sendGroupRequest.
        separateDialog = SeparateDialog.newInstance(groupPositionInfo);
        separateDialog.setOrderConfirmListener(groupPositionInfo1 -> {
            sendGroupRequest(groupPositionInfo1);
        });
        separateDialog.show(getChildFragmentManager(), "SeparateDialog");
    }

    private void sendGroupRequest(GroupPositionInfo item) {
        // Builds the split order (113) for the confirmed row. Its reply shows the order number and
        // reloads the page.
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        groupDepositBean.market = item.market;
        int jys;
        // Picks the exchange for the main account: 1 and 2 are kept, 19 becomes 2, and anything
        // else becomes 1. Example: market 18 uses account 1.
        if (groupDepositBean.market == 1 || groupDepositBean.market == 2) {
            jys = groupDepositBean.market;
        } else if (groupDepositBean.market == 19) {
            jys = 2;
        } else {
            jys = 1;
        }
        groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(jys);
        groupDepositBean.comboCode = item.comboCode;
        groupDepositBean.comboId = item.comboId;
        groupDepositBean.type = 46;
        groupDepositBean.LegCode1 = item.LegCode1;
        groupDepositBean.LegDirect1 = item.LegDirect1;
        groupDepositBean.LegCode2 = item.LegCode2;
        groupDepositBean.LegDirect2 = item.LegDirect2;
        // The order quantity is the row's whole kysl.
        groupDepositBean.wtNum = item.kysl;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit113(groupDepositBean);
        }
    }

    // 查询单腿合约信息
    private void queryPositionDetail(PositionInfo position) {
        // Asks for one leg's contract detail. The arg1 1, arg2 16 branch of dispatchMessage reads
        // the reply and counts pendingRequests down.
        QuerQqinforBean querBean = new QuerQqinforBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        querBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        querBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // 1 and 2 are kept, 18 becomes 1 and 19 becomes 2; any other trade market leaves
        // querBean.market at its default.
        if (position.tradeMarket == 1 || position.tradeMarket == 2) {
            querBean.market = position.tradeMarket;
        } else if (position.tradeMarket == 18) {
            querBean.market = 1;
        } else if (position.tradeMarket == 19) {
            querBean.market = 2;
        }
        querBean.gdzh = position.gdzh;
        querBean.hydm = position.hydm;
        querBean.hymc = position.hyName;
        querBean.contractID = position.contractID;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(querBean);
        }
    }

    /**
     * Only legs whose LegDirect is 1 can be closed. When neither leg has it, nothing happens.
     */
    private void openSingleLegOrder() {
        // 两腿LegDirect均为1时由用户选择平仓合约，仅一腿为1时直接推送该腿
        if (selectedGroup.LegDirect1 == 1 || selectedGroup.LegDirect2 == 1) {
            // Two candidates go to a picker; the chosen one is handed over in the same way as a
            // single candidate.
            if (selectedGroup.LegDirect1 == 1 && selectedGroup.LegDirect2 == 1) {//由用户选择
                List<ZxStockInfo> zxStockInfos = new ArrayList<>();
                ZxStockInfo zxStockInfo1 = new ZxStockInfo();
                zxStockInfo1.zqdm = selectedGroup.LegCode1;
                zxStockInfo1.name = selectedGroup.LegName1;
                zxStockInfo1.hytype = selectedGroup.LegType1;
                zxStockInfo1.market = (byte) selectedGroup.market;
                zxStockInfo1.kysl = selectedGroup.kysl;
                zxStockInfos.add(zxStockInfo1);

                ZxStockInfo zxStockInfo2 = new ZxStockInfo();
                zxStockInfo2.zqdm = selectedGroup.LegCode2;
                zxStockInfo2.name = selectedGroup.LegName2;
                zxStockInfo2.hytype = selectedGroup.LegType2;
                zxStockInfo2.market = (byte) selectedGroup.market;
                zxStockInfo2.kysl = selectedGroup.kysl;
                zxStockInfos.add(zxStockInfo2);

                HyInforPickerWindow.resetInstance(); // 先取消单例引用
                // The picker is titled for choosing the contract to close and lists the two legs
                // with their name, type, market and the row's kysl.
                HyInforPickerWindow pickerWindow = HyInforPickerWindow.getInstance(getActivity(), zxStockInfos, "平仓合约选择");
                pickerWindow.setOnSelectStockListener(new HyInforPickerWindow.OnSelectStockListener() {
                    @Override
                    public void onStockSelected(ZxStockInfo zxInfo) {
                        // 处理选中的合约信息
                        String descriptionJson = new Gson().toJson(new SinglePositionInfor(zxInfo, selectedGroup));
                        // The chosen leg and the row go to SingleOrderActivity as JSON stored
                        // under key "singlepositioninfor", not as an Intent extra.
                        app.spUtils.putString("singlepositioninfor", descriptionJson);
                        Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                        startActivity(intent);
                    }
                });
                pickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // 当弹出窗口消失时取消变暗
                        setWindowDim(false);
                    }
                });
                // Dims the window before the popup shows; the dismiss listener restores full
                // brightness.
                setWindowDim(true);
                pickerWindow.showPopup(lineRoot);
            } else {
                // The one leg with LegDirect 1 is handed over directly, with no picker.
                if (selectedGroup.LegDirect1 == 1 && selectedGroup.LegDirect2 != 1) {//推送第1条腿
                    ZxStockInfo zxStockInfo1 = new ZxStockInfo();
                    zxStockInfo1.zqdm = selectedGroup.LegCode1;
                    zxStockInfo1.name = selectedGroup.LegName1;
                    zxStockInfo1.hytype = selectedGroup.LegType1;
                    zxStockInfo1.market = (byte) selectedGroup.market;
                    zxStockInfo1.kysl = selectedGroup.kysl;

                    String descriptionJson = new Gson().toJson(new SinglePositionInfor(zxStockInfo1, selectedGroup));
                    app.spUtils.putString("singlepositioninfor", descriptionJson);
                    Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                    startActivity(intent);

                } else if (selectedGroup.LegDirect1 != 1 && selectedGroup.LegDirect2 == 1) {//推送第2条腿
                    ZxStockInfo zxStockInfo2 = new ZxStockInfo();
                    zxStockInfo2.zqdm = selectedGroup.LegCode2;
                    zxStockInfo2.name = selectedGroup.LegName2;
                    zxStockInfo2.hytype = selectedGroup.LegType2;
                    zxStockInfo2.market = (byte) selectedGroup.market;
                    zxStockInfo2.kysl = selectedGroup.kysl;

                    String descriptionJson = new Gson().toJson(new SinglePositionInfor(zxStockInfo2, selectedGroup));
                    app.spUtils.putString("singlepositioninfor", descriptionJson);
                    Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends query 112 for the row once both leg details are in. The reply sets kbsl and runs
     * calculateGroupValues, which then acts on actionMode.
     */
    private void submitGroupOrder(GroupPositionInfo item) {
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        groupDepositBean.market = item.market;
        int jys;
        if (groupDepositBean.market == 1 || groupDepositBean.market == 2) {
            jys = groupDepositBean.market;
        } else if (groupDepositBean.market == 19) {
            jys = 2;
        } else {
            jys = 1;
        }
        groupDepositBean.gdzh = app.qqAccountInfo.getMainAccount(jys);
        groupDepositBean.comboCode = item.comboCode;
        groupDepositBean.comboId = item.comboId;
        groupDepositBean.type = 46;
        groupDepositBean.LegCode1 = item.LegCode1;
        groupDepositBean.LegDirect1 = item.LegDirect1;
        // An empty second leg code is sent as "" so one-leg combinations go through too.
        groupDepositBean.LegCode2 = StringUtils.isEmpty(item.LegCode2) ? "" : item.LegCode2;
        groupDepositBean.LegDirect2 = item.LegDirect2;
        // Unlike the other senders, this one checks app again here.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit112(groupDepositBean);
        }
    }

    // 发送组合持仓查询
    private void queryComboDeposit(String code) {
        // Asks for the combination position list; onGroupData reads the 114 reply.
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        if (app == null) {
            app = QlMobileApp.getInstance();
        }
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        // Unlike the exchange choice in the order senders, any unknown marketType falls to 2 here.
        // Example: 19 sends 2, 18 sends 1.
        if (marketType == 1 || marketType == 2) {
            groupDepositBean.market = marketType;
        } else if (marketType == 18) {
            groupDepositBean.market = 1;
        } else {
            groupDepositBean.market = 2;
        }
        groupDepositBean.comboCode = code;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(groupDepositBean);
        }

        L.i(groupDepositBean.toString());
    }

    /**
     * 0.7 dims the activity window while the picker shows; 1.0 restores it.
     */
    private void setWindowDim(boolean isDim) {
        // 让activity变黑暗
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (isDim) {
            // 0.0-1.0
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(lp);
    }

    private void onGroupData(MDBFNew mDbf) {
        int count = 0;
        // The list is rebuilt from scratch, and row numbers restart at 1 with each reply.
        groupList.clear();
        boolean isContain = false;
        int xuhao = 1;
        count = mDbf.getRecordCount();
        for (int i = 0; i < count; i++) {
            mDbf.seek(i);
            GroupPositionInfo item = new GroupPositionInfo();
            item.comboName = mDbf.getString(397);//组合名称
            item.market = mDbf.getInt(22);//交易所
            item.comboCode = mDbf.getString(1767);//组合策略代码
            item.LegDirect1 = mDbf.getInt(1770);//第一腿买卖方向
            item.LegName1 = mDbf.getString(1729);//第一腿合约名称
            item.LegCode1 = mDbf.getString(1769);//第一腿合约代码
            item.LegType1 = mDbf.getString(1727);//第一腿合约类型
            item.LegDirect2 = mDbf.getInt(1700);//第二腿买卖方向
            item.LegCode2 = mDbf.getString(1771);//第二腿合约代码
            item.LegType2 = mDbf.getString(1732);//第二腿合约类型
            item.LegName2 = mDbf.getString(1734);//第二腿合约名称
            item.kysl = mDbf.getString(212);//可用数量
            item.comboId = mDbf.getString(1768);  //组合策略ID

            // Keeps the previous selection across reloads by comparing the trimmed comboId.
            // isContain turns the buttons back on only when such a row came back.
            if (selectedGroup != null && !StringUtils.isEmpty(selectedGroup.comboId) && !StringUtils.isEmpty(item.comboId)) {
                if (StringUtils.equals(selectedGroup.comboId.trim(), item.comboId.trim())) {
                    item.isSelected = true;
                    isContain = true;
                }
            }
            try {
                // One FiledList entry per header id, read from the field at its absolute value.
                // Example: "192|-192" stores field 192 under both 192 and -192 until
                // refreshGroupProfit overwrites them with leg prices.
                for (String field : headerTexts) {
                    if (field.contains("|")) {
                        int begin = STD.getValueInt(field, 1, '|');
                        int end = STD.getValueInt(field, 2, '|');
                        item.FiledList.put(begin, mDbf.getString(Math.abs(begin)).trim());
                        item.FiledList.put(end, mDbf.getString(Math.abs(end)).trim());
                    } else {
                        item.FiledList.put(Integer.parseInt(field), mDbf.getString(Math.abs(Integer.parseInt(field))).trim());
                    }
                }
                boolean hasPositiveKysl = false;
                if (!StringUtils.isEmpty(item.kysl) && StringUtils.isNumeric(item.kysl) && NumberUtil.parseDouble(item.kysl) > 0) {
                    hasPositiveKysl = true;
                }
                // Rows without a positive kysl are dropped unless the setting to show closed
                // positions is on. A parse failure in any header field drops the row and logs the
                // error.
                if (SPUtils.getInstance(context).isShowPingCangData() || hasPositiveKysl) { // 有可用数量或设置显示无可用数量的持仓
                    // 序号
                    item.xuhao = xuhao++;
                    groupList.add(item);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }

        // Points the quote connection at mainHandler, as the request senders do for the trade
        // connection.
        app.mHqNet.setHandler(mainHandler);
        setButtonsEnabled(isContain);
        positionAdapter.setPositions(groupList);
    }

    /**
     * 组合持仓计算数值
     */
    private void calculateGroupValues(GroupPositionInfo item, PositionInfo leg1, PositionInfo leg2) {
        // Fills the row's margin fields from the two leg positions according to comboCode, then
        // runs the action chosen in onClick. A known code whose legs fail its checks returns early
        // and skips the action step; a code that matches no branch sets no margin fields but still
        // reaches it.
        if (item == null) return;
        // Despite their names, leg1Call takes the leg with type 1 and leg1Put the one with type 0
        // in the first three codes; in KS and KKS they take the C and P legs instead.
        PositionInfo leg1Call = null;
        PositionInfo leg1Put = null;
        // 保证金计算逻辑
        if ("CNSJC".equals(item.comboCode)) {
            // Both legs must exist and both must be C. When both legs have the same type, one of
            // the two holders stays null and the method returns.
            if (leg1 == null || leg2 == null) {
                return;
            }
            if (!TextUtils.equals(leg1.hyType, "C") || !TextUtils.equals(leg2.hyType, "C")) {
                return;
            }
            if (leg1.type == 1) {
                leg1Call = leg1;
            } else if (leg1.type == 0) {
                leg1Put = leg1;
            }

            if (leg2.type == 1) {
                leg1Call = leg2;
            } else if (leg2.type == 0) {
                leg1Put = leg2;
            }

            if (leg1Call != null && leg1Put != null) {
                // Per-unit margin of the type 1 leg: dwbzj when its kysl or bzj is 0, else bzj /
                // kysl to 2 places. Example: bzj 9000 and kysl 3 give 3000.00.
                String dwbzjDM = NumberUtil.parseDouble(leg1Call.kysl) == 0 ? leg1Call.dwbzj : (NumberUtil.parseDouble(leg1Call.bzj) == 0 ? leg1Call.dwbzj : NumConverter.divide(leg1Call.bzj, leg1Call.kysl, 2));
                // No margin is charged (sf fields 0). The sq fields hold that leg's per-unit
                // margin and that margin times the row's kysl.
                item.dwbzjsf = "0";
                item.bzjsf = "0";
                item.dwbzjsq = dwbzjDM;
                item.bzjsq = NumConverter.multiply(String.valueOf(item.kysl), item.dwbzjsq, 2);
                item.legCount = 2;
                item.isShowbzjsf = false;
            } else {
                return;
            }
        } else if ("CXSJC".equals(item.comboCode)) {
            // Same leg checks as CNSJC, but with a charged part added.
            if (leg1 == null || leg2 == null) {
                return;
            }
            if (!TextUtils.equals(leg1.hyType, "C") || !TextUtils.equals(leg2.hyType, "C")) {
                return;
            }
            if (leg1.type == 1) {
                leg1Call = leg1;
            } else if (leg1.type == 0) {
                leg1Put = leg1;
            }

            if (leg2.type == 1) {
                leg1Call = leg2;
            } else if (leg2.type == 0) {
                leg1Put = leg2;
            }

            if (leg1Call != null && leg1Put != null) {
                // dj = (xqj of the type 0 leg − xqj of the type 1 leg) × unit. Example: 3.0 − 2.8
                // with unit 10000 gives 2000.00; with kysl 3, bzjsf is 6000.00. If dwbzjDM is
                // 3000.00, dwbzjsq is 1000 and bzjsq 3000.00.
                String dj = NumConverter.multiply(NumConverter.sub(leg1Put.xqj, leg1Call.xqj), String.valueOf(leg1Call.unit), 2);
                String dwbzjDM = NumberUtil.parseDouble(leg1Call.kysl) == 0 ? leg1Call.dwbzj : (NumberUtil.parseDouble(leg1Call.bzj) == 0 ? leg1Call.dwbzj : NumConverter.divide(leg1Call.bzj, leg1Call.kysl, 2));

                item.dwbzjsf = NumConverter.multiply(NumConverter.sub(leg1Put.xqj, leg1Call.xqj), String.valueOf(leg1Call.unit), 2);
                item.bzjsf = NumConverter.multiply(item.dwbzjsf, item.kysl, 2);

                item.dwbzjsq = NumConverter.sub(dwbzjDM, dj);
                item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);

                item.legCount = 2;
                item.isShowbzjsf = true;
            } else {
                return;
            }
        } else if ("PNSJC".equals(item.comboCode)) {
            if (leg1 == null || leg2 == null) {
                return;
            }
            if (!TextUtils.equals(leg1.hyType, "P") || !TextUtils.equals(leg2.hyType, "P")) {
                return;
            }
            if (leg1.type == 1) {
                leg1Call = leg1;
            } else if (leg1.type == 0) {
                leg1Put = leg1;
            }

            if (leg2.type == 1) {
                leg1Call = leg2;
            } else if (leg2.type == 0) {
                leg1Put = leg2;
            }

            if (leg1Call != null && leg1Put != null) {
                String d1 = NumConverter.multiply(NumConverter.sub(leg1Call.xqj, leg1Put.xqj), "" + leg1Call.unit, 2);
                String dwbzjDM = NumberUtil.parseDouble(leg1Call.kysl) == 0 ? leg1Call.dwbzj : (NumberUtil.parseDouble(leg1Call.bzj) == 0 ? leg1Call.dwbzj : NumConverter.divide(leg1Call.bzj, leg1Call.kysl, 2));

                // Example: 3.0 − 2.8 with unit 10000 gives dwbzjsf 2000.00, which dwbzjDM then
                // loses in dwbzjsq.
                item.dwbzjsf = NumConverter.multiply(NumConverter.sub(leg1Call.xqj, leg1Put.xqj), "" + leg1Call.unit, 2);
                item.bzjsf = NumConverter.multiply(item.dwbzjsf, item.kysl, 2);

                item.dwbzjsq = NumConverter.sub(dwbzjDM, d1);
                item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);

                item.legCount = 2;
                item.isShowbzjsf = true;
            } else {
                return;
            }
        } else if ("PXSJC".equals(item.comboCode)) {
            if (leg1 == null || leg2 == null) {
                return;
            }
            if (!TextUtils.equals(leg1.hyType, "P") || !TextUtils.equals(leg2.hyType, "P")) {
                return;
            }
            // When neither leg has type 1, leg1Call stays null and the method returns.
            if (leg1.type == 1) {
                leg1Call = leg1;
            } else if (leg2.type == 1) {
                leg1Call = leg2;
            }

            if (leg1Call != null) {
                String dwbzjDM = NumberUtil.parseDouble(leg1Call.kysl) == 0 ? leg1Call.dwbzj : (NumberUtil.parseDouble(leg1Call.bzj) == 0 ? leg1Call.dwbzj : NumConverter.divide(leg1Call.bzj, leg1Call.kysl, 2));
                item.dwbzjsf = "0";
                item.bzjsf = "0";
                item.dwbzjsq = dwbzjDM;
                item.bzjsq = NumConverter.multiply(String.valueOf(item.kysl), item.dwbzjsq, 2);
                item.legCount = 2;
                item.isShowbzjsf = false;
            } else {
                return;
            }
        } else if ("KS".equals(item.comboCode)) {
            if (leg1 == null || leg2 == null) {
                return;
            }
            if (leg1.type != 1 || leg2.type != 1) {
                return;
            }
            if (TextUtils.equals(leg1.hyType, "C")) {// 找出认购和认沽
                leg1Call = leg1;
            } else if (TextUtils.equals(leg1.hyType, "P")) {
                leg1Put = leg1;
            }
            if (TextUtils.equals(leg2.hyType, "C")) {
                leg1Call = leg2;
            } else if (TextUtils.equals(leg2.hyType, "P")) {
                leg1Put = leg2;
            }
            if (leg1Call != null && leg1Put != null) {
                double leg1BZJ;
                // Per-unit margin of each leg is bzj / kysl when both are positive, else dwbzj
                // parsed with Double.valueOf, which throws on empty or non-numeric text.
                double leg1Bzj = NumberUtil.parseDouble(leg1.bzj);
                if (leg1Bzj > 0 && NumberUtil.parseDouble(leg1.kysl) > 0) {
                    leg1BZJ = leg1Bzj / NumberUtil.parseDouble(leg1.kysl);
                } else {
                    leg1BZJ = Double.valueOf(leg1.dwbzj);
                }
                // 第二条腿
                double leg2BZJ;
                double leg2Bzj = NumberUtil.parseDouble(leg2.bzj);
                if (leg2Bzj > 0 && NumberUtil.parseDouble(leg2.kysl) > 0) {
                    leg2BZJ = leg2Bzj / NumberUtil.parseDouble(leg2.kysl);
                } else {
                    leg2BZJ = Double.valueOf(leg2.dwbzj);
                }
                // The zrjsjPrice is taken from the leg with the smaller per-unit margin; on a tie,
                // the larger zrjsjPrice of the two is used.
                double dwbzjyq = 0;
                if (leg1BZJ == leg2BZJ) {
                    dwbzjyq = NumberUtil.parseDouble(NumConverter.max(leg1.zrjsjPrice, leg2.zrjsjPrice));
                } else if (leg1BZJ > leg2BZJ) {
                    dwbzjyq = NumberUtil.parseDouble(leg2.zrjsjPrice);
                } else {
                    dwbzjyq = NumberUtil.parseDouble(leg1.zrjsjPrice);
                }
                // Example: leg margins 3000 and 2000, so zrjsjPrice 0.15 comes from leg 2; with
                // unit 10000, dwbzjsf = 3000 + 1500 = 4500.00. sub = 3000 + 2000 − (3000 + 1500) =
                // 500, so dwbzjsq is 500.00; with kysl 2, bzjsf is 9000.00 and bzjsq 1000.00.
                item.dwbzjsf = NumConverter.add(String.valueOf(Math.max(leg1BZJ, leg2BZJ)), String.valueOf(leg1.unit * dwbzjyq), 2);
                item.bzjsf = NumConverter.multiply(item.dwbzjsf, item.kysl, 2);

                double maxbzj = Math.max(leg1BZJ, leg2BZJ);
                double sub = leg1BZJ + leg2BZJ - (maxbzj + dwbzjyq * leg1.unit);
                item.dwbzjsq = NumConverter.add(String.valueOf(sub), "0", 2);
                item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);

                item.legCount = 2;
                item.isShowbzjsf = true;
            } else {
                return;
            }
        } else if ("KKS".equals(item.comboCode)) {
            if (leg1 == null || leg2 == null) {
                return;
            }
            if (leg1.type != 1 || leg2.type != 1) {
                return;
            }
            if (TextUtils.equals(leg1.hyType, "C")) {// 找出认购和认沽
                leg1Call = leg1;
            } else if (TextUtils.equals(leg1.hyType, "P")) {
                leg1Put = leg1;
            }
            if (TextUtils.equals(leg2.hyType, "C")) {
                leg1Call = leg2;
            } else if (TextUtils.equals(leg2.hyType, "P")) {
                leg1Put = leg2;
            }
            if (leg1Call != null && leg1Put != null) {
                double leg1BZJ;
                double leg1Bzj = NumberUtil.parseDouble(leg1.bzj);
                if (leg1Bzj > 0 && NumberUtil.parseDouble(leg1.kysl) > 0) {
                    leg1BZJ = leg1Bzj / NumberUtil.parseDouble(leg1.kysl);
                } else {
                    leg1BZJ = Double.valueOf(leg1.dwbzj);
                }
                // 第二条腿
                double leg2BZJ;
                double leg2Bzj = NumberUtil.parseDouble(leg2.bzj);
                if (leg2Bzj > 0 && NumberUtil.parseDouble(leg2.kysl) > 0) {
                    leg2BZJ = leg2Bzj / NumberUtil.parseDouble(leg2.kysl);
                } else {
                    leg2BZJ = Double.valueOf(leg2.dwbzj);
                }
                double dwbzjyq = 0;
                if (leg1BZJ == leg2BZJ) {
                    dwbzjyq = NumberUtil.parseDouble(NumConverter.max(leg1.zrjsjPrice, leg2.zrjsjPrice));
                } else if (leg1BZJ > leg2BZJ) {
                    dwbzjyq = NumberUtil.parseDouble(leg2.zrjsjPrice);
                } else {
                    dwbzjyq = NumberUtil.parseDouble(leg1.zrjsjPrice);
                }
                item.dwbzjsf = NumConverter.add(String.valueOf(Math.max(leg1BZJ, leg2BZJ)), String.valueOf(leg1.unit * dwbzjyq), 2);
                item.bzjsf = NumConverter.multiply(item.dwbzjsf, item.kysl, 2);

                double maxbzj = Math.max(leg1BZJ, leg2BZJ);
                double sub = leg1BZJ + leg2BZJ - (maxbzj + dwbzjyq * leg1.unit);
                item.dwbzjsq = NumConverter.add(String.valueOf(sub), "0", 2);
                item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);

                item.legCount = 2;
                item.isShowbzjsf = true;
            } else {
                return;
            }
        } else if ("ZBD".equals(item.comboCode)) {
            if (leg1 == null) return;
            if (leg1.bdFlag != 0) return;
            if (leg1.type != 1 || !TextUtils.equals(leg1.hyType, "C")) {
                return;
            }
            String dwbzjDM = NumberUtil.parseDouble(leg1.kysl) == 0 ? leg1.dwbzj : (NumberUtil.parseDouble(leg1.bzj) == 0 ? leg1.dwbzj : NumConverter.divide(leg1.bzj, leg1.kysl, 2));
            item.dwbzjsf = "0";
            item.bzjsf = "0";
            item.dwbzjsq = dwbzjDM;
            item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);
            item.legCount = 1;
            item.isShowbzjsf = false;
        } else if ("ZXJ".equals(item.comboCode)) {
            if (leg1 == null) return;
            if (leg1.bdFlag != 1 || leg1.type != 1 || !TextUtils.equals(leg1.hyType, "C")) {
                return;
            }
            double bzjf = NumberUtil.parseDouble(leg1.bzj);
            if (bzjf > 0 && NumberUtil.parseDouble(leg1.kysl) > 0) {
                item.dwbzjsf = NumConverter.divide(leg1.bzj, leg1.kysl, 2);
            } else {
                item.dwbzjsf = leg1.dwbzj;
            }
            item.bzjsf = NumConverter.multiply(item.dwbzjsf, item.kysl, 2);
            item.dwbzjsq = "0";
            item.bzjsq = "0";
            item.legCount = 1;
            item.isShowbzjsf = true;
        }
        // 组合拆分或单腿平仓操作
        if (actionMode == 0) {
            // A split needs a numeric kysl of at least 1; otherwise a notice says there is nothing
            // to split.
            if (StringUtils.isNumeric(item.kysl) && NumberUtil.parseDouble(item.kysl) >= 1) {
                try {
                    showSeparateDialog(item);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            } else {
                showDialogConfirm("提示", "无可拆分数量");
            }
        } else if (actionMode == 1) {
            openSingleLegOrder();
        }
    }

    /**
     * 停止刷新定时器
     */
    public void stopRefreshTimer() {
        // Safe to call repeatedly: the reference is cleared after cancel, so a second call does
        // nothing.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
