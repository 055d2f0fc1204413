/*
 * Displays the option positions of the logged-in trading account as a sortable, horizontally
 * scrolling list under a funds summary, and lets the user batch-close checked positions. Loaders
 * read sections of the trade config to decide the summary fields, list columns and detail fields,
 * and which response keys fill each one. Each resume starts a 15-second timer that requests
 * account funds and, 200 ms later, positions. Replies reach onReceiveMessage; loadPositions turns
 * the position reply into PositionInfo rows and requests quotes, and dataHandler merges those
 * quotes, computes floating profit, then sorts and redraws the list. Batch close turns checked
 * rows into orders, splitting large ones by a lot limit, submits them on an interval and counts
 * the per-order replies until every one is answered.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.ValueOfUtils;
import com.sellalia.utils.WaterMarkUtil;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.utils.rxjava.RxViewUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.sellalia.utils.MIniFile;

/**
 * Uses app, context, screenWidth, mainHandler and isForeground without declaring them, so they
 * come from BaseActivity or above. initView has to run before initData, because loadHeaderConfig
 * adds header views to titleNameLayout and titleGroup, which initView looks up.
 */
public class OptionsOpenActivity extends BaseActivity {
    /**
     * Read from the "login" section of the ini file in both initView and initData. The values 31,
     * 63 and 208 each enable a separate branch: the footer entry with a seventh summary slot, the
     * key-1748 override in updateSummaryFromNew, and the fillSummaryValues path.
     */
    private int qsdm;
    /**
     * True between the first tap on the batch button and leaving selection mode. convert() reads
     * it to show row checkboxes and to turn row taps into check toggles instead of
     * expand/collapse.
     */
    private boolean isBatchMode;
    /**
     * Reassigned from app.getTradeCfg() at the start of every loader, so each loader reads
     * whatever config object the app holds at that moment.
     */
    private MIniFile tradeCfg;

    private static final String logTag = OptionsOpenActivity.class.getSimpleName();

    private TextView batchCloseText;
    private ListView listView;
    private QuickAdapter<PositionInfo> positionAdapter;
    private PullToRefreshScrollView refreshLayout;

    private CheckBox selectAllBox;
    private HScrollViewZx titleScrollView;
    private LinearLayout titleGroup;
    private RelativeLayout titleNameLayout;
    private RelativeLayout summaryLayout;

    private LinearLayout.LayoutParams headLayoutParams;
    private LinearLayout.LayoutParams contentLayoutParams;

    /**
     * Response keys resolved by loadHeaderConfig. typeFieldKey comes from the "ccfx" entry. The
     * other three come from the first column whose label contains the matching word, and stay 0
     * when no label matches.
     */
    private int typeFieldKey;
    private int avgPriceKey;
    private int nowPriceKey;
    private int pnlKey;

    /**
     * One key per configured list column, in config order and including merged columns, so
     * convert() can look up the key for value view N with extraFieldKeys.get(N).
     */
    protected List<Integer> extraFieldKeys = new ArrayList<>();

    /**
     * Parallel lists. detailFieldKeys and detailLabels are rebuilt by loadDetailConfig;
     * detailValues is refilled per click in ClickListener, in the same key order, before being
     * passed to the detail page.
     */
    protected ArrayList<Integer> detailFieldKeys = new ArrayList<>();
    protected ArrayList<String> detailLabels = new ArrayList<>();
    protected ArrayList<String> detailValues = new ArrayList<>();

    /**
     * Adapter index of the expanded row, or -1 when none is expanded. sortPositions remaps it
     * after reordering so the same position stays expanded.
     */
    private int clickedIndex = -1;

    /**
     * Only inflated when qsdm is 31; it stays null otherwise, which the null check in initData
     * relies on.
     */
    private View footerView;

    /**
     * Last quote list delivered to dataHandler. findStockInfo searches it by contract code.
     */
    private List<StockInfo> stockInfoList;

    /**
     * Filled in initView in the same id order, so index i of the label list and of the value list
     * are the same on-screen slot. huiZongValueViews holds the Greeks summary row cells added by
     * initHuiZongViews.
     */
    private List<TextView> summaryLabelViews = new ArrayList<>();
    private List<TextView> summaryValueViews = new ArrayList<>();
    private List<TextView> huiZongValueViews = new ArrayList<>();

    /**
     * Parallel lists indexed together. Keys and labels come from loadSummaryConfig, and values are
     * rebuilt from each funds reply. The display loops walk summaryLabelViews, so they need at
     * least as many labels and values as there are label views.
     */
    private List<Integer> summaryFieldKeys = new ArrayList<>();
    private List<String> summaryLabels = new ArrayList<>();
    private List<String> summaryValues = new ArrayList<>();

    /**
     * Rows kept by loadPositions, sorted in place by sortPositions and handed to the adapter.
     */
    private List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Copy of positionList as it was after the last sort. sortPositions uses it as the "before"
     * order when remapping clickedIndex.
     */
    private List<PositionInfo> displayedPositions = new ArrayList<>();
    /**
     * Maintained through TradeUtil helpers and selectAllPositions. setPositionInfoCheckAllState
     * reads it to drive the select-all box.
     */
    private List<PositionInfo> checkedPositions = new ArrayList<>();

    /**
     * Parsed from the first and second comma fields of "func1". When primary is 16 and secondary
     * is 7, every account refresh goes through queryAccountDetail instead of queryAccountStatus.
     */
    private int primaryFuncCode = 0;
    private int secondaryFuncCode = 0;

    /**
     * Keyed by response key of each sortable column, in config order, with -1 as the starting
     * state. TradeUtil.sortPositionData sorts by it, and setSortMapValue updates it by header
     * index.
     */
    private LinkedHashMap<Integer, Integer> sortStateMap = new LinkedHashMap<>();
    /**
     * sortHeaderViews[i] and sortIconViews[i] belong to the same header, so a header index picks
     * both the view and its arrow.
     */
    private LinkedList<View> sortHeaderViews = new LinkedList<>();
    private LinkedList<ImageView> sortIconViews = new LinkedList<>();

    /**
     * Shared list handed to every registered HScrollViewZx through setViews, so the title, summary
     * row and each list row scroll horizontally together.
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();

    /**
     * 0 means the width has not been computed yet. loadHeaderConfig sets each width once together
     * with the matching LayoutParams that rows and the summary row reuse.
     */
    private int headWidth = 0;
    private int contentWidth = 0;
    /**
     * Taken from the "from_which_page" extra. The value 20 makes the first loaded position reply
     * enter selection mode, after which it is reset to 0.
     */
    private int fromWhichPage = 0;

    /**
     * Record count of the last position reply, including rows filtered out; switchBatchMode does
     * nothing while it is 0.
     */
    private int positionCount = 0;
    private int orderCount = 0;
    /**
     * Reset by startBatchClose. Each order reply raises one of these, and when their sum equals
     * orderCount the batch is considered answered.
     */
    private int entrustSuccessCount = 0;
    private int entrustErrorCount = 0;
    /**
     * One line per reply: entrust numbers go to the success builder and error texts to the error
     * builder; showBatchResult joins them.
     */
    private final StringBuilder successResultBuilder = new StringBuilder();
    private final StringBuilder errorResultBuilder = new StringBuilder();

    /**
     * Raw strings cached from fields 20, 26, 29, 44, 55 and 56 of the 217 reply, each defaulting
     * to "0" when empty. sumSummaryValues and the profit-rate formula read them.
     */
    private String assetValue = "0";
    private String profitValue = "0";
    private String baseValue = "0";
    private String reserveValue = "0";
    private String frozenValue = "0";
    private String premiumValue = "0";

    /**
     * Holds first the order-building pipeline and then the timed submission stream of
     * startBatchClose, so disposeProcess stops whichever is current.
     */
    private Disposable processDisposable;

    private void disposeProcess() {
        if (processDisposable != null && !processDisposable.isDisposed()) {
            processDisposable.dispose();
        }
    }

    /**
     * Sorts positionList in place and mirrors it into displayedPositions. The order from before
     * the sort is captured first and passed, with the sorted list and old index, to
     * TradeUtil.getClickPosition, whose result becomes the new clickedIndex.
     */
    private void sortPositions() {
        List<PositionInfo> previousOrder = new ArrayList<>();
        // On the first sort displayedPositions is still empty, so positionList, which has not been
        // sorted yet, serves as the previous order.
        if (!displayedPositions.isEmpty()) previousOrder.addAll(displayedPositions);
        else previousOrder.addAll(positionList);
        TradeUtil.sortPositionData(positionList, sortStateMap);
        displayedPositions.clear();
        displayedPositions.addAll(positionList);
        if (clickedIndex != -1) {
            clickedIndex = TradeUtil.getClickPosition(previousOrder, positionList, clickedIndex);
        }
    }

    /**
     * Adds the five cached funds strings and leaves baseValue out. For example, "100000", "20000",
     * "0", "5000" and "0" give 125000.0.
     */
    private double sumSummaryValues() {
        return NumberUtil.parseDouble(assetValue)
                + NumberUtil.parseDouble(profitValue)
                + NumberUtil.parseDouble(reserveValue)
                + NumberUtil.parseDouble(frozenValue)
                + NumberUtil.parseDouble(premiumValue);
    }

    /**
     * Gives the summary row cells the same widths as the list columns by reusing headLayoutParams
     * and contentLayoutParams, so it needs loadHeaderConfig to have run. It then collects the nine
     * value cells, in id order, for updateHuiZongValues. Flowables without a scheduler run
     * synchronously, so both lists are ready when the method returns.
     */
    @SuppressLint("CheckResult")
    private void initHuiZongViews() {
        // Hidden until loadPositions receives at least one record and makes it visible.
        summaryLayout.setVisibility(View.GONE);
        Flowable.fromArray(new Integer[]{R.id.ll_hz_head,
                R.id.ll_hz_content1, R.id.ll_hz_content2,
                R.id.ll_hz_content3, R.id.ll_hz_content4_delta,
                R.id.ll_hz_content5_gamma, R.id.ll_hz_content6_vega,
                R.id.ll_hz_content7_theta, R.id.ll_hz_content8_rho})
                .<View>map(OptionsOpenActivity.this::findViewById)
                .subscribe((Consumer<View>) view -> {
                    if (view.getId() == R.id.ll_hz_head)
                        view.setLayoutParams(headLayoutParams);
                    else
                        view.setLayoutParams(contentLayoutParams);
                });
        // Cell tv_hz_filed5 is not collected, so updateHuiZongValues never writes to it.
        Flowable.just(Integer.valueOf(R.id.tv_hz_filed2), Integer.valueOf(R.id.tv_hz_filed3),
                Integer.valueOf(R.id.tv_hz_filed4), Integer.valueOf(R.id.tv_hz_filed6),
                Integer.valueOf(R.id.tv_hz_filed7_delta), Integer.valueOf(R.id.tv_hz_filed8_gamma),
                Integer.valueOf(R.id.tv_hz_filed9_vega), Integer.valueOf(R.id.tv_hz_filed10_theta),
                Integer.valueOf(R.id.tv_hz_filed11_rho))
                .map(viewId -> (TextView) findViewById(viewId))
                .subscribe((Consumer<TextView>) view -> huiZongValueViews.add(view));
    }

    /**
     * Reads "cn" entries from the funds section. In each "cN" entry, the first comma field is the
     * label and the third field, cut at its first colon, is the response key; for example
     * "Label,x,32:y" yields label "Label" and key 32. Every entry gets a "0.0" value, so later
     * set(i) calls have slots to overwrite.
     */
    private void loadSummaryConfig() {
        tradeCfg = app.getTradeCfg();
        int filedCount = tradeCfg.ReadInt("opt_期权持仓资金", "cn", 0);
        String mtypeStr = tradeCfg.ReadString("opt_期权持仓资金", "func1", "");
        L.i(logTag, "sendKey:" + mtypeStr);
        // STD.getValueInt picks a 1-based comma field, so "16,7" would give primary 16 and
        // secondary 7.
        primaryFuncCode = STD.getValueInt(mtypeStr, 1, ',');
        secondaryFuncCode = STD.getValueInt(mtypeStr, 2, ',');
        for (int i = 0; i < filedCount; i++) {
            String valueNum = "c" + (i + 1);
            String value = tradeCfg.ReadString("opt_期权持仓资金", valueNum, "");
            String summaryLabel = STD.getValue(value, 1, ',');
            summaryLabels.add(summaryLabel);
            // The config may list more fields than there are slots on screen; the extra labels are
            // kept for the risk-degree comparison but get no view here.
            if (i < summaryLabelViews.size())
                summaryLabelViews.get(i).setText(summaryLabel);
            String sendKey = STD.getValue(value, 3, ',');
            int valueInt = STD.getValueInt(sendKey, 1, ':');
            L.i(logTag, "filedKey:" + valueInt);
            summaryFieldKeys.add(valueInt);
            summaryValues.add("0.0");
        }
    }

    /**
     * Builds the column headers from the list section. The first comma field is the label, the
     * third gives the key and a fourth field equal to 1 marks the column sortable. Column 0 is
     * placed in titleNameLayout at 4/12 of the screen width; every other header goes to titleGroup
     * at 11/45, so 1080 px gives 360 and 264. Every column key is appended to extraFieldKeys,
     * merged or not.
     */
    private void loadHeaderConfig() {
        tradeCfg = app.getTradeCfg();
        int filedCount = tradeCfg.ReadInt("opt_期权持仓列表", "cn", 0);
        typeFieldKey = tradeCfg.ReadInt("opt_期权持仓列表", "ccfx", 0);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < filedCount; i++) {
            String valueNum = "c" + (i + 1);
            String value = tradeCfg.ReadString("opt_期权持仓列表", valueNum, "");
            String headName = STD.getValue(value, 1, ',');
            // Sortable columns enter sortStateMap with state -1; later keys with the same value
            // overwrite earlier ones.
            int isSort = STD.getValueInt(value, 4, ',');
            int valueInt = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            if (isSort == 1) {
                sortStateMap.put(valueInt, -1);
            }
            // The same label can match several words, and a later matching column replaces an
            // earlier key.
            if (headName.contains("均价")) avgPriceKey = valueInt;
            if (headName.contains("现价")) nowPriceKey = valueInt;
            if (headName.contains("盈亏")) pnlKey = valueInt;
            // With columns A, B, C, D and E, the headers shown are "A", "B/C" and "D/E", because
            // the names at indices 1 and 3 are held in the builder until the next column.
            stringBuilder.append(headName);
            // the 2nd and 4th columns are merged into the header that follows them
            if (i == 1 || i == 3) {
                stringBuilder.append("/");
            } else {
                View sortView = LayoutInflater.from(context).inflate(R.layout.ql_position_text_sort_view, null);
                int headW = 0;
                if (i == 0) {
                    // Integer arithmetic truncates, so a 1000 px screen gives 333 for the first
                    // column and 244 for the others.
                    headW = screenWidth * 4 / 12;
                    if (headWidth == 0) {
                        headWidth = headW;
                        headLayoutParams = new LinearLayout.LayoutParams(headW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    headW = screenWidth * 11 / 45;
                    if (contentWidth == 0) {
                        contentWidth = headW;
                        contentLayoutParams = new LinearLayout.LayoutParams(headW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
                sortView.setLayoutParams(new LinearLayout.LayoutParams(headW, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView nameText = sortView.findViewById(R.id.tv_name);
                nameText.setText(stringBuilder.toString());
                sortHeaderViews.add(sortView);
                if (i == 0)
                    titleNameLayout.addView(sortView);
                else
                    titleGroup.addView(sortView);
                // Emptying the builder after each header starts the next merged name fresh.
                stringBuilder.delete(0, stringBuilder.length());
            }
            extraFieldKeys.add(valueInt);
        }
        // The index used here counts headers, not config columns, so with merging header 1 covers
        // columns 1 and 2.
        for (int i = 0; i < sortHeaderViews.size(); i++) {
            View headView = sortHeaderViews.get(i);
            TextView sortText = headView.findViewById(R.id.tv_name);
            ImageView arrowIcon = headView.findViewById(R.id.iv_sort);
            // Tag -1 is the starting arrow state; onSortClicked later reads the tag that
            // TradeUtil.showSortIcon leaves on the tapped arrow.
            arrowIcon.setTag(-1);
            sortIconViews.add(arrowIcon);
            final int index = i;
            // Clicks on the header name are throttled to one per 1000 ms, so a double tap does not
            // flip the sort twice.
            RxViewUtil.clicks(sortText, 1000L, () -> onSortClicked(index));
        }
    }

    /**
     * Rebuilds the detail labels and keys from the detail section, taking the first comma field as
     * the label and the third field, cut at its first colon, as the key.
     */
    private void loadDetailConfig() {
        // onResume calls this on every resume, so clearing first keeps the lists from growing with
        // duplicate entries.
        detailFieldKeys.clear();
        detailLabels.clear();
        tradeCfg = app.getTradeCfg();
        int filedCount = tradeCfg.ReadInt("opt_期权详情", "cn", 0);
        String valueNum;
        String value;
        String sendKey;
        for (int i = 0; i < filedCount; i++) {
            valueNum = "c" + (i + 1);
            value = tradeCfg.ReadString("opt_期权详情", valueNum, "");
            String detailLabel = STD.getValue(value, 1, ',');
            sendKey = STD.getValue(value, 3, ',');
            int valueInt = STD.getValueInt(sendKey, 1, ':');
            L.i(logTag, "filedKey:" + valueInt);
            detailFieldKeys.add(valueInt);
            detailLabels.add(detailLabel);
        }
    }

    /**
     * Builds every order to send, then submits them one per interval, while the progress dialog
     * holds a callback that ends batch mode, re-queries positions and shows the result. Replies
     * are counted in onReceiveMessage, not here.
     */
    @SuppressLint("CheckResult")
    private void startBatchClose() {
        showPcDialog(() -> {
            finishBatchClose();
            queryPositions();
            showBatchResult();
        });
        // Counters and result text from any earlier batch are cleared before new replies can
        // arrive.
        orderCount = 0;
        entrustSuccessCount = 0;
        entrustErrorCount = 0;
        successResultBuilder.setLength(0);
        errorResultBuilder.setLength(0);
        // The split limits come from TradeUtilQQ; currentSplit is an AtomicInteger so the lambdas
        // below can change it per position.
        int defaultSplit = TradeUtilQQ.getDivideNumber(18, false);
        int indexSplit = TradeUtilQQ.getDivideNumber(19, false);
        final AtomicInteger currentSplit = new AtomicInteger(defaultSplit);
        final List<OrderBean> orderList = new ArrayList<>();
        // Only checked rows whose available quantity is neither empty nor "0" become orders. No
        // scheduler is attached, so the pipeline runs synchronously and orderList is complete when
        // subscribe returns.
        processDisposable = Flowable.fromIterable(positionList)
                .filter((Predicate<PositionInfo>) positionInfo -> positionInfo.isChecked
                        && !TextUtils.isEmpty(positionInfo.kysl)
                        && !TextUtils.equals(positionInfo.kysl, "0"))
                .flatMap((Function<PositionInfo, Flowable<PositionInfo>>) positionInfo -> {
                    // When splitting is off, each position becomes one whole order added directly
                    // to orderList, and nothing passes on to the splitting stage.
                    if (!TradeUtilQQ.isXjDivide()) {
                        orderList.add(TradeUtilQQ.getPcBatchOrderBean(positionInfo, -1));
                        return Flowable.empty();
                    } else return Flowable.just(positionInfo);
                })
                .flatMap((Function<PositionInfo, Flowable<OrderBean>>) positionInfo -> {
                    // -1 as the size argument asks for the position's whole quantity, as opposed
                    // to the explicit lot sizes passed below.
                    OrderBean orderBean = TradeUtilQQ.getPcBatchOrderBean(positionInfo, -1);
                    if (SM_Define.isIndexType(positionInfo.tradeMarket)) {
                        // Index-type contracts use indexSplit, all other positions use defaultSplit.
                        currentSplit.set(indexSplit);
                    } else {
                        currentSplit.set(defaultSplit);
                    }
                    // An order at or under the limit is kept as it is; with limit 10, an order of
                    // 10 stays a single order.
                    if (orderBean.wtNum <= currentSplit.get()) {
                        return Flowable.just(orderBean);
                    }
                    // split a large order into full lots plus the remainder
                    int wholeNum = orderBean.wtNum / currentSplit.get();
                    int lastNum = orderBean.wtNum % currentSplit.get();
                    // With limit 10 and wtNum 25, this emits two orders of 10 followed by one of
                    // 5; with wtNum 20, the remainder range is empty and only two orders of 10 are
                    // emitted.
                    return Flowable.concat(Flowable.range(0, wholeNum).map(integer -> TradeUtilQQ.getPcBatchOrderBean(positionInfo, currentSplit.get())),
                            Flowable.range(0, lastNum > 0 ? 1 : 0).map(integer -> TradeUtilQQ.getPcBatchOrderBean(positionInfo, lastNum)));
                })
                .subscribe((Consumer<OrderBean>) orderBean -> {
                    orderList.add(orderBean);
                });
        // orderCount is also the target that onReceiveMessage compares reply counts against.
        orderCount = orderList.size();
        // With nothing to send, the dialog is closed, the select-all box is hidden and selection
        // mode ends, so no result dialog appears.
        if (orderCount == 0) {
            dismissPcDialog();
            disposeProcess();
            selectAllBox.setVisibility(View.GONE);
            finishBatchClose();
            return;
        }
        // Routes the order replies to mainHandler before the first submission goes out.
        app.mTradeqqNet.setHandler(mainHandler);
        // Emits indices 0 to orderCount-1, the first at once and then one every
        // TradeUtilQQ.getDpTime() ms, and submits each order on the main thread. For example, 3
        // orders with a 500 ms gap go out at 0, 500 and 1000 ms.
        processDisposable = Flowable.intervalRange(0L, orderCount,
                0L, TradeUtilQQ.getDpTime(), TimeUnit.MILLISECONDS)
                .map(aLong -> orderList.get(aLong.intValue()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderBean -> {
                    app.mTradeqqNet.submitOrder(orderBean);
                    L.i("pcBatchProcessing>>>code:" + orderBean.hydm + ",wtNum:" + orderBean.wtNum);
                }, throwable -> {
                    L.e(throwable.getMessage());
                }, () -> {
                    // Completion means every order has been submitted, not answered; replies that
                    // arrive later are still counted.
                    finishBatchClose();
                });
    }

    /**
     * Leaves selection mode through switchBatchMode(1) after closing the dialog and stopping any
     * running stream.
     */
    private void finishBatchClose() {
        dismissPcDialog();
        disposeProcess();
        switchBatchMode(1);
    }

    /**
     * Fills the Greeks summary row from TradeUtil.positionHuiZongCalculate, reading values 0 to 7
     * in that order. Nothing is changed when the result is null or empty, so the previous totals
     * stay on screen.
     */
    @SuppressLint("CheckResult")
    private void updateHuiZongValues() {
        List<Double> holdValues = TradeUtil.positionHuiZongCalculate(positionList);
        if (holdValues == null || holdValues.isEmpty()) return;
        Flowable.fromIterable(huiZongValueViews).subscribe((Consumer<TextView>) textView -> {
            // Cells are matched by view id, not by position in huiZongValueViews, so the
            // collection order does not affect which value lands where.
            if (textView.getId() == R.id.tv_hz_filed2)
                textView.setText(DecimalFormatUtil.format0(holdValues.get(0)));
            else if (textView.getId() == R.id.tv_hz_filed3)
                textView.setText(DecimalFormatUtil.format0(holdValues.get(1)));
            else if (textView.getId() == R.id.tv_hz_filed4)
                textView.setText("- - - -");
            else if (textView.getId() == R.id.tv_hz_filed6) {
                double totalPnl = holdValues.get(2);
                textView.setText(DecimalFormatUtil.format2(totalPnl));
                // A negative total uses the blue color; zero and positive totals use red.
                textView.setTextColor(totalPnl < 0L ? SkinManager.getInstance().getColor(R.color.text_blue) : SkinManager.getInstance().getColor(R.color.text_red));
            } else if (textView.getId() == R.id.tv_hz_filed7_delta)
                textView.setText(ToolUtil.formatXiNaZiMuValue(holdValues.get(3)));
            else if (textView.getId() == R.id.tv_hz_filed8_gamma)
                textView.setText(ToolUtil.formatXiNaZiMuValue(holdValues.get(4)));
            else if (textView.getId() == R.id.tv_hz_filed9_vega)
                textView.setText(ToolUtil.formatXiNaZiMuValue(holdValues.get(5)));
            else if (textView.getId() == R.id.tv_hz_filed10_theta)
                textView.setText(ToolUtil.formatXiNaZiMuValue(holdValues.get(6)));
            else if (textView.getId() == R.id.tv_hz_filed11_rho)
                textView.setText(ToolUtil.formatXiNaZiMuValue(holdValues.get(7)));
        });
    }

    /**
     * Redraws the funds summary without position data; it runs when a reply has no records or no
     * quotes. When all-float-profit mode is on, the total becomes the cached funds sum, profit and
     * market value are reset to "0.0", and slot 5 gets profit/base*100. For example, profit 50
     * with base 1000 gives 5 with two decimals and "%".
     */
    private void refreshSummaryValues() {
        summaryLayout.setVisibility(View.GONE);
        // Slots 0, 1, 2 and 5 are fixed positions in this mode, so the funds section needs at
        // least six entries.
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            summaryValues.set(0, NumConverter.getDoubleValue2String(sumSummaryValues(), 2));
            summaryValues.set(1, "0.0");
            summaryValues.set(2, "0.0");
            // A base of zero or less skips the rate, so no division by zero happens and slot 5
            // keeps its previous text.
            if (!TextUtils.isEmpty(baseValue) && NumberUtil.parseDouble(baseValue) > 0) {
                double profitRate = NumberUtil.parseDouble(profitValue) / NumberUtil.parseDouble(baseValue) * 100;
                summaryValues.set(5, NumConverter.getDoubleValue2String(profitRate, 2) + "%");
            }
        }
        // Any label containing the floating-profit word gets its value colored by sign before the
        // text is set.
        int index = 0;
        for (TextView summaryView : summaryLabelViews) {
            if (summaryLabels.get(index).contains("浮动盈亏")) {
                int txtColor = getProfitColor(summaryValues.get(index));
                summaryValueViews.get(index).setTextColor(txtColor);
            }
            summaryLabelViews.get(index).setText(summaryLabels.get(index));
            // Empty values are shown as "0" here, not "0.0".
            summaryValueViews.get(index).setText(StringUtils.isEmpty(summaryValues.get(index)) ? "0" : summaryValues.get(index));
            index++;
        }
    }

    /**
     * Only a pull from the top refreshes; the three labels are the texts shown while pulling,
     * refreshing and after release.
     */
    private void initRefreshLabels() {
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout loadingLayout = refreshLayout.getLoadingLayoutProxy(true, false);
        loadingLayout.setPullLabel("下拉刷新");
        loadingLayout.setRefreshingLabel("正在刷新...");
        loadingLayout.setReleaseLabel("松开刷新");
    }

    /**
     * Starts a periodic refresh: the first run is immediate, then one every 15000 ms, until
     * onPause cancels it through RxTimer.cancelIntervalTimer.
     */
    private void startAutoRefresh() {
        // The same func-code check as elsewhere chooses queryAccountDetail when primary is 16 and
        // secondary is 7.
        RxTimer.interval(0L, 15000L, () -> {
            if (secondaryFuncCode == 7 && primaryFuncCode == 16) {
                queryAccountDetail();
            } else {
                queryAccountStatus();
            }
            // The position query goes out 200 ms after the account query of the same tick.
            RxTimer.timer(200L, () -> queryPositions());
        });
    }

    /**
     * Success lines come before error lines; when both builders are empty no dialog is shown.
     */
    private void showBatchResult() {
        String messageText = "";
        if (successResultBuilder.length() != 0) {
            messageText += successResultBuilder.toString();
        }
        if (errorResultBuilder.length() != 0) {
            messageText += errorResultBuilder.toString();
        }
        if (TextUtils.isEmpty(messageText)) return;
        showTipDialog("批量平仓结果", messageText);
    }

    /**
     * Sends the account request with the stored fund account and password. Its reply comes back in
     * onReceiveMessage with arg1 217. Nothing is sent when mTradeqqNet is null.
     */
    public void queryAccountStatus() {
        TradeBaseBean mTradeBaseBean = new TradeBaseBean();
        mTradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mTradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(mTradeBaseBean);
        }
    }

    /**
     * Sends the position query; its reply, with arg1 218, ends up in loadPositions. Nothing is
     * sent when mTradeqqNet is null.
     */
    public void queryPositions() {
        L.i(logTag, "[146,218] 个股持仓查询");
        TradePosition mTradeReq = new TradePosition();
        mTradeReq.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mTradeReq.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(mTradeReq);
        }
    }

    /**
     * Used instead of queryAccountStatus when primary is 16 and secondary is 7; onReceiveMessage
     * handles the reply as an MDBFNew under arg1 7 and arg2 16.
     */
    public void queryAccountDetail() {
        TradeBaseBean mTradeBaseBean = new TradeBaseBean();
        mTradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mTradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeQuery7(mTradeBaseBean);
        }
    }

    /**
     * Only a code-3 event whose data is the string "DisconnectQQSucceed" leads to an account
     * re-query, and only while trade login is active and this screen is in the foreground.
     */
    @Override
    public void onEvent(MultiEvent multiEvent) {
        super.onEvent(multiEvent);
        if (multiEvent.getCode() == 3) {
            if (multiEvent.getData() instanceof String) {
                String msgCode = (String) multiEvent.getData();
                if (TextUtils.equals("DisconnectQQSucceed", msgCode)) {
                    if (app.isTradeLogin && isForeground) {
                        if (secondaryFuncCode == 7 && primaryFuncCode == 16) {
                            queryAccountDetail();
                        } else {
                            queryAccountStatus();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the periodic refresh so no queries are sent while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        RxTimer.cancelIntervalTimer();
    }

    /**
     * Each resume reloads the detail config and clears the "is_pingcang" flag, which the tv_qp
     * button sets just before opening the order page. It then restarts the 15-second refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the first query of the new refresh cycle.
        resetTradeNetIfNeeded();
        loadDetailConfig();
        SPUtils.getInstance(context).putBoolean("is_pingcang", false);
        startAutoRefresh();
    }

    // action 0: first tap enters selection mode, second tap submits; otherwise leaves selection mode
    private void switchBatchMode(int action) {
        // With no position records there is nothing to select, so both entering and leaving are
        // skipped.
        if (positionCount == 0) return;
        String batchOpenBtnText = batchCloseText.getText().toString();
        // The select-all box lives in the first header view, the one added for column 0, and is
        // looked up again on every call.
        selectAllBox = sortHeaderViews.get(0).findViewById(R.id.ck_name);
        if (action == 0) {
            // The state is read from the button text, not from isBatchMode: the first tap changes
            // the text, and the next tap with the changed text starts the batch.
            if (TextUtils.equals(batchOpenBtnText, "批量平仓")) {
                isBatchMode = true;
                selectAllBox.setVisibility(View.VISIBLE);
                selectAllBox.setChecked(false);
                batchCloseText.setText("确认平仓");
                // The listener checks or clears every position to match the box; entering the mode
                // first clears all checks.
                selectAllBox.setOnClickListener(view -> {
                    selectAllPositions(selectAllBox.isChecked());
                });
                selectAllPositions(false);
            } else {
                // A second tap submits whatever is checked; startBatchClose ignores checked rows
                // with no available quantity.
                startBatchClose();
            }
        } else {
            // Leaving clears every check, so a later batch starts from nothing selected.
            selectAllBox.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            batchCloseText.setText("批量平仓");
            isBatchMode = false;
            selectAllPositions(false);
        }
    }

    /**
     * Updates the arrows, stores the tapped arrow's new tag as the state of the header at this
     * index, re-sorts and hands positionList to the adapter.
     */
    private void onSortClicked(int index) {
        TradeUtil.showSortIcon(index, sortIconViews);
        ImageView imageView = sortIconViews.get(index);
        // showSortIcon has to run first, because the tag read here is the one it leaves on the
        // tapped arrow.
        TradeUtil.setSortMapValue(sortStateMap, index, (Integer) imageView.getTag());
        sortPositions();
        positionAdapter.replaceData(positionList);
    }

    /**
     * Defaults to 0 when the extra is absent, which leaves the automatic entry into batch mode
     * off.
     */
    @Override
    protected void initParams() {
        Intent intent = getIntent();
        fromWhichPage = intent.getIntExtra("from_which_page", 0);
    }

    /**
     * Loads summary, header and detail config, builds the row adapter and, when Greeks are shown,
     * sets up the summary row. loadHeaderConfig must run before the adapter binds rows, since
     * convert() uses its LayoutParams and extraFieldKeys.
     */
    @Override
    protected void initData() {
        loadSummaryConfig();
        loadHeaderConfig();
        loadDetailConfig();
        // Read again here because this value decides whether the footer is added below.
        qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
        // convert() binds one row: it sizes the columns like the headers, sets the holder tag,
        // fills each value view from the row's response values by column key, and wires the action
        // buttons, checkbox and row taps. Click handlers are re-bound each time a row view is
        // reused, so they capture the current row position.
        positionAdapter = new QuickAdapter<PositionInfo>(OptionsOpenActivity.this, R.layout.ql_item_listview_optionsopen) {
            @Override
            @SuppressLint("CheckResult")
            protected void convert(BaseAdapterHelper helper, PositionInfo item) {
                final PositionInfo position = item;
                // Column 0 gets the wider first-column width and the rest the shared width,
                // matching the header cells.
                Flowable.fromArray(new Integer[]{R.id.ll_content0, R.id.ll_content1,
                        R.id.ll_content2, R.id.ll_content3})
                        .<View>map(helper::getView)
                        .subscribe((Consumer<View>) view -> {
                            if (view.getId() == R.id.ll_content0)
                                view.setLayoutParams(headLayoutParams);
                            else
                                view.setLayoutParams(contentLayoutParams);
                        });
                // The Greek columns are made visible only when the config enables them; otherwise
                // they keep the layout's own visibility.
                if (app.mConfigInfo.isShowXiNaZiMu()) {
                    Flowable.fromArray(new Integer[]{R.id.ll_content4_delta, R.id.ll_content5_gamma, R.id.ll_content6_vega,
                            R.id.ll_content7_theta, R.id.ll_content8_rho})
                            .<View>map(helper::getView)
                            .subscribe((Consumer<View>) view -> {
                                view.setVisibility(View.VISIBLE);
                                view.setLayoutParams(contentLayoutParams);
                            });
                }
                // Rows are reused, so bindScrollView's duplicate check keeps the same scroll view
                // from being registered twice.
                bindScrollView((HScrollViewZx) helper.getView(R.id.hsvc_content));
                final TextView ccfxText = (TextView) helper.getView(R.id.tv_ccfx);
                final ImageView hqIcon = (ImageView) helper.getView(R.id.iv_bd);
                ccfxText.setVisibility(View.VISIBLE);
                // A row with bdFlag 1 shows "备" in yellow; otherwise type 0 shows "权" in red and
                // any other type shows "义" in green.
                ccfxText.setText(position.bdFlag == 1 ? "备" : position.type == 0 ? "权" : "义");
                ccfxText.setTextColor(getResources().getColor(position.bdFlag == 1 ? R.color.ql_yellow : position.type == 0 ? R.color.ql_price_up : R.color.ql_price_down));
                ccfxText.setBackgroundResource(position.bdFlag == 1 ? R.drawable.bg_rectangle_yellow : position.type == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green);
                // Six main value views, plus five Greek views when enabled, in the same order as
                // extraFieldKeys; a view with no matching key would make extraFieldKeys.get fail.
                List<TextView> valueViews = new ArrayList<>();
                Flowable<Integer> mainField = Flowable.fromArray(new Integer[]{R.id.tv_filed1,
                        R.id.tv_filed2, R.id.tv_filed3, R.id.tv_filed4, R.id.tv_filed5, R.id.tv_filed6});
                (app.mConfigInfo.isShowXiNaZiMu() ? Flowable.concat(mainField, Flowable.fromArray(new Integer[]{R.id.tv_filed7_delta,
                        R.id.tv_filed8_gamma, R.id.tv_filed9_vega, R.id.tv_filed10_theta,
                        R.id.tv_filed11_rho})) : mainField)
                        .map(viewId -> (TextView) helper.getView(viewId))
                        .subscribe((Consumer<TextView>) valueViews::add);
                // index doubles as the position in extraFieldKeys and the value view number, so
                // column N of the config feeds view N.
                int index = 0;
                for (TextView value : valueViews) {
                    // The key selects the text from the row's response values, which loadPositions
                    // and dataHandler fill.
                    final int key = extraFieldKeys.get(index);
                    String txt = position.reponseValues.get(key);
                    // Keys 22 and 737 keep their text and add a market icon; keys 34, 287, 31 and
                    // 212 drop the decimal part through NumConverter.removeDecimalPoint.
                    switch (key) {
                        case 22:
                        case 737:
                            HqUtil.showBDMarketDrawableLeft(context, hqIcon, position.tradeMarket);
                            break;
                        case 34:
                        case 287:
                            txt = NumConverter.removeDecimalPoint(txt);
                            break;
                        case 31:
                        case 212:
                            txt = NumConverter.removeDecimalPoint(txt);
                            break;
                    }
                    // Greek keys take their text from the values dataHandler stored on the
                    // position, replacing the response value.
                    if (ToolUtil.isXiNaZiMuKey(key)) {
                        txt = ToolUtil.getXiNaZiMuValue(key, position);
                    }
                    // A missing value turns into an empty string so setText never receives null.
                    if (TextUtils.isEmpty(txt)) txt = "";
                    value.setText(txt);
                    // The sixth value is colored by sign: text containing "-" is blue, anything
                    // else uses the up color.
                    if (index == 5 && !TextUtils.isEmpty(txt))
                        value.setTextColor(getResources().getColor(txt.contains("-") ? R.color.text_blue_1 : R.color.ql_price_up));
                    index++;
                }
                helper.setText(R.id.tv_dqDate, TextUtils.isEmpty(position.dqDate) ? "" : position.dqDate);
                helper.setText(R.id.tv_dqDays, "剩余" + position.dqDays + "天");
                // The four buttons share one ClickListener per click, built with the row's current
                // adapter position and throttled to once per 1000 ms.
                RxViewUtil.clicks(1000L, (view) -> new ClickListener(helper.getPosition()).onClick(view),
                        helper.getView(R.id.tv_order), helper.getView(R.id.tv_hq), helper.getView(R.id.tv_detail), helper.getView(R.id.tv_qp));
                // The checkbox mirrors position.isChecked and is only visible in batch mode.
                final CheckBox checkBox = (CheckBox) helper.getView(R.id.ck_name);
                checkBox.setVisibility(isBatchMode ? View.VISIBLE : View.GONE);
                checkBox.setChecked(position.isChecked);
                // A checkbox tap stores the new state on the position, updates checkedPositions
                // and the select-all box, then redraws all rows.
                RxViewUtil.clicks(checkBox, 1000L, () -> {
                    position.isChecked = checkBox.isChecked();
                    TradeUtil.setPositionInfoChecked(checkedPositions, position, 1);
                    TradeUtil.setPositionInfoCheckAllState(checkedPositions, selectAllBox);
                    positionAdapter.notifyDataSetChanged();
                });
                // Outside batch mode the clicked row is highlighted and its action bar shown;
                // tapping a row goes through itemClickListener to expand or collapse it.
                if (!isBatchMode) {
                    helper.getView(R.id.ll_group).setBackgroundColor(clickedIndex == helper.getPosition() ? SkinManager.getInstance().getColor(R.color.ql_item_click) : 0);
                    helper.getView(R.id.ll_show).setVisibility(clickedIndex == helper.getPosition() ? View.VISIBLE : View.GONE);
                    RxViewUtil.clicks(1000L, (view) -> {
                        itemClickListener.onItemClick(null, view, helper.getPosition(), helper.getPosition());
                    }, helper.getView(R.id.ll_group), helper.getView(R.id.ll_content_group));
                } else {
                    // In batch mode the expanded row is forgotten, and tapping anywhere on the row
                    // flips its checkbox, with the same updates as a direct checkbox tap.
                    clickedIndex = -1;
                    helper.getView(R.id.ll_show).setVisibility(View.GONE);
                    helper.getView(R.id.ll_group).setBackgroundColor(0);
                    RxViewUtil.clicks(1000L, (view) -> {
                        checkBox.setChecked(!checkBox.isChecked());
                        position.isChecked = checkBox.isChecked();
                        TradeUtil.setPositionInfoChecked(checkedPositions, position, 1);
                        TradeUtil.setPositionInfoCheckAllState(checkedPositions, selectAllBox);
                        positionAdapter.notifyDataSetChanged();
                    }, helper.getView(R.id.ll_group), helper.getView(R.id.ll_content_group));
                }
            }
        };
        // The footer is only added for qsdm 31, while the adapter reports no rows, and only if no
        // footer is present yet.
        listView.setAdapter(positionAdapter);
        if (positionAdapter.getCount() <= 0 && qsdm == 31) {
            if (listView.getFooterViewsCount() == 0 && footerView != null)
                listView.addFooterView(footerView);
        }
        initRefreshLabels();
        // The Greeks summary row is set up and joined to the shared scrolling only when Greek
        // columns are enabled.
        if (app.mConfigInfo.isShowXiNaZiMu()) {
            initHuiZongViews();
            bindScrollView(findViewById(R.id.hsvc_hz_content));
        }
    }

    /**
     * Toggles a single expanded row: tapping the expanded row collapses it, and tapping another
     * row moves the expansion there.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            if (clickedIndex == index)
                clickedIndex = -1;
            else
                clickedIndex = index;
            positionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Looks up the static views, collects the summary label and value views in matching order, and
     * connects the back, refresh and batch buttons. It also sets up the footer entry and the
     * optional watermark.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.chi_cang));
        // The two id lists are in the same order, so value slot i belongs to label slot i.
        Flowable<Integer> summaryViews = Flowable.fromArray(new Integer[]{R.id.tv_zzc, R.id.tv_fdyk,
                R.id.tv_zsz, R.id.tv_yzybzj, R.id.tv_kyzj, R.id.tv_fxd});
        Flowable<Integer> labelViews = Flowable.fromArray(new Integer[]{R.id.tv_money_label1, R.id.tv_money_label2,
                R.id.tv_money_label3, R.id.tv_money_label4, R.id.tv_money_label5, R.id.tv_money_label6});
        qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
        // For qsdm 31, a seventh label and value slot and their divider line are added at the end
        // of both lists.
        if (qsdm == 31) {
            findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
            Flowable<Integer> drpcykView = Flowable.just(Integer.valueOf(R.id.tv_drpcyk));
            labelViews = Flowable.concat(labelViews, Flowable.just(Integer.valueOf(R.id.tv_money_label7)));
            summaryViews = Flowable.concat(summaryViews, drpcykView);
        }
        // Flowables without a scheduler run synchronously, so both lists are filled before the
        // code below runs.
        labelViews.map(viewId -> (TextView) findViewById(viewId)).subscribe((Consumer<TextView>) view -> summaryLabelViews.add(view));
        summaryViews.map(viewId -> (TextView) findViewById(viewId)).subscribe((Consumer<TextView>) view -> summaryValueViews.add(view));
        titleGroup = findViewById(R.id.ll_title_group);
        final LinearLayout pnlLayout = findViewById(R.id.ll_fdyk);
        titleNameLayout = findViewById(R.id.rl_title_name);
        summaryLayout = findViewById(R.id.rl_huizong);
        titleScrollView = findViewById(R.id.hsvc_title);
        listView = findViewById(R.id.listview);
        // Only for qsdm 31 is a footer created; tapping it opens RiseFallActivity, and any
        // exception from starting it is logged.
        if (qsdm == 31) {
            footerView = getLayoutInflater().inflate(R.layout.ql_fragment_entry_zdb, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent entryActivity = new Intent(OptionsOpenActivity.this, RiseFallActivity.class);
                        startActivity(entryActivity);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            });
        }
        batchCloseText = findViewById(R.id.tv_pc);
        batchCloseText.setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.contentScrollView);
        refreshLayout.setOnRefreshListener(refreshListener);
        bindScrollView(titleScrollView);
        // The batch button calls switchBatchMode(0) at most once per 1000 ms.
        RxViewUtil.clicks(batchCloseText, 1000L, () -> switchBatchMode(0));
        //显示水印
        if (app.mConfigInfo.isWaterMarkEnabled()) {
            // The watermark is drawn only when it is enabled in the config and environmentName is
            // 1.
            if (app.environmentName == 1) {
                FrameLayout mainFrame = findViewById(R.id.fl_main);
                WaterMarkUtil.setWaterMarkView(this, R.mipmap.bg_water_mark, mainFrame);
            }
        }
    }

    /**
     * Computes per-position floating profit and market value from quotes when enabled, then totals
     * them into the funds summary when all-float-profit mode is on. Returns at once on a null or
     * empty quote list.
     */
    private void calculatePnl(List<StockInfo> sInfoList) {
        if (sInfoList == null || sInfoList.size() < 1) {
            return;
        }
        // Each position is matched to a quote by contract code; rows with a missing code or quote
        // are skipped.
        if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
            for (PositionInfo positionInfo : positionList) {
                for (StockInfo stockInfo : sInfoList) {
                    if (stockInfo == null || positionInfo == null || StringUtils.isEmpty(positionInfo.hydm)) {
                        continue;
                    }
                    if (StringUtils.isEmpty(stockInfo.zqdm)) {
                        continue;
                    }
                    if (TextUtils.equals(positionInfo.hydm, stockInfo.zqdm)
                    ) {
                        // A price from the position reply is kept; only an empty one is replaced
                        // by jrjsj when positive, else by the latest price, each scaled by
                        // priceTimes.
                        if (StringUtils.isEmpty(positionInfo.nowPrice)) {
                            if (stockInfo.jrjsj > 0) {
                                positionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj,
                                        stockInfo.priceTimes, stockInfo.priceTimes);
                            } else {
                                positionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.now,
                                        stockInfo.priceTimes, stockInfo.priceTimes);
                            }
                        }
                        try {
                            // An empty or non-positive quantity gives zero profit and zero value;
                            // a parse error is logged and leaves both fields as they were.
                            if (TextUtils.isEmpty(positionInfo.num) || Integer.parseInt(positionInfo.num) <= 0) {
                                positionInfo.fdyk = "0";
                                positionInfo.cjsz = "0";
                            } else {
                                int wtsl = Integer.parseInt(positionInfo.num);
                                double currentPrice = NumberUtil.parseDouble(positionInfo.nowPrice);
                                double openAvgPrice = NumberUtil.parseDouble(positionInfo.CBJ);
                                short dVolunit = stockInfo.VOLUNIT;
                                // For type 0, profit is (price - avg) * qty * unit and value is
                                // price * qty * unit. For example, price 0.25, avg 0.20, qty 3 and
                                // unit 10000 give profit 1500 and value 7500.
                                if (positionInfo.type == 0) {
                                    double fDyk = (currentPrice - openAvgPrice) * wtsl * dVolunit;
                                    double dPositionA = currentPrice * wtsl * dVolunit;
                                    positionInfo.fdyk = NumConverter.getDoubleValue2String(fDyk, 2);
                                    positionInfo.cjsz = NumConverter.getDoubleValue2String(dPositionA, 2);
                                } else {
                                    // Any other type uses the absolute average, computes profit as
                                    // (avg - price) * qty * unit and makes the value negative. For
                                    // example, avg 0.30, price 0.25, qty 2 and unit 10000 give
                                    // profit 1000 and value -5000.
                                    openAvgPrice = Math.abs(openAvgPrice);
                                    double fDyk = (openAvgPrice - currentPrice) * wtsl * dVolunit;
                                    double dPositionA = currentPrice * wtsl * dVolunit;
                                    if (dPositionA > 0) {
                                        dPositionA = -1 * dPositionA;
                                    }
                                    positionInfo.fdyk = NumConverter.getDoubleValue2String(fDyk, 2);
                                    positionInfo.cjsz = NumConverter.getDoubleValue2String(dPositionA, 2);
                                }
                            }
                            // Writing the computed profit into the pnlKey slot makes the profit
                            // column show it instead of the server value.
                            positionInfo.reponseValues.put(pnlKey, positionInfo.fdyk);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }

                    }
                }
            }
        }
        // The totals use each position's fdyk and cjsz, either computed above or taken as sent in
        // the position reply.
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                double totalPnl = 0;
                double totalMarkValue = 0;
                double totalAsset = 0;
                try {
                    for (PositionInfo positionInfo : positionList) {
                        // Totals add over positionList; in the two examples above, profit totals
                        // 2500 and value totals 2500.
                        totalPnl += ValueOfUtils.doubleValueof(positionInfo.fdyk);
                        totalMarkValue += ValueOfUtils.doubleValueof(positionInfo.cjsz);
                    }
                    // Total assets are the cached funds sum plus total market value: 125000 plus
                    // 2500 gives 127500.
                    totalAsset = sumSummaryValues() + totalMarkValue;
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                // With no summary slots nothing can be written, so the totals are dropped.
                if (summaryValues.isEmpty()) return;
                if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                    // Slot 0 takes total assets, slot 2 market value, slot 5 the profit rate when
                    // base is positive, and slot 1 the total profit.
                    summaryValues.set(0, NumConverter.getDoubleValue2String(totalAsset, 2));
                    summaryValues.set(2, NumConverter.getDoubleValue2String(totalMarkValue, 2));
                    if (!TextUtils.isEmpty(baseValue) && NumberUtil.parseDouble(baseValue) > 0) {
                        double profitRate = NumberUtil.parseDouble(profitValue) / NumberUtil.parseDouble(baseValue) * 100;
                        summaryValues.set(5, NumConverter.getDoubleValue2String(profitRate, 2) + "%");
                    }
                }
                summaryValues.set(1, NumConverter.getDoubleValue2String(totalPnl, 2));
                // Rewrites every summary slot, so the computed totals replace whatever the funds
                // reply left on screen.
                int index = 0;
                for (TextView summaryView : summaryLabelViews) {
                    if (summaryLabels.get(index).contains("浮动盈亏")) {
                        int txtColor = getProfitColor(summaryValues.get(index));
                        summaryValueViews.get(index).setTextColor(txtColor);
                    }
                    summaryLabelViews.get(index).setText(summaryLabels.get(index));
                    summaryValueViews.get(index).setText(summaryValues.get(index));
                    index++;
                }
            }
        }
    }

    /**
     * Rebuilds summaryValues from a 217 reply. It caches the six funds fields, then either
     * computes the values with fillSummaryValues or formats each configured key by its label and
     * redraws the slots. In the fillSummaryValues case the views are not touched.
     */
    private void updateSummaryFromMdbf(MDBF mData) {
        // Cleared first, so the index of each value matches its config entry again.
        summaryValues.clear();
        String sumText = mData.getString(21);
        // Empty fields become "0" so the sums and the rate never parse an empty string.
        assetValue = mData.getString(20);
        if (TextUtils.isEmpty(assetValue)) assetValue = "0";
        profitValue = mData.getString(26);
        if (TextUtils.isEmpty(profitValue)) profitValue = "0";
        baseValue = mData.getString(29);
        if (TextUtils.isEmpty(baseValue)) baseValue = "0";
        reserveValue = mData.getString(44);
        if (TextUtils.isEmpty(reserveValue)) reserveValue = "0";
        frozenValue = mData.getString(55);
        if (TextUtils.isEmpty(frozenValue)) frozenValue = "0";
        premiumValue = mData.getString(56);
        if (TextUtils.isEmpty(premiumValue)) premiumValue = "0";

        // An empty field 21 counts as zero.
        sumText = TextUtils.isEmpty(sumText) ? "0.0" : sumText;
        // Only when field 21 is zero and qsdm is 208 are the values computed locally instead of
        // read per key.
        if (NumberUtil.parseDouble(sumText) == 0 && qsdm == 208) {
            fillSummaryValues(summaryValues, summaryFieldKeys, mData);
        } else {
            // riskIndex and riskHyperIndex record the slots of the two risk-degree labels; the one
            // whose label also contains "实时风险度" goes to riskHyperIndex. Both stay 0 when no such
            // label exists.
            int index = 0;
            int riskHyperIndex = 0;
            int riskIndex = 0;
            for (int key : summaryFieldKeys) {
                String value = mData.getString(key);
                L.i(logTag, "key:" + key + "  " + value);
                String label = summaryLabels.get(index);
                // A risk value without "%" gets one appended after float parsing, so "12.5"
                // becomes "12.5%"; text that does not parse is logged and kept unchanged.
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        riskHyperIndex = index;
                    } else {
                        riskIndex = index;
                    }
                    if (!value.contains("%")) {
                        try {
                            float riskValue = Float.parseFloat(value);
                            value = riskValue + "%";
                        } catch (Exception e) {
                            L.e(logTag, e.toString());
                        }
                    }
                } else if (label.contains("余额") || label.contains("保证金")) {
                    // Labels for balance or margin are formatted to two decimals; empty values are
                    // left for the "0.0" default below.
                    value = TextUtils.isEmpty(value) ? value : DecimalFormatUtil.format2(NumberUtil.parseDouble(value));
                }
                // Every configured key gives exactly one value, so later indexes line up with
                // summaryLabels.
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                summaryValues.add(value);
                index++;
            }
            // The display pass walks the on-screen slots; when there are more values than slots,
            // the last slot falls through to the comparison below.
            index = 0;
            for (TextView summaryView : summaryLabelViews) {
                // Only an exact match of the floating-profit label is colored here.
                if (TextUtils.equals("浮动盈亏", summaryLabels.get(index))) {
                    int txtColor = getProfitColor(summaryValues.get(index));
                    summaryValueViews.get(index).setTextColor(txtColor);
                }
                // with more values than slots, the last slot shows the higher of the two risk degrees
                if (summaryValues.size() > summaryLabelViews.size()) {
                    // The last slot shows whichever risk degree is larger, and a tie goes to the
                    // real-time one. For example, "40.0%" against "55.0%" shows the real-time
                    // label and value.
                    if (index >= summaryLabelViews.size() - 1) {
                        String riskPercent = summaryValues.get(riskIndex);
                        String[] split = riskPercent.split("%");
                        String riskPercent2 = summaryValues.get(riskHyperIndex);
                        String[] split2 = riskPercent2.split("%");
                        // Parsing the text before "%" works because every risk value had "%"
                        // appended above.
                        if (Float.parseFloat(split[0]) <= Float.parseFloat(split2[0])) {
                            summaryLabelViews.get(index).setText(summaryLabels.get(riskHyperIndex));
                            summaryValueViews.get(index).setText(summaryValues.get(riskHyperIndex));
                        } else {
                            summaryLabelViews.get(index).setText(summaryLabels.get(riskIndex));
                            summaryValueViews.get(index).setText(summaryValues.get(riskIndex));
                        }
                    } else {
                        summaryLabelViews.get(index).setText(summaryLabels.get(index));
                        summaryValueViews.get(index).setText(summaryValues.get(index));
                    }
                } else {
                    summaryLabelViews.get(index).setText(summaryLabels.get(index));
                    // In all-float-profit mode, calculatePnl owns the floating-profit slot, so
                    // this pass only sets its label.
                    if (app.mConfigInfo.isAllFloatProfitAllowed() && summaryLabels.get(index).contains("浮动盈亏")) {
                        index++;
                        continue;
                    }
                    // In that mode, a value view that already shows anything other than "0.0"
                    // keeps its text, so totals written by calculatePnl or refreshSummaryValues
                    // are not replaced.
                    if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                        if (TextUtils.equals(summaryValueViews.get(index).getText().toString(), "0.0")) {
                            summaryValueViews.get(index).setText(summaryValues.get(index));
                        }
                    } else {
                        summaryValueViews.get(index).setText(summaryValues.get(index));
                    }
                }
                index++;
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.ql_activity_options_open);
    }

    /**
     * Empty text or text containing "-" is blue, anything else is red; for example, "-12.30" is
     * blue and "0.00" is red.
     */
    private int getProfitColor(String value) {
        return getResources().getColor(TextUtils.isEmpty(value) || value.contains("-") ? R.color.text_blue : R.color.text_red);
    }

    /**
     * Repackages a response event as a Message and passes it to onReceiveMessage, so bus events
     * and handler messages share one dispatcher.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent responseEvent) {
        int what = responseEvent.getResult();
        // The event's arg2 becomes msg.arg1 and its arg1 becomes msg.arg2, because
        // onReceiveMessage branches on the request code in arg1.
        int innerType1 = responseEvent.getArg2();
        int innerType2 = responseEvent.getArg1();
        // Only request codes 218, 36 and 217 are forwarded; all others are ignored here.
        if (innerType1 == 218
                || innerType1 == 36
                || innerType1 == 217) {
            Message msg = new Message();
            msg.arg1 = innerType1;
            msg.arg2 = innerType2;
            msg.obj = responseEvent.getObj();
            msg.what = what;
            onReceiveMessage(msg);
        }
    }

    /**
     * Dispatches replies by what and then by the request code in arg1. Branches cover the funds
     * reply (217 or 7/16), the position reply (218) and order replies (213). The what values 100
     * and 102 decide whether an order reply counts as success or error.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // When primary is 16 and secondary is 7, a 217 reply does not update the summary
                // but triggers queryAccountDetail, whose reply is handled below.
                if (msg.arg1 == 217) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mData = (MDBF) msg.obj;
                        if (secondaryFuncCode == 7 && primaryFuncCode == 16) {
                            queryAccountDetail();
                        } else {
                            updateSummaryFromMdbf(mData);
                        }
                    }
                }
                // Handled only when the object is an MDBFNew; a reply of any other type is
                // ignored.
                if (msg.arg1 == 7
                        && msg.arg2 == 16) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mData = (MDBFNew) msg.obj;
                        updateSummaryFromNew(mData);
                    }
                }
                // A position reply ends the pull animation before the rows are rebuilt.
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mData = (MDBF) msg.obj;
                        // Ends the pull-to-refresh animation.
                        refreshLayout.onRefreshComplete();
                        loadPositions(mData);
                    }
                }
                // Each entrust number adds a success line; once successes plus errors reach
                // orderCount, positions are re-queried and the result dialog appears. For example,
                // with 3 orders, the third reply triggers it.
                if (msg.arg1 == 213) {
                    if (msg.obj instanceof String) {
                        entrustSuccessCount++;
                        String entrustText = (String) msg.obj;
                        successResultBuilder.append("委托编号:").append(entrustText).append("\n");
                        if (entrustSuccessCount + entrustErrorCount == orderCount) {
                            queryPositions();
                            showBatchResult();
                        }
                    }
                }
                break;
            // Order replies under 102 count as errors, with the same completion check as the
            // success branch.
            case 102:
                if (msg.arg1 == 213) {
                    if (msg.obj instanceof String) {
                        entrustErrorCount++;
                        String errorText = (String) msg.obj;
                        errorResultBuilder.append(errorText).append("\n");
                        if (entrustSuccessCount + entrustErrorCount == orderCount) {
                            queryPositions();
                            showBatchResult();
                        }
                    }
                }
                if (msg.arg1 == 218) {
                    refreshLayout.onRefreshComplete();
                    // A failed position query still ends the pull animation and rebuilds from a
                    // newly constructed MDBF.
                    loadPositions(new MDBF());
                }
                break;
        }
    }

    /**
     * Event code 8 re-runs onResume directly: reset, detail reload, flag clear and refresh
     * restart.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        if (event.getCode() == 8)
            onResume();
    }

    /**
     * Fills targetList in key order. Key 1747 becomes usage over total * 100, rounded half-up to
     * one decimal with "%"; for example, 30000 over 120000 gives "25.0%". Every other key is
     * copied as it comes, possibly empty.
     */
    private void fillSummaryValues(List<String> targetList, List<Integer> fieldKeys, MDBFNew mData) {
        String useAvg = mData.getString(1781);
        String totalAvg = mData.getString(210);
        if (TextUtils.isEmpty(useAvg)) {
            useAvg = "0.0";
        }
        if (TextUtils.isEmpty(totalAvg)) {
            totalAvg = "0.0";
        }
        for (int key : fieldKeys) {
            if (key == 1747) {
                double riskValue = 0;
                // A zero total avoids the division and gives "0.0%".
                if (NumberUtil.parseDouble(totalAvg) != 0) {
                    // BigDecimal.valueOf of the double keeps the one-decimal rounding on its
                    // shortest decimal form, so 12.35 rounds to 12.4.
                    riskValue = BigDecimal.valueOf(NumberUtil.parseDouble(useAvg) / NumberUtil.parseDouble(totalAvg) * 100).setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                targetList.add(riskValue + "%");
            } else {
                String value = mData.getString(key);
                targetList.add(value);
            }
        }
    }

    /**
     * Same rule as the MDBFNew overload, with key 53 computed from fields 46 and 23. A zero total
     * gives "0.0%" because the division is skipped.
     */
    private void fillSummaryValues(List<String> targetList, List<Integer> fieldKeys, MDBF mData) {
        String useAvg = mData.getString(46);
        String totalAvg = mData.getString(23);
        if (TextUtils.isEmpty(useAvg)) {
            useAvg = "0.0";
        }
        if (TextUtils.isEmpty(totalAvg)) {
            totalAvg = "0.0";
        }
        for (int key : fieldKeys) {
            // For example, usage 500 over total 2000 gives 25.0 and the text "25.0%".
            if (key == 53) {
                double riskValue = 0;
                if (NumberUtil.parseDouble(totalAvg) != 0) {
                    riskValue = BigDecimal.valueOf(NumberUtil.parseDouble(useAvg) / NumberUtil.parseDouble(totalAvg) * 100).setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                targetList.add(riskValue + "%");
            } else {
                String value = mData.getString(key);
                targetList.add(value);
            }
        }
    }

    /**
     * Rebuilds the summary from an MDBFNew reply using the same label rules and display pass as
     * updateSummaryFromMdbf. Balance and margin values are not reformatted, and the cached funds
     * fields are left unchanged.
     */
    private void updateSummaryFromNew(MDBFNew mData) {
        summaryValues.clear();
        String sumText = mData.getString(198);
        sumText = TextUtils.isEmpty(sumText) ? "0.0" : sumText;
        // The switch is field 198 being zero or empty while qsdm is 208.
        if (NumberUtil.parseDouble(sumText) == 0 && qsdm == 208) {
            fillSummaryValues(summaryValues, summaryFieldKeys, mData);
        } else {
            int index = 0;
            int riskHyperIndex = 0;
            int riskIndex = 0;
            for (int key : summaryFieldKeys) {
                String value = mData.getString(key);
                L.i(logTag, "key:" + key + "  " + value);
                // For qsdm 63, key 1748 takes its value from TradeUtil.getBzj instead of the reply
                // field.
                if (key == 1748) {
                    if (qsdm == 63) {
                        value = TradeUtil.getBzj(mData);
                    }
                }
                String label = summaryLabels.get(index);
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        riskHyperIndex = index;
                    } else {
                        riskIndex = index;
                    }
                }
                // Any value whose label contains the risk word and lacks "%" gets one appended
                // after float parsing, so "8" becomes "8.0%".
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        float riskValue = Float.parseFloat(value);
                        value = riskValue + "%";
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                summaryValues.add(value);
                index++;
            }
            index = 0;
            for (TextView summaryView : summaryLabelViews) {
                if (TextUtils.equals("浮动盈亏", summaryLabels.get(index))) {
                    int txtColor = getProfitColor(summaryValues.get(index));
                    summaryValueViews.get(index).setTextColor(txtColor);
                }
                if (summaryValues.size() > summaryLabelViews.size()) {
                    if (index >= summaryLabelViews.size() - 1) {
                        String riskPercent = summaryValues.get(riskIndex);
                        String[] split = riskPercent.split("%");
                        String riskPercent2 = summaryValues.get(riskHyperIndex);
                        String[] split2 = riskPercent2.split("%");
                        if (Float.parseFloat(split[0]) <= Float.parseFloat(split2[0])) {
                            summaryLabelViews.get(index).setText(summaryLabels.get(riskHyperIndex));
                            summaryValueViews.get(index).setText(summaryValues.get(riskHyperIndex));
                        } else {
                            summaryLabelViews.get(index).setText(summaryLabels.get(riskIndex));
                            summaryValueViews.get(index).setText(summaryValues.get(riskIndex));
                        }
                    } else {
                        summaryLabelViews.get(index).setText(summaryLabels.get(index));
                        summaryValueViews.get(index).setText(summaryValues.get(index));
                    }
                } else {
                    summaryLabelViews.get(index).setText(summaryLabels.get(index));
                    if (app.mConfigInfo.isAllFloatProfitAllowed() && summaryLabels.get(index).contains("浮动盈亏")) {
                        index++;
                        continue;
                    }
                    if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                        if (TextUtils.equals(summaryValueViews.get(index).getText().toString(), "0.0")) {
                            summaryValueViews.get(index).setText(summaryValues.get(index));
                        }
                    } else {
                        summaryValueViews.get(index).setText(summaryValues.get(index));
                    }
                }
                index++;
            }
        }
    }

    /**
     * Replaces positionList with the records of a 218 reply. Each row's response values are taken
     * for detail and column keys, rows are filtered, and a quote request for the kept contracts
     * goes to dataHandler.
     */
    public void loadPositions(MDBF mData) {
        positionList.clear();
        List<StockInfo> stockList = new ArrayList<StockInfo>();
        int count = mData.getRecordCount();
        // positionCount holds the full record count, including rows the filter below drops.
        positionCount = count;
        // With no records, only the summary is redrawn; the quote request is not sent.
        if (count == 0) {
            refreshSummaryValues();
        } else {
            for (int i = 0; i < count; i++) {
                // The cursor moves to record i before any getter, so each field read comes from
                // that record.
                mData.seek(i);

                PositionInfo positionInfo = new PositionInfo();

                positionInfo.tradeMarket = mData.getInt(7);
                positionInfo.gdzh = mData.getString(5);
                positionInfo.hyName = mData.getString(22);
                positionInfo.hydm = mData.getString(20);
                positionInfo.typeName = mData.getString(27);
                positionInfo.kysl = mData.getString(31);
                positionInfo.fdyk = mData.getString(32);
                positionInfo.isHasPosition = true;
                positionInfo.num = mData.getString(34);
                positionInfo.hyType = mData.getString(23);
                positionInfo.bdFlag = mData.getInt(28);
                positionInfo.bdName = mData.getString(29);
                positionInfo.bdNum = mData.getString(54);
                positionInfo.sjcc = mData.getString(34);
                positionInfo.cjsz = mData.getString(35);
                positionInfo.CBJ = mData.getString(40);
                positionInfo.bzj = mData.getString(33);
                positionInfo.xqyk = mData.getString(52);
                positionInfo.totalloss = mData.getString(37);
                positionInfo.drpcyk = mData.getString(38);
                positionInfo.ljpcyk = mData.getString(39);
                positionInfo.buyCb = mData.getString(36);
                // typeFieldKey, from the config, decides type; 0 selects the first profit formula
                // in calculatePnl.
                positionInfo.type = mData.getInt(typeFieldKey);
                positionInfo.xj = mData.getString(41);
                positionInfo.nowPrice = mData.getString(41);
                positionInfo.ccjj = mData.getString(48);
                positionInfo.fdyk = mData.getString(32);
                // Marked outdated until dataHandler finds a quote for the contract; ClickListener
                // blocks the quote page while it stays true.
                positionInfo.isOutData = true;
                // Values are trimmed so padded reply fields display cleanly and empty checks work.
                for (int key : detailFieldKeys) {
                    positionInfo.reponseValues.put(key, mData.getString(key).trim());
                }
                for (int key : extraFieldKeys) {
                    positionInfo.reponseValues.put(key, mData.getString(key).trim());
                }
                boolean flag = SPUtils.getInstance(context).isShowPingCangData();
                // With the show-closed-data setting on, every record is kept; otherwise only rows
                // whose field-34 quantity is numeric and above zero stay. Each kept row adds a
                // StockInfo with market 18 when tradeMarket is 1, else 19.
                if (flag) {
                    positionList.add(positionInfo);
                    StockInfo sInfo = new StockInfo();
                    sInfo.zqdm = positionInfo.hydm;
                    sInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                    stockList.add(sInfo);
                } else if (!StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc)
                        && NumberUtil.parseDouble(positionInfo.sjcc) > 0) {
                    positionList.add(positionInfo);
                    StockInfo sInfo = new StockInfo();
                    sInfo.zqdm = positionInfo.hydm;
                    sInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                    stockList.add(sInfo);
                }
                // In batch mode each parsed row is passed to setPositionInfoChecked with 0.
                if (isBatchMode)
                    TradeUtil.setPositionInfoChecked(checkedPositions, positionInfo, 0);
            }
            // The summary row becomes visible only after at least one record arrived.
            summaryLayout.setVisibility(View.VISIBLE);
            // Arriving from page 20 enters selection mode on the first reply, and resetting
            // fromWhichPage keeps later refreshes from entering it again.
            if (fromWhichPage == 20) {
                switchBatchMode(0);
                fromWhichPage = 0;
            }
            // 获取股票行情
            ArrayList<Integer> filedList = new ArrayList<>();
            // The field list comes from ToolUtil, and the request is tagged 136; replies reach
            // dataHandler under arg1 36.
            ToolUtil.setRequest36FiledList(filedList);
            if (app != null && app.mHqNet != null) {
                app.mHqNet.setHandler(dataHandler);
                HqNetProcess.requestStockListPage(app.mHqNet, stockList, filedList, 136);
            }
        }

    }

    /**
     * Merges a quote reply into the current positions, fills derived values, then runs profit,
     * Greeks totals, sort and redraw. Error replies for the same request still re-sort and redraw
     * with the data already present.
     */
    @SuppressLint({"HandlerLeak", "CheckResult"})
    private final Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    // Only arg1 36 is processed; other codes fall through without changes.
                    if (msg.arg1 == 36) {
                        stockInfoList = (List<StockInfo>) msg.obj;
                        if (stockInfoList != null && !stockInfoList.isEmpty()) {
                            // A non-empty reply whose first item does not have pageId -120 is
                            // dropped without touching the list.
                            if (stockInfoList.get(0).pageId != -120) {
                                return;
                            }
                        } else {
                            // With no quotes the summary is redrawn from cached funds, and the
                            // loop below finds no matches.
                            refreshSummaryValues();
                        }
                        // Positions without a matching quote keep isOutData true and their reply
                        // values.
                        for (PositionInfo positionInfo : positionList) {
                            StockInfo sInfo = findStockInfo(positionInfo);
                            if (sInfo == null) {
                                continue;
                            }
                            // A matched position becomes usable for the quote page, and its prices
                            // are converted with the quote's priceTimes.
                            positionInfo.isOutData = false;
                            positionInfo.bdZqlb = sInfo.zqlb;
                            positionInfo.buyPrice = NumConverter.Int2Decimal(sInfo.buy, sInfo.priceTimes, sInfo.priceTimes);
                            positionInfo.sellPrice = NumConverter.Int2Decimal(sInfo.sell, sInfo.priceTimes, sInfo.priceTimes);
                            positionInfo.zrjsjPrice = NumConverter.Int2Decimal(sInfo.ZRJSJ, sInfo.priceTimes, sInfo.priceTimes);
                            positionInfo.dqDate = String.valueOf(sInfo.dqDate);
                            // Days left run from the expiry date to today's date.
                            positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(sInfo.dqDate), DateUtils.getCurDate());
                            positionInfo.zxj = sInfo.zxj;
                            positionInfo.xqj = NumConverter.Int2Decimal(sInfo.zxj, sInfo.priceTimes, sInfo.priceTimes);
                            positionInfo.delta = String.valueOf(sInfo.Delta);
                            positionInfo.gamma = String.valueOf(sInfo.Gamma);
                            positionInfo.vega = String.valueOf(sInfo.Vega);
                            positionInfo.theta = String.valueOf(sInfo.Theta);
                            positionInfo.rho = String.valueOf(sInfo.Rho);
                            // An empty or non-positive price is replaced by jrjsj when positive,
                            // else by the latest price.
                            if (StringUtils.isEmpty(positionInfo.nowPrice) || NumberUtil.parseDouble(positionInfo.nowPrice) <= 0) {
                                if (sInfo.jrjsj > 0) {
                                    positionInfo.nowPrice = NumConverter.Int2Decimal(sInfo.jrjsj,
                                            sInfo.priceTimes, sInfo.priceTimes);
                                } else {
                                    positionInfo.nowPrice = NumConverter.Int2Decimal(sInfo.now,
                                            sInfo.priceTimes, sInfo.priceTimes);
                                }
                            }
                            // The current-price column keeps the reply value unless that is empty
                            // or not above zero.
                            String newPriceStr = positionInfo.reponseValues.get(nowPriceKey);
                            if (TextUtils.isEmpty(newPriceStr)
                                    || NumberUtil.parseDouble(newPriceStr) <= 0) {
                                positionInfo.reponseValues.put(nowPriceKey, positionInfo.nowPrice);
                            }
                            try {
                                // With no average-price value, it becomes buyCb / (num * VOLUNIT),
                                // rounded half-up to priceTimes decimals. For example, 5000 / (2 *
                                // 10000) with 4 decimals gives "0.2500".
                                if (TextUtils.isEmpty(positionInfo.reponseValues.get(avgPriceKey))) {
                                    String money = positionInfo.buyCb;
                                    float num = Float.parseFloat(positionInfo.num) * sInfo.VOLUNIT;
                                    String averagePrice = BigDecimal.valueOf(Float.parseFloat(money) / num).setScale(sInfo.priceTimes, RoundingMode.HALF_UP).toString();
                                    positionInfo.reponseValues.put(avgPriceKey, averagePrice);
                                }
                            } catch (Exception e) {
                                // Any parse failure, such as an empty num, stores "0.00" as the
                                // average.
                                positionInfo.reponseValues.put(avgPriceKey, "0.00");
                            }
                            positionInfo.delta = String.valueOf(sInfo.Delta);
                            positionInfo.gamma = String.valueOf(sInfo.Gamma);
                            positionInfo.vega = String.valueOf(sInfo.Vega);
                            positionInfo.theta = String.valueOf(sInfo.Theta);
                            positionInfo.rho = String.valueOf(sInfo.Rho);
                            positionInfo.unit = sInfo.VOLUNIT;
                        }
                        // Profit is recalculated when either profit setting is on, using the whole
                        // quote list.
                        if (app.mConfigInfo.isChiCangFloatProfitAllowed() || app.mConfigInfo.isAllFloatProfitAllowed()) {
                            calculatePnl(stockInfoList);
                        }
                        // The Greeks totals are refreshed before sorting, and the adapter then
                        // receives the sorted list.
                        updateHuiZongValues();
                        sortPositions();
                        positionAdapter.replaceData(positionList);
                    }
                    break;
                // Codes -100, 102 and 106 for request 36 redraw with existing values, so the list
                // still appears without quotes.
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        sortPositions();
                        positionAdapter.replaceData(positionList);
                    }
                    break;
            }
        }
    };

    /**
     * A pull sends the account query and the position query together, without the 200 ms gap of
     * the timer.
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = base -> {
        if (secondaryFuncCode == 7 && primaryFuncCode == 16) {
            queryAccountDetail();
        } else {
            queryAccountStatus();
        }
        queryPositions();
    };

    /**
     * Handles the four row action buttons for one adapter position, captured when the row was
     * bound.
     */
    private class ClickListener implements View.OnClickListener {
        /**
         * The adapter position is fixed at bind time; it indexes the adapter's current items when
         * clicked.
         */
        private final int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The item is fetched at click time, so it reflects the data last handed to the
            // adapter.
            PositionInfo positionInfo = (PositionInfo) positionAdapter.getItem(position);
            int viewId = view.getId();
            if (viewId == R.id.tv_order) {
                openPage(intent, positionInfo, 4);
            } else if (viewId == R.id.tv_hq) {
                // A contract with no matched quote shows a tip with its name and code instead of
                // opening the quote page.
                if (positionInfo.isOutData) {
                    String title = "提示";
                    String msg = new StringBuilder().append(TextUtils.isEmpty(positionInfo.hyName) ? "" : positionInfo.hyName)
                            .append("[").append(TextUtils.isEmpty(positionInfo.hydm) ? "" : positionInfo.hydm).append("]")
                            .append("合约已过期或行情不存在!")
                            .toString();
                    showTipDialog(title, msg);
                    return;
                }
                openPage(intent, positionInfo, 2);
            } else if (viewId == R.id.tv_detail) {
                detailValues.clear();
                // Detail values follow detailFieldKeys order so they line up with detailLabels;
                // empty values show "- - -".
                for (int key : detailFieldKeys) {
                    String value = positionInfo.reponseValues.get(key);
                    detailValues.add(StringUtils.isEmpty(value) ? "- - -" : value);
                }
                intent.putStringArrayListExtra("options_detail_label", detailLabels);
                intent.putStringArrayListExtra("options_detail_value", detailValues);
                intent.putExtra("mPositionInfo", new Gson().toJson(positionInfo));
                intent.setClass(OptionsOpenActivity.this, OptionsDetailActivity.class);
                startActivity(intent);
            } else if (viewId == R.id.tv_qp) {
                // The flag is set before opening the order page; onResume resets it to false.
                SPUtils.getInstance(context).putBoolean("is_pingcang", true);
                openPage(intent, positionInfo, 4);
            }
        }
    }

    /**
     * Stores a summary of the contract as JSON under "hyinfo", then opens the page for orderType:
     * 4 opens the order screen, and other values open the quote screen.
     */
    private void openPage(Intent intent, PositionInfo positionInfo, int orderType) {
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = positionInfo.hyName;
        zxStockInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
        zxStockInfo.zqdm = positionInfo.hydm;
        zxStockInfo.hytype = positionInfo.hyType;
        zxStockInfo.openType = positionInfo.type;
        zxStockInfo.bdFlag = positionInfo.bdFlag;
        zxStockInfo.kysl = positionInfo.kysl;
        String stockInfoJson = new Gson().toJson(zxStockInfo);
        // The JSON is written before any navigation, so it is already stored when the next page
        // starts.
        SPUtils.getInstance(context).putString("hyinfo", stockInfoJson);
        // With the new quote module, non-order types navigate by route and return without starting
        // an activity; order type 4 opens OrderActivity. Otherwise SubMainActivity opens with
        // orderType as "sub_index".
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (orderType != 4) {
                ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                return;
            } else {
                intent.setClass(OptionsOpenActivity.this, OrderActivity.class);
                HqUtil.getIntent(intent);
            }
        } else {
            intent.setClass(OptionsOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", orderType);
        }
        startActivity(intent);
    }

    // keeps all registered horizontal scroll views scrolling together
    @SuppressLint("CheckResult")
    public void bindScrollView(HScrollViewZx mScrollView) {
        // isExist is an AtomicBoolean so the lambdas below can set it.
        AtomicBoolean isExist = new AtomicBoolean(false);// 是否存在
        // The first registered view, normally the title, skips the offset sync, since there is
        // nothing to align it with yet.
        if (scrollViews.isEmpty()) {
            scrollViews.add(mScrollView);
            mScrollView.setViews(scrollViews);
        } else {
            // Checks by equals whether the view is already registered; the stream runs
            // synchronously, so the completion step runs before the method returns.
            Flowable.fromIterable(scrollViews).map(scrollView -> {
                return scrollView.equals(mScrollView);
            }).subscribe(aBoolean -> {
                if (aBoolean) {
                    isExist.set(true);
                }
            }, throwable -> L.e(throwable.getMessage()), () -> {
                if (!isExist.get()) {
                    // A newly registered view is scrolled, after its next layout pass, to the
                    // title's current offset so a fresh row lines up with the headers.
                    mScrollView.post(() -> {
                        mScrollView.scrollTo(titleScrollView.scrollX, titleScrollView.scrollY);
                    });
                    scrollViews.add(mScrollView);
                    mScrollView.setViews(scrollViews);
                }
            });
        }
    }

    /**
     * Sets isChecked on every position to the given value, then redraws the list once the stream
     * completes.
     */
    @SuppressLint("CheckResult")
    private void selectAllPositions(boolean isChecked) {
        // checkedPositions is cleared and then receives every position, whether checking or
        // unchecking.
        checkedPositions.clear();
        Flowable.fromIterable(positionList)
                .subscribe(positionInfo -> {
                    positionInfo.isChecked = isChecked;
                    checkedPositions.add(positionInfo);
                }, throwable -> {
                    L.i(throwable.getMessage());
                }, () -> {
                    positionAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Returns the first quote whose code equals the position's contract code, or null when there
     * is no quote list, no position or no match.
     */
    private StockInfo findStockInfo(PositionInfo positionInfo) {
        if (stockInfoList != null && positionInfo != null) {
            for (StockInfo stockInfo : stockInfoList) {
                if (TextUtils.equals(positionInfo.hydm, stockInfo.zqdm)) {
                    return stockInfo;
                }
            }
        }
        return null;
    }
}
