/*
 * Lists the option positions that can be paired with a chosen exercise contract, and reports the
 * user's pick back to the exercise fragment. initBase (run on resume, on being shown, or after a
 * reconnect event) sends a position query whose reply reaches dispatchMessage. parseResponse keeps
 * rows with available quantity above zero and requests quotes for them through queryQuotes.
 * hqHandler then writes prices into those rows, and filterMatchingPairs narrows them against
 * sourceInfo into matchedResults. refreshSelection finally hands the list to the adapter.
 * queryResults, matchedResults, selectedIndex, selectedInfo and initialItem are shared across
 * these steps.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并匹配行权-->持仓
 */
public class HeBinPiPeiExercisePositionFragment extends BaseQueryFragment1 {

    private static final String TAG = HeBinPiPeiExercisePositionFragment.class.getSimpleName();

    /**
     * 当前的行权合约
     */
    private OrderQueryInfo sourceInfo;
    /**
     * 行权之后的匹配合约,即通过过滤行权合约得到的合约
     */
    public List<OrderQueryInfo> matchedResults;
    /**
     * 查询到的持仓数据
     * */
    public List<OrderQueryInfo> queryResults;
    /**
     * {@link HeBinExerciseFragment}
     * */
    private BaseFragment exerciseFragment;
    /**
     * 选中的item索引
     * */
    private int selectedIndex = -1;
    /**
     * 来自于选标合约选择页面时，当前选中的item
     * */
    private OrderQueryInfo selectedInfo;
    /**
     * 代表其他页面传递过来的选标平仓item
     * */
    private OrderQueryInfo initialItem = null;

    /**
     * Columns are configured before the intent is read. An item passed in under "select_item"
     * becomes initialItem, which is pushed to the exercise fragment on each refresh until the user
     * clicks a row.
     */
    @Override
    public void initView() {
        super.initView();
        loadConfig();

        //接收来自于选标平仓页面的item
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            initialItem = (OrderQueryInfo) intent.getSerializableExtra("select_item");
        }
    }

    /**
     * The stored item is matched by code, market and bdFlag on the next filter pass, so a row
     * chosen elsewhere stays highlighted after the list is rebuilt.
     */
    public void setSelectedInfo(OrderQueryInfo selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    /**
     * Each instance keeps the exercise fragment passed to its own call.
     */
    public static HeBinPiPeiExercisePositionFragment newInstance(BaseFragment fragment) {
        HeBinPiPeiExercisePositionFragment fragment1 = new HeBinPiPeiExercisePositionFragment();
        fragment1.exerciseFragment = fragment;
        return fragment1;
    }

    /**
     * {@link HeBinPiPeiExercisePositionFragment#newInstance(BaseFragment)}
     * <p>
     * 设置来源的行权item
     */
    public void setSourceInfo(OrderQueryInfo sourceInfo) {
        // sourceInfo is the reference contract for filterMatchingPairs. While it is null, a filter
        // pass returns early and leaves matchedResults as it was.
        this.sourceInfo = sourceInfo;
    }

    /**
     * Only replies with what 100, arg1 15 and arg2 16 that carry an MDBFNew are parsed. Everything
     * else goes only to the superclass and the log.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {
            case 100://数据返回
                if (msg.arg1 == 15 && msg.arg2 == 16) {//查询持仓返回
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew MDBFNew = (MDBFNew) msg.obj;
                        parseResponse(MDBFNew);
                    }
                }
                break;
        }
    }

    /**
     * A click on the row that is already selected is ignored. Otherwise the clicked row is sent to
     * the exercise fragment and stored in selectedInfo. initialItem is cleared so that later
     * refreshes stop pushing it.
     */
    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        if (selectedIndex == position) return; //重复点击
        OrderQueryInfo info = matchedResults.get(position);
        //通知行権页面合约已更新
        if (exerciseFragment instanceof HeBinExerciseFragment)
            ((HeBinExerciseFragment) exerciseFragment).setSecondContract(info);
        selectedInfo = info;
        initialItem = null;

        //切换item
        info.isSelected = true;
        // Only the previous row's flag is cleared, so exactly one row stays marked. selectedIndex
        // is updated after replaceData, so the old index is still valid here.
        if (selectedIndex != -1)
            matchedResults.get(selectedIndex).isSelected = false;
        adapter.replaceData(matchedResults);

        //保存当前的选中position
        selectedIndex = position;
    }

    /**
     * Quote replies reach this handler, not dispatchMessage, because queryQuotes registers it on
     * the quote connection. Any exception inside the update, including a failing price parse in
     * the filter, is caught and logged, and the list is left unrefreshed.
     */
    @SuppressLint("HandlerLeak")
    private MainHandler hqHandler = new MainHandler((BaseActivity) getActivity()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100://行情
                    switch (msg.arg1) {
                        case 36:
                            try {

                                //更新行权盈亏、当前价
                                List<StockInfo> quotes = (List<StockInfo>) msg.obj;
                                // Each stored position is compared with each returned quote by
                                // code (zqdm against hydm). A position with no quote keeps its old
                                // prices but still goes through the filter below.
                                for (OrderQueryInfo queryInfo : queryResults) {
                                    for (StockInfo optHq : quotes) {
                                        if (TextUtils.equals(optHq.zqdm, queryInfo.hydm)) {
                                            // When xqPrice is 0, the profit base falls back to zxj
                                            // scaled by priceTimes. If that string does not parse,
                                            // the base stays 0.
                                            float xjPrice = queryInfo.xqPrice;
                                            //没有行权价时取现价
                                            if (xjPrice == 0) {
                                                String temPrice = NumConverter.Int2Decimal(
                                                        optHq.zxj, optHq.priceTimes, optHq.priceTimes);
                                                try {
                                                    xjPrice = Float.parseFloat(temPrice);
                                                } catch (Exception e) {
                                                }
                                            }

                                            // xqj is overwritten with the scaled zxj, and
                                            // filterMatchingPairs later compares this value. unit
                                            // and dqDate are also copied from the quote, so the
                                            // filter's unit and date checks use quote data.
                                            float now = (float) optHq.titleNow;
                                            /*当前价 = 现价（zxj）*/
                                            queryInfo.xqj = NumConverter.Int2Decimal(optHq.zxj, optHq.priceTimes, optHq.priceTimes);
                                            queryInfo.unit = optHq.VOLUNIT;
                                            queryInfo.dqDate = String.valueOf(optHq.dqDate);

                                            //原有的行权盈亏
                                            String oriXQYk = queryInfo.xqyk;
                                            // A profit string from the position reply takes
                                            // precedence. calculateProfit is only used when that
                                            // field came back empty.
                                            if (TextUtils.isEmpty(oriXQYk))
                                                oriXQYk = calculateProfit(queryInfo, xjPrice, now, optHq.VOLUNIT);
                                            // The profit is stored under the configured 行权盈亏 field
                                            // key, and the scaled now price under key 192. After
                                            // the loops, the whole list is filtered again against
                                            // sourceInfo.
                                            queryInfo.FiledList.put(centerColumnWidth, oriXQYk);

                                            queryInfo.FiledList.put(192, NumConverter.Int2Decimal(optHq.now,optHq.priceTimes, optHq.priceTimes));
                                        }
                                    }
                                }
                                //更新完持仓数据，再过滤一下
                                filterMatchingPairs(sourceInfo, queryResults);
                            } catch (Exception e) {
                                L.e(TAG, e.toString());
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * The field list is fixed and sent with every request. Without app or a quote connection,
     * nothing is sent and the list keeps its previous content.
     */
    private void queryQuotes(List<StockInfo> stocks) {
        List<Integer> globalSns = new ArrayList<>();
        globalSns.add(10);
        globalSns.add(32);
        globalSns.add(19);
        globalSns.add(188);
        globalSns.add(5);
        globalSns.add(72);
        globalSns.add(73);
        globalSns.add(163);
        globalSns.add(189);
        globalSns.add(9);
        globalSns.add(170);

        if (app == null || app.mHqNet == null) return;
        // The quote connection's handler is switched to hqHandler first, so the reply to this
        // request is handled there.
        app.mHqNet.setHandler(hqHandler);
        HqNetProcess.requestStockList(app.mHqNet, stocks, globalSns);
    }


    /**
     * 初始化 tradebase（权利仓）---数据返回去查询行情
     */
    public void initBase() {
        // The request carries the account ZJZH and PassWord from qqAccountInfo. mainHandler is
        // registered on the trade connection so the reply comes back to dispatchMessage.
        TradeBaseBean qryReq = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        qryReq.zjzh = basicInfo.ZJZH;
        qryReq.tradePwd = basicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendTradeBaseWithBz15(qryReq);
    }

    /**
     * Only event code 3 with the string "DisconnectQQSucceed" triggers a reload, and only when
     * logged in, linked to a HeBinExerciseFragment, not hidden and resumed.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);

        switch (event.getCode()) {
            case 3:
                if (event.getData() instanceof String) {
                    if (TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                        //若已登录
                        if (app.isTradeLogin && exerciseFragment instanceof HeBinExerciseFragment) {
                            if (!isHidden() && resumed) {//若处于显示
                                initBase();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Each time the fragment becomes visible while linked to a HeBinExerciseFragment, the
     * positions are queried again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        if (!hidden && exerciseFragment instanceof HeBinExerciseFragment) {
            //hidden-》false 处于显示
            initBase();
        }
    }

    /**
     * On resume, positions are reloaded only when logged in and linked to a HeBinExerciseFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        //若已登录
        if (app.isTradeLogin) {
            if (exerciseFragment instanceof HeBinExerciseFragment)
                initBase();
        }
    }

    /**
     * Left empty; this fragment adds no row binding of its own.
     */
    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {

    }

    /**
     * Reads section "opt_组合行权持仓": key "cn" gives the entry count N (0 if absent), then keys c1 to
     * cN are read. Each entry supplies a title and a field key.
     */
    private void loadConfig() {
        iniFile = app.getTradeCfg();
        int num = iniFile.ReadInt("opt_组合行权持仓", "cn", 0);

        for (int i = 0; i < num; i++) {
            String fileKey = iniFile.ReadString("opt_组合行权持仓", "c" + (i + 1), "");
            // Comma part 1 is the header title. Comma part 3 is split on ':' and its part 1
            // becomes the integer field key.
            String title = STD.getValue(fileKey, 1, ',');
            String value = STD.getValue(fileKey, 3, ',');
            int filedKey = STD.getValueInt(value, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            // The first entry only sets the header text and leftColumnWidth, which parseResponse
            // reads as the contract name. Each later entry adds a header cell a quarter of the
            // screen wide, and its key is added to columnIndexes.
            if (i != 0) {
                TextView rightTv = new TextView(context);
                rightTv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                rightTv.setGravity(Gravity.CENTER);
                rightTv.setText(title);
                rightTv.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(rightTv, context, com.sellalia.R.dimen.page_center_list_control_size);
                headerGroup.addView(rightTv);


                // These fields hold field keys, not widths or counts. A title containing "可用" sets
                // rightColumnWidth, "浮动盈亏" sets columnCount, and "行权盈亏" sets centerColumnWidth,
                // which the quote handler then uses for profit.
                if (title.contains("可用")) rightColumnWidth = filedKey;
                if (TextUtils.equals(title, "浮动盈亏")) columnCount = filedKey;
                if (TextUtils.equals(title, "行权盈亏")) centerColumnWidth = filedKey;

                columnIndexes.add(filedKey);

            } else {
                leftColumnWidth = filedKey;
                headerText.setText(title);
            }
        }
    }

    /**
     * Runs only while attached. initialItem is pushed to the exercise fragment only when the list
     * is non-empty and initialItem is still set.
     */
    private void refreshSelection() {

        if (getActivity() == null) return;
        //每次刷新，先判断若有数据，采用外界指定的初始合约的持仓item
        if (matchedResults.size() > 0) {
            //通知行権页面合约已更新
            if (exerciseFragment instanceof HeBinExerciseFragment)
                if (initialItem != null)
                    ((HeBinExerciseFragment) exerciseFragment).setSecondContract(initialItem);
        }

        adapter.replaceData(matchedResults);
    }

    /**
     * 过滤查找
     */
    private void filterMatchingPairs(OrderQueryInfo source, List<OrderQueryInfo> all) {
        // A pair qualifies when both names contain "购" or "沽" and share the prefix before it, and
        // both are in the same market. Both must also have different non-empty hyType, equal unit,
        // equal non-empty dqDate and non-empty xqj. Only P/C combinations can pass the price test.
        List<OrderQueryInfo> matchedPairs = new ArrayList<>();
        // With no source, or a null or empty list, matchedResults and the selection are left as
        // they were.
        if (source == null || all == null || all.size() == 0) return;

        for (OrderQueryInfo item : all) {

            if (StringUtils.isEmpty(source.hyName) || StringUtils.isEmpty(item.hyName))
                continue;


            //以hyName的做区分、截取
            String source_s_name = "";//合约简称（截取“购/沽”前的部分）
            String item_s_name = "";//合约简称（截取“购/沽”前的部分）
            int middle_Market = -1;//来源合约的市场
            int inner_Market = -1;//比对合约的市场
            // "购" is checked before "沽", so for a name like "ABC购X" the prefix is "ABC". A name
            // containing neither leaves the market at -1 and the prefix empty, and the row is
            // skipped.
            if (source.hyName.contains("购")) {
                int index = source.hyName.indexOf("购");
                source_s_name = source.hyName.substring(0, index);
                middle_Market = source.market;
            } else if (source.hyName.contains("沽")) {
                int index = source.hyName.indexOf("沽");
                source_s_name = source.hyName.substring(0, index);
                middle_Market = source.market;
            }
            if (item.hyName.contains("购")) {
                int index = item.hyName.indexOf("购");
                item_s_name = item.hyName.substring(0, index);
                inner_Market = item.market;
            } else if (item.hyName.contains("沽")) {
                int index = item.hyName.indexOf("沽");
                item_s_name = item.hyName.substring(0, index);
                inner_Market = item.market;
            }

            if (StringUtils.isEmpty(source_s_name) || StringUtils.isEmpty(item_s_name)) {
                continue;
            }

            // The prefixes and markets must match, and neither market may be -1.
            if (!TextUtils.equals(source_s_name, item_s_name) || middle_Market == -1 || inner_Market == -1 || middle_Market != inner_Market)
                continue;
            // Rows with the same type, or with a missing type on either side, are skipped.
            if (StringUtils.isEmpty(source.hyType) || StringUtils.isEmpty(item.hyType) || TextUtils.equals(source.hyType, item.hyType))
                continue;
            if (source.unit != item.unit)
                continue;
            if (StringUtils.isEmpty(source.dqDate) || StringUtils.isEmpty(item.dqDate) || !TextUtils.equals(source.dqDate, item.dqDate))
                continue;
            if (StringUtils.isEmpty(source.xqj) || StringUtils.isEmpty(item.xqj))
                continue;

            // A non-numeric xqj throws here. The exception propagates out of the filter.
            double source_price = Double.parseDouble(source.xqj);
            double item_price = Double.parseDouble(item.xqj);

            //选择的行权合约Type为P，展示Type为C且行权当前价小于选择合约的合约
            //选择的行权合约Type为C，展示Type为P且行权当前价大于选择合约的合约
            if (TextUtils.equals(source.hyType, "P") && TextUtils.equals(item.hyType, "C")) {
                // For example, a P source at 2.5 keeps a C item at 2.4 (2.5 > 2.4), while a C
                // source at 2.5 keeps a P item only when that item is above 2.5. Equal prices keep
                // nothing.
                if (source_price > item_price) matchedPairs.add(item);
            } else if (TextUtils.equals(source.hyType, "C") && TextUtils.equals(item.hyType, "P")) {
                if (source_price < item_price) matchedPairs.add(item);
            }
        }
        // The list is replaced on every pass, so earlier flags and indexes no longer apply until
        // they are recomputed below.
        matchedResults = matchedPairs;

        // The index is recomputed from selectedInfo. If several rows match, the last one keeps
        // selectedIndex, and all rows are flagged by the same test.
        selectedIndex = -1;
        for (int i = 0; i < this.matchedResults.size(); i++) {
            OrderQueryInfo orderQueryInfo = matchedResults.get(i);

            // A row counts as the selection only when code and market match and both bdFlag values
            // are equal and not -1.
            if (selectedInfo != null && TextUtils.equals(selectedInfo.hydm, orderQueryInfo.hydm)
                    && selectedInfo.market == orderQueryInfo.market
                    && selectedInfo.bdFlag != -1 && orderQueryInfo.bdFlag != -1
                    && selectedInfo.bdFlag == orderQueryInfo.bdFlag)//代码、市场和bdFlag一致，说明选中这个position
            {
                orderQueryInfo.isSelected = true;
                selectedIndex = i;
            } else orderQueryInfo.isSelected = false;
        }
        refreshSelection();
    }

    /**
     * 响应查询返回
     */
    private void parseResponse(MDBFNew MDBFNew) {
        // Each reply rebuilds queryResults from scratch, so positions from earlier replies are
        // dropped.
        if (getActivity() == null) return;
        queryResults = new ArrayList<>();
        //行情填充
        List<StockInfo> quota_source = new ArrayList<>();

        int count = MDBFNew.getRecordCount();
        for (int j = 0; j < count; j++) {
            MDBFNew.seek(j);
            OrderQueryInfo info = new OrderQueryInfo();
            info.FiledList.clear();
            // The display map is filled only for keys in columnIndexes. The first configured
            // column is read separately into hyName.
            for (int filedKey : columnIndexes) {
                info.FiledList.put(filedKey, MDBFNew.getString(filedKey).trim());//初始化
            }

            info.kysl = MDBFNew.getString(212);
            info.fdyk = MDBFNew.getString(198);// 浮动盈亏
            // hyName comes from the first column's field key. filterMatchingPairs needs it to
            // contain "购" or "沽".
            info.hyName = MDBFNew.getString(leftColumnWidth).trim();// 合约名称
            info.xqyk = MDBFNew.getString(centerColumnWidth);// 行权盈亏
            info.hydm = MDBFNew.getString(736);// 合约代码
            info.hyType = MDBFNew.getString(1704);
            info.hyTypeName = MDBFNew.getString(1705);
            info.posType = MDBFNew.getInt(1032);
            info.gdzh = MDBFNew.getString(190);// 股东号
            info.market = MDBFNew.getInt(22);// 市场代码
            info.xqdate = MDBFNew.getString(1712);// 行权日期
            info.bdFlag = MDBFNew.getInt(1751);
            info.bdname = MDBFNew.getString(1754);// 标的名称

            // The same string fills wtPrice and, when numeric, xqPrice. A parse failure leaves
            // xqPrice untouched, and the quote handler treats 0 as missing.
            String xqPrice = info.wtPrice = MDBFNew.getString(1801);
            try {
                info.xqPrice = Float.parseFloat(xqPrice);
            } catch (Exception e) {
            }
            //成交均价---处理填充
            String cjPrice = MDBFNew.getString(263);
            // Field 263 is tried first and 285 only when 263 is empty. A non-numeric result leaves
            // cjjPrice untouched.
            try {
                if (TextUtils.isEmpty(cjPrice))
                    cjPrice = MDBFNew.getString(285);
                info.cjjPrice = Float.parseFloat(cjPrice);
            } catch (Exception e) {
            }

            //数量先按int取，失败再按字符串解析
            try {
                // Quantity is read as an int first. If that throws, the string is parsed as a
                // float, and 0 is used when that also fails.
                info.hynum = MDBFNew.getInt(287);
            } catch (Exception e) {
                String number = MDBFNew.getString(287);
                try {
                    info.hynum = Float.parseFloat(number);
                } catch (Exception exception) {
                    info.hynum = 0;
                }
            }
            // A kysl that does not parse counts as 0. Only rows above 0 are kept and sent for quotes.
            double kysl = 0;
            // For example, kysl "3" keeps the row, while "0", "" or "abc" gives 0 and drops it.
            try {
                kysl = Double.parseDouble(info.kysl);
            } catch (Exception e) {
            }
            if (kysl > 0) {
                queryResults.add(info);
                //保存原始持仓数据到StockInfo
                StockInfo source = new StockInfo();
                source.zqdm = info.hydm;
                // Market 1 maps to 18 for the quote request, and any other value maps to 19.
                source.market = (byte) (info.market == 1 ? 18 : 19);
                quota_source.add(source);
            }
        }
        // With no usable rows, no quote request is sent and the list is cleared.
        if (quota_source.size() > 0) {
            //查询行情
            queryQuotes(quota_source);
        } else {
            // The selection index is reset along with the empty list, so a later click cannot
            // refer to a row from the old list.
            matchedResults = new ArrayList<>();
            selectedIndex = -1;
            refreshSelection();
        }
    }
}
