/*
 * Shows account fund details as a list of label and value rows. Which fields appear is set by a
 * trade-config section named by the intent's query type. loadQueryConfig reads the field ids and
 * the main request pair, and requestData sends that request. Replies arrive through onEvent into
 * onReceiveMessage, which routes them by broker id to parseResult, parseNewResult or one of the
 * summary parsers. Each parser fills displayItems and ends in refreshList, which patches computed
 * totals and formats values before the adapter shows them. For non-stock queries a position query
 * follows, and its quote reply drives the Greek sums and the profit, asset and risk recalculation.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.options.R;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述： 资金详情
 */
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MoneyDetailActivity.class.getSimpleName();

    /**
     * Binds each DescValue to a row. refreshList replaces its data as a whole rather than patching
     * single rows.
     */
    private QuickAdapter<DescValue> moneyAdapter;
    private ListView moneyListView;

    private TextView backView;
    private TextView titleView;
    private int textColor;

    /**
     * Loaded lazily by loadQueryConfig and reused by loadExtraConfig, so loadQueryConfig must have
     * run before any extra config is read.
     */
    private MIniFile tradeConfigFile = null;//交易配置字典
    /**
     * A CopyOnWriteArrayList because refreshList removes Greek rows inside a for-each over this
     * list. The iterator walks a snapshot, so the removal does not throw
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DescValue> displayItems = new CopyOnWriteArrayList<>();//主显示内容
    /**
     * Rebuilt by loadGreeks and appended once at the end of every refreshList, after the loop has
     * dropped the previous Greek rows.
     */
    private List<DescValue> greekItems = new ArrayList<>();//希腊字母数据
    /**
     * Config section name taken from the intent extra "query_type". It stays null when the extra
     * is missing or initParams fails.
     */
    private String queryType;//查询类型

    /**
     * Maps field id to row label in config order, and that order becomes the display order. A
     * repeated id overwrites the label but keeps its first position.
     */
    private LinkedHashMap<Integer, String> mainFieldNames = new LinkedHashMap<>();//主显示字段
    /**
     * Filled by loadExtraConfig and read by parseNewResult for broker ids 52 and 13. Cleared only
     * in loadQueryConfig.
     */
    private LinkedHashMap<Integer, String> extraFieldNames = new LinkedHashMap<>();//额外显示字段
    /**
     * mainType and childType come from parts 1 and 2 of the section's "func1" value and identify
     * which reply belongs to the main query.
     */
    private int mainType = 0;//主查询
    private int childType = 0;//子查询类型
    /**
     * The extra pair stays 0 until loadExtraConfig reads a section with a non-zero "cn". onEvent
     * still compares events against it before that.
     */
    private int extraMainType = 0;//附加查询
    private int extraChildType = 0;//附加查询类型

    //当前查询是否为股票资金，默认不是
    private boolean isStockQuery = false;

    /**
     * Rebuilt by parsePositions. applyGreeks writes Greek values onto it, computeProfitLoss writes
     * profit and market value, and the totals are summed from it.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Tags the quote-list request in parsePositions. onReceiveMessage ignores quote replies whose
     * first item carries a different pageId.
     */
    private int pageId = 95;
    /**
     * Set by computeProfitLoss. In refreshList a zero totalAssets or riskRatio means not yet
     * computed, so the row keeps its reply value.
     */
    private double totalFloatProfit = 0.0d;
    private double totalAssets = 0.0d;
    private double totalMarketValue = 0.0d;
    private double riskRatio = 0.0d;

    //计算股票盈亏相关参数
    private String cashBalance = "0";
    /**
     * Raw reply strings recorded by the parsers. The "0" defaults let the Double sums in
     * refreshList and computeProfitLoss parse before any reply sets them.
     */
    private String marginUsed = "0";
    private String depositBalance = "0";
    /**
     * Stock totals come from the intent or, when it gives none, from the app-wide values.
     * refreshList shows them as they are for stock queries.
     */
    private String stockMarketValueText = "0";//总市值
    private String stockTotalAssetsText = "0";//总资产
    private String frozenFunds = "0";
    private String frozenCommission = "0";
    private String otherFees = "0";


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    protected void initParams() {
        if (getIntent() != null) {
            try {
                queryType = getIntent().getStringExtra("query_type");
                L.e(TAG, "queryTitle: " + queryType);

                isStockQuery = getIntent().getBooleanExtra("is_stock", false);


                // 从 Intent 取值，若 Intent 没有值，则去 App 共享变量 fallback
                stockMarketValueText = getIntent().getStringExtra("STOCK_ZSZ");
                stockTotalAssetsText = getIntent().getStringExtra("STOCK_ZZC");

                if (TextUtils.isEmpty(stockMarketValueText)) {
                    stockMarketValueText = app.stockZSZ; // 用共享值
                }
                if (TextUtils.isEmpty(stockTotalAssetsText)) {
                    stockTotalAssetsText = app.stockZZC; // 用共享值
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initData() {
        titleView.setText("资金信息详情");

        // Every row uses the skin text colour captured in initView and the same default text size
        // for both columns.
        moneyAdapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, DescValue item) {
                helper.setText(R.id.tv_des_info, item.description);
                helper.setTextColor(R.id.tv_des_info, textColor);
                TextSizeUtils.setTextSize(helper.getView(R.id.tv_des_info), MoneyDetailActivity.this, R.dimen.page_center_default_size);

                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
                TextSizeUtils.setTextSize(helper.getView(R.id.tv_value), MoneyDetailActivity.this, R.dimen.page_center_default_size);
            }
        };

        moneyListView.setAdapter(moneyAdapter);

        //加载主显示内容配置
        loadQueryConfig();

        //主请求
        requestData(mainType, childType, true, mainType == 16);
    }

    @Override
    protected void initView() {
        moneyListView = (ListView) findViewById(R.id.lv_money_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);

        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_back) {
            finish();

        }
    }

    /**
     * @param event 响应事件
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Repacks the bus event as a Message with what set to the result code, so onReceiveMessage
        // handles it like a handler message. Because of ThreadMode.MAIN, all list updates run on
        // the UI thread.
        int type = event.getType();
        int result = event.getResult();
        int arg2 = event.getArg2();
        Object object = event.getObj();

        Message msg = new Message();
        msg.arg1 = event.getArg1();
        msg.arg2 = event.getArg2();
        msg.obj = object;
        msg.what = result;

        L.i(TAG, "onEvent--->type:" + type + "--->[" + result + "," + arg2 + "]");
        // Type 0 events pass only with arg2 36, the quote-list path that onReceiveMessage checks
        // as arg1 145 and arg2 36. Type 1 events pass when arg1 equals mainType, or when arg1 and
        // arg2 match the extra pair.
        switch (type) {
            case 0:

                if (arg2 == 36) {
                    onReceiveMessage(msg);
                }

                break;
            case 1:
                if (event.getArg1() == mainType
                        || (event.getArg1() == extraMainType && event.getArg2() == extraChildType))
                    onReceiveMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 加载附加字段配置
     *
     * @param extra 配置节名
     */
    private void loadExtraConfig(String extra) {
        //股票类不展示
        if (!isStockQuery) {
            // Skipped entirely for stock queries. With a "cn" of 0 no fields are read and the
            // extra pair keeps its old values, but the request below is still sent with them.
            int extraConfigNum = tradeConfigFile.ReadInt(extra, "cn", 0);
            if (extraConfigNum != 0) {
                //附加查询
                String extraSendKey = tradeConfigFile.ReadString(extra, "func1", "");
                // Same layout as the main "func1": part 1 is the main type and part 2 the child
                // type of the extra request.
                extraMainType = STD.getValueInt(extraSendKey, 1, ',');
                extraChildType = STD.getValueInt(extraSendKey, 2, ',');

                for (int i = 0; i < extraConfigNum; i++) {
                    String extraKey = "c" + (i + 1);
                    String extraValue = tradeConfigFile.ReadString(extra, extraKey, "");

                    String extraFiledName = STD.getValue(extraValue, 1, ',');
                    // Each "cN" entry is comma-split: part 1 is the label, and part 3 is split on
                    // ':' with its part 1 as the field id.
                    int extraFiledKey = STD.getValueInt(STD.getValue(extraValue, 3, ','), 1, ':');

                    L.i(TAG, "filedName:" + extraFiledName + " filedKey:" + extraFiledKey);
                    // Not cleared here. A second call puts the same ids again and simply
                    // overwrites their labels.
                    extraFieldNames.put(extraFiledKey, extraFiledName);
                }
            }
            // Sent with the new package format and no progress dialog. Broker cases 13 and 52
            // expect the reply as MDBFNew and pass it to parseNewResult.
            requestData(extraMainType, extraChildType, false, true);
        }
    }

    /**
     * 加载系统配置
     * （股票类的不在配置内）
     */
    private void loadQueryConfig() {
        // The config comes from the app on first use only, and later calls reuse the same object.
        if (tradeConfigFile == null) {
            this.tradeConfigFile = app.getTradeCfg();
        }
        // A missing section yields a count of 0 and an empty "func1", so no main fields are loaded
        // and the request types are whatever STD parses from "".
        int fieldNum = tradeConfigFile.ReadInt(queryType, "cn", 0);

        String sendKey = tradeConfigFile.ReadString(queryType, "func1", "");
        L.i(TAG, "sendKey:" + sendKey);
        mainType = STD.getValueInt(sendKey, 1, ',');
        childType = STD.getValueInt(sendKey, 2, ',');
        L.i(TAG, "mianType:" + mainType + " childType:" + childType);

        // Both maps are cleared so a reload never keeps labels from a previous section.
        mainFieldNames.clear();
        extraFieldNames.clear();

        for (int i = 0; i < fieldNum; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfigFile.ReadString(queryType, key, "");

            String filedName = STD.getValue(value, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');

            L.i(TAG, "filedName:" + filedName + " filedKey:" + filedKey);
            mainFieldNames.put(filedKey, filedName);
        }
    }

    /**
     * Rows are matched by substrings of their labels, not by field id. The method applies computed
     * values in place, drops Greek rows, formats money-like labels to two decimals, appends the
     * current greekItems, and hands the same list to the adapter.
     */
    private void refreshList() {
        //部分字段用计算值替换
        for (DescValue desc : displayItems) {
            // With the all-float-profit option on, every row whose label contains the floating
            // profit text shows totalFloatProfit, e.g. 6000.0 becomes "6000.00".
            if (desc.description.contains("浮动盈亏") && app.mConfigInfo.isAllFloatProfitAllowed()) {
                desc.value = NumConverter.getDoubleValue2String(totalFloatProfit, 2);//保留两位小数
            }
            if (desc.description.contains("DELTA") || desc.description.contains("GAMMA")
                    || desc.description.contains("VEGA") || desc.description.contains("THETA")
                    || desc.description.contains("RHO")) {
                // Old Greek rows are removed here and re-added from greekItems after the loop, so
                // repeated refreshes show exactly one set at the end.
                displayItems.remove(desc);
            }

            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                if (desc.description.contains("总市值")) {
                    if (isStockQuery) {
                        desc.value = stockMarketValueText;
                    } else {
                        desc.value = NumConverter.getDoubleValue2String(totalMarketValue, 2);//保留两位小数
                    }
                } else if (desc.description.contains("总资产")) {
                    if (isStockQuery) {
                        desc.value = stockTotalAssetsText;
                    } else {
                        // When totalAssets is still 0 it is computed from the five recorded
                        // strings, and the row keeps its reply value on this pass; the next
                        // refreshList shows the total. For example, cash "1000", margin "200" and
                        // the rest "0" give 1200.00.
                        if (totalAssets == 0.0d) {
                            totalAssets = Double.parseDouble(cashBalance) + Double.parseDouble(marginUsed)
                                    + NumberUtil.parseDouble(frozenFunds) + NumberUtil.parseDouble(frozenCommission) + NumberUtil.parseDouble(otherFees);
                        } else {
                            desc.value = NumConverter.getDoubleValue2String(totalAssets, 2);//保留两位小数
                        }
                    }
                } else if (desc.description.contains("实时风险度")) {
                    // The ratio is derived only when depositBalance is positive, so a zero deposit
                    // leaves it at 0. For example, margin "200" over deposit "800" gives 25.00%,
                    // shown from the next refresh on.
                    if (riskRatio == 0.0d) {
                        if (!TextUtils.isEmpty(depositBalance) && Double.parseDouble(depositBalance) > 0) {
                            riskRatio = (Double.parseDouble(marginUsed) / Double.parseDouble(depositBalance)) * 100;
                        }
                    } else {
                        desc.value = (NumConverter.getDoubleValue2String(riskRatio, 2) + "%");//保留两位小数
                    }
                }
            }
            //添加小数位数
            if (desc.description.contains("余额") || desc.description.contains("保证金") || desc.description.contains("资金") || desc.description.contains("资产") || desc.description.contains("手续费")) {
                desc.value = DecimalFormatUtil.format2(NumberUtil.parseDouble(desc.value));
            }
        }
        //追加希腊字母数据
        if (greekItems != null && greekItems.size() > 0) {
            displayItems.addAll(greekItems);
        }

        // The adapter receives displayItems itself, not a copy.
        moneyAdapter.replaceData(displayItems);

    }

    /**
     * 解析新格式网络数据
     *
     * @param newResult 网络数据
     */

    private void parseNewResult(MDBFNew newResult) {
        // The cursor is reset before counting, and each record is then selected with seek.
        newResult.moveToFirst();
        int num = newResult.getRecordCount();
        // Broker ids 52 and 13 add extra fields to the rows parseResult already built, while 63
        // and all others rebuild the list from the main fields. clientId and the qsid used in
        // onReceiveMessage are separate values.
        if (clientId == 52) {
            for (int i = 0; i < num; i++) {
                newResult.seek(i);
                for (int key : extraFieldNames.keySet()) {
                    if (!TextUtils.isEmpty(extraFieldNames.get(key))) {
                        String value = newResult.getString(key);
                        DescValue descValue = new DescValue();
                        // For broker 52 every configured extra label gets a row, and an empty
                        // value is shown as "0%".
                        descValue.value = StringUtils.isEmpty(value) ? "0%" : value;
                        descValue.description = extraFieldNames.get(key);
                        displayItems.add(descValue);
                    }
                }
            }
        } else if (clientId == 13) {
            for (int i = 0; i < num; i++) {
                newResult.seek(i);
                for (int key : extraFieldNames.keySet()) {
                    String value = newResult.getString(key);
                    // For broker 13 empty values are skipped, and a label already present is not
                    // added twice, so a repeated extra reply does not duplicate rows.
                    if (!TextUtils.isEmpty(value)) {
                        DescValue descValue = new DescValue();

                        if (key == 2045) {
                            descValue.value = StringUtils.isEmpty(value) ? "0%" : value;
                        } else {
                            descValue.value = value;
                        }
                        descValue.description = extraFieldNames.get(key);

                        boolean isHave = false;
                        for (int y = 0; y < displayItems.size(); y++) {
                            DescValue desc = displayItems.get(y);
                            if (desc != null && desc.description.equals(descValue.description)) {
                                isHave = true;
                                break;
                            }
                        }
                        if (!isHave) {
                            displayItems.add(descValue);
                        }
                    }
                }
            }
        } else if (clientId == 63) {

            // Broker 63 rebuilds from scratch. For field 1748 it shows the value TradeUtil.getBzj
            // derives from the whole record instead of the raw column.
            displayItems.clear();

            for (int key : mainFieldNames.keySet()) {
                String value = newResult.getString(key);
                if (key == 1748) {
                    value = TradeUtil.getBzj(newResult);
                }
                if (!TextUtils.isEmpty(value)) {
                    DescValue descValue = new DescValue();
                    descValue.value = value;
                    descValue.description = mainFieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.description);
                    displayItems.add(descValue);

                }
            }
        } else {
            // Only the current record is read here; there is no seek loop, unlike the branches
            // above.
            displayItems.clear();

            for (int key : mainFieldNames.keySet()) {
                String value = newResult.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    DescValue descValue = new DescValue();
                    descValue.value = value;
                    descValue.description = mainFieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.description);
                    displayItems.add(descValue);

                    // 记录后续计算所需的值
                    if (key == 1805) {
                        marginUsed = value;
                    } else if (key == 216) {
                        cashBalance = value;
                    } else if (key == 1748) {
                        depositBalance = value;
                    } else if (key == 633) {
                        frozenFunds = value;
                    } else if (key == 2223) {
                        frozenCommission = value;
                    } else if (key == 2224) {
                        otherFees = value;
                    }
                } else {
                    // With the all-float-profit option on, ids 198, 470, 462 and 1747 keep a row
                    // even when empty. This gives refreshList a labelled row to fill with computed
                    // totals.
                    if (app.mConfigInfo.isAllFloatProfitAllowed() && (
                            key == 198
                                    || key == 470
                                    || key == 462
                                    || key == 1747
                    )) {
                        DescValue descValue = new DescValue();
                        descValue.value = value;                    // 可能为空，无所谓
                        descValue.description = mainFieldNames.get(key);
                        displayItems.add(descValue);
                    }
                }
            }
        }

        // Broker 35 also asks for the summary pair 16/64. onReceiveMessage routes that reply to
        // parseNewSummary.
        if (clientId == 35) {
            //发送请求持仓的
            requestPositionUpdate();
        }

        //刷新list
        refreshList();
        // Only non-stock queries go on to the position query, which in turn starts the quote and
        // Greek chain.
        if (!isStockQuery) {

            //查询持仓
            queryHolding();

        }
    }

    /**
     * 解析网络数据
     *
     * @param result 网络数据
     */
    private void parseResult(MDBF result) {
        // Every record is scanned for every main field, so a multi-record reply appends one set of
        // rows per record.
        displayItems.clear();
        result.seekFirst();
        int num = result.getRecordCount();
        for (int i = 0; i < num; i++) {
            result.seek(i);
            for (int key : mainFieldNames.keySet()) {
                String value = result.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    DescValue descValue = new DescValue();
                    descValue.value = value;
                    descValue.description = mainFieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.description);
                    displayItems.add(descValue);
                    // the [146,217] funds as the trade home reads them: 20 balance, 26 margin held, 29 equity
                    if (!isStockQuery && key == 20) {
                        cashBalance = value;
                    } else if (!isStockQuery && key == 26) {
                        marginUsed = value;
                    } else if (!isStockQuery && key == 29) {
                        depositBalance = value;
                    }
                } else {
                    // For stock queries with the all-float-profit option on, empty ids 22 and 23
                    // still get placeholder rows for refreshList to fill.
                    if (isStockQuery&&app.mConfigInfo.isAllFloatProfitAllowed()) {

                        if (key == 22 || key == 23) {
                            DescValue descValue = new DescValue();
                            descValue.value = value;                    // 可能为空，无所谓
                            descValue.description = mainFieldNames.get(key);
                            displayItems.add(descValue);
                        }
                    }
                }
            }
        }

        //刷新list
        refreshList();

        if (!isStockQuery) {

            //查询持仓
            queryHolding();

        }
    }

    /**
     * 持仓查询
     */
    public void queryHolding() {
        L.i(TAG, "[146,218] 个股持仓查询");
        // Uses the non-stock account's id and password. Nothing is sent when the option trade
        // connection is null. The reply returns as arg1 218 with an MDBF and goes to
        // parsePositions.
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            mTradeqqNet.sendTradePosition218(tradePosition);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every message first closes the progress dialog, including failed ones. Only result code 100
     * is processed. Position and quote replies are handled first, then the switch on broker id
     * runs for every successful message regardless of whether those checks matched.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        dismissProgressDialog();
        //只有请求正常才需要处理数据
        if (msg.what == 100) {
            // A quote reply counts only when its first item carries this screen's pageId. Greeks
            // are applied and profit computed only when their config switches are on.
            if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                parsePositions((MDBF) msg.obj);
            } else if (msg.arg1 == 145 && msg.arg2 == 36) {
                List<StockInfo> stockList = (List<StockInfo>) msg.obj;
                if ((stockList != null) && (stockList.size() > 0) && (stockList.get(0) != null)) {
                    if (stockList.get(0).pageId == pageId) {
                        if (app.mConfigInfo.isShowXiNaZiMu()) {
                            applyGreeks(stockList);
                        }
                        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                            //计算盈亏
                            computeProfitLoss(stockList);
                        }
                    }
                }
            }
            switch (app.mConfigInfo.getQsid()) {

                // Broker 13 matches the main reply as arg2 mainType and arg1 childType. After
                // parsing it, the extra request goes out, and its MDBFNew reply is taken by the
                // second branch.
                case 13:
                    if (msg.arg2 == mainType && msg.arg1 == childType) {
                        if (msg.obj instanceof MDBF) {
                            parseResult((MDBF) msg.obj);
                            loadExtraConfig("opt_vip银衍资金表");
                        }
                    } else if (msg.arg2 == extraMainType
                            && msg.arg1 == extraChildType) {
                        if (msg.obj instanceof MDBFNew) {
                            parseNewResult((MDBFNew) msg.obj);
                        }
                    }

                    break;
                // Broker 35 compares arg2 with childType and arg1 with mainType, the other way
                // round from case 13. A 146/217 reply re-sends the main request using the new
                // package format.
                case 35:
                    if (msg.arg2 == childType
                            && msg.arg1 == mainType) {
                        if (msg.obj instanceof MDBFNew) {
                            parseNewResult((MDBFNew) msg.obj);
                        } else if (msg.obj instanceof MDBF) {
                            parseResult((MDBF) msg.obj);
                        }
                    } else if (msg.arg2 == 64 && msg.arg1 == 16) {
                        //汇总信息
                        if (msg.obj instanceof MDBFNew) {
                            parseNewSummary((MDBFNew) msg.obj);
                        }
                    } else if (msg.arg2 == 217 && msg.arg1 == 146) {
                        requestData(mainType, childType, true, true);
                    }

                    break;
                // Same flow as broker 13, but with a different extra config section.
                case 52:

                    if (msg.arg2 == mainType
                            && msg.arg1 == childType) {
                        if (msg.obj instanceof MDBF) {
                            parseResult((MDBF) msg.obj);

                            loadExtraConfig("opt_对冲后实时风险度");
                        }
                    } else if (msg.arg2 == extraMainType
                            && msg.arg1 == extraChildType) {
                        if (msg.obj instanceof MDBFNew) {
                            parseNewResult((MDBFNew) msg.obj);
                        }
                    }
                    break;
                // Brokers 63 and 85 accept either reply format for the main query and re-request
                // on a 146/217 reply, like broker 35 but without the summary pair.
                case 63:
                case 85:

                    if (msg.arg2 == childType
                            && msg.arg1 == mainType) {
                        if (msg.obj instanceof MDBFNew) {
                            parseNewResult((MDBFNew) msg.obj);
                        } else if (msg.obj instanceof MDBF) {
                            parseResult((MDBF) msg.obj);
                        }
                    } else if (msg.arg2 == 217 && msg.arg1 == 146) {
                        requestData(mainType, childType, true, true);
                    }

                    break;
                // For broker 78 a childType of 254 selects the summary parser, which may switch
                // childType to 217 and re-request. The next reply then falls to parseResult.
                case 78:

                    if (msg.arg2 == mainType && msg.arg1 == childType) {
                        if (msg.obj instanceof MDBF) {
                            MDBF result = (MDBF) msg.obj;
                            if (childType == 254) {
                                //摘要统计
                                parseSummaryRows(result);
                            } else {
                                parseResult(result);
                            }
                        }
                    }
                    break;
                // Other brokers accept either reply format for the main pair only; no extra or
                // summary request is made.
                default:
                    if (msg.arg2 == mainType && msg.arg1 == childType) {
                        L.e(TAG, "mainType: " + mainType + "  ,childType: " + childType);
                        if (msg.obj instanceof MDBF) {
                            parseResult((MDBF) msg.obj);
                        } else if (msg.obj instanceof MDBFNew) {
                            parseNewResult((MDBFNew) msg.obj);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Copies Greek values and the volume unit from each quote onto every position with the same
     * contract code, comparing hydm with zqdm. If either list is empty, nothing changes and
     * loadGreeks is not called.
     */
    private void applyGreeks(List<StockInfo> stockList) {
        if (stockList != null && positions != null) {
            if (stockList.size() != 0 && positions.size() != 0) {
                for (PositionInfo pos :
                        positions) {
                    for (StockInfo stock :
                            stockList) {
                        if (stock != null && pos != null && !StringUtils.isEmpty(pos.hydm)
                                && !StringUtils.isEmpty(stock.zqdm) && TextUtils.equals(pos.hydm, stock.zqdm)) {
                            pos.delta = String.valueOf(stock.Delta);
                            pos.gamma = String.valueOf(stock.Gamma);
                            pos.vega = String.valueOf(stock.Vega);
                            pos.theta = String.valueOf(stock.Theta);
                            pos.rho = String.valueOf(stock.Rho);
                            pos.unit = stock.VOLUNIT.shortValue();
                        }
                    }
                }
                loadGreeks();
            }
        }
    }

    /**
     * Always produces exactly five rows, in the order DELTA, GAMMA, VEGA, THETA, RHO. With
     * positions, each row sums TradeUtil's value for ids 172 to 176 across all positions and
     * formats it. Without positions, every value is "0". It ends with refreshList so the rows
     * appear.
     */
    @SuppressLint("CheckResult")
    private void loadGreeks() {
        if (greekItems == null) {
            greekItems = new ArrayList<>();
        }

        greekItems.clear();
        if (positions != null && positions.size() != 0) {

            double delta = 0.0, gamma = 0.0, vega = 0.0, theta = 0.0, rho = 0.0;// 希腊字母
            for (PositionInfo info :
                    positions) {
                delta += TradeUtil.getXiNaZiMuValueDouble(info, 172);
                gamma += TradeUtil.getXiNaZiMuValueDouble(info, 173);
                vega += TradeUtil.getXiNaZiMuValueDouble(info, 174);
                theta += TradeUtil.getXiNaZiMuValueDouble(info, 175);
                rho += TradeUtil.getXiNaZiMuValueDouble(info, 176);
            }

            DescValue des1 = new DescValue();
            des1.value = ToolUtil.formatXiNaZiMuValue(delta);
            des1.description = "DELTA";
            greekItems.add(des1);

            DescValue des2 = new DescValue();
            des2.value = ToolUtil.formatXiNaZiMuValue(gamma);
            des2.description = "GAMMA";
            greekItems.add(des2);

            DescValue des3 = new DescValue();
            des3.value = ToolUtil.formatXiNaZiMuValue(vega);
            des3.description = "VEGA";
            greekItems.add(des3);

            DescValue des4 = new DescValue();
            des4.value = ToolUtil.formatXiNaZiMuValue(theta);
            des4.description = "THETA";
            greekItems.add(des4);

            DescValue des5 = new DescValue();
            des5.value = ToolUtil.formatXiNaZiMuValue(rho);
            des5.description = "RHO";
            greekItems.add(des5);
        } else {
            DescValue des1 = new DescValue();
            des1.value = "0";
            des1.description = "DELTA";
            greekItems.add(des1);

            DescValue des2 = new DescValue();
            des2.value = "0";
            des2.description = "GAMMA";
            greekItems.add(des2);

            DescValue des3 = new DescValue();
            des3.value = "0";
            des3.description = "VEGA";
            greekItems.add(des3);

            DescValue des4 = new DescValue();
            des4.value = "0";
            des4.description = "THETA";
            greekItems.add(des4);

            DescValue des5 = new DescValue();
            des5.value = "0";
            des5.description = "RHO";
            greekItems.add(des5);
        }

        refreshList();

    }

    /**
     * Sends pair 16/64 in the new package format on the stock or option connection, and points
     * that connection's handler at this screen first.
     */
    protected void requestPositionUpdate() {
        if (isStockQuery) {
            app.mTradegpNet.setHandler(mainHandler);
            TradeNetProcess.sendWithNewPackage(app.mTradegpNet, 16, 64);

        } else {
            app.mTradeqqNet.setHandler(mainHandler);
            TradeNetProcess.sendWithNewPackage(app.mTradeqqNet, 16, 64);
        }
    }

    /**
     * Rebuilds positions from the reply columns and builds one quote node per position, with
     * market byte 18 when tradeMarket is 1 and 19 otherwise. These nodes become the quote-list
     * request.
     */
    private void parsePositions(MDBF netData) {
        List<StockInfo> nodes = new ArrayList<>();
        positions.clear();
        int rs = netData.getRecordCount();

        for (int i = 0; i < rs; i++) {
            netData.seek(i);
            PositionInfo model = new PositionInfo();
            model.tradeMarket = netData.getInt(7);
            model.gdzh = netData.getString(5);
            model.hyName = netData.getString(22);
            model.hydm = netData.getString(20);
            model.typeName = netData.getString(27);
            model.kysl = netData.getString(31);
            model.fdyk = netData.getString(32);
            model.typeName = netData.getString(27);
            model.isHasPosition = true;
            model.num = netData.getString(34);
            model.hyType = netData.getString(23);
            model.bdFlag = netData.getInt(28);
            model.bdName = netData.getString(29);
            model.bdNum = netData.getString(54);
            model.sjcc = netData.getString(34);
            model.cjsz = netData.getString(35);
            model.CBJ = netData.getString(40);
            model.bzj = netData.getString(33);
            model.xqyk = netData.getString(52);
            model.totalloss = netData.getString(37);
            model.drpcyk = netData.getString(38);
            model.ljpcyk = netData.getString(39);
            model.buyCb = netData.getString(36);
            model.type = netData.getInt(26);
            model.xj = netData.getString(41);

            model.nowPrice = netData.getString(41);
            //持仓均价
            model.ccjj = netData.getString(48);
            netData.getString(32);

            positions.add(model);

            StockInfo node = new StockInfo();
            node.zqdm = model.hydm;
            node.market = (byte) (model.tradeMarket == 1 ? 18 : 19);
            nodes.add(node);
        }

        // When Greeks are shown and there are no positions, zero Greek rows are built directly.
        // Otherwise a quote list is requested for the nodes with fields that include 172 to 176.
        // The reply returns as an event with arg2 36, tagged with pageId, and is processed in
        // onReceiveMessage.
        if (app != null) {
            // 计算希腊字母或者盈亏
            if (app.mConfigInfo.isShowXiNaZiMu() || app.mConfigInfo.isAllFloatProfitAllowed()) {
                if (app.mConfigInfo.isShowXiNaZiMu() && positions.size() == 0) {
                    loadGreeks();
                } else {
                    List<Integer> fields = new ArrayList<>();
                    fields.add(10);
                    fields.add(32);
                    fields.add(19);
                    fields.add(188);
                    fields.add(5);
                    fields.add(72);
                    fields.add(73);
                    fields.add(163);
                    fields.add(160);
                    fields.add(189);
                    fields.add(172);
                    fields.add(173);
                    fields.add(174);
                    fields.add(175);
                    fields.add(176);
                    fields.add(160);

                    if (app != null) {
                        IOptHqNetty mHqNet = app.mHqNet;
                        if (mHqNet != null) {
                            HqNetProcess.requestStockListPage(mHqNet, nodes, fields, pageId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算持仓盈亏
     *
     * @param nodes 行情返回的股票数据
     */
    private void computeProfitLoss(List<StockInfo> nodes) {
        // Quote data that is null or empty leaves every stored total and the list untouched.
        if (nodes == null || nodes.size() < 1) {
            return;
        }
        // Per-position profit and market value are recalculated only when that option is on.
        // Otherwise the reply's fdyk and cjsz strings are summed as they are below.
        if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
            for (PositionInfo pos :
                    positions) {
                for (StockInfo fieldsNode :
                        nodes) {
                    if (fieldsNode != null && pos != null) {
                        if (StringUtils.isEmpty(pos.hydm) || StringUtils.isEmpty(fieldsNode.zqdm)) {
                            continue;
                        }
                        if (TextUtils.equals(pos.hydm, fieldsNode.zqdm)) {

                            // 现价
                            if (StringUtils.isEmpty(pos.nowPrice)) {

                                // A price is derived only when the position reply gave none: the
                                // settlement price if positive, else the latest price, scaled by
                                // priceTimes.
                                if (fieldsNode.jrjsj > 0) {// 收盘后
                                    pos.nowPrice = NumConverter.Int2Decimal(fieldsNode.jrjsj, fieldsNode.priceTimes, fieldsNode.priceTimes);
                                } else {// 交易中
                                    pos.nowPrice = NumConverter.Int2Decimal(fieldsNode.now, fieldsNode.priceTimes, fieldsNode.priceTimes);
                                }
                            }

                            try {
                                // 持仓数量为空或不大于0时，浮动盈亏与持仓市值为0
                                if (TextUtils.isEmpty(pos.num)|| Integer.parseInt(pos.num) <= 0) {
                                    pos.fdyk = "0";
                                    pos.cjsz = "0";
                                    continue;
                                }
                                int PositionAmount = Integer.parseInt(pos.num);
                                double zxj = Double.parseDouble(pos.nowPrice);
                                double MarginPrice = Double.parseDouble(pos.CBJ);
                                short VolumeMultiple = fieldsNode.VOLUNIT;
                                double totalloss = 0.0d, cjsz = 0.0d;
                                // For type 0, with cost 1.2, price 1.5, 2 lots and a unit of
                                // 10000, profit is 0.3*2*10000 = 6000.00 and market value
                                // 30000.00. For other types, cost 1.5 and price 1.2 give profit
                                // 6000.00 and market value -24000.00, forced negative.
                                if (pos.type == 0) {
                                    totalloss = (zxj - MarginPrice) * PositionAmount * VolumeMultiple;
                                    cjsz = zxj * PositionAmount * VolumeMultiple;
                                } else {
                                    totalloss = (Math.abs(MarginPrice) - zxj) * PositionAmount * VolumeMultiple;
                                    cjsz = zxj * PositionAmount * VolumeMultiple;
                                    if (cjsz > 0) {
                                        cjsz = -1 * cjsz;
                                    }
                                }

                                pos.fdyk = NumConverter.getDoubleValue2String(totalloss, 2);
                                pos.cjsz = NumConverter.getDoubleValue2String(cjsz, 2);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        // The totals are reset and then summed over all positions. For example, market value
        // 30000, cash 1000 and margin 200 give total assets 31200. The risk ratio changes only
        // when the deposit is positive; otherwise it keeps its earlier value.
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            //计算对应的总盈亏与总市值
            totalFloatProfit = 0.0d;
            totalMarketValue = 0.0d;
            //计算对应的总资产
            totalAssets = 0.0d;
            for (PositionInfo pos : positions) {
                totalFloatProfit += Double.parseDouble(pos.fdyk);
                totalMarketValue += Double.parseDouble(pos.cjsz);

            }
            totalAssets = totalMarketValue + Double.parseDouble(cashBalance) + Double.parseDouble(marginUsed)
                    + NumberUtil.parseDouble(frozenFunds) + NumberUtil.parseDouble(frozenCommission) + NumberUtil.parseDouble(otherFees);
            //计算风险度
            if (!TextUtils.isEmpty(depositBalance) && Double.parseDouble(depositBalance) > 0) {
                riskRatio = (Double.parseDouble(marginUsed) / Double.parseDouble(depositBalance)) * 100;
            }
        }

        refreshList();
    }

    /**
     * 解析汇总信息
     */
    private void parseNewSummary(MDBFNew result) {
        // Each record gives a label in column 2138 and a value in 2139, and records missing either
        // one are skipped. Rows are appended without clearing, so another summary reply adds them
        // again.
        result.moveToFirst();
        int num = result.getRecordCount();
        for (int i = 0; i < num; i++) {
            result.seek(i);
            String k = result.getString(2138);
            String v = result.getString(2139);
            if (StringUtils.isEmpty(k) || StringUtils.isEmpty(v)) {
                continue;
            }
            DescValue ratetV = new DescValue();
            ratetV.value = v;
            ratetV.description = k;
            if (displayItems == null) {
                displayItems = new CopyOnWriteArrayList<>();
            }
            displayItems.add(ratetV);
        }
        refreshList();
    }

    /**
     * 解析摘要汇总信息
     */
    private void parseSummaryRows(MDBF result) {
        // Each record holds up to three label and value pairs in columns 20 to 25. A pair is kept
        // when either its label or its value is non-empty.
        result.seekFirst();
        int num = result.getRecordCount();
        L.i(TAG, "[146,254]--->num:" + num);
        // An empty reply switches childType to 217 for good and re-sends with the old package
        // format. Later replies for this screen then match 217, not 254.
        if (num == 0) {
            //无数据时改为子查询217再次请求
            childType = 217;
            requestData(mainType, childType, true, false);
            return;
        } else {
            displayItems.clear();
            for (int i = 0; i < num; i++) {
                result.seek(i);
                DescValue info1 = new DescValue();
                DescValue info2 = new DescValue();
                DescValue info3 = new DescValue();

                info1.description = result.getString(20);
                info1.value = result.getString(21);
                info2.description = result.getString(22);
                info2.value = result.getString(23);
                info3.description = result.getString(24);
                info3.value = result.getString(25);

                L.i("desc:" + info1.description + "value:" + info1.value);
                L.i("desc2:" + info2.description + "value:" + info2.value);
                L.i("desc3:" + info3.description + "value:" + info3.value);

                if (!TextUtils.isEmpty(info1.description) || !TextUtils.isEmpty(info1.value)) {
                    displayItems.add(info1);
                }
                if (!TextUtils.isEmpty(info2.description) || !TextUtils.isEmpty(info2.value)) {
                    displayItems.add(info2);
                }
                if (!TextUtils.isEmpty(info3.description) ||
                        !TextUtils.isEmpty(info3.value)) {
                    displayItems.add(info3);
                }
            }

            // If every pair was empty, the same fallback request is sent, and the list is still
            // refreshed, leaving it showing no fund rows.
            if (displayItems.size() == 0) {
                //重新查询个股持仓摘要
                childType = 217;
                requestData(mainType, childType, true, false);
            }
            refreshList();
        }
    }

    /**
     * The parameters shadow the fields of the same name. Stock queries use the stock account and
     * connection, and all others use the option account and connection. The handler is set before
     * sending so the reply reaches this screen, and isNeedNew chooses between the new and old
     * package sender.
     */
    private void requestData(int mainType, int childType, boolean isNeedToast, boolean isNeedNew) {

        BaseBean baseBean;
        IOptTradeNetty mTradegpNet;
        if (isStockQuery) {
            baseBean = new StockBaseBean();
            baseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            baseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            mTradegpNet = app.mTradegpNet;
        } else {

            baseBean = new TradeBaseBean();
            baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            mTradegpNet = app.mTradeqqNet;

        }

        baseBean.mianType = mainType;
        baseBean.childType = childType;

        if (isNeedToast) {
            showProgressDialog("请求数据,请稍后...");

        }

        mTradegpNet.setHandler(mainHandler);
        if (isNeedNew) {
            TradeNetProcess.sendBaseBeanNew(mTradegpNet, baseBean);
        } else {
            TradeNetProcess.sendBaseBean(mTradegpNet, baseBean);
        }

    }

    /**
     * One displayed row. Its fields are mutable because refreshList rewrites values in place
     * instead of building new rows.
     */
    private static class DescValue {
        public String description;
        public String value;
    }
}
