/*
 * Shows option trading statistics for one contract type and month, switching between live quotes
 * and historical figures for a day picked in a calendar. initView loads the type and month lists
 * from app.mTMenu and builds template table rows from the trade config. It then wires two chained
 * spinners: picking a type refills the month spinner, and picking a month sends a live page
 * request over the app's quote connection. Replies arrive in onReceiveMessage. There the
 * autoRefresh flag decides whether live data or historical data is accepted, so the two sources
 * never overwrite each other's display.
 */
package com.sellalia.statistics.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.statistics.adapter.OptionTransactionStatisticsAdapter;
import com.sellalia.statistics.adapter.SpinnerArraryAdapter;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.statistics.bean.StatisticsItemData;
import com.sellalia.statistics.view.StatisticsCalendarPw;
import com.sellalia.statistics.view.StatisticsHorizontalScrollView;
import com.sellalia.statistics.view.StatisticsLinearLayout;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:期权成交统计
 */
public final class OptionTransactionStatisticsActivity extends BaseActivity {

    /**
     * The selected contract type. Its index in app.mTMenu.menuList matches the name spinner
     * position.
     */
    private TypeTmenu currentMenu;
    /**
     * Contract month taken from currentMenu.dateList at the date spinner position and sent as
     * request.date. While it is 0, calendar picks do nothing.
     */
    private int date;

    /**
     * Contract code of the last live request, copied into calendar selections so historical
     * queries target the same contract.
     */
    private String code;
    /**
     * Last day picked in the calendar; requestMarketData sends historical queries only once this
     * is set.
     */
    private StatisticsInfo currentInfo;
    /**
     * 统计数据布局
     */
    private StatisticsLinearLayout statisticsLayout;

    /**
     * 回退按钮
     */
    private TextView tvBack;

    private Dialog settingDialog;
    /**
     * Table layout mode handed to STD.getListStatisticsItemData. The settings dialog sets 0 or 1
     * and keeps the old value if neither button is checked.
     */
    private int selectedMode = 0;

    private ListView listView;
    private Spinner spinnerName;
    private Spinner spinnerDate;
    private TextView tvVolume;
    private TextView tvAmount;
    private TextView tvHolding;
    private StatisticsHorizontalScrollView horizontalScrollView;
    private ImageView ivCalendar;
    private TextView tvDate;
    /**
     * Most recent live stock list, kept even when empty and passed to the calendar popup when it
     * opens.
     */
    private List<StockInfo> stockList;
    private StatisticsCalendarPw calendarPw;

    private String[] menuNames;
    private String[] dateNames;
    /**
     * Month labels per contract type, in the same order as app.mTMenu.menuList and menuNames, so
     * one spinner position indexes all three.
     */
    private final List<String[]> dateNameLists = new ArrayList<>();
    private OptionTransactionStatisticsAdapter adapter;
    /**
     * Template rows read from the config. updateStocks and showSummary pass these to
     * STD.getListStatisticsItemData to build the rows actually shown.
     */
    private final List<StatisticsItemData> itemDataList = new ArrayList<>();

    /**
     * 是否自动刷新,如果自动刷新某些历史数据查询回来这边不处理
     */
    private boolean autoRefresh = true;
    private static final String logTag = OptionTransactionStatisticsActivity.class.getSimpleName();

    // 当前显示的日期
    private int currentDate = -1;

    /**
     * 绑定监听事件
     */
    @Override
    protected void initListener() {
        // The settings view is looked up by id here, while the calendar and back views must
        // already be assigned, so this needs initView to have run first.
        findViewById(R.id.tv_tjSettings).setOnClickListener(clickListener);
        ivCalendar.setOnClickListener(clickListener);
        tvBack.setOnClickListener(clickListener);
    }

    private void initAdapter() {
        // The adapter starts out showing the template rows; later results replace them through
        // setItems.
        adapter = new OptionTransactionStatisticsAdapter(this, itemDataList);
        listView.setAdapter(adapter);
    }

    private void buildTableRows() {
        MIniFile iniFile = app.getTradeCfg();
        final String private_category_market = "opt_市场统计";
        // Reads the row count from key cn of the config section, then rows c1 to cN. Fields 1 to 4
        // of each comma-separated row become the label and the three value columns. With a count
        // of 0 the table stays empty.
        int iCount = iniFile.ReadInt(private_category_market, "cn", 0);

        for (int i = 0; i < iCount; i++) {
            StatisticsItemData item = new StatisticsItemData();
            String itemStr = iniFile.ReadString(private_category_market, "c" + (i + 1), "");
            String type = STD.getValue(itemStr, 1, ',');
            String renGouValue = STD.getValue(itemStr, 2, ',');
            String renGuValue = STD.getValue(itemStr, 3, ',');
            String allValue = STD.getValue(itemStr, 4, ',');

            item.setType(type);
            item.setRenGouValue(renGouValue);
            item.setRenGuValue(renGuValue);
            item.setAllValue(allValue);

            // This check comes first, so row 0 always gets header styling even when it is also the
            // last row. For example, with a count of 1 the only row is a header.
            if (i == 0) { // 标题头设置
                item.setBgType(ContextCompat.getColor(this, R.color.gray_2));
                item.setBgRenGou(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_bg));
                item.setBgRenGu(ContextCompat.getColor(this, R.color.ql_txbj_put_bg));
                item.setBgAll(ContextCompat.getColor(this, R.color.ql_txbj_zxj));

                item.setTextColorType(ContextCompat.getColor(this, R.color.transparent));
                item.setTextColorRenGou(ContextCompat.getColor(this, R.color.sub_text_white));
                item.setTextColorRenGu(ContextCompat.getColor(this, R.color.sub_text_white));
                item.setTextColorAll(ContextCompat.getColor(this, R.color.sub_text_white));
                item.setHeight((int) DensityUtils.dp2px(this, 30));
            } else if (i == iCount - 1) { // 最后一行
                item.setBgType(ContextCompat.getColor(this, R.color.ql_page_bg));
                item.setBgRenGou(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_filed_bg));
                item.setBgRenGu(ContextCompat.getColor(this, R.color.ql_page_bg));
                item.setBgAll(ContextCompat.getColor(this, R.color.ql_txbj_zxj_default_bg));

                item.setTextColorType(ContextCompat.getColor(this, R.color.ql_text_main));
                item.setTextColorRenGou(ContextCompat.getColor(this, R.color.transparent));
                item.setTextColorRenGu(ContextCompat.getColor(this, R.color.transparent));
                item.setTextColorAll(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_text));
                item.setHeight((int) DensityUtils.dp2px(this, 35));
            } else {
                item.setBgType(ContextCompat.getColor(this, R.color.ql_page_bg));
                item.setBgRenGou(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_filed_bg));
                item.setBgRenGu(ContextCompat.getColor(this, R.color.ql_page_bg));
                item.setBgAll(ContextCompat.getColor(this, R.color.ql_txbj_zxj_default_bg));

                item.setTextColorType(ContextCompat.getColor(this, R.color.ql_text_main));
                item.setTextColorRenGou(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_text));
                item.setTextColorRenGu(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_text));
                item.setTextColorAll(ContextCompat.getColor(this, R.color.ql_txbj_subscribe_text));
                item.setHeight((int) DensityUtils.dp2px(this, 35));
            }

            itemDataList.add(item);
        }

    }

    private void setupTypeSpinner() {
        // An empty array lets the spinner adapter be built when initData found no contract types.
        if (menuNames == null) menuNames = new String[]{};

        setupSpinner(menuNames, spinnerName, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                autoRefresh = true;

                // The position indexes menuList directly, relying on menuNames having been built
                // from it in the same order.
                currentMenu = app.mTMenu.menuList.get(position);
                //设置日期
                dateNames = dateNameLists.get(position);
                // Rebuilding the month spinner re-attaches its listener, whose selection issues
                // the live request for the new type.
                setupDateSpinner();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void requestTransactionData() {
        // Nothing is requested until a contract type exists, for example when app.mTMenu.menuList
        // was empty.
        if (currentMenu == null) return;

        TypeTmenu request = new TypeTmenu();
        request.market = currentMenu.market;
        request.code = currentMenu.code;
        code = currentMenu.code;
        request.date = date;
        request.startPos = 0;
        // The page id 3 passed below is the same value onReceiveMessage requires on pushes, so
        // both must change together.
        request.num = -1;
        List<Integer> filedList = app.spUtils.loadTxbjFiledArray();

        if (QlMobileApp.getInstance() == null || QlMobileApp.getInstance().mHqNet == null) return;
        // The quote connection belongs to the app singleton, so its handler is pointed at this
        // screen's mainHandler before each request.
        QlMobileApp.getInstance().mHqNet.setHandler(mainHandler);
        HqNetProcess.requestTypeMenuPage(QlMobileApp.getInstance().mHqNet, request, filedList, 3, true);

    }

    /**
     * 设置
     */
    private void showSettingDialog() {
        // The dialog is built once and reused. Its confirm handler applies the chosen mode and
        // immediately refreshes through requestMarketData.
        if (settingDialog == null) {
            settingDialog = new Dialog(this, R.style.dialog_transparent);
            settingDialog.setContentView(R.layout.trade_statistics_dialog_setting);
            final RadioGroup rgp = (RadioGroup) settingDialog.findViewById(R.id.rgp);
            final RadioButton rbtn1 = (RadioButton) settingDialog.findViewById(R.id.rbtn_1);
            final RadioButton rbtn2 = (RadioButton) settingDialog.findViewById(R.id.rbtn_2);
            TextView tvConfirm = (TextView) settingDialog.findViewById(R.id.tv_confirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (rbtn1.isChecked()) {
                        selectedMode = 0;
                    } else if (rbtn2.isChecked()) {
                        selectedMode = 1;
                    }
                    //刷新
                    requestMarketData();

                    settingDialog.dismiss();
                }
            });
        }
        settingDialog.show();
    }

    private void setupDateSpinner() {
        setupSpinner(dateNames, spinnerDate, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                autoRefresh = true;

                // Month labels were built from the same dateList, so the spinner position maps
                // straight to the date value.
                date = currentMenu.dateList.get(position);
                requestTransactionData();

                // After a month change, the date label resets to today, matching the live data
                // just requested.
                String curDate = DateUtils.getCurDate();
                int nCurDate = Integer.parseInt(curDate);
                setDate(nCurDate);

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * 点击时按标签切换统计布局的显示类型
     */
    private void bindScrollClick() {
        // The clicked view's tag must hold an Integer indicator type, otherwise the cast fails.
        horizontalScrollView.setOnClickListener(p -> {
            int type = (Integer) p.getTag();
            statisticsLayout.setIndicatorType(type);
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Runs inside initView before any views are looked up. For each contract type it converts
        // its dateList to month labels and builds a name(code) label, then preselects the first
        // type and its first month. If the menu list is empty, menuNames and currentMenu stay
        // null.
        TMenu mTMenu = app.mTMenu;
        if (mTMenu.menuList.size() > 0) {
            menuNames = new String[mTMenu.menuList.size()];
            int i =0;
            // 根据合约类型得到导数日期
            for (TypeTmenu typeTmenu : mTMenu.menuList) {
                List<Integer> dateList = typeTmenu.dateList;
                String[] dateName = new String[dateList.size()];
                int j=0;
                for (Integer date : dateList) {
                    dateName[j] = DateUtils.convertYearMonth(date);
                    j++;
                }
                menuNames[i] = typeTmenu.name + "(" + typeTmenu.code + ")";
                dateNameLists.add(dateName);
                i++;
            }
            currentMenu = app.mTMenu.menuList.get(0);
            date = currentMenu.dateList.get(0);
        }

    }

    @Override
    protected void onResume() {
        // Through requestTransactionData, each resume also points the shared connection's handler
        // back at this screen.
        super.onResume();
        // 每次重新开始的时候,都触发数据请求
        requestTransactionData();
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        // initData must run before the spinners are set up, and setDate needs tvDate assigned
        // first. The adapter is created after buildTableRows so it starts with the template rows.
        initData();
        tvBack = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);
        spinnerName = (Spinner) findViewById(R.id.spinner_name);
        spinnerDate = (Spinner) findViewById(R.id.spinner_date);
        tvVolume = (TextView) findViewById(R.id.tv_volume);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvHolding = (TextView) findViewById(R.id.tv_chiCang);
        horizontalScrollView = (StatisticsHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        statisticsLayout = (StatisticsLinearLayout) findViewById(R.id.statisticsLinearLayout);
        ivCalendar = (ImageView) findViewById(R.id.iv_click_calendar);
        tvDate = (TextView) findViewById(R.id.tv_date);

        // Today's date string is parsed as an integer in yyyyMMdd form, the format setDate
        // converts from.
        String curDate = DateUtils.getCurDate();
        int nCurDate = Integer.parseInt(curDate);
        setDate(nCurDate);

        buildTableRows();
        setupTypeSpinner();
        initAdapter();
        bindScrollClick();
    }


    @Override
    protected void initParams() {
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_statistics_transaction_activity);
    }

    /**
     * 点击事件监听
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.tv_back) {
                finish();
            } else if (vId == R.id.tv_tjSettings) {
                showSettingDialog();
            } else if ( vId == R.id.iv_click_calendar) {
                calendarPw = new StatisticsCalendarPw(OptionTransactionStatisticsActivity.this, findViewById(R.id.rl_title),stockList,currentDate);
                calendarPw.setCalendarListener(new StatisticsCalendarPw.ICalendar() {
                    @Override
                    public void onDateSelected(StatisticsInfo info) {
                        // No contract month is selected yet, so the pick is ignored.
                        if(date==0){
                            return;
                        }
                        // Live replies are muted first so they cannot overwrite historical results
                        // while those requests run.
                        autoRefresh = false;
                        info.code = code;
                        // The month is the date value with its last two digits dropped; for
                        // example, 20240615 gives 202406.
                        info.tradeMonth = Long.parseLong(String.valueOf(date).substring(0, String.valueOf(date).length()-2));
                        currentInfo = info;

                        //当点击的是当天-从实时合约就得数据
                        //否则就对历史数据进行获取
                        String curDate = DateUtils.getCurDate();
                        // Picking today switches back to live data; any other day queries the
                        // history for that day.
                        if (DateUtils.isSameDateOfDay(String.valueOf(info.tradeDate), curDate)) {
                            autoRefresh = true;
                            requestTransactionData();
                        } else {
                            requestMarketData();
                        }
                        // Re-applies the layout's current indicator type after the data source has
                        // changed.
                        statisticsLayout.setIndicatorType(statisticsLayout.indicatorType);
                        setDate((int)info.tradeDate);
                    }
                });
                calendarPw.showAt(findViewById(R.id.rl_title));
            }
        }
    };

    /**
     * 处理行情请求返回与推送
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // A what of 100 is a request reply and 101 is a push. Live data (arg1 27, arg2 145) is
        // used only while autoRefresh is true, and historical replies (arg2 13) only while it is
        // false. Among the historical replies, 54 or 116 carry the summary and 55 or 117 the
        // detail list, matching the queries in requestMarketData.
        switch (msg.what) {
            case 100: // 请求行情
                if (msg.arg1 == 27 && msg.arg2 == 145) {
                    // 实时合约数据
                    if (msg.obj instanceof StockListData && autoRefresh) {
                        StockListData data = (StockListData) msg.obj;
                        L.e(logTag, "------------>数据加载更新----->" + data.mStockInfos.size());
                        updateStocks(data.mStockInfos);
                    }
                } else if (msg.arg2 == 13 && !autoRefresh) {
                    // 历史统计数据
                    if (msg.arg1 == 54 || msg.arg1 == 116) {
                        if (msg.obj instanceof StatisticsInfo) {
                            showSummary((StatisticsInfo) msg.obj);
                        }
                    } else if (msg.arg1 == 55 || msg.arg1 == 117) {
                        if (msg.obj instanceof List) {
                            showInfoList((List) msg.obj);
                        }
                    }
                }
                break;
            case 101: // 推送
                if (msg.arg1 == 27 && msg.arg2 == 145 && autoRefresh) {
                    if (msg.obj instanceof StockListData) {
                        L.e(logTag, "------------>数据推送");
                        StockListData data = (StockListData) msg.obj;
                        // Only pushes for page id 3, the page requested in requestTransactionData,
                        // update the display.
                        if (data.pageID == 3) {
                            List<StockInfo> list = data.mStockInfos;
                            updateStocks(list);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    private void showInfoList(List<StatisticsInfo> Info) {
        if (Info == null) return;
        statisticsLayout.setStatistics(Info);
    }

    void setDate(int date){
        // currentDate also seeds the calendar popup. For example, 20240615 is shown as
        // (2024.06.15).
        currentDate = date;
        String convertorDate = DateUtils.convertorDate(String.valueOf(date), "yyyyMMdd", "yyyy.MM.dd");
        tvDate.setText(String.format("(%s)", convertorDate));
    }

    @SuppressLint("SetTextI18n")
    private void updateStocks(List<StockInfo> list) {
        float chiCang, vol;
        long amount;
        // The list is stored before the empty check so the calendar always gets the latest list,
        // even an empty one.
        stockList = list;
        if (stockList == null || stockList.isEmpty()) return;

        chiCang = 0;
        vol = 0;
        amount = 0;
        for (StockInfo info : stockList) {
            // Volume and holdings are converted to lots by each stock's VOLUNIT; for example,
            // volume 5000 with VOLUNIT 100 adds 50. The amount is divided by 100 per stock before
            // summing.
            float voluUnit = (float)info.VOLUNIT;
            vol += info.volume / voluUnit;
            amount += info.amount / 100;
            chiCang += info.cc / voluUnit;
        }
        tvVolume.setText("成交量 " + CommonUtils.limitStringWidth(String.valueOf(vol), 1) + "张");
        tvAmount.setText("成交金额 " + CommonUtils.limitStringWidth(String.valueOf(amount), 1) + "元");
        tvHolding.setText("总持仓 " + CommonUtils.limitStringWidth(String.valueOf(chiCang), 1) + "张");

        //改表格的数据
        List<StatisticsItemData> data = STD.getListStatisticsItemData(itemDataList, stockList, null, selectedMode);
        adapter.setItems(data);

        statisticsLayout.setStocks(list);

    }

    private void showSummary(StatisticsInfo info) {
        if (info == null) {
            return;
        }

        // Totals add the first and second part of each figure and print it without decimals; for
        // example, 1234.6 shows as 1235.
        double vol, amount, chiCang;
        vol = info.firstVolume + info.secondVolume;
        amount = info.firstAmount + info.secondAmount;
        chiCang = info.firstPosition + info.secondPosition;
        tvVolume.setText(String.format("成交量 %.0f张", vol));
        tvAmount.setText(String.format("成交金额 %.0f元", amount));
        tvHolding.setText(String.format("总持仓 %.0f张", chiCang));

        //改表格的数据
        List<StatisticsItemData> data = STD.getListStatisticsItemData(itemDataList, null, info, selectedMode);
        adapter.setItems(data);
    }

    private void setupSpinner(String[] menuNames, Spinner spinner, AdapterView.OnItemSelectedListener l) {
        // A new adapter replaces any previous one, so calling this again resets the spinner's
        // items and listener together.
        SpinnerArraryAdapter adapter = new SpinnerArraryAdapter(this, menuNames);
        spinner.setSelection(0, true);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(l);
    }

    private void requestMarketData() {
        // The live request is always sent first, though its replies are ignored while autoRefresh
        // is false. Historical queries follow only when a calendar day and a contract type exist.
        requestTransactionData();

        if (currentInfo == null) return;
        if (currentMenu == null) return;


        // Market 1 uses queries 54 and 55, and market 2 uses 116 and 117. Any other market gets
        // only the live request.
        if (currentMenu.market == 1) {
            HqNetProcess.requestStatistics54(QlMobileApp.getInstance().mHqNet, currentInfo);
            HqNetProcess.requestStatistics55(QlMobileApp.getInstance().mHqNet, currentInfo);
        } else if (currentMenu.market == 2) {
            HqNetProcess.requestStatistics116(QlMobileApp.getInstance().mHqNet, currentInfo);
            HqNetProcess.requestStatistics117(QlMobileApp.getInstance().mHqNet, currentInfo);
        }
    }
}
