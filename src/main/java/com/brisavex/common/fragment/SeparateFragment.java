/*
 * Fragment that lists option combination holdings, filters them by combination type, and takes a
 * chosen combination through per-leg lookups to a split dialog and a split order. refreshView
 * sends a combination query (114) and a single-position query (218). Their replies, plus quote
 * (36), option-info (1/16), group-margin (112) and order (113) replies, all come back through
 * dispatchMessage, which updates positions, groupList and both adapters. Clicking a row matches
 * its legs against positions and queries option info per leg, counting the replies in
 * pendingRequests. Only when that count reaches zero does it ask for the group margin, whose reply
 * feeds calculateMargin and then showSeparateDialog. Confirming the dialog calls
 * submitGroupDeposit, and that reply triggers refreshView again.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.SeparateAdapter;
import com.brisavex.views.SeparateDialog;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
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
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the scroll listener so that every LinkageHScrollView registered through addScrollView
 * follows the horizontal scrolling of the others; app, context, mainHandler, rootView, screenWidth
 * and iniFile are inherited from BaseFragment.
 */
public class SeparateFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    private static final String TAG = SeparateFragment.class.getSimpleName();

    private final List<Integer> fieldKeys = new ArrayList<>(); //字段Code 用于加载HorizontalScrollView栏和Adapter中要显示的列。
    /**
     * Horizontal scroll views kept in step by onScrolled; initData registers the header here, and
     * addScrollView is public so other views can join.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * Quote replies carry the pageId they were requested with. positionPageId tags the batch for
     * all held contracts, and stockPageId tags the single quote from requestGroupStock, which is
     * how dispatchMessage tells them apart.
     */
    private int positionPageId = 107;
    private int stockPageId = 108;
    /**
     * Market code for the combination query; queryComboDeposit keeps 1 or 2, turns 18 into 1 and
     * any other value into 2, and setMarket replaces it.
     */
    private int market = 18;

    private LinkageHScrollView headerScroll;
    private TextView nameView;
    private LinearLayout groupLayout;
    private GridView typeGrid;
    private ListView queryList;
    private RelativeLayout bufferLayout;

    private int dividerColor;
    private final List<ZuHeCelueType> typeList = new ArrayList<>();
    /**
     * -1 together with a null selectedType means no type filter, so refreshView queries with an
     * empty combo code; typeItemClickListener sets both together and setTypeList resets both.
     */
    private int selectedTypeIndex = -1;
    private ZuHeCelueType selectedType = null;

    /**
     * Rows of the last single-position reply, rebuilt by each handlePositionResponse; findPosition
     * searches it and quote replies fill in its prices.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Quote request list built alongside positions, one entry per position in the same order.
     */
    private final List<StockInfo> positionStocks = new ArrayList<>();
    /**
     * Latest quote list from any reply with arg1 36, whichever page it belongs to; findStock
     * searches only this list.
     */
    private List<StockInfo> stockList;
    /**
     * Quote from the stockPageId reply; it is passed to TradeUtil.getBzj when a leg lacks a
     * positive bzj.
     */
    private StockInfo currentStock;
    private StockInfo legOneStock;
    private StockInfo legTwoStock;
    /**
     * Counts outstanding option-info replies for the selected group: set to the number of
     * non-empty leg codes on click, decremented on each 1/16 reply, and queryGroupMargin fires
     * when it reaches 0.
     */
    private int pendingRequests = -1;
    /**
     * Positions matched to the selected group's legs by findPosition; option-info replies copy
     * zqdm, zqmc and dwbzj into whichever one has the returned hydm.
     */
    private PositionInfo legOnePosition, legTwoPosition;
    private QuickAdapter<ZuHeCelueType> typeAdapter;
    /**
     * Groups shown in separateAdapter; only rows with a positive numeric kysl are kept.
     */
    private final List<GroupPositionInfo> groupList = new ArrayList<>();
    private SeparateAdapter separateAdapter;
    /**
     * Group the user last clicked. The option-info, margin and split steps all act on it, so a
     * second click before the replies arrive redirects them to the new group.
     */
    private GroupPositionInfo selectedGroup;

    /**
     * Re-queries everything the screen shows; it does nothing while hidden because onHiddenChanged
     * refreshes again when the fragment is shown.
     */
    private void refreshView() {
        if (isHidden()) {
            return;
        }

        // Without a chosen type the query sends an empty combo code; otherwise the chosen type's
        // comboCode narrows it.
        if (selectedTypeIndex == -1 && selectedType == null) {
            queryComboDeposit("");
        } else {
            queryComboDeposit(selectedType.comboCode);
        }

        // Redraws the type grid so the highlight follows selectedTypeIndex, and empties the list
        // until the 114 reply repopulates it through handleGroupResponse.
        typeAdapter.notifyDataSetChanged();
        separateAdapter.clearItems();

        // Positions are reloaded as well, since findPosition reads them on the next row click.
        queryPositions();
    }

    /**
     * 拆分持仓查行情
     */
    private void requestGroupStock(GroupPositionInfo info) {
        // Builds a lookup key from the first leg only; HqUtil.getCurrentTmenu resolves it, and a
        // null result means no quote is requested.
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.market = (byte)info.market;
        zxStockInfo.name = info.LegName1;
        zxStockInfo.zqdm = info.LegCode1;
        TypeTmenu typeTmenu = HqUtil.getCurrentTmenu(zxStockInfo);
        if (typeTmenu == null) {
            return;
        }
        List<StockInfo> stockList = new ArrayList<>();
        StockInfo stockInfo = new StockInfo();
        stockInfo.market = typeTmenu.market;
        stockInfo.zqdm = typeTmenu.code;
        stockList.add(stockInfo);
        // Tagged with stockPageId, so dispatchMessage stores the reply in currentStock.
        HqUtil.request_hq_36(stockList, stockPageId, mainHandler);
    }

    private void queryOptionInfo(PositionInfo tradePosition) {
        // Sends the option-info request for one held contract; the reply comes back as arg1 1,
        // arg2 16 and is matched to a leg by hydm.
        QuerQqinforBean querQqinforBean = new QuerQqinforBean();
        querQqinforBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        querQqinforBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        int type = tradePosition.tradeMarket;
        // Maps the position's market: 1 and 2 pass through, 18 becomes 1, 19 becomes 2, and any
        // other value leaves market unassigned.
        switch (type) {
            case 1:
            case 2:
                querQqinforBean.market = type;
                break;
            case 18:
                querQqinforBean.market = 1;
                break;
            case 19:
                querQqinforBean.market = 2;
                break;
            default:
                break;
        }
        querQqinforBean.gdzh = tradePosition.gdzh;
        querQqinforBean.hydm = tradePosition.hydm;
        querQqinforBean.hymc = tradePosition.hyName;
        querQqinforBean.contractID = tradePosition.contractID;
        // The handler is set before every send so replies reach this fragment's mainHandler; with
        // no trade connection nothing is sent and pendingRequests is not counted down.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(querQqinforBean);
        }
    }

    /**
     * 提交组合拆分委托
     */
    private void submitGroupDeposit(GroupPositionInfo info) {
        // Sends the split order (113) for the group the dialog confirmed; the reply shows the
        // order number and refreshes the screen.
        GroupDepositBean querBean = new GroupDepositBean();

        querBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        querBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        querBean.market = info.market;
        // Picks the account market: 1 and 2 are kept, 19 maps to 2, and any other value, 18
        // included, maps to 1; getMainAccount then supplies gdzh for it.
        int market = querBean.market;
        if (market == 1 || market == 2) {
            market = querBean.market;
        } else if (market == 19) {
            market = 2;
        } else {
            market = 1;
        }
        querBean.gdzh = app.qqAccountInfo.getMainAccount(market);
        querBean.comboCode = info.comboCode;
        querBean.comboId = info.comboId;

        querBean.type = 46;
        querBean.LegCode1 = info.LegCode1;
        querBean.LegDirect1 = info.LegDirect1;
        querBean.LegCode2 = info.LegCode2;
        querBean.LegDirect2 = info.LegDirect2;
        // The order quantity is the kysl of the item the dialog hands back.
        querBean.wtNum = info.kysl;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit113(querBean);
        }
    }


    /**
     * Reads the column layout for section stype from the trade config: "cn" gives the count, and
     * each "c1".."cN" entry supplies a title and an integer field key taken from its third comma
     * field.
     */
    private void buildHeader(String stype) {

        // Uses groupLayout, nameView and dividerColor, which initData assigns, so initData must
        // have run before initView calls this.
        iniFile = app.getTradeCfg();
        int idx = 0;
        int maxC = iniFile.ReadInt(stype, "cn", 0);
        for (int i = 0; i < maxC; ++i) {
            String tcfg = iniFile.ReadString(stype, "c" + (i + 1), "");
            String name = STD.getValue(tcfg, 1, ',');
            String j = STD.getValue(tcfg, 3, ',');
            int filedKey = STD.getValueInt(j, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);

            // idx is 0 only on the first pass, so the first entry titles the fixed name column and
            // every later entry becomes a scrolling column. For example, cn = 4 gives one title
            // and three columns, with three keys added to fieldKeys in column order.
            if (idx != 0) {
                TextView nameText = new TextView(context);
                // Each scrolling column is a quarter of screenWidth wide.
                nameText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                nameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                nameText.setText(name);
                nameText.setTextColor(this.getResources().getColor(R.color.text_gray));
                nameText.setTextSize(12);
                // Keys 1729 and 1734 get 5 px of horizontal padding.
                if (filedKey == 1729 || filedKey == 1734) {
                    nameText.setPadding(5,0,5,0);
                }
                nameText.setBackgroundColor(dividerColor);
                groupLayout.addView(nameText);
                // fieldKeys is appended in step with addView, keeping list positions aligned with
                // column positions; the same list is shared with separateAdapter and read by
                // handleGroupResponse.
                fieldKeys.add(filedKey);
            } else { // idx == 0
                nameView.setText(name);
            }
            idx = i + 1;
        }
    }

    /**
     * 查询组合持仓
     */
    private void queryComboDeposit(String comboCode) {
        // Sends the combination query (114); its reply replaces groupList through
        // handleGroupResponse.
        GroupDepositBean querBean = new GroupDepositBean();

        querBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        querBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        // Maps the fragment's market: 1 and 2 pass through, 18 becomes 1, and anything else, 19
        // included, becomes 2.
        if (market == 1 || market == 2) {
            querBean.market = market;
        } else if (market == 18) {
            querBean.market = 1;
        } else {
            querBean.market = 2;
        }
        querBean.comboCode = comboCode;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(querBean);
        }
        L.i(querBean.toString());
    }

    public void queryPositions() {
        // Sends the single-position query (218); the reply reaches handlePositionResponse through
        // dispatchMessage with what 100.
        L.i(TAG, "[146,218] 个股持仓查询");

        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(tradePosition);
        }
    }

    public void setTypeList(List<ZuHeCelueType> typeList) {
        // Copies the caller's types into the fragment's own list, skipping nulls, empty comboCode
        // and the ZBD and ZXJ codes; the argument must be non-null.
        if (this.typeList.size() > 0) {
            this.typeList.clear();
        }
        if (!typeList.isEmpty()) {
            for (ZuHeCelueType type: typeList) {
                if (type == null || StringUtils.isEmpty(type.comboCode)
                        || TextUtils.equals("ZBD",type.comboCode)
                        || TextUtils.equals("ZXJ", type.comboCode)) {
                    continue;
                }
                this.typeList.add(type);
            }
        }
        // Before initView, typeAdapter is null, so the list is only stored and initView hands it
        // to the adapter. Afterwards the selection is reset, because an index into the old list no
        // longer points at the same type.
        if (typeAdapter != null) {
            typeAdapter.replaceData(this.typeList);
            selectedTypeIndex = -1;
            selectedType = null;
            if (!isHidden()) refreshView();
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        // Passes multi-events straight to BaseFragment.
        super.onEvent(event);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Registers for events and refreshes only when logged in and visible; any other change
        // unregisters, so a hidden fragment stops receiving quote events.
        if (app.isTradeLogin && !isHidden()) {
            refreshView();
            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which registers again under the same login and visibility check.
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && !isHidden()) {
            refreshView();
            registerEventBus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_separate;
    }

    @Override
    public void initView() {
        //组合策略相关字段
        buildHeader("opt_组合持仓");

        // A type cell's background is green only at the position equal to selectedTypeIndex, so
        // notifyDataSetChanged in refreshView moves the highlight.
        typeAdapter = new QuickAdapter<ZuHeCelueType>(context,R.layout.ql_item_deposit_type) {
            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                helper.getView(R.id.ll_group).setBackgroundDrawable(
                        selectedTypeIndex == helper.getPosition() ? getResources().getDrawable(R.drawable.btn_green1_full) : getResources().getDrawable(R.drawable.btn_gray1_full)
                );
            }
        };

        // fieldKeys is passed by reference, so the adapter's columns follow the keys buildHeader
        // added above; the adapter also receives this fragment.
        separateAdapter = new SeparateAdapter(getActivity(), screenWidth, fieldKeys, this);
        typeGrid.setAdapter(typeAdapter);
        queryList.setAdapter(separateAdapter);

        typeAdapter.replaceData(this.typeList);

        //设置点击事件
        typeGrid.setOnItemClickListener(typeItemClickListener);
        // Row click starts the split flow. It reads positions and stockList from earlier replies,
        // so a click before the 218 reply finds no legs and shows the first-leg message.
        separateAdapter.setOnItemClickListener(item -> {
            if (item == null) {
                return;
            }

            selectedGroup = item;

            //请求行情
            if (app.mConfigInfo.isCtpSupported()) {
                requestGroupStock(item);
            }

            // Reset on every click so values left from a previous group cannot be matched;
            // pendingRequests ends as 1 or 2 depending on how many leg codes the group has, for
            // example 2 for a two-leg group.
            pendingRequests = 0;
            legOnePosition = null;
            legTwoPosition = null;
            // 匹配各腿持仓
            if (!StringUtils.isEmpty(item.LegCode1)) {
                pendingRequests++;
                legOnePosition = findPosition(item.LegCode1, item.LegDirect1);
            }
            if (!StringUtils.isEmpty(item.LegCode2)) {
                pendingRequests++;
                legTwoPosition = findPosition(item.LegCode2, item.LegDirect2);
            }
            // Leg one's info query is sent before leg two is checked, so when leg two is missing
            // the message appears while leg one's reply still arrives. With one leg code,
            // pendingRequests is 1 and that reply alone triggers queryGroupMargin.
            if (legOnePosition != null) {

                // 查询期权信息
                queryOptionInfo(legOnePosition);

                // 拆分委托计算保证金
                if (app.mConfigInfo.isCtpSupported()) {

                    // findStock searches the most recent quote list; when that list has no entry
                    // for the contract, bzj and dwbzj stay as the position reply left them.
                    legOneStock = findStock(legOnePosition);
                    if (legOneStock != null) {
                        double bzj = TradeUtil.getBzj(legOneStock, currentStock, NumberUtil.parseInt(selectedGroup.kysl), false);
                        // The value from TradeUtil.getBzj, for the group's kysl, fills bzj and
                        // dwbzj only when they are empty or not positive; a later option-info
                        // reply overwrites dwbzj.
                        if (TextUtils.isEmpty(legOnePosition.bzj) || NumberUtil.parseDouble(legOnePosition.bzj) <= 0) {
                            legOnePosition.bzj = String.valueOf(bzj);
                        }
                        if (TextUtils.isEmpty(legOnePosition.dwbzj) || NumberUtil.parseDouble(legOnePosition.dwbzj) <= 0) {
                            legOnePosition.dwbzj = String.valueOf(bzj);
                        }
                    }
                }

                if (legTwoPosition != null) {
                    if (app.mConfigInfo.isCtpSupported()) {

                        legTwoStock = findStock(legTwoPosition);
                        if (legTwoStock != null) {
                            double bzj = TradeUtil.getBzj(legTwoStock, currentStock, NumberUtil.parseInt(selectedGroup.kysl), false);
                            if (TextUtils.isEmpty(legTwoPosition.bzj) || NumberUtil.parseDouble(legTwoPosition.bzj) <= 0) {
                                legTwoPosition.bzj = String.valueOf(bzj);
                            }
                            if (TextUtils.isEmpty(legTwoPosition.dwbzj) || NumberUtil.parseDouble(legTwoPosition.dwbzj) <= 0) {
                                legTwoPosition.dwbzj = String.valueOf(bzj);
                            }
                        }

                        // Leg two's info query is deferred on RxTimer, 500 ms when
                        // isCtpSupported() is true and 200 ms otherwise, so it goes out after leg
                        // one's.
                        RxTimer.timer(500, () -> {
                            // 查询期权信息
                            queryOptionInfo(legTwoPosition);
                        });
                    } else {
                        RxTimer.timer(200, () -> {
                            // 查询期权信息
                            queryOptionInfo(legTwoPosition);
                        });
                    }
                } else {
                    // 第二腿
                    showMessageDialog("第二腿持仓信息为空");
                }
            } else {
                // 第一腿
                showMessageDialog("第一腿持仓信息为空");
            }
        });
    }

    @Override
    public void initData() {
        // Finds the views and divider color that buildHeader and the adapters rely on; the header
        // scroll view is registered so onScrolled can mirror it.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        addScrollView(headerScroll); // 表头联动滚动
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        queryList = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        typeGrid = (GridView) rootView.findViewById(R.id.lv_type);
    }

    public void setMarket(int market) {
        // Changing market empties the shown groups at once; no query is sent here, and the next
        // refreshView uses the new value.
        this.market = market;
        if (separateAdapter != null) {
            groupList.clear();
            separateAdapter.setItems(groupList);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Only pushes with arg1 36 and arg2 145 pass. They are repackaged as a Message whose what
        // is the event result and handled like handler replies, reaching the quote branch only
        // when that result is 100.
        event.getType();
        int what = event.getResult();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        if (arg2 != 145 || arg1 != 36) {
            return;
        }
        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = event.getObj();
        message.what = what;
        dispatchMessage(message);
    }

    /**
     * 个股持仓返回结果
     *
     * @param mdbf146 持仓查询结果
     */
    public void handlePositionResponse(MDBF mdbf146) {
        //清空持仓列表和行情列表
        positions.clear();
        // Both lists are rebuilt from scratch, so each reply fully replaces the previous
        // positions, including any nowPrice, dwbzj or bzj that earlier steps filled in.
        positionStocks.clear();

        // Each record is read by seeking to it and pulling fields by number; every record yields
        // one PositionInfo and one quote entry.
        for (int i = 0, size = mdbf146.getRecordCount(); i < size; i++) {
            mdbf146.seek(i);
            PositionInfo position = new PositionInfo();
            position.tradeMarket = mdbf146.getInt(7);
            position.gdzh = mdbf146.getString(5);
            position.hyName = mdbf146.getString(22);
            position.hydm = mdbf146.getString(20);
            position.typeName = mdbf146.getString(27);
            position.kysl = mdbf146.getString(31);
            position.fdyk = mdbf146.getString(32);
            position.num = mdbf146.getString(34);
            position.hyType = mdbf146.getString(23);
            position.contractID = mdbf146.getString(21);
            position.bdFlag = mdbf146.getInt(28);
            position.bdName = mdbf146.getString(29);
            position.bdNum = mdbf146.getString(54);
            position.sjcc = mdbf146.getString(34);
            position.cjsz = mdbf146.getString(35);
            position.CBJ = mdbf146.getString(40);
            position.bzj = mdbf146.getString(33);
            position.xqyk = mdbf146.getString(52);
            position.totalloss = mdbf146.getString(37);
            position.drpcyk = mdbf146.getString(38);
            position.ljpcyk = mdbf146.getString(39);
            position.buyCb = mdbf146.getString(36);
            position.type = mdbf146.getInt(26);
            position.xj = mdbf146.getString(41);
            position.ccjj = mdbf146.getString(48);
            positions.add(position);

            StockInfo stockAll = new StockInfo();
            stockAll.zqdm = position.hydm;
            // The quote market comes from tradeMarket: 1 gives 18 and any other value gives 19;
            // the list is then requested tagged with positionPageId.
            stockAll.market = (byte) (position.tradeMarket == 1 ? 18 : 19);
            positionStocks.add(stockAll);
        }

        //请求持仓合约行情
        HqUtil.request_hq_36(positionStocks, positionPageId, mainHandler);

    }

    /**
     * 根据合约代码, 合约类型匹配查询持仓
     */
    private PositionInfo findPosition(String hydm, int type) {
        // Matches on both contract code and type; when several positions match, the last one in
        // the list wins, and empty codes never match.
        if (StringUtils.isEmpty(hydm)) {
            return null;
        }
        PositionInfo result = null;
        for (PositionInfo position : positions) {
            if (StringUtils.isEmpty(position.hydm)) {
                continue;
            }
            if (TextUtils.equals(hydm, position.hydm) && type == position.type) {
                result = position;
            }
        }
        return result;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Routes each reply by what and arg1/arg2: what 100 carries data, and what 102 only
        // restores the list view.
        L.i(TAG,"what:"+msg.what+" arg1:"+msg.arg1);
        switch (msg.what) {
            case 100:

                // 个股持仓查询返回
                if (msg.arg1 == 218){
                    // Only an MDBF payload is treated as position data; otherwise control falls
                    // through to the checks below, where 218 matches nothing.
                    Object object = msg.obj;
                    if (object instanceof MDBF) {
                        MDBF dataBuffer = (MDBF) object;
                        handlePositionResponse(dataBuffer);
                        return;
                    }
                }

                if (msg.arg1 == 36) {
                    // Overwrites stockList on every quote reply, so findStock afterwards sees only
                    // this batch.
                    stockList = (List<StockInfo>) msg.obj;

                    if (stockList != null && stockList.size() > 0 && stockList.get(0) != null) {

                        // The first entry's pageId identifies the whole batch.
                        if (stockList.get(0).pageId == positionPageId) {

                            // For each position, quote fields are scaled by priceTimes through
                            // NumConverter.Int2Decimal; positions without a matching quote keep
                            // their old values.
                            for (PositionInfo position : positions) {

                                StockInfo stockInfo = findStock(position);
                                if (stockInfo == null) {
                                    continue;
                                }

                                //持仓期权实时行情
                                if (StringUtils.isEmpty(position.nowPrice) || !(NumberUtil.parseDouble(position.nowPrice) > 0)) {
                                    if (stockInfo.jrjsj > 0) {
                                        position.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                                    } else {
                                        position.nowPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                                    }
                                }
                                position.buyPrice = NumConverter.Int2Decimal(stockInfo.buy, stockInfo.priceTimes, stockInfo.priceTimes);
                                position.sellPrice = NumConverter.Int2Decimal(stockInfo.sell, stockInfo.priceTimes, stockInfo.priceTimes);
                                position.zrjsjPrice = NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                                position.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                position.unit = stockInfo.VOLUNIT.shortValue();
                                //期权到期日
                                position.dqDate = String.valueOf(stockInfo.dqDate);
                                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                                // dqDays is DateUtils.daysBetween applied to the quote's dqDate
                                // and today's date.
                                position.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate), DateUtils.getCurDate());
                            }

                        } else if (stockList.get(0).pageId == stockPageId) {
                            currentStock = stockList.get(0);
                        }
                    }

                } else if (msg.arg1 == 1 && msg.arg2 == 16) {//期权信息
                    Object object = msg.obj;
                    if (object instanceof MDBFNew) {

                        // Each option-info reply counts down, whether or not its hydm matches a
                        // leg.
                        pendingRequests--;

                        MDBFNew mdbfNew = (MDBFNew) object;
                        String hydm = mdbfNew.getString(736);
                        String zqdm = mdbfNew.getString(183);
                        String zqmc = mdbfNew.getString(184);
                        String dwbzj = mdbfNew.getString(1714);

                        // Both legs are checked, so two legs with the same hydm both take the
                        // reply.
                        if (legOnePosition != null && !StringUtils.isEmpty(legOnePosition.hydm) && TextUtils.equals(legOnePosition.hydm, hydm)) {
                            legOnePosition.zqdm = zqdm;
                            legOnePosition.zqmc = zqmc;
                            legOnePosition.dwbzj = dwbzj;
                        }

                        if (legTwoPosition != null && !StringUtils.isEmpty(legTwoPosition.hydm) && TextUtils.equals(legTwoPosition.hydm, hydm)) {
                            legTwoPosition.zqdm = zqdm;
                            legTwoPosition.zqmc = zqmc;
                            legTwoPosition.dwbzj = dwbzj;
                        }

                        // Margin is queried only once every expected leg has replied; extra
                        // replies push the count below zero and do not query again.
                        if (pendingRequests == 0) {
                            //查询组合保证金
                            queryGroupMargin(selectedGroup);
                        }
                    }

                } else if (msg.arg1 == 112) {//单组合保证金
                    Object object = msg.obj;
                    if (object instanceof MDBFNew) {

                        MDBFNew mdbfNew = (MDBFNew) object;
                        // kbsl from the reply is taken when positive. Otherwise the group keeps
                        // its own kbsl, and if that is empty or not positive it falls back to
                        // kysl; for example, a reply of "0" with an empty kbsl and kysl "5" gives
                        // "5".
                        String kbsl = mdbfNew.getString(825);
                        if (selectedGroup != null) {
                            try {
                                if (!TextUtils.isEmpty(kbsl) && NumberUtil.parseInt(kbsl) > 0) {
                                    selectedGroup.kbsl = kbsl;
                                }

                                if (TextUtils.isEmpty(selectedGroup.kbsl) || NumberUtil.parseInt(selectedGroup.kbsl) <= 0) {
                                    selectedGroup.kbsl = selectedGroup.kysl;
                                }

                                // An exception thrown here is logged, and the dialog does not
                                // appear.
                                calculateMargin(selectedGroup, legOnePosition, legTwoPosition);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    }

                } else if (msg.arg1 == 113 && msg.arg2 == 16) {

                    MDBFNew mdbfNew = (MDBFNew) msg.obj;

                    // Shows the reply's order number, then reloads the whole screen.
                    String lsh = mdbfNew.getString(193);
                    showMessageDialog("委托编号:" + lsh);

                    refreshView();
                } else if (msg.arg1 == 114 && msg.arg2 == 16){
                    // The loading layout is hidden and the list shown on every 114 reply, even
                    // when its payload is not MDBFNew.
                    bufferLayout.setVisibility(View.GONE);
                    queryList.setVisibility(View.VISIBLE);

                    Object object = msg.obj;
                    if (object instanceof MDBFNew) {
                        MDBFNew mdbfNew = (MDBFNew) object;
                        handleGroupResponse(mdbfNew);
                    }
                }
                break;
            case 102:
                // what 102 only swaps the loading layout for the list.
                bufferLayout.setVisibility(View.GONE);
                queryList.setVisibility(View.VISIBLE);
                break;
        }
    }

    private StockInfo findStock(PositionInfo contract) {
        // Returns the first quote whose zqdm equals the contract's hydm, or null when no quote
        // list has arrived yet.
        if (stockList == null || contract == null) {
            return null;
        }
        for (StockInfo stockInfo : stockList) {
            if (TextUtils.equals(contract.hydm, stockInfo.zqdm)) {
                return stockInfo;
            }
        }
        return null;
    }

    /**
     * 查询组合保证金
     */
    private void queryGroupMargin(GroupPositionInfo item) {
        // Builds the same request as submitGroupDeposit but without a quantity and sends it as
        // 112; the reply feeds calculateMargin.
        GroupDepositBean querBean = new GroupDepositBean();

        querBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        querBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        querBean.market = item.market;
        int market = querBean.market;
        if (market == 1 || market == 2) {
            market = querBean.market;
        } else if (market == 19) {
            market = 2;
        } else {
            market = 1;
        }
        querBean.gdzh = app.qqAccountInfo.getMainAccount(market);
        querBean.comboCode = item.comboCode;
        querBean.comboId = item.comboId;
        querBean.type = 46;
        querBean.LegCode1 = item.LegCode1;
        querBean.LegDirect1 = item.LegDirect1;
        // An empty or missing second leg code is sent as an empty string.
        querBean.LegCode2 = StringUtils.isEmpty(item.LegCode2) ? "" : item.LegCode2;
        querBean.LegDirect2 = item.LegDirect2;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit112(querBean);
        }
    }

    /**
     * 拆分弹窗
     */
    public void showSeparateDialog(GroupPositionInfo item) {
        SeparateDialog separateDialog = SeparateDialog.newInstance(item);
        // Confirming the dialog hands its item to submitGroupDeposit.
        separateDialog.setOrderConfirmListener(
                item1 -> submitGroupDeposit(item1));
        separateDialog.show(getFragmentManager(), "SeparateDialog");
    }

    /**
     * 添加联动滚动视图
     */
    public void addScrollView(LinkageHScrollView view) {
        // Each registered view reports to this fragment, which copies its position to all the
        // others.
        view.setOnScrollViewListener(this);
        scrollViews.add(view);
    }

    @Override
    public void onScrolled(LinkageHScrollView who, int left, int top, int oldLeft, int oldTop) {
        // The view that scrolled is skipped so it is never moved by its own event; every other
        // view gets the same left and top.
        Iterator iterator = scrollViews.iterator();
        while (iterator.hasNext()) {
            LinkageHScrollView scrollView = (LinkageHScrollView) iterator.next();
            if (who == scrollView) {
                continue;
            }
            scrollView.scrollTo(left, top);
        }
    }

    /**
     * 处理组合持仓查询返回结果
     */
    private void handleGroupResponse(MDBFNew mdbfNew) {
        // Rebuilds groupList from the 114 reply.
        groupList.clear();
        // xuhao numbers only the kept rows; for example, records with kysl 5, 0 and 3 get xuhao 1
        // and 2.
        int xuhao = 1;
        for (int i = 0, len = mdbfNew.getRecordCount(); i < len; i++) {
            mdbfNew.seek(i);
            GroupPositionInfo item = new GroupPositionInfo();
            item.comboName = mdbfNew.getString(397);
            item.market = mdbfNew.getInt(22);
            item.comboCode = mdbfNew.getString(1767);
            item.LegDirect1 = mdbfNew.getInt(1770);
            item.LegCode1 = mdbfNew.getString(1769);
            item.LegType1 = mdbfNew.getString(1727);
            item.LegDirect2 = mdbfNew.getInt(1700);
            item.LegCode2 = mdbfNew.getString(1771);
            item.LegType2 = mdbfNew.getString(1732);
            item.kysl = mdbfNew.getString(212);// 数量 + 可用手数
            item.comboId = mdbfNew.getString(1768);//组合单号/合同序号
            // One value per header key, trimmed and stored under that key, so a row's columns line
            // up with buildHeader's.
            for (int key : fieldKeys) {
                String fieldCode = mdbfNew.getString(key);
                item.FiledList.put(key, fieldCode.trim());
            }

            // kysl must be non-empty, numeric and positive for the row to show.
            if (!StringUtils.isEmpty(item.kysl) && StringUtils.isNumeric(item.kysl) && NumberUtil.parseDouble(item.kysl) > 0) {
                item.xuhao = xuhao;
                xuhao++;
                groupList.add(item);
            }
        }
        separateAdapter.setItems(groupList);
    }

    /**
     * 计算拆分所需保证金并弹出拆分窗口
     */
    private void calculateMargin(GroupPositionInfo item, PositionInfo position1, PositionInfo position2) {
        // Works out dwbzjsq, bzjsq and legCount for the group by comboCode, then opens the split
        // dialog. A failed check in a known branch returns without a dialog, while an unknown
        // comboCode opens it without setting these fields.
        if (item == null) {
            return;
        }

        if ("CNSJC".equals(item.comboCode)) {

            // Both legs must have hyType C; type 1 marks legLong and 0 marks legShort, and a pair
            // without one of each returns.
            if (position1 == null || position2 == null || !TextUtils.equals(position1.hyType, "C") || !TextUtils.equals(position2.hyType, "C")) {
                return;
            }

            PositionInfo legLong = null, legShort = null;
            switch (position1.type) {
                case 1:
                    legLong = position1;
                    break;
                case 0:
                    legShort = position1;
                    break;
                default:
                    break;
            }
            switch (position2.type) {
                case 1:
                    legLong = position2;
                    break;
                case 0:
                    legShort = position2;
                    break;
                default:
                    break;
            }

            if (legLong == null || legShort == null) {
                return;
            }

            // The per-unit value is legLong.bzj divided by its kysl to two places, else
            // legLong.dwbzj. For example, bzj 3000 and kysl 2 give 1500.00, and a group kysl of 3
            // gives bzjsq 4500.00.
            if (NumberUtil.parseDouble(legLong.kysl) != 0 && NumberUtil.parseDouble(legLong.bzj) != 0) {
                item.dwbzjsq = NumConverter.divide(legLong.bzj, legLong.kysl, 2);
            } else {
                item.dwbzjsq = legLong.dwbzj;
            }

            item.bzjsq = NumConverter.multiply(String.valueOf(item.kysl), item.dwbzjsq, 2);
            item.legCount = 2;

        } else if ("CXSJC".equals(item.comboCode)) {

            if (position1 == null || position2 == null || !TextUtils.equals(position1.hyType, "C") || !TextUtils.equals(position2.hyType, "C")) {
                return;
            }

            PositionInfo legLong = null, legShort = null;
            switch (position1.type) {
                case 1:
                    legLong = position1;
                    break;
                case 0:
                    legShort = position1;
                    break;
                default:
                    break;
            }
            switch (position2.type) {
                case 1:
                    legLong = position2;
                    break;
                case 0:
                    legShort = position2;
                    break;
                default:
                    break;
            }

            if (legLong == null || legShort == null) {
                return;
            }

            // legShort.xqj minus legLong.xqj, times legLong.unit, is taken off the per-unit value.
            // For example, xqj 3.0 and 2.5 with unit 10000 give 5000, so 8000 becomes 3000, and
            // kysl 2 gives bzjsq 6000.
            String sub = NumConverter.sub(legShort.xqj, legLong.xqj);
            String sub2 = NumConverter.multiply(sub, String.valueOf(legLong.unit), 2);
            if (NumberUtil.parseDouble(legLong.kysl) != 0 && NumberUtil.parseDouble(legLong.bzj) != 0) {
                item.dwbzjsq = NumConverter.divide(legLong.bzj, legLong.kysl, 2);
            } else {
                item.dwbzjsq = legLong.dwbzj;
            }
            item.dwbzjsq = NumConverter.sub(item.dwbzjsq, sub2);
            item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);
            item.legCount = 2;

        } else if ("PNSJC".equals(item.comboCode)) {

            // Both legs must have hyType P, with type 1 and 0 classified as in the call branches.
            if (position1 == null || position2 == null || !TextUtils.equals(position1.hyType, "P") || !TextUtils.equals(position2.hyType, "P")) {
                return;
            }

            PositionInfo legLong = null, legShort = null;
            switch (position1.type) {
                case 1:
                    legLong = position1;
                    break;
                case 0:
                    legShort = position1;
                    break;
                default:
                    break;
            }
            switch (position2.type) {
                case 1:
                    legLong = position2;
                    break;
                case 0:
                    legShort = position2;
                    break;
                default:
                    break;
            }

            if (legLong == null || legShort == null) {
                return;
            }

            // Reverses the CXSJC difference: legLong.xqj minus legShort.xqj, times unit, is
            // subtracted from the per-unit value.
            String sub = NumConverter.sub(legLong.xqj, legShort.xqj);
            String sub2 = NumConverter.multiply(sub, legLong.unit + "", 2);
            if (NumberUtil.parseDouble(legLong.kysl) != 0 && NumberUtil.parseDouble(legLong.bzj) != 0) {
                item.dwbzjsq = NumConverter.divide(legLong.bzj, legLong.kysl, 2);
            } else {
                item.dwbzjsq = legLong.dwbzj;
            }
            item.dwbzjsq = NumConverter.sub(item.dwbzjsq, sub2);
            item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);
            item.legCount = 2;
        } else if ("PXSJC".equals(item.comboCode)) {

            if (position1 == null || position2 == null || !TextUtils.equals(position1.hyType, "P") || !TextUtils.equals(position2.hyType, "P")) {
                return;
            }

            // 优先取第一腿
            PositionInfo legShort = null;
            // Uses the leg with type 1, checking leg one first; if neither has type 1, the method
            // returns.
            if (position1.type == 1) {
                legShort = position1;
            } else if (position2.type == 1) {
                legShort = position2;
            }

            if (legShort == null) {
                return;
            }

            if (NumberUtil.parseDouble(legShort.kysl) != 0 && NumberUtil.parseDouble(legShort.bzj) != 0) {
                item.dwbzjsq = NumConverter.divide(legShort.bzj, legShort.kysl, 2);
            } else {
                item.dwbzjsq = legShort.dwbzj;
            }
            item.bzjsq = NumConverter.multiply(String.valueOf(item.kysl), item.dwbzjsq, 2);
            item.legCount = 2;

        } else if ("KS".equals(item.comboCode)) {

            // Both legs need type 1, and one must be C and the other P, in either order.
            if (position1 == null || position2 == null || position1.type != 1 || position2.type != 1) {
                return;
            }

            PositionInfo legCall = null, legPut = null;
            if (TextUtils.equals(position1.hyType, "C")) {
                legCall = position1;
            } else if (TextUtils.equals(position1.hyType, "P")) {
                legPut = position1;
            }
            if (TextUtils.equals(position2.hyType, "C")) {
                legCall = position2;
            } else if (TextUtils.equals(position2.hyType, "P")) {
                legPut = position2;
            }

            if (legCall == null || legPut == null) {
                return;
            }

            // callAmount comes from position1 and putAmount from position2, each as bzj over kysl
            // when both are positive, else dwbzj.
            double callAmount, putAmount;
            double amountCall = NumberUtil.parseDouble(position1.bzj);
            double volumeCall = NumberUtil.parseDouble(position1.kysl);
            if (volumeCall > 0 && amountCall > 0) {
                callAmount = amountCall / volumeCall;
            } else {
                callAmount = NumberUtil.parseDouble(position1.dwbzj);
            }
            double amountPut = NumberUtil.parseDouble(position2.bzj);
            double volumePut = NumberUtil.parseDouble(position2.kysl);
            if (volumePut > 0 && amountPut > 0) {
                putAmount = amountPut / volumePut;
            } else {
                putAmount = NumberUtil.parseDouble(position2.dwbzj);
            }

            // price is the larger zrjsjPrice on a tie, position2's when callAmount is larger, else
            // position1's.
            double price;//价格
            if (callAmount == putAmount) {
                price = NumberUtil.parseDouble(NumConverter.max(position1.zrjsjPrice, position2.zrjsjPrice));
            } else if (callAmount > putAmount) {
                price = NumberUtil.parseDouble(position2.zrjsjPrice);
            } else {
                price = NumberUtil.parseDouble(position1.zrjsjPrice);
            }
            // dwbzjsq = callAmount + putAmount - (max + price * position1.unit), rounded to two
            // places by adding 0. For example, 2000 and 1500 with price 0.1 and unit 10000 give
            // 3500 - 3000 = 500.00.
            double callPutPrice = callAmount + putAmount;
            double rzjb = Math.max(callAmount, putAmount) + price * position1.unit;

            item.dwbzjsq = NumConverter.add(String.valueOf(callPutPrice - rzjb), 0 + "", 2);
            item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);
            item.legCount = 2;

        }
        else if ("KKS".equals(item.comboCode)) {

            // Same checks and computation as the KS branch.
            if (position1 == null || position2 == null || position1.type != 1 || position2.type != 1) {
                return;
            }

            PositionInfo legCall = null, legPut = null;
            if (TextUtils.equals(position1.hyType, "C")) {
                legCall = position1;
            } else if (TextUtils.equals(position1.hyType, "P")) {
                legPut = position1;
            }
            if (TextUtils.equals(position2.hyType, "C")) {
                legCall = position2;
            } else if (TextUtils.equals(position2.hyType, "P")) {
                legPut = position2;
            }

            if (legCall == null || legPut == null) {
                return;
            }

            double callAmount, putAmount;
            double amountCall = NumberUtil.parseDouble(position1.bzj);
            double volumeCall = NumberUtil.parseDouble(position1.kysl);
            if (volumeCall > 0 && amountCall > 0) {
                callAmount = amountCall / volumeCall;
            } else {
                callAmount = NumberUtil.parseDouble(position1.dwbzj);
            }
            double amountPut = NumberUtil.parseDouble(position2.bzj);
            double volumePut = NumberUtil.parseDouble(position2.kysl);
            if (volumePut > 0 && amountPut > 0) {
                putAmount = amountPut / volumePut;
            } else {
                putAmount = NumberUtil.parseDouble(position2.dwbzj);
            }

            double price;//价格
            if (callAmount == putAmount) {
                price = NumberUtil.parseDouble(NumConverter.max(position1.zrjsjPrice, position2.zrjsjPrice));
            } else if (callAmount > putAmount) {
                price = NumberUtil.parseDouble(position2.zrjsjPrice);
            } else {
                price = NumberUtil.parseDouble(position1.zrjsjPrice);
            }
            double callPutPrice = callAmount + putAmount;
            double rzjb = Math.max(callAmount, putAmount) + price * position1.unit;

            item.dwbzjsq = NumConverter.add(String.valueOf(callPutPrice - rzjb), 0 + "", 2);
            item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);
            item.legCount = 2;

        }
        //备兑
        else if ("ZBD".equals(item.comboCode)) {

            // Single-leg branch: leg one must have bdFlag 0, type 1 and hyType C; dwbzjsq follows
            // the bzj over kysl rule used above.
            if (position1 == null) {
                return;
            }

            if (position1.bdFlag != 0) {
                return;
            }

            if (position1.type != 1 || !TextUtils.equals(position1.hyType, "C")) {
                return;
            }

            if (NumberUtil.parseDouble(position1.kysl) != 0 && NumberUtil.parseDouble(position1.bzj) != 0) {
                item.dwbzjsq = NumConverter.divide(position1.bzj, position1.kysl, 2);
            } else {
                item.dwbzjsq = position1.dwbzj;
            }
            item.bzjsq = NumConverter.multiply(item.dwbzjsq, String.valueOf(item.kysl), 2);
            item.legCount = 1;

        }
        //自行权
        else if ("ZXJ".equals(item.comboCode)) {

            // Requires bdFlag 1, type 1 and hyType C; both values are set to "0".
            if (position1 == null) {
                return;
            }

            if (position1.bdFlag != 1) {
                return;
            }

            if (position1.type != 1 || !TextUtils.equals(position1.hyType, "C")) {
                return;
            }

            item.dwbzjsq = "0";
            item.bzjsq = "0";
            item.legCount = 1;

        }

        showSeparateDialog(item);
    }

    private AdapterView.OnItemClickListener typeItemClickListener =
            new AdapterView.OnItemClickListener(){

                // 组合策略类型点击事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Clicking the already selected cell, or any click with an empty type list,
                    // does nothing; otherwise the filter changes and everything is re-queried.
                    if (selectedTypeIndex != position && typeList.size() > 0) {
                        selectedTypeIndex = position;
                        selectedType = typeList.get(position);
                        refreshView();
                    }
                }
            };
}
