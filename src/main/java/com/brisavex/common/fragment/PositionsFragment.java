/*
 * Shows the trade account's option positions in a sortable list that scrolls sideways, and runs
 * the close and reverse order flows from the selected row. A position query goes out over the
 * trade connection. dispatchMessage passes the reply to handleQueryResult, which fills
 * positionList, restores the earlier selection and requests quotes. The quote reply arrives
 * through the ResponseEvent handler, and applyStockInfo merges it into the rows before the list is
 * totalled, sorted and redrawn. Column layout comes from the trade configuration read by
 * initColumnConfig, and several horizontal scroll views share one list so they move together.
 * Orders pass through an optional server prompt, a confirm dialog, then either one submission or a
 * Handler that sends slices, while pendingOrders counts replies until the flow ends.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.views.EntrustPoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.PriceType;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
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
import com.sellalia.utils.rxjava.RxJavaUtils;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.utils.rxjava.RxViewUtil;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PositionsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PositionsFragment.class.getSimpleName();
    private ListView listView;
    protected RelativeLayout bufferLayout;
    protected ProgressBar progressBar;
    /**
     * Header labels in column order: four base headers, then five Greek headers when Greek columns
     * are on. initColumnConfig fills them by index from its own label list.
     */
    private LinkedList<TextView> headTextViews = new LinkedList<>();
    /**
     * Sort arrows that run parallel to the clickable title cells. Each starts with tag -1, and
     * that tag is read back as the previous sort state when its header is clicked.
     */
    private LinkedList<ImageView> sortImageViews = new LinkedList<>();
    protected RelativeLayout titleLayout1;
    protected RelativeLayout titleLayout2;
    protected RelativeLayout titleLayout3;
    protected RelativeLayout titleLayout4;

    protected RelativeLayout titleLayoutDelta;
    protected RelativeLayout titleLayoutGamma;
    protected RelativeLayout titleLayoutVega;
    protected RelativeLayout titleLayoutTheta;
    protected RelativeLayout titleLayoutRho;

    /**
     * Index in positionList of the selected row, or -1 when none. It is reset on each query reply
     * and updated by the row click handler.
     */
    public int currentPosition = -1;
    private LinearLayout.LayoutParams itemLayoutParams;
    private OnOptionsInfoListener optionsInfoListener = null;
    /**
     * Response field key for each configured column, in configuration order. Row text views and
     * each row's reponseValues map both follow this order and these keys.
     */
    protected List<Integer> filedKeys = new ArrayList<>();
    private QuickAdapter<PositionInfo> adapter = null;
    private List<PositionInfo> positionList = new ArrayList<>();
    private List<StockInfo> stockInfoList;

    private PositionInfo selectedPosition = null;
    /**
     * Failure texts gathered while order replies come in. onPendingOrderDone shows only the first
     * one and then empties the list.
     */
    private List<String> orderErrorMsgs = new ArrayList<>();
    /**
     * Count of order replies still awaited. Each success or failure reply for function 213 lowers
     * it, and reaching 0 ends the order flow.
     */
    private int pendingOrders = 1;
    /**
     * Holds the entrust price under priceFieldName. The confirm dialogs write it and the order
     * builders read it back.
     */
    private Map<String, String> orderFields = new HashMap<>();
    private String priceFieldName = "wtPrice";
    /**
     * Sort state per field key, in insertion order, handed to TradeUtil when sorting. Columns
     * whose configured default flag is 1 start at -1.
     */
    private LinkedHashMap<Integer, Integer> mSortMap = new LinkedHashMap<>();
    /**
     * Contract last chosen in this list or read back from the "hyinfo" preference.
     * handleQueryResult uses it to reselect the matching row after each refresh.
     */
    private ZxStockInfo selectedStock;
    /**
     * Lets notifySelected report the selection even while the fragment is not visible.
     */
    private boolean forceShow = false;

    /**
     * Response field keys picked out by header label in initColumnConfig. ccfxKey is read straight
     * from the configuration instead.
     */
    private int hyNameKey;
    private int ccfxKey;
    private int avgPriceKey;
    private int nowPriceKey;
    private int pnlKey;

    /**
     * Deposit per contract code, supplied through putDeposit and read by the reverse confirmation
     * for its opening block.
     */
    private Map<String, String> depositMap = new HashMap<>();
    private String entrustPrice;
    private int priceType;
    /**
     * Pending order action: -1 none, 0 from the first menu button, 1 from the second. Reply
     * handling and the prompt callback both branch on it.
     */
    private int orderType = -1;
    /**
     * Contract count for the current order, parsed from the selected row's kysl. MyHandler splits
     * it into slices.
     */
    private int entrustNum;
    private String marginAmount;
    private String holdCount;
    protected RelativeLayout summaryLayout;
    private HScrollViewZx titleScrollView;
    private HScrollViewZx contentScrollView;
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    private List<TextView> summaryTextViews = new ArrayList<>();
    /**
     * Whether a row's action menu is expanded, keyed by code, type and bdFlag joined with '&'. New
     * keys default to true in handleQueryResult, and clicking an already selected row flips the
     * value.
     */
    private final ConcurrentHashMap<String, Boolean> expandedMap = new ConcurrentHashMap<>();
    /**
     * Sum of cjsz over the quoted rows. It is posted as MultiEvent code 10 when full floating
     * profit is allowed.
     */
    private double totalPnl = 0.0;
    /**
     * Kept across calls so that every queryPositions run hands the same emitter slot to
     * RxJavaUtils.throttleFirst along with 1000.
     */
    private final AtomicReference<FlowableEmitter<Object>> queryEmitter = new AtomicReference<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    @Override
    public void initView() {
        initColumnConfig();
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // Each column cell except the first is one fifth of the screen wide; a screenWidth of 1080
        // gives 216 px. The first title cell keeps its own layout params.
        itemLayoutParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);

        // Initialize header TextViews
        Flowable.just(R.id.tv_filed1, R.id.tv_filed2, R.id.tv_filed3, R.id.tv_filed4)
                .map(integer -> (TextView) rootView.findViewById(integer))
                .subscribe(view1 -> {
                    headTextViews.add(view1);
                });

        // Initialize UI components
        listView = rootView.findViewById(R.id.listview);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        progressBar = rootView.findViewById(R.id.pb);
        TextView viewResult = rootView.findViewById(R.id.tv_result);
        contentScrollView = rootView.findViewById(R.id.hsvc_hz_content);
        titleScrollView = rootView.findViewById(R.id.hsvc_title);

        // Initialize title layouts
        Flowable.just(R.id.rl_title1, R.id.rl_title2, R.id.rl_title3, R.id.rl_title4)
                .map(viewId -> (View) rootView.findViewById(viewId))
                .subscribe(view -> {
                    int viewId = view.getId();
                    if (viewId == R.id.rl_title1) {
                        titleLayout1 = (RelativeLayout) view;
                    } else {
                        view.setLayoutParams(itemLayoutParams);
                        if (viewId == R.id.rl_title2) {
                            titleLayout2 = (RelativeLayout) view;
                        } else if (viewId == R.id.rl_title3) {
                            titleLayout3 = (RelativeLayout) view;
                        } else if (viewId == R.id.rl_title4) {
                            titleLayout4 = (RelativeLayout) view;
                        }
                    }
                });

        // Set sort clicks
        Flowable<Integer> sortViewIds = Flowable.just(R.id.iv_sort_1, R.id.iv_sort_2, R.id.iv_sort_3, R.id.iv_sort_4);
        // Flowable.just captures the field values at this point, so it must follow the
        // subscription that assigned them. Built any earlier, it would get nulls, which
        // Flowable.just rejects.
        Flowable<RelativeLayout> titleLayouts = Flowable.just(titleLayout1, titleLayout2, titleLayout3, titleLayout4);
        // Greek columns are added only when this config flag is on. The header, title and sort
        // lists then grow from four to nine entries, in the order onClick expects.
        if (app.mConfigInfo.isShowXiNaZiMu()) {
            summaryLayout = rootView.findViewById(R.id.rl_huizong);
            Flowable.just(R.id.tv_filed5_delta, R.id.tv_filed6_gamma, R.id.tv_filed7_vega, R.id.tv_filed8_theta, R.id.tv_filed9_rho)
                    .map(viewId -> (TextView) rootView.findViewById(viewId))
                    .subscribe(view -> {
                        headTextViews.add(view);
                    });
            Flowable.just(R.id.rl_title5_delta, R.id.rl_title6_gamma, R.id.rl_title7_vega, R.id.rl_title8_theta, R.id.rl_title9_rho)
                    .map(viewId -> {
                        View view = rootView.findViewById(viewId);
                        view.setLayoutParams(itemLayoutParams);
                        view.setVisibility(View.VISIBLE);
                        return view;
                    })
                    .subscribe(view -> {
                        int viewId = view.getId();
                        if (viewId == R.id.rl_title5_delta) {
                            titleLayoutDelta = (RelativeLayout) view;
                        } else if (viewId == R.id.rl_title6_gamma) {
                            titleLayoutGamma = (RelativeLayout) view;
                        } else if (viewId == R.id.rl_title7_vega) {
                            titleLayoutVega = (RelativeLayout) view;
                        } else if (viewId == R.id.rl_title8_theta) {
                            titleLayoutTheta = (RelativeLayout) view;
                        } else if (viewId == R.id.rl_title9_rho) {
                            titleLayoutRho = (RelativeLayout) view;
                        }
                    });
            Flowable<Integer> sortViewIds2 = Flowable.just(R.id.iv_sort_5_delta, R.id.iv_sort_6_gamma, R.id.iv_sort_7_vega, R.id.iv_sort_8_theta, R.id.iv_sort_9_rho);
            // Built after the Greek title fields above are assigned, for the same capture reason
            // as the base four.
            Flowable<RelativeLayout> titleLayouts2 = Flowable.just(titleLayoutDelta, titleLayoutGamma, titleLayoutVega, titleLayoutTheta, titleLayoutRho);
            // Concatenation keeps the base four first, so sort indexes 4 to 8 land on the Greek
            // columns.
            sortViewIds = Flowable.concat(sortViewIds, sortViewIds2);
            titleLayouts = Flowable.concat(titleLayouts, titleLayouts2);
        }
        sortViewIds.map(integer -> {
                    ImageView imageView = rootView.findViewById(integer);
                    // Tag -1 is the starting sort state that setSortMapValue reads back.
                    imageView.setTag(-1);
                    return imageView;
                })
                .subscribe(view -> {
                    sortImageViews.add(view);
                });

        titleLayouts.subscribe(layout -> {
            layout.setOnClickListener(this);
        });
        // The title scroller joins the shared scroll group first. The summary row and each list
        // row join later through bindScrollView and are moved to its offset.
        bindScrollView(titleScrollView);
        if (app.mConfigInfo.isShowXiNaZiMu()) {
            initSummaryViews();
            bindScrollView(contentScrollView);
        }
        // The watermark is drawn only when it is enabled and environmentName is 1.
        if (app.mConfigInfo.isWaterMarkEnabled() && app.environmentName == 1) {
            FrameLayout rlMain = rootView.findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, rlMain);
        }
    }

    @SuppressLint("CheckResult")
    private void initSummaryViews() {
        // The summary row stays hidden until handleQueryResult sees at least one record.
        summaryLayout.setVisibility(View.GONE);
        // The summary content scroller takes the title scroller's layout params so both line up.
        contentScrollView.setLayoutParams(titleScrollView.getLayoutParams());

        Flowable.just(R.id.ll_hz_head, R.id.ll_hz_content1, R.id.ll_hz_content2,
                        R.id.ll_hz_content3, R.id.ll_hz_content4_delta, R.id.ll_hz_content5_gamma,
                        R.id.ll_hz_content6_vega, R.id.ll_hz_content7_theta, R.id.ll_hz_content8_rho)
                .map(viewId -> (View) rootView.findViewById(viewId))
                .subscribe(view -> {
                    // The head cell copies the first title cell's size; every other cell uses the
                    // shared one-fifth width.
                    if (view.getId() == R.id.ll_hz_head) {
                        view.setLayoutParams(titleLayout1.getLayoutParams());
                    } else {
                        view.setLayoutParams(itemLayoutParams);
                    }
                });

        // updateSummary matches these views by id, not by list position, so the order here only
        // decides the order of visits.
        Flowable.just(R.id.tv_hz_filed2, R.id.tv_hz_filed3, R.id.tv_hz_filed4,
                        R.id.tv_hz_filed6, R.id.tv_hz_filed7_delta, R.id.tv_hz_filed8_gamma,
                        R.id.tv_hz_filed9_vega, R.id.tv_hz_filed10_theta, R.id.tv_hz_filed11_rho)
                .map(viewId -> (TextView) rootView.findViewById(viewId))
                .subscribe(view -> {
                    summaryTextViews.add(view);
                });
    }

    /**
     * Reads the position-list section of the trade configuration. 'cn' is the column count, 'ccfx'
     * is the field key later read into each row's type, and each 'cN' entry is a comma-separated
     * record. In that record, the value at index 1 is the label, index 4 is the default-sort flag,
     * and index 3 is a colon-separated part whose index 1 is the field key.
     */
    private void initColumnConfig() {
        iniFile = app.getTradeCfg();
        String section = "opt_期权下单持仓列表";
        int columnCount = iniFile.ReadInt(section, "cn", 0);
        ccfxKey = iniFile.ReadInt(section, "ccfx", 0);
        List<String> headLabels = new ArrayList<>();
        int filedKey;
        StringBuilder headLabel = new StringBuilder();
        for (int i = 0; i < columnCount; i++) {
            String columnName = "c" + (i + 1);
            String column = iniFile.ReadString(section, columnName, "");
            String label = STD.getValue(column, 1, ',');
            int defVal = STD.getValueInt(column, 4, ',');
            String paixu = STD.getValue(column, 3, ',');
            filedKey = STD.getValueInt(paixu, 1, ':');
            if (defVal == 1) {
                mSortMap.put(filedKey, -1);
            }
            L.i(TAG, "filedKey:" + filedKey + " label:" + label);
            // Label matches choose which keys feed the name, average price, current price and
            // profit handling. When several labels match, the last one wins; a key with no match
            // stays 0.
            if (label.contains("合约名称")) {
                hyNameKey = filedKey;
            }
            if (label.contains("均价")) {
                avgPriceKey = filedKey;
            }
            if (label.contains("现价")) {
                nowPriceKey = filedKey;
            }
            if (label.contains("盈亏")) {
                pnlKey = filedKey;
            }
            headLabel.append(label);
            // Columns at indexes 1 and 3 are joined with the next column as 'a/b'. Six columns
            // give four headers (c1, c2/c3, c4/c5, c6), and eleven give the nine headers needed
            // with Greek columns.
            if (i != 1 && i != 3) {
                headLabels.add(headLabel.toString());
                headLabel.delete(0, headLabel.length());
            } else {
                headLabel.append("/");
            }
            filedKeys.add(filedKey);
        }
        int i1 = 0;
        // Labels are assigned by index, so headLabels needs at least as many entries as
        // headTextViews; otherwise get throws IndexOutOfBoundsException.
        for (TextView textView : headTextViews) {
            textView.setText(headLabels.get(i1));
            i1++;
        }
        // The adapter is created once filedKeys is complete, because every row binding indexes
        // into it.
        initAdapter();
    }

    private void initAdapter() {
        adapter = new QuickAdapter<PositionInfo>(context, R.layout.ql_item_listview_orderopen) {
            @SuppressLint("CheckResult")
            @Override
            protected void convert(BaseAdapterHelper helper, PositionInfo bean) {
                // Every cell of a reused row is made visible again and given the one-fifth width
                // on each bind.
                Flowable<Integer> filedIds = Flowable.just(R.id.ll_filed, R.id.ll_filed1, R.id.ll_filed2);
                filedIds = app.mConfigInfo.isShowXiNaZiMu()
                        ? Flowable.concat(filedIds, Flowable.just(R.id.ll_filed3_delta, R.id.ll_filed4_gamma, R.id.ll_filed5_vega, R.id.ll_filed6_theta, R.id.ll_filed7_rho))
                        : filedIds;
                filedIds.map(viewId -> (View) helper.getView(viewId))
                        .subscribe(view -> {
                            view.setVisibility(View.VISIBLE);
                            view.setLayoutParams(itemLayoutParams);
                        });

                HScrollViewZx horizontalScrollView = (HScrollViewZx) helper.getView(R.id.hsvc_item);
                // Each row joins the shared scroll group so it tracks the header. Views already in
                // the group are skipped by bindScrollView.
                bindScrollView(horizontalScrollView);

                TextView tcCcfx = (TextView) helper.getView(R.id.tv_ccfx);
                tcCcfx.setVisibility(View.VISIBLE);
                // Covered rows (bdFlag 1) are checked first and shown in yellow. Otherwise type 0
                // reads 权利 in the up colour, and any other type reads 义务 in the down colour.
                tcCcfx.setText(bean.bdFlag == 1 ? "备兑" : bean.type == 0 ? "权利" : "义务");
                tcCcfx.setTextColor(getResources().getColor(bean.bdFlag == 1 ? R.color.ql_yellow : bean.type == 0 ? R.color.ql_price_up : R.color.ql_price_down));
                tcCcfx.setBackgroundResource(bean.bdFlag == 1 ? R.drawable.bg_rectangle_yellow : bean.type == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green);

                List<TextView> textViews = new ArrayList<>();
                Flowable<Integer> textViewIds = Flowable.just(R.id.tv_filed1, R.id.tv_filed2, R.id.tv_filed3, R.id.tv_filed4, R.id.tv_filed5, R.id.tv_filed6);
                textViewIds = app.mConfigInfo.isShowXiNaZiMu()
                        ? Flowable.concat(textViewIds, Flowable.just(R.id.tv_filed7_delta, R.id.tv_filed8_gamma, R.id.tv_filed9_vega, R.id.tv_filed10_theta, R.id.tv_filed11_rho))
                        : textViewIds;
                textViewIds.map(helper::getView)
                        .subscribe(view -> textViews.add((TextView) view));

                // Text view i shows the value under filedKeys at index i. With Greek columns there
                // are eleven text views, so filedKeys needs eleven keys.
                int i = 0;
                for (TextView textView : textViews) {
                    int key = filedKeys.get(i++);
                    String value = bean.reponseValues.get(key);
                    // Keys 31, 212, 34 and 287 are shown without a decimal point; keys 22 and 737
                    // get a market icon on the left.
                    switch (key) {
                        case 31:
                        case 212:
                            value = NumConverter.removeDecimalPoint(value);
                            break;
                        case 22:
                        case 737:
                            HqUtil.showBDMarketDrawableLeft(context, textView, bean.tradeMarket);
                            break;
                        case 34:
                        case 287:
                            value = NumConverter.removeDecimalPoint(value);
                            break;
                    }
                    // Greek keys take their text from the bean's Greek fields rather than the raw
                    // response map.
                    if (ToolUtil.isXiNaZiMuKey(key)) {
                        value = ToolUtil.getXiNaZiMuValue(key, bean);
                    }
                    value = TextUtils.isEmpty(value) ? "" : value;
                    textView.setText(value);
                    // i has already been advanced, so i - 1 == 5 is the sixth text view. Its text
                    // takes the down colour when it contains '-' and the up colour otherwise:
                    // '-12.50' is down and '8.00' is up.
                    if (i - 1 == 5 && !TextUtils.isEmpty(value)) {
                        textView.setTextColor(SkinManager.getInstance().getColor(value.contains("-") ? R.color.ql_price_down : R.color.ql_price_up));
                    } else {
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    }
                }
                // Binding the selected row refreshes selectedPosition, so the order builders use
                // the row shown as highlighted.
                if (bean.isSelected) {
                    selectedPosition = bean;
                }
                helper.getView(R.id.ll_group).setBackgroundColor(bean.isSelected ? SkinManager.getInstance().getColor(R.color.ql_item_click) : Color.WHITE);
                // The menu shows only on the selected row whose expanded flag is true.
                boolean isShowMenu = bean.isSelected && Boolean.TRUE.equals(expandedMap.get(bean.hydm + "&" + bean.type + "&" + bean.bdFlag));
                helper.getView(R.id.ll_menu).setVisibility(isShowMenu ? View.VISIBLE : View.GONE);

                // Both halves of the row send taps to itemClickListener with the adapter position.
                // The two menu buttons start close (0) and reverse (1) through entrustListener.
                RxViewUtil.clicks(1000, view -> itemClickListener.onItemClick(null, view, helper.getPosition(), helper.getPosition()), helper.getView(R.id.ll_item_title), helper.getView(R.id.ll_item_content));
                RxViewUtil.clicks(helper.getView(R.id.tv_pc), 1000, () -> entrustListener.onEntrust(0));
                RxViewUtil.clicks(helper.getView(R.id.tv_fs), 1000, () -> entrustListener.onEntrust(1));
            }
        };
        listView.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    private void updateSummary() {
        // TradeUtil returns totals in a fixed order: indexes 0 and 1 for the second and third
        // columns, 2 for profit, and 3 to 7 for the five Greeks. Nothing is drawn when it returns
        // null or an empty list.
        final List<Double> sumList = TradeUtil.positionHuiZongCalculate(positionList);
        if (sumList == null || sumList.isEmpty()) return;
        Flowable.fromIterable(summaryTextViews)
                .subscribe(view -> {
                    if (view.getId() == R.id.tv_hz_filed2) {
                        view.setText(DecimalFormatUtil.format0(sumList.get(0)));
                    } else if (view.getId() == R.id.tv_hz_filed3) {
                        view.setText(DecimalFormatUtil.format0(sumList.get(1)));
                    } else if (view.getId() == R.id.tv_hz_filed4) {
                        view.setText("- - - -");
                    } else if (view.getId() == R.id.tv_hz_filed6) {
                        double pnl = sumList.get(2);
                        view.setText(DecimalFormatUtil.format3(pnl));
                        int colorUp = SkinManager.getInstance().getColor(R.color.text_red);
                        int colorDown = SkinManager.getInstance().getColor(R.color.text_blue);
                        // Negative profit uses text_blue; zero and above use text_red.
                        view.setTextColor(pnl < 0 ? colorDown : colorUp);
                    } else if (view.getId() == R.id.tv_hz_filed7_delta) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(sumList.get(3)));
                    } else if (view.getId() == R.id.tv_hz_filed8_gamma) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(sumList.get(4)));
                    } else if (view.getId() == R.id.tv_hz_filed9_vega) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(sumList.get(5)));
                    } else if (view.getId() == R.id.tv_hz_filed10_theta) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(sumList.get(6)));
                    } else if (view.getId() == R.id.tv_hz_filed11_rho) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(sumList.get(7)));
                    }
                });
    }

    /**
     * Polls positions through RxTimer with a first delay of 0 and a period of 15000.
     * onHiddenChanged and onPause cancel it.
     */
    private void startRefreshTimer() {
        RxTimer.interval(0, 15000, () -> {
            queryPositions();
        });
    }

    private void stopRefreshTimer() {
        RxTimer.cancelIntervalTimer();
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Code 3 with the 'DisconnectQQSucceed' text triggers a new query whether or not the login
        // and visibility checks pass; those checks only gate the log line.
        if (event.getCode() == 3) {
            Object obj = event.getData();
            if (obj instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) obj)) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    L.e(TAG, "--->持仓");
                }
                queryPositions();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // The timer is stopped on every change. It restarts, after a reset query, only when logged
        // in and becoming visible.
        stopRefreshTimer();
        if (app.isTradeLogin && !isHidden) {
            resetAndRefresh();
            startRefreshTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored contract so that a selection saved elsewhere is used by the next
        // query reply.
        selectedStock = initBase();
        L.d(TAG, "是否隐藏:" + isHidden());
        // Polling starts on resume only inside SubMainActivity with checkedId 4 or inside
        // OrderActivity, and only when logged in and not hidden.
        if ((requireActivity() instanceof SubMainActivity) && ((SubMainActivity) requireActivity()).checkedId == 4 && app.isTradeLogin && !isHidden()) {
            startRefreshTimer();
        }
        if ((requireActivity() instanceof OrderActivity) && app.isTradeLogin && !isHidden()) {
            startRefreshTimer();
        }
    }

    /**
     * Returns the contract the row click handler saved under 'hyinfo', or null when nothing is
     * stored.
     */
    public ZxStockInfo initBase() {
        String value = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return new Gson().fromJson(value, ZxStockInfo.class);
    }

    public void resetAndRefresh() {
        // Clears forceShow and reloads the saved contract before querying, so the coming reply
        // reselects from stored state.
        forceShow = false;
        selectedStock = initBase();
        queryPositions();
    }

    public void refresh() {
        queryPositions();
    }

    /**
     * Shows the list and builds a request holding the account number and password. It sends only
     * when logged in with a trade connection, after pointing that connection at mainHandler;
     * dispatchMessage treats arg1 218 as the reply.
     */
    public void queryPositions() {
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition param = new TradePosition();
        param.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        param.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.isTradeLogin && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            RxJavaUtils.throttleFirst(queryEmitter, "", 1000, () -> app.mTradeqqNet.sendTradePosition218(param));
        }
    }

    private void notifySelected(PositionInfo positionInfo) {
        // The selection is reported only while the fragment is visible or forceShow is set.
        if (isVisible() || forceShow) {
            if (optionsInfoListener != null) {
                optionsInfoListener.loadPositionsInfo(positionInfo);
            }
        }
    }

    /**
     * Sends an order quantity in slices of at most maxQuantity, one message per slice. msg.what
     * counts the slices left: each step submits one slice and schedules what - 1 after dpTime, and
     * what 0 stops. With orderType 1, each step sends the same slice size on both beans.
     */
    private class MyHandler extends Handler {
        private OrderBean orderBean1;
        private OrderBean orderBean2;
        private OrderBean currentOrderBean;
        private final int maxQuantity;
        private int totalCount;
        private int dpTime;

        public MyHandler(OrderBean orderBean1, int num, OrderBean orderBean2) {
            this.orderBean1 = orderBean1;
            this.orderBean2 = orderBean2;
            this.maxQuantity = num;
            this.currentOrderBean = this.orderBean1;
            // totalCount is the ceiling of entrustNum / maxQuantity: 25 with a limit of 10 gives
            // 3, and 20 gives 2.
            totalCount = entrustNum;
            if (entrustNum % maxQuantity > 0) {
                totalCount = entrustNum / maxQuantity + 1;
            } else {
                totalCount = entrustNum / maxQuantity;
            }
            // pendingOrders is set to the slice count before the first send.
            pendingOrders = totalCount;
            dpTime = TradeUtilQQ.getDpTime();
        }

        public void start() {
            // The first message's what is the full slice count, sent without delay.
            sendEmptyMessageDelayed(totalCount, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int ordernum = msg.what;
            if (ordernum == 0) {
                this.removeMessages(ordernum);
            } else {
                if (orderType == 0) {
                    // With a remainder, the last message (what 1) carries it, and the others carry
                    // (entrustNum - remainder) / (totalCount - 1), which equals maxQuantity: 25 by
                    // 10 gives 10, 10, 5. With no remainder, each slice is entrustNum /
                    // totalCount: 20 by 10 gives 10, 10.
                    if (entrustNum % maxQuantity > 0) {
                        if (msg.what == 1) {
                            currentOrderBean.wtNum = entrustNum % maxQuantity;
                        } else {
                            currentOrderBean.wtNum = (entrustNum - entrustNum % maxQuantity) / (totalCount - 1);
                        }
                    } else {
                        currentOrderBean.wtNum = entrustNum / totalCount;
                    }
                    if (app != null && app.mTradeqqNet != null) {
                        app.mTradeqqNet.submitOrder(currentOrderBean);
                    }
                    L.i("insen", "" + this.currentOrderBean.wtNum);
                    L.i("insen", "num=" + msg.what);
                    L.i("insen", "mOrderBean=" + currentOrderBean.wtNum);
                    // The next slice follows after the configured delay.
                    sendEmptyMessageDelayed(msg.what - 1, dpTime);
                } else if (orderType == 1) {
                    // Reverse orders reuse the same slice arithmetic, copy the size to the second
                    // bean, and submit the first bean and then the second in each step.
                    if (entrustNum % maxQuantity > 0) {
                        if (msg.what == 1) {
                            orderBean1.wtNum = entrustNum % maxQuantity;
                        } else {
                            orderBean1.wtNum = (entrustNum - entrustNum % maxQuantity) / (totalCount - 1);
                        }
                    } else {
                        orderBean1.wtNum = entrustNum / totalCount;
                    }
                    orderBean2.wtNum = orderBean1.wtNum;
                    if (app != null && app.mTradeqqNet != null) {
                        app.mTradeqqNet.submitOrder(orderBean1);
                    }
                    L.i("insen", "" + orderBean1.wtNum);
                    L.i("insen", "num=" + msg.what);
                    L.i("insen", "mOrderBean=" + orderBean1.wtNum);
                    orderBean2.wtNum = orderBean1.wtNum;
                    if (app != null && app.mTradeqqNet != null) {
                        app.mTradeqqNet.submitOrder(orderBean2);
                    }
                    L.i("insen", "" + orderBean2.wtNum);
                    L.i("insen", "num=" + msg.what);
                    L.i("insen", "mOrderBean=" + orderBean2.wtNum);
                    sendEmptyMessageDelayed(msg.what - 1, dpTime);
                }
            }
        }
    }

    /**
     * Final step of a reverse order flow or of any failure. It shows the first recorded error if
     * there is one, clears the errors, resets orderType to -1 and queries again so the list shows
     * the new holdings.
     */
    private void onPendingOrderDone() {
        try {
            if (orderErrorMsgs.size() > 0 && !TextUtils.isEmpty(orderErrorMsgs.get(0))) {
                showToast(orderErrorMsgs.get(0));
            }
            orderErrorMsgs.clear();
            orderType = -1;
            queryPositions();
        } catch (Exception e) {
            orderErrorMsgs.clear();
            L.e(TAG, e.toString());
        }
    }

    /**
     * Quote replies arrive on the main thread through EventBus. Result 100 for arg1 145 and arg2
     * 36 carries the StockInfo list, which is merged into the rows before totals, sorting and
     * redraw. Results -100, 102 and 106 for arg2 36 still total, sort and redraw the rows without
     * new quotes.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(ResponseEvent event) {
        int respCode = event.getResult();
        int hqFunc = event.getArg2();
        Object obj = event.getObj();
        switch (respCode) {
            case 100:
                if (event.getArg1() == 145 && hqFunc == 36) {
                    // Quotes are ignored while the list is empty.
                    if (positionList == null || positionList.size() == 0) return;
                    List<StockInfo> stocks = (List<StockInfo>) obj;
                    applyStockInfo(stocks);
                    updateSummary();
                    TradeUtil.sortPositionData(positionList, mSortMap);
                    adapter.replaceData(positionList);
                }
                break;
            case -100:
            case 102:
            case 106:
                if (hqFunc == 36) {
                    updateSummary();
                    TradeUtil.sortPositionData(positionList, mSortMap);
                    adapter.replaceData(positionList);
                }
                break;
        }
    }

    /**
     * Returns the first quote whose zqdm equals the row's hydm. Market is not compared, and null
     * comes back when no quote list has arrived or nothing matches.
     */
    private StockInfo findStockInfo(PositionInfo positionInfo) {
        if (stockInfoList == null || positionInfo == null) {
            return null;
        }
        for (StockInfo stockInfo : stockInfoList) {
            if (TextUtils.equals(positionInfo.hydm, stockInfo.zqdm)) {
                return stockInfo;
            }
        }
        return null;
    }

    /**
     * Stores the quote list, then fills each quoted row with scaled prices, expiry date and days,
     * Greeks and volume unit. It also fills empty current and average prices, may recompute
     * floating profit and market value, and adds cjsz to totalPnl. Rows without a quote keep their
     * query values.
     */
    private void applyStockInfo(List<StockInfo> stockInfos) {
        stockInfoList = stockInfos;
        totalPnl = 0.0;
        for (PositionInfo positionInfo : positionList) {
            StockInfo stockInfo = findStockInfo(positionInfo);
            if (stockInfo == null) {
                continue;
            }
            positionInfo.bdZqlb = stockInfo.zqlb;
            // Raw integer quote prices go through Int2Decimal with priceTimes as both the scale
            // and the number of decimal places.
            positionInfo.buyPrice = NumConverter.Int2Decimal(stockInfo.buy, stockInfo.priceTimes, stockInfo.priceTimes);
            positionInfo.sellPrice = NumConverter.Int2Decimal(stockInfo.sell, stockInfo.priceTimes, stockInfo.priceTimes);
            positionInfo.zrjsjPrice = NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
            positionInfo.dqDate = String.valueOf(stockInfo.dqDate);
            positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate), DateUtils.getCurDate());
            // One expression assigns the raw zxj to the row and its converted value to xqj.
            positionInfo.xqj = NumConverter.Int2Decimal(positionInfo.zxj = stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
            // An empty or non-positive current price falls back to the quote's jrjsj when that is
            // positive, and to now otherwise.
            if (StringUtils.isEmpty(positionInfo.nowPrice) || NumberUtil.parseDouble(positionInfo.nowPrice) <= 0) {
                if (stockInfo.jrjsj > 0) {
                    positionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                } else {
                    positionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                }
            }
            // The configured current-price column gets the same fallback, so it never shows an
            // empty or zero price for a quoted row.
            String priceValue = positionInfo.reponseValues.get(nowPriceKey);
            if (TextUtils.isEmpty(priceValue) || NumberUtil.parseDouble(priceValue) <= 0) {
                positionInfo.reponseValues.put(nowPriceKey, positionInfo.nowPrice);
            }
            // When the response left the average price empty, it becomes buyCb / (num × VOLUNIT)
            // at priceTimes places, rounded half up: buyCb 1500, num 2, VOLUNIT 10000 and
            // priceTimes 4 give 0.0750. An unparsable field, or num 0 (an infinite quotient that
            // BigDecimal.valueOf rejects), throws and stores 0.00.
            if (TextUtils.isEmpty(positionInfo.reponseValues.get(avgPriceKey))) {
                try {
                    String avgPrice = BigDecimal.valueOf(Float.parseFloat(positionInfo.buyCb) / (Float.parseFloat(positionInfo.num) * stockInfo.VOLUNIT))
                            .setScale(stockInfo.priceTimes, RoundingMode.HALF_UP).toString();
                    positionInfo.reponseValues.put(avgPriceKey, avgPrice);
                } catch (Exception e) {
                    positionInfo.reponseValues.put(avgPriceKey, "0.00");
                }
            }
            if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
                try {
                    // An empty or non-positive num sets profit, market value and the profit column
                    // to 0.
                    if (TextUtils.isEmpty(positionInfo.num) || (Integer.parseInt(positionInfo.num) <= 0)) {
                        positionInfo.fdyk = "0";
                        positionInfo.cjsz = "0";
                        positionInfo.reponseValues.put(pnlKey, "0");
                    } else {
                        int num = Integer.parseInt(positionInfo.num);
                        double nowPrice = NumberUtil.parseDouble(positionInfo.nowPrice);
                        double cbj = NumberUtil.parseDouble(positionInfo.CBJ);
                        // Type 0: profit is (now − cost) × num × unit and market value is
                        // positive. Now 0.12, cost 0.10, num 3 and unit 10000 give 600.00 and
                        // 3600.00.
                        if (positionInfo.type == 0) {
                            double marketValue = nowPrice * num * stockInfo.VOLUNIT;
                            double pnl = (nowPrice - cbj) * num * stockInfo.VOLUNIT;
                            positionInfo.fdyk = NumConverter.getDoubleValue2String(pnl, 2);
                            positionInfo.cjsz = NumConverter.getDoubleValue2String(marketValue, 2);
                            positionInfo.reponseValues.put(pnlKey, positionInfo.fdyk);
                        } else {
                            double pnlValue;
                            double marV;
                            // Other types: profit is (|cost| − now) × num × unit and market value
                            // is forced non-positive. Cost 0.15, now 0.12, num 2 and unit 10000
                            // give 600.00 and -2400.00.
                            pnlValue = (Math.abs(cbj) - nowPrice) * num * stockInfo.VOLUNIT;
                            marV = nowPrice * num * stockInfo.VOLUNIT;
                            if (marV > 0) {
                                marV = -marV;
                            }
                            positionInfo.fdyk = NumConverter.getDoubleValue2String(pnlValue, 2);
                            positionInfo.cjsz = NumConverter.getDoubleValue2String(marV, 2);
                            positionInfo.reponseValues.put(pnlKey, positionInfo.fdyk);
                        }
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
            positionInfo.delta = String.valueOf(stockInfo.Delta);
            positionInfo.gamma = String.valueOf(stockInfo.Gamma);
            positionInfo.vega = String.valueOf(stockInfo.Vega);
            positionInfo.theta = String.valueOf(stockInfo.Theta);
            positionInfo.rho = String.valueOf(stockInfo.Rho);
            positionInfo.unit = stockInfo.VOLUNIT;
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                totalPnl += ValueOfUtils.doubleValueof(positionInfo.cjsz);
            }
        }
        // The total is posted once per quote batch as MultiEvent code 10.
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            EventBus.getDefault().post(new MultiEvent(10, totalPnl));
        }
    }

    /**
     * Shows the server's prompt text. OK continues the step that a 134 reply with no prompt takes
     * directly, chosen by orderType; cancel does nothing.
     */
    private void showConfirm(String promptContent) {
        boolean isBoolean = false;
        showDialogWithCallback("期权下单", promptContent, "确定", isBoolean, new IClickCallBack() {
            @Override
            public void onClickOk() {
                switch (orderType) {
                    case 0:
                        submitCloseOrder();
                        break;
                    case 1:
                        submitReverseOrder();
                        break;
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    /**
     * Tapping a different row selects it, saves it as the remembered contract and notifies the
     * listener. Tapping the already selected row notifies again and toggles its action menu.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PositionInfo positionInfo = positionList.get(position);
            // The selected index is recomputed from the rows' isSelected flags, not taken from
            // currentPosition.
            currentPosition = TradeUtil.getSelectedPosition(positionList);
            if (currentPosition != position) {
                selectedPosition = positionInfo;
                ZxStockInfo stockInfo = new ZxStockInfo();
                stockInfo.name = positionInfo.hyName;
                // Market 1 maps to 18 and any other value to 19; handleQueryResult maps 18 back to
                // 1 and anything else to 2.
                stockInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                stockInfo.zqdm = positionInfo.hydm;
                stockInfo.hytype = positionInfo.hyType;
                stockInfo.bdFlag = positionInfo.bdFlag;
                stockInfo.openType = positionInfo.type;
                selectedStock = stockInfo;
                // Saving under 'hyinfo' lets initBase restore this selection after a refresh or
                // resume.
                SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
                boolean isAddzx = false;
                // Scans the app's watchlist by code and passes whether this contract is already in
                // it to updateAddZxItem.
                for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
                    if (TextUtils.equals(zxStockInfo.zqdm, positionInfo.hydm)) {
                        isAddzx = true;
                        break;
                    }
                }
                if (getActivity() instanceof SubMainActivity) {
                    SubMainActivity activity = (SubMainActivity) getActivity();
                    if (activity != null && activity.rightMenuFragment != null) {
                        activity.rightMenuFragment.updateAddZxItem(isAddzx);
                    }
                }
                positionInfo.isSelected = true;
                // Only the previous row's flag is cleared, by index, which leaves one row
                // selected.
                if (currentPosition != -1) {
                    positionList.get(currentPosition).isSelected = false;
                }
                currentPosition = position;
                if (optionsInfoListener != null) {
                    optionsInfoListener.onPositionClick(positionInfo);
                }
                adapter.replaceData(positionList);
            } else {
                if (optionsInfoListener != null) {
                    optionsInfoListener.onPositionClick(positionList.get(position));
                }
                String expandKey = positionInfo.hydm + "&" + positionInfo.type + "&" + positionInfo.bdFlag;
                if (Boolean.TRUE.equals(expandedMap.get(expandKey))) {
                    expandedMap.put(expandKey, false);
                } else {
                    expandedMap.put(expandKey, true);
                }
                // Only redraws; positionList itself stays as it was.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Index 0 comes from the close button and 1 from the reverse button. Before branching, it
     * refreshes the market-price flag and slicing settings and records orderType, which the reply
     * handlers and the prompt callback read later. Rows of type 0 go straight to sendMarketOrder;
     * other rows open the close or reverse confirmation.
     */
    private final EntrustPoupWindow.OnEntrustListener entrustListener = new EntrustPoupWindow.OnEntrustListener() {
        @Override
        public void onEntrust(int typeIndex) {
            isMarketPrice = PriceType.isSpecialPriceType(priceType);
            updateDivideConfig(isMarketPrice);
            orderType = typeIndex;
            switch (typeIndex) {
                case 0:
                    if (selectedPosition == null) {
                        return;
                    }
                    if (selectedPosition.type == 0) {
                        sendMarketOrder();
                    } else {
                        submitCloseOrder();
                    }
                    break;
                case 1:
                    if (selectedPosition == null) {
                        return;
                    }
                    if (selectedPosition.type == 0) {
                        sendMarketOrder();
                    } else {
                        submitReverseOrder();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the two legs of a reverse. The first has kpcFlag 2 and keeps the row's bdFlag; the
     * second has kpcFlag 1 and, on covered rows, bdFlag 0. Uncovered rows use mmlb 2 for type 0
     * and 1 otherwise, and covered rows use 1. Both legs take the price from orderFields, the
     * price type from priceType, and the quantity from kysl with any decimal part dropped.
     */
    private void sendCloseOrders() {
        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        OrderBean mOrderBean1 = new OrderBean();
        mOrderBean1.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean1.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean1.gdzh = selectedPosition.gdzh;
        mOrderBean1.hydm = selectedPosition.hydm;
        mOrderBean1.market = selectedPosition.tradeMarket;
        mOrderBean1.kpcFlag = 2;
        mOrderBean1.bdFlag = selectedPosition.bdFlag;
        if (mOrderBean1.bdFlag == 0) {
            mOrderBean1.mmlb = selectedPosition.type == 0 ? 2 : 1;
        } else {
            mOrderBean1.mmlb = 1;
            mOrderBean1.bdFlag = selectedPosition.bdFlag;
        }
        mOrderBean1.wtPrice = orderFields.get(priceFieldName);
        mOrderBean1.jglb = priceType;

        OrderBean mOrderBean2 = new OrderBean();
        mOrderBean2.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean2.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean2.gdzh = selectedPosition.gdzh;
        mOrderBean2.hydm = selectedPosition.hydm;
        mOrderBean2.market = selectedPosition.tradeMarket;
        mOrderBean2.kpcFlag = 1;
        mOrderBean2.bdFlag = selectedPosition.bdFlag;
        if (mOrderBean2.bdFlag == 0) {
            mOrderBean2.mmlb = selectedPosition.type == 0 ? 2 : 1;
        } else {
            mOrderBean2.mmlb = 1;
            mOrderBean2.bdFlag = 0;
        }
        mOrderBean2.wtPrice = orderFields.get(priceFieldName);
        mOrderBean2.jglb = priceType;
        entrustNum = 0;
        if (selectedPosition.kysl.contains(".")) {
            entrustNum = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            entrustNum = Integer.parseInt(selectedPosition.kysl);
        }
        // Slicing applies only when it is enabled and the quantity is above the limit. Otherwise
        // both legs are submitted whole with pendingOrders set to 1.
        if (divideEnabled && entrustNum > divideCount) {
            MyHandler handler = new MyHandler(mOrderBean1, divideCount, mOrderBean2);
            handler.start();
        } else {
            mOrderBean1.wtNum = entrustNum;
            mOrderBean2.wtNum = entrustNum;
            pendingOrders = 1;
            app.mTradeqqNet.submitOrder(mOrderBean1);
            app.mTradeqqNet.submitOrder(mOrderBean2);
        }
    }

    /**
     * Sends the single close order for the confirmed row: kpcFlag 2, mmlb 2 for type 0 and 1
     * otherwise, the entered price and price type, and the quantity from kysl. When slicing
     * applies, it goes through MyHandler with no second bean.
     */
    private void sendOrder() {
        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        showProgress("委托中，请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        OrderBean mOrderBean = new OrderBean();
        mOrderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean.gdzh = selectedPosition.gdzh;
        mOrderBean.hydm = selectedPosition.hydm;
        mOrderBean.market = selectedPosition.tradeMarket;
        mOrderBean.kpcFlag = 2;
        mOrderBean.bdFlag = selectedPosition.bdFlag;
        mOrderBean.mmlb = selectedPosition.type == 0 ? 2 : 1;
        mOrderBean.wtPrice = orderFields.get(priceFieldName);
        mOrderBean.jglb = priceType;
        entrustNum = 0;
        if (selectedPosition.kysl.contains(".")) {
            entrustNum = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            entrustNum = Integer.parseInt(selectedPosition.kysl);
        }
        if (divideEnabled && entrustNum > divideCount) {
            MyHandler handler = new MyHandler(mOrderBean, divideCount, null);
            handler.start();
        } else {
            mOrderBean.wtNum = entrustNum;
            pendingOrders = 1;
            app.mTradeqqNet.submitOrder(mOrderBean);
        }
    }

    /**
     * Parses the available quantity, refuses 0 with a message, and opens the confirm dialog whose
     * OK calls sendOrder. The content list is put into the Bundle before it is filled; the lines
     * still reach the dialog because the Bundle holds that same list object.
     */
    private void submitCloseOrder() {
        if (selectedPosition == null) return;
        entrustNum = 0;
        if (selectedPosition.kysl.contains(".")) {
            entrustNum = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            entrustNum = Integer.parseInt(selectedPosition.kysl);
        }
        if (entrustNum == 0) {
            showMessageDialog("您要平仓的合约可用数量为0，请选择有效合约进行平仓");
            return;
        }
        Bundle data = new Bundle();
        data.putString("order_name", "委托确认");
        List<String> contents = new ArrayList<>();
        data.putStringArrayList("order_content", (ArrayList<String>) contents);
        contents.add("合约名称:" + selectedPosition.hyName);
        contents.add("合约代码:" + selectedPosition.hydm);
        contents.add("委托价格:" + entrustPrice);
        // Stores the entrust price where sendOrder reads it.
        orderFields.put(priceFieldName, entrustPrice);
        contents.add("委托数量:" + entrustNum);
        contents.add("交易类型:" + (selectedPosition.type == 0 ? "卖出平仓" : "买入平仓"));
        // For uncovered type-1 rows, the released margin is estimated pro rata: marginAmount 3000,
        // holdCount 3 and quantity 2 give 2000.0. A parse error skips the line.
        if (selectedPosition.type == 1 && selectedPosition.bdFlag == 0) {
            try {
                float gdSbj = Float.parseFloat(marginAmount) / Float.parseFloat(holdCount) * entrustNum;
                if (!StringUtils.isNumeric(String.valueOf(gdSbj))) {
                    gdSbj = 0.00f;
                }
                L.i(TAG, "占用保证金:" + marginAmount + " 实际持仓张数:" + holdCount + "委托张数:" + entrustNum);
                contents.add("释放保证金:" + gdSbj + " (预估值,仅供参考)");
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }

        // With slicing on and a quantity above the limit, one line describes the split. 25 with a
        // limit of 10 reads 3 orders, the first 2 of 10 and the last of 5; 20 reads 2 orders of 10
        // each.
        if (divideEnabled) {
            if (entrustNum > divideCount) {
                int totle = 0;
                if (entrustNum % divideCount > 0) {
                    totle = entrustNum / divideCount + 1;
                } else {
                    totle = entrustNum / divideCount;
                }
                int yushu = entrustNum % divideCount;
                if (yushu == 0) {
                    contents.add("将分成" + totle + "笔委托,每笔" + divideCount + "张");
                } else {
                    contents.add("将分成" + totle + "笔委托,前" + (totle - 1) + "笔每笔" + divideCount + "张，最后1笔" + yushu + "张");
                }
            }
        }

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(data);
        confirmDialog.setConfirmListener(confirmListener);
        confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Runs the same checks as the close flow. The dialog lists a closing block and then, after a
     * blank line, an opening block of the same quantity; its OK runs sendCloseOrders.
     */
    private void submitReverseOrder() {
        visible = true;
        if (selectedPosition == null) return;
        entrustNum = 0;
        if (selectedPosition.kysl.contains(".")) {
            entrustNum = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            entrustNum = Integer.parseInt(selectedPosition.kysl);
        }
        if (entrustNum == 0) {
            showMessageDialog("您要快捷反手的合约可用数量为0，请选择有效合约进行快捷反手");
            return;
        }
        Bundle data = new Bundle();
        data.putString("order_name", "委托确认");
        List<String> contents = new ArrayList<>();
        data.putStringArrayList("order_content", (ArrayList<String>) contents);
        contents.add("合约名称:" + selectedPosition.hyName);
        contents.add("合约代码:" + selectedPosition.hydm);
        contents.add("委托价格:" + entrustPrice);
        orderFields.put(priceFieldName, entrustPrice);
        contents.add("委托数量:" + entrustNum);
        contents.add("交易类型:" + (selectedPosition.type == 0 ? "卖出平仓" : "买入平仓"));
        if (selectedPosition.type == 1 && selectedPosition.bdFlag == 0) {
            try {
                float gdSbj = Float.parseFloat(marginAmount) / Float.parseFloat(holdCount) * entrustNum;
                if (!StringUtils.isNumeric(String.valueOf(gdSbj))) {
                    gdSbj = 0.00f;
                }
                L.i(TAG, "占用保证金:" + marginAmount + " 实际持仓张数:" + holdCount + "委托张数:" + entrustNum);
                contents.add("释放保证金:" + gdSbj + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        if (divideEnabled) {
            if (entrustNum > divideCount) {
                int totle = 0;
                if (entrustNum % divideCount > 0) {
                    totle = entrustNum / divideCount + 1;
                } else {
                    totle = entrustNum / divideCount;
                }
                int yushu = entrustNum % divideCount;
                if (yushu == 0) {
                    contents.add("将分成" + totle + "笔委托,每笔" + divideCount + "张");
                } else {
                    // The post-decrement prints the total first and the lowered value after it, so
                    // the text matches the close dialog: 25 by 10 reads 3 orders, the first 2 of
                    // 10.
                    contents.add("将分成" + totle-- + "笔委托,前" + (totle) + "笔每笔" + divideCount + "张，最后1笔" + yushu + "张");
                }
            }
        }

        contents.add(" ");
        contents.add("合约名称:" + selectedPosition.hyName);
        contents.add("合约代码:" + selectedPosition.hydm);
        contents.add("委托价格:" + entrustPrice);
        orderFields.put(priceFieldName, entrustPrice);
        contents.add("委托数量:" + entrustNum);
        contents.add("交易类型:" + (selectedPosition.type == 0 ? "卖出开仓" : "买入开仓"));
        //卖开单才显示保证金
        if (selectedPosition.type == 0 && selectedPosition.bdFlag == 0) {
            // The deposit comes from depositMap, and an empty or non-numeric value counts as 0.
            // The estimate is deposit × quantity at 2 places: 1200 × 3 gives 3600.00.
            String bzj = depositMap.get(selectedPosition.hydm);
            if (TextUtils.isEmpty(bzj) || !StringUtils.isNumeric(bzj)) {
                bzj = "0";
            }
            L.i(TAG, "bzj==" + bzj + ";wtNum===" + entrustNum);
            contents.add("保证金：" + NumConverter.multiply(bzj, entrustNum + "", 2) + " (预估值,仅供参考)");
        }

        if (divideEnabled) {
            if (entrustNum > divideCount) {
                int totle = 0;
                if (entrustNum % divideCount > 0) {
                    totle = entrustNum / divideCount + 1;
                } else {
                    totle = entrustNum / divideCount;
                }
                int yushu = entrustNum % divideCount;
                if (yushu == 0) {
                    contents.add("将分成" + totle + "笔委托,每笔" + divideCount + "张");
                } else {
                    contents.add("将分成" + totle + "笔委托,前" + (totle - 1) + "笔每笔" + divideCount + "张，最后1笔" + yushu + "张");
                }
            }
        }

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(data);
        confirmDialog.setConfirmListener(reverseConfirmListener);
        confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Sell order for type-0 rows, sent without a dialog. The account comes from the row's market,
     * with kpcFlag 2 and mmlb 2; the quantity is kysl cut to an int, or 1 when parsing fails. jglb
     * is set only for special price types, wtPrice only for a numeric entrust price, and one reply
     * is awaited.
     */
    private void sendMarketOrder() {
        OrderBean mOrderBean = new OrderBean();
        mOrderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean.gdzh = app.qqAccountInfo.getAccount(selectedPosition.tradeMarket);
        mOrderBean.hydm = selectedPosition.hydm;
        mOrderBean.market = selectedPosition.tradeMarket;
        mOrderBean.kpcFlag = 2;
        mOrderBean.mmlb = 2;
        mOrderBean.bdFlag = selectedPosition.bdFlag;

        isMarketPrice = PriceType.isSpecialPriceType(priceType);
        try {
            mOrderBean.wtNum = (int) Double.parseDouble(selectedPosition.kysl);
        } catch (Exception e) {
            mOrderBean.wtNum = 1;
            L.e(e.getMessage());
        }
        if (isMarketPrice) {
            mOrderBean.jglb = PriceType.getPriceScale(priceType, mOrderBean.fokFlag);
        }
        if (StringUtils.isNumeric(entrustPrice)) {
            mOrderBean.wtPrice = entrustPrice;
        }
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            pendingOrders = 1;
            TradeNetProcess.sendSellOrderRequest(app.mTradeqqNet, mOrderBean);
        }
    }

    /**
     * OK in the close dialog sends the single order.
     */
    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            sendOrder();
        }
    };

    /**
     * OK in the reverse dialog shows progress and then sends both legs.
     */
    private OrderConfirmDialog.OrderConfirmListerner reverseConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            showProgress("委托中，请稍后...");
            sendCloseOrders();
        }
    };

    /**
     * Routes trade replies. what 100 is success: arg1 218 is the position query, 217 goes to the
     * listener as is, 213 is an order acknowledgement, and 134 is a pre-order check. what 102 with
     * arg1 213 is an order failure; any other 102 hides the progress bar and reports an empty
     * selection.
     */
    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 218:
                        if (msg.obj instanceof MDBF) {
                            handleQueryResult((MDBF) msg.obj);
                        }
                        break;
                    case 217:
                        if (msg.obj instanceof MDBF) {
                            if (optionsInfoListener != null) {
                                optionsInfoListener.onPositionData((MDBF) msg.obj);
                            }
                        }
                        break;
                    case 213:
                        if (msg.obj instanceof String) {
                            String responseId = (String) msg.obj;
                            // Each acknowledgement counts down, and only the last closes progress
                            // and shows the response id it carried. After the 500 delay, a close
                            // queries again, while a reverse runs onPendingOrderDone, which also
                            // shows any recorded failure.
                            if (orderType == 0) {
                                pendingOrders--;
                                if (pendingOrders == 0) {
                                    dismissProgress();
                                    showDialog("委托成功", String.format("委托编号:%s", responseId), true);
                                    orderType = -1;
                                    RxTimer.timer(500, () -> queryPositions());
                                }
                            } else if (orderType == 1) {
                                pendingOrders--;
                                if (pendingOrders == 0) {
                                    dismissProgress();
                                    showDialog("委托成功", String.format("委托编号:%s", responseId), true);
                                    RxTimer.timer(500, () -> onPendingOrderDone());
                                }
                            }
                        }
                        break;
                    case 134:
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew mdbfNew = (MDBFNew) msg.obj;
                            // When field 0x81e is '1' or field 0x81d has text, the user first
                            // confirms that text. Otherwise the close or reverse confirmation
                            // opens at once.
                            String data = mdbfNew.getString(0x81e);
                            String sourceName = mdbfNew.getString(0x81d).trim();
                            if (TextUtils.equals("1", data) || !TextUtils.isEmpty(sourceName)) {
                                showConfirm(sourceName);
                                return;
                            }
                            switch (orderType) {
                                case 0:
                                    submitCloseOrder();
                                    break;
                                case 1:
                                    submitReverseOrder();
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 102:
                // Failures count down like successes, so the count still reaches 0, and the ending
                // step runs when the last reply arrives.
                if (msg.arg1 == 213 && (orderType == 0 || orderType == 1)) {
                    pendingOrders--;
                    orderErrorMsgs.add("委托失败");
                    if (pendingOrders == 0) {
                        dismissProgress();
                        RxTimer.timer(500, () -> onPendingOrderDone());
                    }
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (optionsInfoListener != null) {
                    optionsInfoListener.loadPositionsInfo(new PositionInfo());
                }
                break;
        }
    }

    /**
     * Rebuilds positionList from a query reply. Each record's configured columns go into
     * reponseValues and fixed fields into named members, and rows are filtered. The saved contract
     * is reselected, expanded flags get defaults, and quotes are requested for the kept rows. The
     * listener then receives the new list and selection.
     */
    @SuppressLint("CheckResult")
    private void handleQueryResult(MDBF mdbf) {
        Activity activity = getActivity();
        if (activity == null) return;

        PositionInfo positionInfo;
        int count;
        String value;
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Clearing here means each reply replaces the earlier rows; the selection index is rebuilt
        // below.
        positionList.clear();
        currentPosition = -1;
        List<StockInfo> requestList = new ArrayList<>();
        count = mdbf.getRecordCount();
        // summaryLayout exists only with Greek columns. An empty reply then hides it, posts the
        // current totalPnl, and returns before any quote request or listener call.
        if (summaryLayout != null) {
            if (count == 0) {
                summaryLayout.setVisibility(View.GONE);
                if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                    EventBus.getDefault().post(new MultiEvent(10, totalPnl));
                }
                return;
            } else {
                summaryLayout.setVisibility(View.VISIBLE);
            }
        }
        int listPosition = 0;
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            positionInfo = new PositionInfo();
            positionInfo.reponseValues.clear();
            for (int filedKey : filedKeys) {
                value = mdbf.getString(filedKey).trim();
                positionInfo.reponseValues.put(filedKey, value);
            }
            positionInfo.hyName = mdbf.getString(hyNameKey).trim();
            positionInfo.type = mdbf.getInt(ccfxKey);
            // Fixed response keys are read directly, whatever the column configuration says.
            positionInfo.tradeMarket = mdbf.getInt(0x07);
            positionInfo.gdzh = mdbf.getString(0x05);
            positionInfo.kysl = mdbf.getString(0x1f);
            positionInfo.hydm = mdbf.getString(0x14);
            positionInfo.typeName = mdbf.getString(0x1b);
            //盈亏
            positionInfo.fdyk = mdbf.getString(0x20);
            positionInfo.isHasPosition = true;
            positionInfo.num = mdbf.getString(0x22);
            positionInfo.hyType = mdbf.getString(0x17);
            //备兑
            positionInfo.bdFlag = mdbf.getInt(0x1c);
            positionInfo.bdName = mdbf.getString(0x1d);
            positionInfo.bdNum = mdbf.getString(0x36);
            positionInfo.CBJ = mdbf.getString(0x28);
            positionInfo.buyCb = mdbf.getString(0x24);
            positionInfo.bzj = mdbf.getString(0x21);
            positionInfo.sjcc = mdbf.getString(0x22);
            //现价
            positionInfo.xj = mdbf.getString(0x29);
            positionInfo.nowPrice = mdbf.getString(0x29);
            positionInfo.ccjj = mdbf.getString(0x30);

            // With the closed-position setting on, every record is kept; otherwise only records
            // whose sjcc is numeric and above 0.
            if (SPUtils.getInstance(context).isShowPingCangData()) {
                positionList.add(positionInfo);
                // Reselection picks the first kept row with the saved code and market (18 as 1,
                // anything else as 2). If the saved bdFlag and openType are both -1, the code
                // alone is enough; if both are set, they must equal the row's bdFlag and type; a
                // mix of -1 and set selects nothing. listPosition counts kept rows, so the index
                // matches positionList.
                if (selectedStock != null && TextUtils.equals(selectedStock.zqdm, positionInfo.hydm) && (selectedStock.market == 18 ? 1 : 2) == positionInfo.tradeMarket && currentPosition == -1 && selectedStock.bdFlag == -1 && selectedStock.openType == -1) {
                    positionInfo.isSelected = true;
                    currentPosition = listPosition;
                } else if (selectedStock != null && TextUtils.equals(selectedStock.zqdm, positionInfo.hydm) && (selectedStock.market == 18 ? 1 : 2) == positionInfo.tradeMarket && currentPosition == -1 && selectedStock.bdFlag != -1 && selectedStock.openType != -1) {
                    if (positionInfo.bdFlag == selectedStock.bdFlag && positionInfo.type == selectedStock.openType) {
                        positionInfo.isSelected = true;
                        currentPosition = listPosition;
                    }
                }
                // Adds a quote request for the row, with market 1 as 18 and any other value as 19.
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = positionInfo.hydm;
                stockInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                requestList.add(stockInfo);
                listPosition++;
            } else {
                if (!StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc) && NumberUtil.parseDouble(positionInfo.sjcc) > 0) {
                    positionList.add(positionInfo);
                    if (selectedStock != null && TextUtils.equals(selectedStock.zqdm, positionInfo.hydm) && (selectedStock.market == 18 ? 1 : 2) == positionInfo.tradeMarket && currentPosition == -1 && selectedStock.bdFlag == -1 && selectedStock.openType == -1) {
                        positionInfo.isSelected = true;
                        currentPosition = listPosition;
                    } else if (selectedStock != null && TextUtils.equals(selectedStock.zqdm, positionInfo.hydm) && (selectedStock.market == 18 ? 1 : 2) == positionInfo.tradeMarket && currentPosition == -1 && selectedStock.bdFlag != -1 && selectedStock.openType != -1) {
                        if (positionInfo.bdFlag == selectedStock.bdFlag && positionInfo.type == selectedStock.openType) {
                            positionInfo.isSelected = true;
                            currentPosition = listPosition;
                        }
                    }
                    StockInfo stockInfo = new StockInfo();
                    stockInfo.zqdm = positionInfo.hydm;
                    stockInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                    requestList.add(stockInfo);
                    listPosition++;
                }
            }
            // Every record gets a default expanded state, kept or not, and existing values stay
            // across refreshes.
            String expandKey = positionInfo.hydm + "&" + positionInfo.type + "&" + positionInfo.bdFlag;
            if (expandedMap.get(expandKey) == null) {
                expandedMap.put(expandKey, true);
            }
        }
        // Quote fields come from ToolUtil, and the reply comes back through the ResponseEvent
        // handler.
        ArrayList<Integer> fieldList = new ArrayList<>();
        ToolUtil.setRequest36FiledList(fieldList);
        if (app != null && app.mHqNet != null) {
            HqNetProcess.requestStockList(app.mHqNet, requestList, fieldList);
        }
        if (optionsInfoListener != null) {
            optionsInfoListener.onPositionListChanged(positionList);
        }
        // An empty PositionInfo tells the listener that nothing is selected.
        if (currentPosition != -1) {
            notifySelected(positionList.get(currentPosition));
        } else {
            notifySelected(new PositionInfo());
        }
    }

    /**
     * resetAndRefresh clears forceShow, so the caller's value is assigned afterwards to stay in
     * effect.
     */
    public void setForceShow(boolean showing) {
        resetAndRefresh();
        forceShow = showing;
    }

    public void setOptionsInfoListener(OnOptionsInfoListener optionsInfoListener) {
        this.optionsInfoListener = optionsInfoListener;
    }

    /**
     * Stores what the order flows read: the price for dialogs and orders, the price type for jglb
     * and slicing, and the margin and hold count for the released-margin estimate.
     */
    public void setEntrustParams(String price, int priceType, String marginAmount, String holdCount) {
        entrustPrice = price;
        this.priceType = priceType;
        this.marginAmount = marginAmount;
        this.holdCount = holdCount;
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        int eventCode = event.getCode();
        switch (eventCode) {
            // Events 4 and 8 reload the saved contract and query again.
            case 4:
            case 8:
                resetAndRefresh();
                break;
        }
    }

    /**
     * Limit and market orders have separate slicing switches. The slice size depends on the
     * selected row's market and stays at its last value while nothing is selected.
     */
    private void updateDivideConfig(boolean isSjwt) {
        if (!isSjwt) {
            divideEnabled = TradeUtilQQ.isXjDivide();
        } else {
            divideEnabled = TradeUtilQQ.isSjDivide();
        }
        if (selectedPosition != null) {
            divideCount = TradeUtilQQ.getDivideNumber(selectedPosition.tradeMarket, isSjwt);
        }
    }

    private boolean divideEnabled;
    private int divideCount;
    private boolean isMarketPrice = false;

    /**
     * Adds a scroll view to the shared group once and gives setViews the whole group each time. A
     * new member is scrolled, via post after layout, to the title scroller's offset so that a
     * freshly bound row lines up with the header. The membership check is an equals scan that runs
     * synchronously.
     */
    @SuppressLint("CheckResult")
    private void bindScrollView(HScrollViewZx scrollView) {
        AtomicBoolean exists = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            scrollViews.add(scrollView);
            scrollView.setViews(scrollViews);
        } else {
            Flowable.fromIterable(scrollViews)
                    .map(view -> scrollView.equals(view))
                    .subscribe(view -> {
                        if (view) {
                            exists.set(true);
                        }
                    }, throwable -> {
                        L.e(throwable.getMessage());
                    }, () -> {
                        if (!exists.get()) {
                            scrollView.post(() -> {
                                scrollView.scrollTo(titleScrollView.scrollX, titleScrollView.scrollY);
                            });
                            scrollViews.add(scrollView);
                            scrollView.setViews(scrollViews);
                        }
                    });
        }
    }

    private void showSortIcon(int index) {
        TradeUtil.showSortIcon(index, sortImageViews);
    }

    /**
     * The image's tag holds the previous state, which TradeUtil uses to update mSortMap for this
     * column index.
     */
    private void setSortMapValue(int index) {
        ImageView imageView = sortImageViews.get(index);
        Integer previousState = (Integer) imageView.getTag();
        TradeUtil.setSortMapValue(mSortMap, index, previousState);
    }

    private void sort() {
        TradeUtil.sortPositionData(positionList, mSortMap);
        adapter.replaceData(positionList);
    }

    /**
     * Updates the icon, then the sort state, then sorts the current rows and redraws.
     */
    private void onSortClick(int index) {
        showSortIcon(index);
        setSortMapValue(index);
        sort();
    }

    /**
     * Title cells map to sort indexes 0 to 8, in the same order as sortImageViews.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_title1) {
            onSortClick(0);
        } else if (viewId == R.id.rl_title2) {
            onSortClick(1);
        } else if (viewId == R.id.rl_title3) {
            onSortClick(2);
        } else if (viewId == R.id.rl_title4) {
            onSortClick(3);
        } else if (viewId == R.id.rl_title5_delta) {
            onSortClick(4);
        } else if (viewId == R.id.rl_title6_gamma) {
            onSortClick(5);
        } else if (viewId == R.id.rl_title7_vega) {
            onSortClick(6);
        } else if (viewId == R.id.rl_title8_theta) {
            onSortClick(7);
        } else if (viewId == R.id.rl_title9_rho) {
            onSortClick(8);
        }
    }

    /**
     * Keeps only the latest contract's deposit, because the map is cleared before each put. A
     * reverse confirmation for any other code finds nothing there and uses 0.
     */
    public void putDeposit(String hydm, String bzj) {//添加保证金到map
        depositMap.clear();
        depositMap.put(hydm, bzj);
    }

    /**
     * Callbacks to the host: onPositionClick on every row tap, loadPositionsInfo with the selected
     * row or an empty one, onPositionListChanged after each non-empty query reply, and
     * onPositionData with the raw 217 reply.
     */
    public interface OnOptionsInfoListener {
        void onPositionClick(PositionInfo item);

        void loadPositionsInfo(PositionInfo item);

        void onPositionListChanged(List<PositionInfo> items);

        void onPositionData(MDBF item);
    }
}
