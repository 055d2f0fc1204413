/*
 * Draws a scrollable candlestick chart. Up to six moving-average lines sit over the bars, and a
 * lower pane shows one of volume, MACD, KDJ or RSI. setData parses the bar JSON into a raw list
 * (allKLineInfos) and a display list (kLineInfos). It may apply forward adjustment from adjustment
 * records, then merges daily bars into week, month or year bars, and calls refresh. refresh works
 * out the visible window from moveNum, the price range and the price labels. updateSelection then
 * picks the highlighted bar and rebuilds the indicator arrays, and onDraw paints everything from
 * those fields. Dragging shifts the window one bar per move event, and a long press shows a
 * crosshair. Lifting the finger requests older history, which is merged on a worker thread and
 * redrawn when the handler receives message 111.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ScrollEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.RiskView;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.AnalyFunc;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Layout values such as plotLeft, plotWidth, topMargin, unitHeight, fourUnitHeight,
 * threeUnitHeight, volumeTop, volumeBottom, chartBottom, bounds, offset and textSize are not
 * declared in this class, so they come from KLineBgView. Every coordinate below is built from
 * them.
 */
public final class KLineView extends KLineBgView {
    private static final String tag = KLineView.class.getSimpleName();
    /**
     * refresh fills this with exactly five strings, from the highest price down to the lowest.
     * drawPriceLabels draws nothing unless it holds five.
     */
    private final List<String> priceLabels = new ArrayList<>();   // 价格坐标标签文本
    /**
     * The four KDJ series, one slot per bar of kLineInfos, filled by updateIndicator when drawType
     * is 2. Values are percentages times 10000, so 100% is stored as 1000000.
     */
    private long[] rsvValues;
    private long[] kValues;
    private long[] dValues;
    private long[] jValues;
    /**
     * This list is replaced by a fresh list whenever it is adjusted, aggregated or merged.
     * startPos, endPos, totalNum and selectedIndex all index into it.
     */
    private List<KLineInfo> kLineInfos = new ArrayList<>();       // 当前展示周期的数据
    /**
     * Raw, unadjusted daily (or native-period) bars, kept apart from kLineInfos so that adjustment
     * can restart from original prices. Its first bar's date anchors the next history request.
     */
    private List<KLineInfo> allKLineInfos = new ArrayList<>();    // 所有数据
    /**
     * The records from quanXiList that pass isExRight for the current market. Only these are
     * applied by recalculate and mergeData.
     */
    private List<QuanXiInfo> filteredQuanXi = new ArrayList<>(); // 当前复权信息数据
    private List<QuanXiInfo> quanXiList = new ArrayList<>();     // 全部复权信息数据
    /**
     * The slice of kLineInfos from startPos to endPos. drawAxisLines, drawIndicators and
     * drawIndicatorLabels read it.
     */
    private List<KLineInfo> visibleKLines = new ArrayList<>();   // 一屏展示的K线
    /**
     * Reused by every toKLineDataJson call: its list is overwritten each time, and the JSON is
     * produced right after.
     */
    private KLineData kLineDataTemp = new KLineData();           // 转json用的临时对象
    /**
     * Bars per screen. It starts at 27 until refresh derives it from plotWidth, and it is then
     * capped at totalNum.
     */
    private int mShowKLineNum = 27;
    /**
     * maxHigh and minLow bound the visible bars. The price area maps maxHigh to topMargin and
     * minLow to topMargin + fourUnitHeight.
     */
    private int maxHigh = 0;
    private int minLow = 0;
    private long maxVolume = 0;
    private long minVolume = 0;
    /**
     * Each bar slot is rectWidth + rectSpacing wide. Slot i (0-based) has its body from plotLeft +
     * i*rectWidth + (i+1)*rectSpacing to plotLeft + (i+1)*(rectWidth+rectSpacing).
     */
    public float rectWidth = 20;
    private float rectSpacing = 2;
    public boolean isTouching = false;  // 手指是否在触摸状态
    /**
     * Count of bars scrolled back from the newest one. With 100 bars, 30 per screen and moveNum 5,
     * startPos is 100-30-5 = 65 and endPos is 94.
     */
    private int moveNum = 0;
    private List<KLineMA> ma1List = new ArrayList<>();
    private List<KLineMA> ma2List = new ArrayList<>();
    private List<KLineMA> ma3List = new ArrayList<>();
    private List<KLineMA> ma4List = new ArrayList<>();
    private List<KLineMA> ma5List = new ArrayList<>();
    private List<KLineMA> ma6List = new ArrayList<>();
    /**
     * Three RSI series (periods 6, 12, 24), indexed [series][bar]. 100% is stored as 1000000.
     */
    private double[][] rsiValues;
    /**
     * The decimals argument for the KDJ and RSI label values passed to NumConverter.Int2Decimal.
     */
    public int decimalDigits = 4;
    public int drawType = 0;   // 0: 成交量（默认），1：MACD ，2：KDJ，3：RSI
    /**
     * Vertical range of the RSI pane. updateIndicator widens it to cover at least 200000 to
     * 800000.
     */
    public double rsiMax = 0;
    public double rsiMin = 0;
    /**
     * One entry per caption shown under the chart. It is cleared and rebuilt by each
     * updateIndicator pass.
     */
    List<Mybeen> indicatorLabels = new ArrayList<Mybeen>();  // 指标标签文本
    // 指标值
    public float yMax = 0;
    public float yMin = 0;
    /**
     * Two axis labels for the lower pane: the top value and the half or middle value.
     */
    private final List<String> valueLabels = new ArrayList<>();  // 坐标轴标签文本
    /**
     * startPos and endPos are inclusive 0-based bounds of the visible window in kLineInfos.
     */
    private int startPos;
    private int endPos = 0;
    public int totalNum = 0;
    /**
     * 1-based position in kLineInfos of the highlighted bar: getCurrentKLine reads index
     * selectedIndex - 1. -1 only until the first updateSelection.
     */
    private int selectedIndex = -1;
    /**
     * 1-based slot on screen of the crosshair, or 0 when no finger is down. drawMaLabels uses
     * selectedPos - 1 as the index into the MA lists.
     */
    private int selectedPos = 0;
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Created lazily by initHandler the first time a history request is sent.
     */
    private MainHandler handler = null;     // 消息处理器
    /**
     * Blocks a new history request from a finger lift until the reply handling clears it.
     */
    public boolean isRequesting = false;           // 是否正在请求K线数据
    /**
     * When true the MA captions shift right by offset; otherwise they start at plotLeft.
     */
    public boolean hasOffset = false;       // 是否有偏移
    /**
     * Lets a swipe outside the chart area post only one ScrollEvent per gesture. It is reset on
     * down, up and cancel.
     */
    boolean isScrolled = false; // 是否已触发周期切换
    public boolean showPeriod; // 周期按钮是否显示
    /**
     * Last down point. A long press moves downX with the finger, and updateSelection turns it into
     * a slot.
     */
    public float downX;   // 手指按下的X坐标
    public float downY;   // 手指按下的Y坐标
    /**
     * Exponent used as 10^priceTimes in adjustPrice and as the decimal count when prices are
     * formatted.
     */
    public int priceTimes;
    /**
     * Passed as the market argument of adjustPrice and adjustVolume, which picks their formula.
     */
    public byte priceType;
    private MoveListener moveListener;
    public ProgressDialogUtils progressDialog;
    /**
     * Static, so one dialog slot is shared by every KLineView. showDialog closes the one already
     * shown before opening a new one.
     */
    public static DialogUtils dialogUtils;
    public Context context;
    private boolean isLandscape;
    private Resources resources;
    /**
     * Set only by the long-click listener. While true, moves steer the crosshair instead of
     * scrolling.
     */
    private boolean isLongPressed;  // 是否处于长按状态
    /**
     * Overwritten from preferences by each getKlineSetingInfor caller, so it reflects the latest
     * saved settings.
     */
    private KLineSettingInfo settingInfo;

    /**
     * All three constructors finish in initDimensions, so bar size and long-press handling are set
     * up whichever one layout inflation uses.
     */
    public KLineView(Context context) {
        super(context);
        initDimensions(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    /**
     * Replaces the field defaults of 20 and 2 with the SPACE_10 and SPACE_1 dimensions, so bar
     * geometry follows screen density.
     */
    private void initDimensions(Context context) {
        this.context = context;
        resources = context.getResources();
        rectWidth = context.getResources().getDimension(R.dimen.SPACE_10); // 设置K线宽度
        rectSpacing = context.getResources().getDimension(R.dimen.SPACE_1); // 设置K线间隔

        // 设置长按监听器
        setOnLongClickListener(view -> {
            // Uses the last down point, because a long click carries no coordinates. A press
            // outside the chart, or while the app-wide isMove flag is set, leaves the crosshair
            // hidden.
            if (bounds.contains((int) downX, (int) downY)) {
                if (!QlMobileApp.isMove) {
                    isLongPressed = true;  // 标记为长按状态
                    isTouching = true;
                    updateSelection();
                }
            }
            return false;  // 返回false表示不消费事件，让触摸事件继续传递
        });
    }

    // 日线数据按月合并为月线
    private String toMonthLine(List<KLineInfo> mTotalKLines) {
        // 将 list 按月份进行分组
        List<List<KLineInfo>> monthlyData = new ArrayList<>();
        // Splits the time-ordered bars into runs of consecutive bars in the same month as the
        // run's first bar. On a mismatch the inner loop sets i = j - 1, so the outer i++ starts
        // the next run at j. At the end it sets i = j, so the outer loop stops. For bars A, B
        // (same month) and C (next month) the runs are [A, B] and [C]. A last bar alone gets a run
        // of one, since the inner loop does not run.
        int size = mTotalKLines.size();
        for (int i = 0; i < size; i++) {
            KLineInfo dataPoint = mTotalKLines.get(i);
            List<KLineInfo> monthData = new ArrayList<>();
            monthData.add(dataPoint);
            for (int j = i + 1; j < size; j++) {
                KLineInfo nextDataPoint = mTotalKLines.get(j);
                if (DateUtils.isSameDateOfMonth(String.valueOf(dataPoint.time), String.valueOf(nextDataPoint.time))) {
                    // 如果在同一个月份，将下一个数据点添加到当前月份
                    monthData.add(nextDataPoint);
                } else {
                    // 如果不在同一个月份，将当前月份数据添加到结果集，并跳出循环
                    i = j - 1;  // 更新外层循环的索引
                    break;
                }
                // 如果已经是最后一个数据点，则将其添加到当前月份数据
                if (j == size - 1) {
                    i = j;  // 更新外层循环的索引
                }
            }
            monthlyData.add(monthData);
        }
        L.d("月线数据", "月线数据：" + new Gson().toJson(monthlyData));
        //两处循环的作用，一是分组，二是合并
        List<KLineInfo> monthLineList = new ArrayList<>();
        // Each run becomes one bar. Open comes from its first bar; close, time and jsj from its
        // last; high and low are the extremes; volume, volume_s, ccl and amount are summed. The
        // local names ccl1 and mmccl1 hold volume_s and ccl respectively, and each goes back into
        // the field it came from.
        for (int i = 0; i < monthlyData.size(); i++) {
            List<KLineInfo> listtemp = monthlyData.get(i);
            int open1 = listtemp.get(0).open;
            int close1 = listtemp.get(listtemp.size() - 1).close;
            int high1 = listtemp.get(0).high;
            int low1 = listtemp.get(0).low;
            int time1 = listtemp.get(listtemp.size() - 1).time;
            int jsj1 = listtemp.get(listtemp.size() - 1).jsj;
            long vol1 = 0;
            long ccl1 = 0;
            long mmccl1 = 0;
            long amount1 = 0;
            for (KLineInfo infor : listtemp) {
                high1 = Math.max(high1, infor.high);
                low1 = Math.min(low1, infor.low);
                vol1 += infor.volume;
                ccl1 += infor.volume_s;
                mmccl1 += infor.ccl;
                amount1 += infor.amount;
            }
            KLineInfo inforTemp = new KLineInfo();
            inforTemp.open = open1;
            inforTemp.close = close1;
            inforTemp.high = high1;
            inforTemp.low = low1;
            inforTemp.time = time1;
            inforTemp.volume = vol1;
            inforTemp.volume_s = ccl1;
            inforTemp.ccl = mmccl1;
            inforTemp.jsj = jsj1;
            inforTemp.amount = amount1;
            monthLineList.add(inforTemp);
        }
        //设置昨收价
        for (int i = 0; i < monthLineList.size(); i++) {
            if (i >= 1) {
                monthLineList.get(i).yesterday = monthLineList.get(i - 1).jsj;
                if (monthLineList.get(i).yesterday == 0) {
                    monthLineList.get(i).yesterday = monthLineList.get(i - 1).close;
                }
            } else {
                monthLineList.get(i).yesterday = monthLineList.get(i).close;
            }
        }
        // Returns JSON rather than a list; callers parse it back with parseKLineData into new
        // objects.
        return toKLineDataJson(monthLineList);
    }

    // 日线数据按周合并为周线
    private String toWeekLine(List<KLineInfo> mTotalKLines) {
        // Same grouping and merging as toMonthLine, with runs decided by
        // DateUtils.isSameDateOfWeek against the run's first bar.
        List<List<KLineInfo>> weeklyData = new ArrayList<>();
        int size = mTotalKLines.size();
        for (int i = 0; i < size; i++) {
            KLineInfo dataPoint = mTotalKLines.get(i);
            List<KLineInfo> weekData = new ArrayList<>();
            weekData.add(dataPoint);
            for (int j = i + 1; j < size; j++) {
                KLineInfo nextDataPoint = mTotalKLines.get(j);
                if (DateUtils.isSameDateOfWeek(String.valueOf(dataPoint.time), String.valueOf(nextDataPoint.time))) {
                    // 如果在同一周内，将下一个数据点添加到当前周
                    weekData.add(nextDataPoint);
                } else {
                    // 如果不在同一周内，将当前周数据添加到结果集，并跳出循环
                    i = j - 1;
                    break;
                }
                // 如果已经是最后一个数据点，则将其添加到当前周数据
                if (j == size - 1) {
                    i = j;  // 更新外层循环的索引
                }
            }
            weeklyData.add(weekData);
        }
        L.d("周线数据", "周线数据：" + new Gson().toJson(weeklyData));
        // 合并每周的数据
        List<KLineInfo> weekLineList = new ArrayList<>();
        // The merge rules match the monthly version: first open, last close, time and jsj, extreme
        // high and low, summed volume, volume_s, ccl and amount.
        for (int i = 0; i < weeklyData.size(); i++) {
            List<KLineInfo> listtemp = weeklyData.get(i);
            int open1 = listtemp.get(0).open;
            int close1 = listtemp.get(listtemp.size() - 1).close;
            int high1 = listtemp.get(0).high;
            int low1 = listtemp.get(0).low;
            int time1 = listtemp.get(listtemp.size() - 1).time;
            int jsj1 = listtemp.get(listtemp.size() - 1).jsj;
            long vol1 = 0;
            long ccl1 = 0;
            long mmccl1 = 0;
            long amount1 = 0;
            for (KLineInfo infor : listtemp) {
                high1 = Math.max(high1, infor.high);
                low1 = Math.min(low1, infor.low);
                vol1 += infor.volume;
                ccl1 += infor.volume_s;
                mmccl1 += infor.ccl;
                amount1 += infor.amount;
            }
            KLineInfo inforTemp = new KLineInfo();
            inforTemp.open = open1;
            inforTemp.close = close1;
            inforTemp.high = high1;
            inforTemp.low = low1;
            inforTemp.time = time1;
            inforTemp.volume = vol1;
            inforTemp.volume_s = ccl1;
            inforTemp.ccl = mmccl1;
            inforTemp.jsj = jsj1;
            inforTemp.amount = amount1;
            weekLineList.add(inforTemp);
        }
        //设置昨收价
        for (int i = 0; i < weekLineList.size(); i++) {
            // Same yesterday rule: previous bar's jsj, then previous close when jsj is 0, and the
            // first bar's own close.
            if (i >= 1) {
                weekLineList.get(i).yesterday = weekLineList.get(i - 1).jsj;
                if (weekLineList.get(i).yesterday == 0) {
                    weekLineList.get(i).yesterday = weekLineList.get(i - 1).close;
                }
            } else {
                weekLineList.get(i).yesterday = weekLineList.get(i).close;
            }
        }
        //转成json字符串
        return toKLineDataJson(weekLineList);
    }

    // 日线数据按年合并为年线
    private String toYearLine(List<KLineInfo> mTotalKLines) {
        // 获取年线数据
        List<List<KLineInfo>> yearlyData = new ArrayList<>();
        // Same run grouping as the weekly and monthly versions, keyed by
        // DateUtils.isSameDateOfYear.
        int size = mTotalKLines.size();
        for (int i = 0; i < size; i++) {
            KLineInfo dataPoint = mTotalKLines.get(i);
            List<KLineInfo> yearData = new ArrayList<>();
            yearData.add(dataPoint);
            for (int j = i + 1; j < size; j++) {
                KLineInfo nextDataPoint = mTotalKLines.get(j);
                if (DateUtils.isSameDateOfYear(String.valueOf(dataPoint.time), String.valueOf(nextDataPoint.time))) {
                    // 如果在同一年内，将下一个数据点添加到当前年份
                    yearData.add(nextDataPoint);
                } else {
                    // 如果不在同一年内，将当前年份数据添加到结果集，并跳出循环
                    i = j - 1;
                    break;
                }
                // 如果已经是最后一个数据点，则将其添加到当前年份数据
                if (j == size - 1) {
                    i = j;  // 更新外层循环的索引
                }
            }
            yearlyData.add(yearData);
        }
        // 合并每年的数据
        List<KLineInfo> yearLineList = new ArrayList<>();
        // Yearly runs merge the same way as weekly and monthly ones.
        for (int i = 0; i < yearlyData.size(); i++) {
            List<KLineInfo> listtemp = yearlyData.get(i);
            int open1 = listtemp.get(0).open;
            int close1 = listtemp.get(listtemp.size() - 1).close;
            int high1 = listtemp.get(0).high;
            int low1 = listtemp.get(0).low;
            int time1 = listtemp.get(listtemp.size() - 1).time;
            int jsj1 = listtemp.get(listtemp.size() - 1).jsj;
            long vol1 = 0;
            long ccl1 = 0;
            long mmccl1 = 0;
            long amount1 = 0;
            for (KLineInfo infor : listtemp) {
                high1 = Math.max(high1, infor.high);
                low1 = Math.min(low1, infor.low);
                vol1 += infor.volume;
                ccl1 += infor.volume_s;
                mmccl1 += infor.ccl;
                amount1 += infor.amount;
            }
            KLineInfo inforTemp = new KLineInfo();
            inforTemp.open = open1;
            inforTemp.close = close1;
            inforTemp.high = high1;
            inforTemp.low = low1;
            inforTemp.time = time1;
            inforTemp.volume = vol1;
            inforTemp.volume_s = ccl1;
            inforTemp.ccl = mmccl1;
            inforTemp.jsj = jsj1;
            inforTemp.amount = amount1;
            yearLineList.add(inforTemp);
        }
        //设置昨收价
        for (int i = 0; i < yearLineList.size(); i++) {
            // Yearly yesterday values follow the same jsj-then-close rule.
            if (i >= 1) {
                yearLineList.get(i).yesterday = yearLineList.get(i - 1).jsj;
                if (yearLineList.get(i).yesterday == 0) {
                    yearLineList.get(i).yesterday = yearLineList.get(i - 1).close;
                }
            } else {
                yearLineList.get(i).yesterday = yearLineList.get(i).close;
            }
        }
        //转成json字符串
        return toKLineDataJson(yearLineList);
    }

    // 计算副图指标数据及标签
    @SuppressLint("DefaultLocale")
    private void updateIndicator() {
        // Computes the lower-pane series for drawType, its vertical range and its label text. It
        // runs on every updateSelection, because the captions show the value of the highlighted
        // bar.
        try {
            // Volume pane: rebuilds the visible slice with the same bounds refresh uses.
            if (drawType == 0) {  // 成交量
                visibleKLines.clear();
                for (int i = startPos; (i - startPos < mShowKLineNum) && i <= totalNum - 1; i++) {
                    visibleKLines.add(kLineInfos.get(i));
                }
                // yMin starts at 0, so bars grow from the pane bottom. An empty slice makes get(0)
                // throw, and the outer catch leaves the previous labels in place.
                yMin = 0;
                // 找到最大值最小值，设置y轴的长度
                yMax = visibleKLines.get(0).volume_s;
                for (KLineInfo info : visibleKLines) {
                    yMax = (float) Math.max(yMax, info.volume_s);
                    yMin = (float) Math.min(yMin, info.volume_s);
                }

                indicatorLabels.clear();
                int color = SkinManager.getInstance().getColor(R.color.ql_text_main);
                // Caption value index: when no finger is down it is endPos, the newest visible
                // bar. While touching it is selectedIndex - 1, the 1-based crosshair position
                // turned into a list index.
                Mybeen item = new Mybeen(
                        color,
                        "成交量",
                        CommonUtils.limitStringWidth(kLineInfos.get(!isTouching ? endPos : selectedIndex - 1).volume_s, 1));
                indicatorLabels.add(item);

                // 更新Y轴标签
                valueLabels.clear();
                // The top label is the window's largest volume_s and the second is half of it,
                // matching the pane's top and middle lines.
                valueLabels.add(CommonUtils.limitStringWidth((long) yMax, 1));
                valueLabels.add(CommonUtils.limitStringWidth((long) (yMax / 2), 1));
            } else if (drawType == 1) {  // MACD
                int long_ = 26, short_ = 12, mid = 9;

                // 计算EMA12和EMA26
                float[] ema12 = new float[totalNum];
                float[] ema26 = new float[totalNum];
                deaValues = new float[totalNum];
                diffValues = new float[totalNum];
                for (int i = 0; i < totalNum; i++) {
                    ema12[i] = kLineInfos.get(i).close;
                    ema26[i] = kLineInfos.get(i).close;
                }
                AnalyFunc.EMA(ema12, totalNum, 12, priceTimes);
                AnalyFunc.EMA(ema26, totalNum, 26, priceTimes);

                // DIFF is EMA12 - EMA26 per bar. DEA starts as a copy of DIFF and is then smoothed
                // by AnalyFunc.MACD with period 9.
                for (int i = 0; i < totalNum; i++) {
                    diffValues[i] = ema12[i] - ema26[i];
                }

                //计算dea
                System.arraycopy(diffValues, 0, deaValues, 0, totalNum);
                AnalyFunc.MACD(deaValues, totalNum, 9);

                // 计算可视区域的最大最小值
                int long_pos = Math.max(long_ - startPos, 0);
                int mid_pos = Math.max(long_ + mid - startPos, 0);
                // The range starts at 0 on both sides, so the zero line is always inside the pane.
                // It then takes in every visible DIFF, DEA and the MACD bar value 2*(DIFF-DEA).
                // refresh keeps startPos + mShowKLineNum within totalNum, so these reads stay in
                // bounds.
                yMax = 0;
                yMin = 0;
                // 找到最大值最小值，设置y轴的长度
                for (int i = 0; i < mShowKLineNum; i++) {
                    float diff = diffValues[startPos + i];
                    yMax = Math.max(yMax, diff);
                    yMin = Math.min(yMin, diff);
                }
                for (int i = 0; i < mShowKLineNum; i++) {
                    float dea = deaValues[startPos + i];
                    yMax = Math.max(yMax, dea);
                    yMin = Math.min(yMin, dea);
                    float macd = (diffValues[startPos + i] - deaValues[startPos + i]) * 2;
                    yMax = Math.max(yMax, macd);
                    yMin = Math.min(yMin, macd);
                }
                // When every value is 0, yMax equals yMin. Lifting yMax by 100 keeps
                // drawIndicators from dividing by zero.
                if (yMax <= yMin) {
                    yMax = yMin + 100;
                }

                // 更新指标标签
                indicatorLabels.clear();
                Mybeen diffItem = new Mybeen(
                        SkinManager.getInstance().getColor(R.color.ql_macd_black),
                        "(12,26,9)  DIFF",
                        NumConverter.Int2Decimal2(diffValues[!isTouching ? endPos : selectedIndex - 1], priceTimes, priceTimes));
                Mybeen deaItem = new Mybeen(
                        SkinManager.getInstance().getColor(R.color.ql_macd_dea),
                        "DEA",
                        NumConverter.Int2Decimal2(deaValues[!isTouching ? endPos : selectedIndex - 1], priceTimes, priceTimes));
                // The formatted MACD text is parsed back to pick its colour: a value like "-0.12"
                // gives the down colour, and zero or above gives the up colour.
                String macdValue = NumConverter.Int2Decimal2((diffValues[!isTouching ? endPos : selectedIndex - 1] - deaValues[!isTouching ? endPos : selectedIndex - 1]) * 2, priceTimes, priceTimes);
                double avg = Double.parseDouble(macdValue);
                int macdColor = (avg < 0) ? SkinManager.getInstance().getColor(R.color.ql_macd_down)
                        : SkinManager.getInstance().getColor(R.color.ql_macd_up);
                Mybeen macdItem = new Mybeen(
                        macdColor,
                        "MACD",
                        macdValue);
                indicatorLabels.add(diffItem);
                indicatorLabels.add(deaItem);
                indicatorLabels.add(macdItem);

                valueLabels.clear();
                // Both labels are rounded to two decimals: the top of the range and its midpoint.
                valueLabels.add(String.valueOf(CommonUtils.format2Double(yMax, 2)));
                valueLabels.add(String.valueOf(CommonUtils.format2Double((yMax + yMin) / 2, 2)));
            } else if (drawType == 2) { // KDJ(KDJ默认的长度为9，M1=M2=3)
                rsvValues = new long[totalNum];
                kValues = new long[totalNum];
                dValues = new long[totalNum];
                jValues = new long[totalNum];

                // RSV uses the bar and up to 8 bars before it, so bar 3 only sees bars 0 to 3. It
                // is (close - lowest)*1000000/(highest - lowest). High 110, low 100 and close 105
                // give 500000. A flat window gives 1000000.
                for (int i = 0; i < totalNum; i++) {
                    // 计算RSV  前9天最高最低
                    int maxPrice = kLineInfos.get(i).high;
                    int minPrice = kLineInfos.get(i).low;
                    for (int j = 0, len = Math.min(i, 8); j < len; j++) {
                        maxPrice = Math.max(maxPrice, kLineInfos.get(i - j - 1).high);
                        minPrice = Math.min(minPrice, kLineInfos.get(i - j - 1).low);
                    }
                    if ((maxPrice - minPrice) > 0)
                        rsvValues[i] = (kLineInfos.get(i).close - minPrice) * 100L * 10000L / (maxPrice - minPrice);
                    else
                        rsvValues[i] = 1000000;
                }
                // K = (RSV + 2*previous K + 1)/3 in integer arithmetic, where the +1 rounds up a
                // remainder of 2. RSV 500000 with a previous K of 800000 gives 2100001/3 = 700000.
                // D applies the same step to K, and J = 3K - 2D.
                kValues[0] = rsvValues[0];
                for (int i = 1; i < totalNum; i++) {
                    kValues[i] = (rsvValues[i] + kValues[i - 1] * 2 + 1) / 3;
                }
                dValues[0] = kValues[0];
                for (int i = 1; i < totalNum; i++) {
                    dValues[i] = (kValues[i] + dValues[i - 1] * 2 + 1) / 3;
                }
                for (int i = 0; i < totalNum; i++) {
                    jValues[i] = 3 * kValues[i] - 2 * dValues[i];
                }

                yMax = 0;
                // 最大最小值
                L.d(tag, "startPos = " + startPos + ", K.length = " + kValues.length);
                // Unlike MACD, yMin starts from the first visible K value while yMax starts at 0,
                // so the lowest line's minimum sets the pane bottom.
                yMin = kValues[startPos];
                for (int i = 0; i < mShowKLineNum; i++) {
                    yMax = Math.max(yMax, kValues[startPos + i]);
                    yMax = Math.max(yMax, dValues[startPos + i]);
                    yMax = Math.max(yMax, jValues[startPos + i]);
                    yMin = Math.min(yMin, kValues[startPos + i]);
                    yMin = Math.min(yMin, dValues[startPos + i]);
                    yMin = Math.min(yMin, jValues[startPos + i]);
                }

                // 更新指标标签
                indicatorLabels.clear();
                // K, D and J are cast to int before formatting, with decimalDigits as the decimal
                // count.
                Mybeen kItem = new Mybeen(
                        Color.BLACK,
                        "(9,3,3)  K",
                        NumConverter.Int2Decimal((int) kValues[!isTouching ? endPos : selectedIndex - 1], decimalDigits, priceTimes));
                Mybeen dItem = new Mybeen(
                        SkinManager.getInstance().getColor(R.color.ql_kline_new_2),
                        "D",
                        NumConverter.Int2Decimal((int) dValues[!isTouching ? endPos : selectedIndex - 1], decimalDigits, priceTimes));
                Mybeen jItem = new Mybeen(
                        Color.MAGENTA,
                        "J",
                        NumConverter.Int2Decimal((int) jValues[!isTouching ? endPos : selectedIndex - 1], decimalDigits, priceTimes));
                indicatorLabels.add(kItem);
                indicatorLabels.add(dItem);
                indicatorLabels.add(jItem);

                // 更新Y轴标签
                valueLabels.clear();
                valueLabels.add(CommonUtils.limitStringWidth((long) yMax, 1));
                valueLabels.add(CommonUtils.limitStringWidth((long) (yMax / 2), 1));
            } else if (drawType == 3) { // RSI(N1=6,N2=12,N3=24)
                // RSI uses close-to-close changes times 10000: rate keeps only rises and rate2
                // keeps the absolute change.
                int[] cycleLength = new int[]{6, 12, 24};   // RSI 周期
                rsiValues = new double[3][totalNum];     // 存储 3 条 RSI 的数据
                long[] rate = new long[totalNum];       // 收盘价上涨值
                long[] rate2 = new long[totalNum];      // 收盘价波动绝对值
                long[] rate3 = new long[totalNum];      // 收盘价波动绝对值
                long[][] rate_sma_return;   // 存储临时计算的平滑值
                rate_sma_return = new long[3][totalNum];

                // 收盘价波动数值计算，乘以10000
                int lastClose = kLineInfos.get(0).close;
                for (int i = 0; i < totalNum; i++) {
                    int close = kLineInfos.get(i).close;
                    long t = (close - lastClose) * 10000L;
                    long t2 = t;
                    if (t < 0) t2 = -t2;
                    rate[i] = Math.max(t, 0);
                    rate2[i] = t2;
                    rate3[i] = t2;
                    lastClose = close;
                }

                // 计算三个 RSI
                for (int j = 0; j < 3; j++) {
                    // The raw changes are copied again before each of the three periods, so every
                    // pass smooths from the same unsmoothed input and not from the previous pass's
                    // result.
                    System.arraycopy(rate, 0, rate_sma_return[0], 0, totalNum);
                    System.arraycopy(rate2, 0, rate_sma_return[1], 0, totalNum);
                    System.arraycopy(rate3, 0, rate_sma_return[2], 0, totalNum);

                    AnalyFunc.SMA(rate_sma_return[0], totalNum, cycleLength[j], 1);
                    AnalyFunc.SMA(rate_sma_return[1], totalNum, cycleLength[j], 1);
                    AnalyFunc.SMA(rate_sma_return[2], totalNum, cycleLength[j], 1);

                    // RSI = smoothed rise / smoothed absolute change * 1000000, with half the
                    // divisor added before division to round. Rise 300 over change 600 gives
                    // (300000000+300)/600 = 500000. Bar 0 is 0, and a zero or negative divisor
                    // repeats the previous value.
                    rsiValues[j][0] = 0;
                    for (int i = 1; i < totalNum; i++) {
                        if (rate_sma_return[1][i] <= 0) {
                            rsiValues[j][i] = rsiValues[j][i - 1];
                        } else {
                            rsiValues[j][i] = (int) ((rate_sma_return[0][i] * 1000000L + rate_sma_return[1][i] / 2.0) / rate_sma_return[1][i]);
                        }
                    }
                }

                // 计算三个指标的最大最小值
                try {
                    // The range starts at startPos + 1 and the loop starts at j = 1, so the first
                    // visible bar is left out of all three series' range.
                    rsiMax = rsiValues[0][startPos + 1];
                    rsiMin = rsiMax;
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 1; j < mShowKLineNum; j++) {
                        double rsi = rsiValues[i][startPos + j];
                        rsiMax = Math.max(rsiMax, rsi);
                        rsiMin = Math.min(rsiMin, rsi);
                    }
                }
                // 避免除零
                if (rsiMax <= rsiMin) {
                    rsiMax = rsiMin + 10000;
                }
                if (rsiMax < 800000) {
                    rsiMax = 800000;
                }
                if (rsiMin > 200000) {
                    rsiMin = 200000;
                }
                // 更新指标标签
                indicatorLabels.clear();
                // The first caption carries the three periods, giving "(6,12,24)  RSI6", followed
                // by RSI12 and RSI24.
                Mybeen rsi6Item = new Mybeen(
                        SkinManager.getInstance().getColor(R.color.ql_macd_black),
                        "(" + cycleLength[0] + "," + cycleLength[1] + "," + cycleLength[2] + ")  RSI6",
                        NumConverter.Int2Decimal((int) rsiValues[0][!isTouching ? endPos : selectedIndex - 1], decimalDigits, priceTimes));
                Mybeen rsi12Item = new Mybeen(
                        SkinManager.getInstance().getColor(R.color.ql_kline_new_2),
                        "RSI12",
                        NumConverter.Int2Decimal((int) rsiValues[1][!isTouching ? endPos : selectedIndex - 1], decimalDigits, priceTimes));
                Mybeen rsi24Item = new Mybeen(
                        SkinManager.getInstance().getColor(R.color.ql_kline_new_3),
                        "RSI24",
                        NumConverter.Int2Decimal((int) rsiValues[2][!isTouching ? endPos : selectedIndex - 1], decimalDigits, priceTimes));
                indicatorLabels.add(rsi6Item);
                indicatorLabels.add(rsi12Item);
                indicatorLabels.add(rsi24Item);

                // 更新Y轴标签
                valueLabels.clear();
                // The two labels are the top of the range and half of it.
                valueLabels.add(CommonUtils.limitStringWidth((long) rsiMax, 1));
                valueLabels.add(CommonUtils.limitStringWidth((long) (rsiMax / 2), 1));
            }
        } catch (Exception e) {
            // Any exception stops the remaining steps, so fields set before the failure keep their
            // new values and the rest keep their old ones; drawing still goes ahead.
            L.e(e.getMessage());
        }
    }

    // 十字线方法
    private void drawCrossLine(Canvas canvas) {
        // 画竖直线
        Paint paint = new Paint();
        // The dashed crosshair and its date tag are drawn over everything else, since onDraw calls
        // this last.
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(KLineBgView.dashPathEffect);
        // Centre of 1-based slot selectedPos: with rectWidth 10, rectSpacing 1, plotLeft 0 and
        // slot 3 this gives 3*11 - 5 = 28, the middle of the third body.
        float x = selectedPos * (rectSpacing + rectWidth) - rectWidth / 2 + plotLeft;
        Path path = new Path();
        path.moveTo(x, topMargin);
        path.lineTo(x, KLineBgView.chartBottom);

        canvas.drawPath(path, paint);

        // getCurrentKLine also raises selectedIndex to 1 when it is lower. The date 0 is formatted
        // when there are no bars.
        KLineInfo currentK = getCurrentKLine();
        String timeText = "";

        if (null != currentK) {
            timeText = DateUtils.convert2KLineDateTime(currentK.time);
        } else {
            timeText = DateUtils.convert2KLineDateTime(0);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.sub_text_orange));
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.text_coordinate));
        float width = paint.measureText(timeText);
        // Past the middle of the window, and from slot 10 on, the date tag is drawn to the left of
        // the line so it does not run off the right edge.
        if (selectedPos >= visibleKLines.size() / 2 && selectedPos >= 10) {
            canvas.drawRoundRect(new RectF(x - width - 10, KLineBgView.chartBottom, x, KLineBgView.chartBottom + getTextHeight(paint) + 10), 10, 10, paint);
            paint.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(timeText, x - width - 5, KLineBgView.chartBottom + getTextHeight(paint),
                    paint);
        } else {
            canvas.drawRoundRect(new RectF(x, KLineBgView.chartBottom, x + width + 10, KLineBgView.chartBottom + getTextHeight(paint) + 10), 10, 10, paint);
            paint.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(timeText, x + 5, KLineBgView.chartBottom + getTextHeight(paint),
                    paint);
        }
    }

    // 绘制价格坐标标签
    private void drawPriceLabels(Canvas canvas) {
        // Returns until refresh has produced all five labels.
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        int max_num = 5;
        float padding = 3;
        for (int i = 0; i < max_num; i++) {
            float x = plotLeft;
            // Label i sits just above grid line i. The top label is moved below its line by two
            // thirds of the text height so it stays inside the view.
            float y = topMargin + i * unitHeight - padding;
            if (i == 0) {
                y = topMargin + i * unitHeight + getTextHeight(paint) / 1.5f + padding;
            }
            paint.setColor(Color.GRAY);
            // In LandscapeActivity only labels 0, 2 and 4 are drawn (top, middle and bottom).
            if (context instanceof LandscapeActivity) {
                if (i == 0 || i == 4 || i == 2) {
                    canvas.drawText(priceLabels.get(i), x, y, paint);
                }
            } else {
                canvas.drawText(priceLabels.get(i), x, y, paint);
            }
        }
    }

    /**
     * Read from preferences on every call, so setting changes apply at the next draw or request.
     * Gson gives null for a null or empty string; the default settings then stand in.
     */
    private KLineSettingInfo getKlineSetingInfor() {
        KLineSettingInfo settingInfo = new Gson().fromJson(SPUtils.getInstance(getContext()).getString("k_setingdata"), KLineSettingInfo.class);
        return settingInfo != null ? settingInfo : new KLineSettingInfo();
    }

    //添加Ma曲线
    private void updateMaLines() {
        // All six lists are cleared first, so periods no longer enabled draw nothing. Each enabled
        // entry is parsed as a period length and averaged over the visible window from startPos. A
        // non-numeric entry makes Integer.parseInt throw out of this method.
        ma1List.clear();
        ma2List.clear();
        ma3List.clear();
        ma4List.clear();
        ma5List.clear();
        ma6List.clear();
        List<String> openItemList = getOpenItemList();
        if (openItemList == null || openItemList.size() <= 0) {
            return;
        }
        for (int i = 0; i < openItemList.size(); i++) {
            if (i == 0) {
                ma1List = AnalyFunc.MA_DAY(kLineInfos, Integer.parseInt(openItemList.get(0)), startPos, mShowKLineNum);
            } else if (i == 1) {
                ma2List = AnalyFunc.MA_DAY(kLineInfos, Integer.parseInt(openItemList.get(1)), startPos, mShowKLineNum);
            } else if (i == 2) {
                ma3List = AnalyFunc.MA_DAY(kLineInfos, Integer.parseInt(openItemList.get(2)), startPos, mShowKLineNum);
            } else if (i == 3) {
                ma4List = AnalyFunc.MA_DAY(kLineInfos, Integer.parseInt(openItemList.get(3)), startPos, mShowKLineNum);
            } else if (i == 4) {
                ma5List = AnalyFunc.MA_DAY(kLineInfos, Integer.parseInt(openItemList.get(4)), startPos, mShowKLineNum);
            } else if (i == 5) {
                ma6List = AnalyFunc.MA_DAY(kLineInfos, Integer.parseInt(openItemList.get(5)), startPos, mShowKLineNum);
            }
        }
    }

    // MACD的DEA和DIFF值
    private float[] diffValues;
    private float[] deaValues;

    //重新计算复权，如果动态设置了复权类型
    public void recalculate() {
        //先得到复权类型
        settingInfo = getKlineSetingInfor();
        if ("0".equals(settingInfo.powerType)) {//前复权再计算
            for (int i = kLineInfos.size() - 1; i >= 0; i--) {//从后向前依次处理
                KLineInfo info = allKLineInfos.get(i);
                double open = info.open;
                double close = info.close;
                double high = info.high;
                double low = info.low;
                double volume = info.volume;
                long amount = info.amount;
                double ccl = info.ccl;
                double jsj = info.jsj;
                double volume_s = info.volume_s;
                kLineInfos.get(i).volume_s = info.volume_s;
                for (int j = 0; j < filteredQuanXi.size(); j++) {
                    QuanXiInfo quanXi = filteredQuanXi.get(j);
                    if (info.time < quanXi.data) {
                        open = adjustPrice(open, priceTimes, priceType, quanXi);
                        close = adjustPrice(close, priceTimes, priceType, quanXi);
                        high = adjustPrice(high, priceTimes, priceType, quanXi);
                        low = adjustPrice(low, priceTimes, priceType, quanXi);
                        jsj = adjustPrice(jsj, priceTimes, priceType, quanXi);
                        volume_s = adjustVolume(volume_s, quanXi, priceType);
                        volume = adjustVolume(volume, quanXi, priceType);
                        ccl = adjustVolume(ccl, quanXi, priceType);
                    }
                }
                // Adding 0.5 before the cast rounds positive values to the nearest integer: 123.6
                // becomes 124. amount is copied back unchanged.
                kLineInfos.get(i).open = (int) (open + 0.5);
                kLineInfos.get(i).close = (int) (close + 0.5);
                kLineInfos.get(i).high = (int) (high + 0.5);
                kLineInfos.get(i).low = (int) (low + 0.5);
                kLineInfos.get(i).volume = (long) (volume + 0.5);
                kLineInfos.get(i).amount = amount;
                kLineInfos.get(i).ccl = (long) (ccl + 0.5);
                kLineInfos.get(i).jsj = (int) (jsj + 0.5);
                kLineInfos.get(i).volume_s = (long) (volume_s + 0.5);
            }
        }

        //再先得到周期类型
        int period = settingInfo.periodPositon;
        if (period == 5) {//周线
            kLineInfos = parseKLineData(toWeekLine(kLineInfos)).mKLineInfos;
        } else if (period == 6) {//月线
            kLineInfos = parseKLineData(toMonthLine(kLineInfos)).mKLineInfos;
        } else if (period == 7) {//年线
            kLineInfos = parseKLineData(toYearLine(kLineInfos)).mKLineInfos;
        }
        refresh();
    }

    public ZxStockInfo getCurStockInfo() {
        ZxStockInfo rst = null;
        // Reads the current instrument from the app's preferences under "hyinfo". It returns null
        // when nothing is stored, and requestKLineData then sends nothing.
        String json = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) return null;

        rst = new Gson().fromJson(json, ZxStockInfo.class);
        return rst;
    }

    // 获取当前k线
    public KLineInfo getCurrentKLine() {
        // Returns null for an empty list. Raising selectedIndex to 1 keeps the index selectedIndex
        // - 1 from going negative.
        if (kLineInfos.size() < 1) {
            return null;
        }
        if (selectedIndex < 1) {
            selectedIndex = 1;
        }
        return kLineInfos.get(selectedIndex - 1);
    }

    public List<String> getOpenItemList() {
        // Chooses the enabled MA periods by settingInfo.period, whose numbering differs from
        // periodPositon (week is 2 here and 5 there). A period not listed returns the new empty
        // list.
        settingInfo = getKlineSetingInfor();
        List<String> item = new ArrayList<>();
        switch (settingInfo.period) {
            case 1: //日线
                item = settingInfo.openItemListDay;
                break;
            case 2: //周线
                item = settingInfo.openItemListWeek;
                break;
            case 3: //月线
                item = settingInfo.openItemListMonth;
                break;
            case 4: //5分钟线
                item = settingInfo.openItemList5Minute;
                break;
            case 5: //60分钟线
                item = settingInfo.openItemList60Minute;
                break;
            case 6: //15分钟线
                item = settingInfo.openItemList15Minute;
                break;
            case 7: //30分钟线
                item = settingInfo.openItemList30Minute;
                break;
            case 12: //年线
                item = settingInfo.openItemListYear;
                break;
        }
        return item;
    }

    // 计算一屏可显示的K线数量，网格宽度未知时用屏幕宽度
    public int getShowKlineNum() {
        // Falls back to the device's long or short side while plotWidth is still 0. With a width
        // of 1080, rectWidth 10 and rectSpacing 1 this gives (int)(1080/11) = 98 bars.
        float gridWidth = plotWidth == 0 ? (isLandscape ? DeviceUtils.deviceHeight(context) : DeviceUtils.deviceWidth(context)) : plotWidth;
        int maxVisibleKLines = (int) (gridWidth / (rectWidth + rectSpacing)); // 最多可显示K线数
        return maxVisibleKLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order matters: candles, then the lower pane, then labels, then MA lines and
        // captions, then the crosshair on top. updateMaLines runs here too, so the MA lines follow
        // the startPos in use at paint time.
        super.onDraw(canvas);
        drawAxisLines(canvas);
        updateMaLines();
        drawIndicators(canvas);
        drawPriceLabels(canvas);
        drawGridLines(canvas);
        //画指标标签
        drawIndicatorLabels(canvas);
        //画ma曲线
        drawMaLine(canvas, ma1List, resources.getColor(R.color.ql_kline_1), 0);
        drawMaLine(canvas, ma2List, resources.getColor(R.color.ql_kline_2), 1);
        drawMaLine(canvas, ma3List, resources.getColor(R.color.ql_kline_3), 2);
        drawMaLine(canvas, ma4List, resources.getColor(R.color.ql_kline_4), 3);
        drawMaLine(canvas, ma5List, resources.getColor(R.color.ql_kline_5), 4);
        drawMaLine(canvas, ma6List, resources.getColor(R.color.ql_kline_6), 5);
        drawMaLabels(canvas);
        if (isTouching) {
            drawCrossLine(canvas);//画十字线
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records the down point for later move distances and resets the swipe flag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            L.i(tag, "ACTION_DOWN");
            downX = event.getX();
            downY = event.getY();
            isScrolled = false; // 重置滚动状态
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            L.i(tag, "ACTION_MOVE");
            // Inside the chart, during a long press, the crosshair follows the finger and the
            // parent may not intercept. Without a long press, once the finger is more than 20 px
            // from the down point, each move event scrolls one bar. downX is not reset here, so a
            // drag keeps scrolling one bar per event.
            if (bounds.contains((int) event.getX(), (int) event.getY())) {
                float x = event.getX();
                float y = event.getY();
                // 如果处于长按状态，才禁止父控件拦截事件并移动十字线
                if (isLongPressed) {
                    downX = x;  // 更新按下位置
                    isTouching = true;
                    updateSelection();
                    // 长按状态下禁止父容器滚动
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // 没有长按，允许父容器滚动
                    if (Math.abs(x - downX) > 20) { // 检测水平滑动
                        moveKLine(x - downX);
                    }
                }
                return true;
            } else {
                // Outside the chart, a horizontal swipe of more than 30 px posts one ScrollEvent
                // through EventBus: 0 for right and 1 for left.
                float x = event.getX();
                // 非长按状态下，检测是否需要切换周期
                if (!isScrolled) {
                    float dx = x - downX;

                    // 检测右滑
                    if (dx > 30) {
                        isScrolled = true; // 设置已触发标志
                        EventBus.getDefault().post(new ScrollEvent(0));
                    }

                    // 检测左滑
                    if (dx < -30) {
                        isScrolled = true; // 设置已触发标志
                        EventBus.getDefault().post(new ScrollEvent(1));
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger hides the crosshair. Unless a reply is still pending, it also
            // requests the history older than the first raw bar, even for a plain tap.
            L.i(tag, "ACTION_UP");
            isLongPressed = false;  // 重置长按状态
            isTouching = false;       // 触摸结束时隐藏十字线
            updateSelection();
            if (!isRequesting) {
                requestKLineData();
            }
            isScrolled = false; // 重置滚动状态
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            isLongPressed = false;
            isTouching = false;
            updateSelection();
            isScrolled = false;
        }
        // Down, up, cancel and moves outside the chart reach View.onTouchEvent, which is what
        // triggers the long-click listener set in initDimensions.
        return super.onTouchEvent(event);
    }

    public void setLand(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public void setOnMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Call this before setData: recalculate, mergeData and every price label read priceTimes and
     * priceType.
     */
    public void setPriceTimes(int priceTimes, byte priceType) {
        this.priceTimes = priceTimes;
        this.priceType = priceType;
    }

    /**
     * postInvalidate only schedules a redraw, so this can be called off the main thread.
     */
    public void onTick(long value) {
        postInvalidate();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        if (handler == null) {
            // The view must sit in a BaseActivity, or this cast fails. For message 102 with arg1 4
            // the method returns before handleHistoryMessage and the risk dialog.
            handler = new MainHandler((BaseActivity) getContext()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Messages that arrive after the view has lost its context are dropped.
                    if (KLineView.this.getContext() == null) {
                        return;
                    }
                    switch (msg.what) {
                        // -100 ends the pending request, closes any progress dialog and shows obj
                        // as the error text.
                        case -100:
                            KLineView.this.isRequesting = false;
                            KLineView.this.dismissProgress();
                            KLineView.this.showErrorDialog((String) msg.obj);
                            break;
                        case 102: {
                            KLineView.this.dismissProgress();
                            int arg1 = msg.arg1;
                            // For 102, arg1 values 232 and 26 show nothing. arg1 4 returns before
                            // history handling. Any other non-empty string is shown unless it
                            // contains either of the two listed phrases.
                            if (arg1 != 232 && arg1 != 26) {
                                if (arg1 == 4) {
                                    return;
                                }
                                if (msg.obj instanceof String) {
                                    String text = (String) msg.obj;
                                    if (!TextUtils.isEmpty(text)
                                            && !text.contains("结果集没有记录")
                                            && !((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                        KLineView.this.showErrorDialog(text);
                                    }
                                }
                            }
                            break;
                        }
                        case 106:
                        case 107:
                            // 超时消息不做提示
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        default:
                            break;
                    }
                    // Every message that reaches this point, error messages included, also goes to
                    // handleHistoryMessage. When arg1 is 243 and obj is an MDBF, a risk tip is
                    // shown over the host activity.
                    KLineView.this.handleHistoryMessage(msg);
                    if (msg.arg1 == 243) {
                        if (msg.obj != null && msg.obj instanceof MDBF) {
                            RiskView.getInstance().showRiskTip((Activity) KLineView.this.getContext(), (MDBF) msg.obj);
                        }
                    }
                }
            };
        }
    }

    //初始化 K线控件
    public void setData(String json, QuanXiList quanxi) {
        // Returns with no state changed when the JSON has no bars. The JSON is parsed separately
        // for allKLineInfos and for kLineInfos, so adjusting the display list never changes the
        // raw bars.
        KLineData kLineData = new Gson().fromJson(json, KLineData.class);
        if (kLineData == null || kLineData.mKLineInfos.size() == 0) {
            return;
        }
        allKLineInfos = new Gson().fromJson(json, KLineData.class).mKLineInfos;
        KLineData data = new KLineData();
        data.mKLineInfos = allKLineInfos;
        // The raw list is saved under "k_linedata" on each setData, and again in mergeData.
        SPUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(data));
        kLineInfos = new Gson().fromJson(json, KLineData.class).mKLineInfos;
        endPos = kLineInfos.size() - 1;
        settingInfo = getKlineSetingInfor();
        // With adjustment records, the full set is kept and only the records that pass isExRight
        // for the market stored under "hyinfo" are applied. recalculate then adjusts, merges
        // periods and refreshes.
        if (quanxi != null && quanxi.qxDetails != null && quanxi.qxDetails.size() != 0) {
            quanXiList.clear();
            quanXiList.addAll(quanxi.qxDetails);
            filteredQuanXi.clear();
            //只存在当前类型的数据
            QlMobileApp instance = QlMobileApp.getInstance();
            ZxStockInfo mHyItemInfo = new Gson().fromJson(instance.spUtils.getString("hyinfo"), ZxStockInfo.class);
            for (int i = 0; i < quanXiList.size(); i++) {//目前只处理当前类型的数据
                if (isExRight(quanXiList.get(i), mHyItemInfo.market)) {
                    filteredQuanXi.add(quanXiList.get(i));
                }
            }
            recalculate();//全新数据计算
        } else {
            // Without records, it goes straight to period merging (periodPositon 5, 6, 7) and
            // refresh.
            int period = settingInfo.periodPositon;
            if (period == 5) {//周线
                kLineInfos = parseKLineData(toWeekLine(kLineInfos)).mKLineInfos;
            } else if (period == 6) {//月线
                kLineInfos = parseKLineData(toMonthLine(kLineInfos)).mKLineInfos;
            } else if (period == 7) {//年线
                kLineInfos = parseKLineData(toYearLine(kLineInfos)).mKLineInfos;
            }
            refresh();
        }
    }

    /**
     * Asks for history older than the oldest loaded bar. isRequesting is set once the request is
     * sent, and it is cleared when the reply is a duplicate, empty, merged, or an error.
     */
    private void requestKLineData() {
        ZxStockInfo zxStockInfo = getCurStockInfo();
        if (null == zxStockInfo) return;

        KLineBean req_kline = new KLineBean();
        req_kline.code = zxStockInfo.zqdm;
        req_kline.market = zxStockInfo.market;
        settingInfo = getKlineSetingInfor();
        //先得到周期类型
        int period = settingInfo.period;
        // For week, month and year with supportQfq, daily bars are requested (600 for week, 900
        // otherwise), so they can be adjusted and merged here. Other periods ask the server for
        // their own period, 240 bars.
        boolean isNeedQfq = (period == 2 || period == 3 || period == 12);
        if (isNeedQfq && settingInfo.supportQfq) {//周期为周月年且支持复权
            if (period == 2) {
                req_kline.num = 600;
            } else {
                req_kline.num = 900;
            }
            req_kline.period = 1;//请求日线
        } else {
            req_kline.period = (byte) period;
            req_kline.num = 240;
        }
        try {
            // lastdate is the day before the oldest raw bar, so the reply ends where the loaded
            // data begins. An empty allKLineInfos makes get(0) throw, and the catch leaves nothing
            // sent and isRequesting false.
            String time = DateUtils.convert2DataYMD(allKLineInfos.get(0).time);
            L.d("时间1", "时间1:" + time);
            time = DateUtils.getDataOfBefore(1, time);
            L.d("时间2", "时间2:" + time);
            req_kline.lastdate = Integer.parseInt(time);
            // The handler is created lazily and attached to the network object before the request,
            // so the reply reaches handleHistoryMessage.
            if (null == handler) initHandler();
            if (null != app && null != app.mHqNet1) {
                app.mHqNet1.setHandler(handler);
                HqNetProcess.requestKLineDefault(NettyManager.getInstance().getHqNet1(), req_kline);
                isRequesting = true;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    // 判断是否有除权除息信息
    public boolean isExRight(QuanXiInfo quanXi, byte market) {
        // A record counts when it has any positive sgNume, bonus or zzNume, or a positive pgNume
        // together with a positive pgPrice. Markets 3 and 16 also count any nonzero capitalStock.
        // Other market values return false.
        boolean rst = false;

        switch (market) {
            case 1:
                rst = quanXi.sgNume > 0 || (quanXi.pgNume > 0 && quanXi.pgPrice > 0) || quanXi.bonus > 0 || quanXi.zzNume > 0;
                break;
            case 2:
                rst = quanXi.sgNume > 0 || (quanXi.pgNume > 0 && quanXi.pgPrice > 0) || quanXi.bonus > 0 || quanXi.zzNume > 0;
                break;
            case 3:
                rst = quanXi.sgNume > 0 || (quanXi.pgNume > 0 && quanXi.pgPrice > 0) || quanXi.bonus > 0 || quanXi.zzNume > 0 || quanXi.capitalStock != 0;
                break;
            case 16:
                rst = quanXi.sgNume > 0
                        || (quanXi.pgNume > 0 && quanXi.pgPrice > 0)
                        || quanXi.bonus > 0
                        || quanXi.zzNume > 0
                        || quanXi.capitalStock != 0;
                break;
        }
        return rst;
    }

    // 除权价格计算
    public double adjustPrice(double price, int priceTimes, byte market, QuanXiInfo quanXi) {
        // Markets 1, 2, 3 and 16 compute (price*100000 + pgNume*pgPrice*10^priceTimes/10000 -
        // bonus*10^priceTimes) / (100000 + sgNume + zzNume + pgNume). With price 1000, sgNume
        // 100000 and the other fields 0, the result is 1000*100000/200000 = 500. Other markets
        // return price unchanged.
        double rst = price;
        double times = Math.pow(10, priceTimes);

        switch (market) {
            case 1:
                rst = ((price * 10.0 * 10000.0) + (quanXi.pgNume * (quanXi.pgPrice * times / 10000.0)) - (quanXi.bonus * times)) / (quanXi.sgNume + 100000 + quanXi.zzNume + quanXi.pgNume);
                break;
            case 2:
                rst = ((price * 10.0 * 10000.0) + (quanXi.pgNume * (quanXi.pgPrice * times / 10000.0)) - (quanXi.bonus * times)) / (quanXi.sgNume + 100000 + quanXi.zzNume + quanXi.pgNume);
                break;
            case 3: {
                rst = ((price * 10.0 * 10000.0) + (quanXi.pgNume * (quanXi.pgPrice * times / 10000.0)) - (quanXi.bonus * times)) / (quanXi.sgNume + 100000 + quanXi.zzNume + quanXi.pgNume);
                // Markets 3 and 16 then divide by a positive SplitConsolidation, or multiply by
                // its magnitude when it is negative: 500 with -2 becomes 1000.
                if (quanXi.SplitConsolidation > 0) {//拆合股信息
                    rst = rst / quanXi.SplitConsolidation;
                } else if (quanXi.SplitConsolidation < 0) {
                    rst = rst * (-quanXi.SplitConsolidation);
                }
            }
            break;
            case 16: {//港股处理
                rst = ((price * 10.0 * 10000.0) + (quanXi.pgNume * (quanXi.pgPrice * times / 10000.0)) - (quanXi.bonus * times)) / (quanXi.sgNume + 100000 + quanXi.zzNume + quanXi.pgNume);
                if (quanXi.SplitConsolidation > 0) {//拆合股信息
                    rst = rst / quanXi.SplitConsolidation;
                } else if (quanXi.SplitConsolidation < 0) {
                    rst = rst * (-quanXi.SplitConsolidation);
                }
            }
            break;
        }
        return rst;
    }

    // 成交量除权转换
    public double adjustVolume(double value, QuanXiInfo quanXi, byte market) {
        // Volume is scaled by (10 + the sgNume, zzNume and pgNume terms)/10. Markets 1 and 2
        // divide the record fields by 10000, and 3 and 16 divide them by 1000. Market 1 with
        // sgNume 100000 gives (10+10)/10 = 2, doubling the volume where the matching price is
        // halved. Other markets return the value unchanged.
        double rst = 0;

        switch (market) {
            case 1:
                rst = (quanXi.sgNume / 10000 + 10 + quanXi.zzNume / 10000 + quanXi.pgNume / 10000) / (double) 10 * value;
                break;
            case 2:
                rst = (quanXi.sgNume / 10000 + 10 + quanXi.zzNume / 10000 + quanXi.pgNume / 10000) / (double) 10 * value;
                break;
            case 3:
                rst = value * (quanXi.sgNume / 1000 + 10 + quanXi.zzNume / 1000 + quanXi.pgNume / 1000) / (double) 10;
                break;
            case 16:
                rst = value * (quanXi.sgNume / 1000 + 10 + quanXi.zzNume / 1000 + quanXi.pgNume / 1000) / (double) 10;
                break;
            default:
                rst = value;
        }
        return rst;
    }

    /**
     * Goes through the shared kLineDataTemp, so the list passed in is serialized as it stands at
     * this call.
     */
    public String toKLineDataJson(List<KLineInfo> mKLineInfos) {
        kLineDataTemp.mKLineInfos = mKLineInfos;
        return new Gson().toJson(kLineDataTemp);
    }

    // 把向前请求到的历史数据合并到现有数据前面
    public void mergeData(String json) {
        // Runs on the worker thread started by handleHistoryMessage. The new bars are parsed into
        // a list that later gets the boundary bars and is then adjusted and merged.
        KLineInfo infoOldFirst = kLineInfos.get(0);
        List<KLineInfo> mTotalKLineInfosOfBefore = new ArrayList<>();
        mTotalKLineInfosOfBefore.addAll(new Gson().fromJson(json, KLineData.class).mKLineInfos);
        settingInfo = getKlineSetingInfor();
        int period = settingInfo.period;
        boolean isNeedQfq = (period == 2 || period == 3 || period == 12);
        // For week, month and year (period 2, 3, 12) the raw bars, from the start of allKLineInfos
        // up to the one whose time matches the first displayed bar, are appended after the new
        // bars. That rebuilds the first displayed period from daily data. When no time matches,
        // only raw bar 0 is appended.
        if (isNeedQfq) {//周期为周月年
            // 找到旧数据第一根在全部数据中的位置，找不到时取0
            int index = 0;
            for (int i = 0; i < allKLineInfos.size(); i++) {
                KLineInfo infoOldest = allKLineInfos.get(i);
                if (infoOldFirst.time == infoOldest.time) {
                    index = i;
                    break;
                }
            }
            for (int j = 0; j <= index; j++) {//将需要的数据前面所有数据加到新数据后面
                L.d("数据mTotalKLinesOfBefore", "数据mTotalKLinesOfBefore:" + new Gson().toJson(allKLineInfos));
                mTotalKLineInfosOfBefore.add(allKLineInfos.get(j));
            }
        }
        // The JSON round trip yields new objects, so the adjustment below cannot change the bars
        // still held in allKLineInfos.
        List<KLineInfo> listParese = parseKLineData(toKLineDataJson(mTotalKLineInfosOfBefore)).mKLineInfos;

        //处理新数据的复权
        if (quanXiList != null && quanXiList.size() > 0) {
            // 如果是前复权计算前复权
            if ("0".equals(settingInfo.powerType)) {
                // Same forward adjustment as recalculate, but in place on the new copies and only
                // when adjustment records were loaded.
                for (int i = listParese.size() - 1; i >= 0; i--) {
                    KLineInfo info = listParese.get(i);
                    double open = info.open;
                    double close = info.close;
                    double high = info.high;
                    double low = info.low;
                    double volume = info.volume;
                    long amount = info.amount;
                    double ccl = info.ccl;
                    double jsj = info.jsj;
                    double volume_s = info.volume_s;
                    for (int j = 0; j < filteredQuanXi.size(); j++) {
                        QuanXiInfo quanXi = filteredQuanXi.get(j);
                        if (info.time < quanXi.data) {
                            open = adjustPrice(open, priceTimes, priceType, quanXi);
                            close = adjustPrice(close, priceTimes, priceType, quanXi);
                            high = adjustPrice(high, priceTimes, priceType, quanXi);
                            low = adjustPrice(low, priceTimes, priceType, quanXi);
                            jsj = adjustPrice(jsj, priceTimes, priceType, quanXi);
                            volume_s = adjustVolume(volume_s, quanXi, priceType);
                            volume = adjustVolume(volume, quanXi, priceType);
                            ccl = adjustVolume(ccl, quanXi, priceType);
                        }
                    }
                    listParese.get(i).open = (int) (open + 0.5);
                    listParese.get(i).close = (int) (close + 0.5);
                    listParese.get(i).high = (int) (high + 0.5);
                    listParese.get(i).low = (int) (low + 0.5);
                    listParese.get(i).volume = (long) (volume + 0.5);
                    listParese.get(i).amount = amount;
                    listParese.get(i).ccl = (long) (ccl + 0.5);
                    listParese.get(i).jsj = (int) (jsj + 0.5);
                    listParese.get(i).volume_s = (long) (volume_s + 0.5);
                }
            }
        }

        int periodPosition = settingInfo.periodPositon;
        // For merged periods, the first displayed merged bar is dropped, because its daily bars
        // were appended above. The new daily bars are merged, the older display bars follow them,
        // and the result is merged again, so a period split across the join becomes one bar.
        if (periodPosition == 5 || periodPosition == 6 || periodPosition == 7) {
            // 旧的k线数据去掉第一根，与新数据合并后重新计算
            List<KLineInfo> listOld = parseKLineData(toKLineDataJson(kLineInfos)).mKLineInfos;
            listOld.remove(0);//去掉最前面的一个
            if (periodPosition == 5) {//周线
                List<KLineInfo> list2 = parseKLineData(toWeekLine(listParese)).mKLineInfos;
                list2.addAll(listOld);
                kLineInfos = parseKLineData(toWeekLine(list2)).mKLineInfos;
            } else if (periodPosition == 6) {//月线
                List<KLineInfo> list2 = parseKLineData(toMonthLine(listParese)).mKLineInfos;
                list2.addAll(listOld);
                kLineInfos = parseKLineData(toMonthLine(list2)).mKLineInfos;
            } else if (periodPosition == 7) {//年线
                List<KLineInfo> list2 = parseKLineData(toYearLine(listParese)).mKLineInfos;
                list2.addAll(listOld);
                kLineInfos = parseKLineData(toYearLine(list2)).mKLineInfos;
            }
        } else {
            // For other periods the new bars are simply placed before the current display list.
            listParese.addAll(kLineInfos);
            kLineInfos = parseKLineData(toKLineDataJson(listParese)).mKLineInfos;
        }

        // The raw list becomes the new bars followed by the old raw bars, and it is saved again.
        KLineData newData = new Gson().fromJson(json, KLineData.class);
        newData.mKLineInfos.addAll(allKLineInfos);
        allKLineInfos = parseKLineData(new Gson().toJson(newData)).mKLineInfos;
        KLineData data = new KLineData();
        data.mKLineInfos = allKLineInfos;
        SPUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(data));
        // The redraw is handed back through the handler, since refresh must run on the thread that
        // owns the view. The handler exists because requestKLineData created it before sending the
        // request whose reply is merged here.
        handler.sendEmptyMessage(111);  // 通知刷新
    }

    public KLineData parseKLineData(String jsonContent) {
        // An empty or null string gives an empty KLineData instead of a Gson parse.
        if (null == jsonContent || jsonContent.isEmpty()) {
            return new KLineData();
        }

        return new Gson().fromJson(jsonContent, KLineData.class);
    }

    public void refresh() {
        if (kLineInfos.size() == 0) return;
        // With plotWidth 0 the count is 0: the slice below stays empty and the method returns
        // before labels are made.
        mShowKLineNum = (int) (plotWidth / (rectWidth + rectSpacing));

        totalNum = kLineInfos.size();

        // With fewer bars than fit, all bars are shown and scrolling is reset.
        if (mShowKLineNum > totalNum) {
            moveNum = 0;
            mShowKLineNum = totalNum;
        }
        L.i("mshowKLineNum:" + mShowKLineNum + ",GRID_W:" + plotWidth + ",rectW:" + rectWidth + ",rectSpacing:" + rectSpacing + "totalNum:" + totalNum);

        updateMaLines();

        // A negative start resets scrolling to the newest screen. endPos is capped at the last
        // bar.
        startPos = totalNum - mShowKLineNum - moveNum;
        if (startPos < 0) {
            moveNum = 0;
            startPos = totalNum - mShowKLineNum - moveNum;
        }
        endPos = startPos + mShowKLineNum - 1;
        if (endPos >= totalNum - 1) {
            endPos = totalNum - 1;
        }

        L.i(tag, "mTotalKLines.size():" + totalNum + ",startPos:" + startPos + " mshowKLineNum:" + mShowKLineNum + " moveNum:" + moveNum);
        List<KLineInfo> temp = new ArrayList<>();
        for (int i = startPos; (i - startPos < mShowKLineNum) && i <= totalNum - 1; i++) {
            temp.add(kLineInfos.get(i));
        }
        L.i(tag, "一屏展示的K线数：" + mShowKLineNum);
        if (temp.size() == 0) return;

        // 找到最大值和最小值
        maxHigh = temp.get(0).high;
        minLow = temp.get(0).low;
        maxVolume = temp.get(0).volume_s;
        for (KLineInfo info : temp) {
            maxHigh = Math.max(maxHigh, info.high);
            minLow = Math.min(minLow, info.low);
            maxVolume = Math.max(maxVolume, info.volume_s);
            minVolume = Math.min(minVolume, info.volume_s);
        }
        visibleKLines = temp;

        // 生成价格标签（从高到低）
        int part = NumConverter.divide(maxHigh - minLow, 4);
        priceLabels.clear();
        for (int i = 0; i <= 3; i++) {
            priceLabels.add(NumConverter.Int2Decimal((float) (maxHigh - part * i), priceTimes, priceTimes));
        }
        priceLabels.add(NumConverter.Int2Decimal((float) minLow, priceTimes, priceTimes));

        // Re-picks the highlighted bar, rebuilds the indicator and invalidates, so any change of
        // window reaches the screen.
        updateSelection();
    }

    public void updateSelection() {
        if (kLineInfos.size() == 0) {
            return;
        }
        if (isTouching) {

            // 计算选中K线索引
            selectedPos = (int) ((downX - plotLeft) / (rectSpacing + rectWidth));
            float aa = (downX - (plotLeft + selectedPos * (rectSpacing + rectWidth)));
            if (selectedPos < 0) {
                selectedPos = 0;
            }
            if (aa >= rectSpacing / 2) {
                selectedPos++;
                selectedIndex = startPos + selectedPos;
            } else {
                selectedIndex = startPos + selectedPos;
            }
            // The clamps keep selectedIndex within 1..totalNum and selectedPos within
            // 1..mShowKLineNum.
            if (selectedIndex >= totalNum) {
                selectedIndex = totalNum;
            }
            if (selectedPos >= mShowKLineNum) {
                selectedPos = mShowKLineNum;
            }

            if (selectedIndex < 1) {
                selectedIndex = 1;
            }
            if (selectedPos <= 1) {
                selectedPos = 1;
            }
            float mdownX = selectedPos * (rectSpacing + rectWidth) - rectWidth / 2 + plotLeft;
            KLineInfo mkLineInfoNew = getCurrentKLine();
            if (mkLineInfoNew != null) {
                // The first bar of the whole series is flagged through isFirstKLine before the
                // listener gets it.
                if (selectedIndex <= 1) {
                    mkLineInfoNew.isFirstKLine = true;
                }
                // moveListener is used here and in the else branch without a null check, so
                // setOnMoveListener must be called before bars are loaded.
                moveListener.onMove(isTouching, mkLineInfoNew, mdownX, centerX, KLineBgView.chartTop);
                L.i(tag, "显示悬浮框mdownX=" + mdownX);
            }
        } else {
            // Without a touch, the newest visible bar (endPos) is reported and the crosshair x is
            // 0.
            selectedPos = 0;
            selectedIndex = endPos + 1;
            if (getCurrentKLine() != null) {
                moveListener.onMove(isTouching, getCurrentKLine(), 0, centerX, KLineBgView.chartTop);
            }
        }
        updateIndicator();
        postInvalidate();  // 触发重绘
    }

    // 在 K 线区域绘制移动平均线（最多6条均线）
    private void drawMaLine(Canvas canvas, List<KLineMA> mMa, int color, int index) {
        if (mMa == null || mMa.size() == 0) return;
        Paint paint = new Paint();

        float cornerRadius = 2;
        CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
        paint.setPathEffect(cornerPathEffect);

        paint.setAntiAlias(true);
        // 设置为空心（不填充）
        paint.setStyle(Paint.Style.STROKE);
        // 设置线宽
        paint.setStrokeWidth(2);
        paint.setColor(color);

        Path path = new Path();
        boolean isFirst = true;
        // The MA lines use the same price-to-y mapping as the candles. Point i sits at the centre
        // of slot i + 1. Hidden values, and values outside minLow..maxHigh, are skipped, and the
        // path then joins straight across the gap.
        int dValue = maxHigh - minLow;
        // 绘制 MA 线
        for (int i = 0; i < mMa.size(); i++) {
            KLineMA kLineMA = mMa.get(i);
            float x = plotLeft + rectWidth * (i + 1) + rectSpacing * (i + 1) - rectWidth / 2;
            float y = topMargin + fourUnitHeight / dValue * (maxHigh - kLineMA.MA);
            if (kLineMA.isShow && kLineMA.MA >= minLow && kLineMA.MA <= maxHigh) {
                if (isFirst) {
                    path.moveTo(x, y);
                    isFirst = false;
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(path, paint);
    }

    // 绘制K线图
    private void drawAxisLines(Canvas canvas) {
        if (visibleKLines.size() == 0) return;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        // These loops keep the last bar reaching maxHigh and minLow, which are the bars whose
        // extremes get labels.
        int dValue = maxHigh - minLow;
        int maxHighIndex = 0;
        int minLowIndex = 0;
        for (int i = 0; i < visibleKLines.size(); i++) {
            if (maxHigh == visibleKLines.get(i).high) {
                maxHighIndex = i;
            }
            if (minLow == visibleKLines.get(i).low) {
                minLowIndex = i;
            }
        }

        settingInfo = getKlineSetingInfor();
        int i = 0;
        for (KLineInfo info : visibleKLines) {
            float yTop, yBottom;
            // 设置颜色
            if (info.open <= info.close) {
                paint.setColor(resources.getColor(R.color.ql_price_up_column));
                yTop = topMargin + fourUnitHeight / dValue * (maxHigh - info.close);
                yBottom = topMargin + fourUnitHeight / dValue * (maxHigh - info.open);
            } else {
                paint.setColor(resources.getColor(R.color.ql_price_down_column));
                yTop = topMargin + fourUnitHeight / dValue * (maxHigh - info.open);
                yBottom = topMargin + fourUnitHeight / dValue * (maxHigh - info.close);
            }

            // 计算左右坐标
            float x1 = plotLeft + i * rectWidth + rectSpacing * (i + 1);
            float x2 = plotLeft + rectWidth * (i + 1) + rectSpacing * (i + 1);

            // 实体过小时画成横线
            if (info.open == info.close || (dValue / (info.open - info.close)) > 100) {
                canvas.drawLine(x1, yTop, x2, yTop, paint);
            } else {
                canvas.drawRect(x1, yTop, x2, yBottom, paint);
            }
            //画最高值
            float yTop2 = topMargin + fourUnitHeight / dValue * (maxHigh - info.high);
            float yTop3 = topMargin + fourUnitHeight / dValue * (maxHigh - info.low);
            //中间的线条
            canvas.drawLine(x2 - rectWidth / 2, yTop2, x2 - rectWidth / 2, yTop3, paint);

            //设置是否显示最高最低点
            if ("1".equals(settingInfo.isSettingPoint)) {
                if (maxHighIndex == i) {
                    if (i >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {//靠右时标注画到左边
                        drawArrowLabel(canvas, x2 - rectWidth / 2, yTop2, x2 - rectWidth / 2 - 40, yTop2 + 10, NumConverter.Int2Decimal((float) visibleKLines.get(maxHighIndex).high, priceTimes, priceTimes), 2);
                    } else {//靠左时标注画到右边
                        drawArrowLabel(canvas, x2 - rectWidth / 2, yTop2, x2 - rectWidth / 2 + 40, yTop2 + 10, NumConverter.Int2Decimal((float) visibleKLines.get(maxHighIndex).high, priceTimes, priceTimes), 1);
                    }
                }
                if (minLowIndex == i) {
                    if (i >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {//靠右时标注画到左边
                        drawArrowLabel(canvas, x2 - rectWidth / 2, yTop3, x2 - rectWidth / 2 - 40, yTop3 - 10, NumConverter.Int2Decimal((float) visibleKLines.get(minLowIndex).low, priceTimes, priceTimes), 4);
                    } else {//靠左时标注画到右边
                        drawArrowLabel(canvas, x2 - rectWidth / 2, yTop3, x2 - rectWidth / 2 + 40, yTop3 - 10, NumConverter.Int2Decimal((float) visibleKLines.get(minLowIndex).low, priceTimes, priceTimes), 3);
                    }
                }
            }
            i++;
        }
    }

    //文本位置 1 2 3 4 为终点的右下方、左下方、右上方、左上方
    private void drawArrowLabel(Canvas canvas, float startX, float startY, float endX, float endY, String label, int position) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resources.getColor(R.color.notice_black));
        canvas.drawLine(startX, startY, endX, endY, paint);
        // Text size is a fixed 30 px, not textSize, and the text bounds are used to place the
        // label beside or below the leader's end.
        paint.setTextSize(30);
        Rect bounds = new Rect();
        char[] label3Chars = label.toCharArray();
        paint.getTextBounds(label + "", 0, label3Chars.length, bounds);

        // 获取宽高
        float width = bounds.width();
        float height = bounds.height();
        if (position == 1) {
            canvas.drawText(label, endX, endY + height, paint);
        }
        if (position == 2) {
            canvas.drawText(label, endX - width, height + endY, paint);
        }
        if (position == 3) {
            canvas.drawText(label, endX, endY, paint);
        }
        if (position == 4) {
            canvas.drawText(label, endX - width, endY, paint);
        }
    }

    // 定义移动监听器接口
    public interface MoveListener {
        /**
         * Called from updateSelection with the bar to show, the crosshair x (0 when no finger is
         * down), centerX and chartTop.
         */
        void onMove(boolean isTouch, KLineInfo info, float mdownX, float mCenterX, float mTopMargin);
    }

    /**
     * 绘制均线标签（各条MA的实时数值）
     *
     * @param canvas 画布
     */
    private void drawMaLabels(Canvas canvas) {
        // 检查是否有有效的MA数据
        if (ma1List == null || ma1List.size() == 0) {
            // Captions show the MA value at the crosshair slot while touching, using index
            // selectedPos - 1, and the last value in each list otherwise. A hidden value shows
            // "---".
            return;
        }
        if (getOpenItemList().size() == 0) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(resources.getColor(R.color.ql_kline_1));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        List<String> openItemList = getOpenItemList();
        String item1, item2, item3, item4, item5, item6;
        //横屏时候的处理
        if (context instanceof LandscapeActivity) {
            if (ma1List == null || ma1List.size() == 0) {
                return;
            }
            if (getOpenItemList().size() < 1) {
                return;
            }
            // X轴起始坐标
            float textStartX = plotLeft;
            float textStartY = (topMargin - getTextHeight(paint)) / 2 + textSize;
            item1 = "MA" + getOpenItemList().get(0) + "：" + (ma1List.get((isTouching ? selectedPos : ma1List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma1List.get((isTouching ? selectedPos : ma1List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item1, textStartX, textStartY, paint);

            if (ma2List == null || ma2List.size() == 0 || getOpenItemList().size() < 2) {
                return;
            }
            // 切换颜色并更新X坐标
            paint.setColor(resources.getColor(R.color.ql_kline_2));
            textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + 10;
            item2 = "MA" + getOpenItemList().get(1) + "：" + (ma2List.get((isTouching ? selectedPos : ma2List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma2List.get((isTouching ? selectedPos : ma2List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item2, textStartX, textStartY, paint);

            if (ma3List == null || ma3List.size() == 0 || getOpenItemList().size() < 3) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_3));
            textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + 20;
            item3 = "MA" + getOpenItemList().get(2) + "：" + (ma3List.get((isTouching ? selectedPos : ma3List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma3List.get((isTouching ? selectedPos : ma3List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item3, textStartX, textStartY, paint);

            if (ma4List == null || ma4List.size() == 0 || getOpenItemList().size() < 4) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_4));
            textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + measureTextWidth(paint, item3) + 30;
            item4 = "MA" + getOpenItemList().get(3) + "：" + (ma4List.get((isTouching ? selectedPos : ma4List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma4List.get((isTouching ? selectedPos : ma4List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item4, textStartX, textStartY, paint);

            if (ma5List == null || ma5List.size() == 0 || getOpenItemList().size() < 5) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_5));
            textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + measureTextWidth(paint, item3) + measureTextWidth(paint, item4) + 40;
            item5 = "MA" + getOpenItemList().get(4) + "：" + (ma5List.get((isTouching ? selectedPos : ma5List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma5List.get((isTouching ? selectedPos : ma5List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item5, textStartX, textStartY, paint);

            if (ma6List == null || ma6List.size() == 0 || getOpenItemList().size() < 6) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_6));
            textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + measureTextWidth(paint, item3) + measureTextWidth(paint, item4) + measureTextWidth(paint, item5) + 50;
            item6 = "MA" + getOpenItemList().get(5) + "：" + (ma6List.get((isTouching ? selectedPos : ma6List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma6List.get((isTouching ? selectedPos : ma6List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item6, textStartX, textStartY, paint);
            return;
        }
        //小于4个则一行绘制完毕，否则分两行绘制
        if (openItemList.size() < 4) {
            if (ma1List == null || ma1List.size() == 0 || getOpenItemList().size() < 1) {
                return;
            }
            // X轴起始坐标
            float textStartX = plotLeft;
            if (hasOffset) {
                textStartX += offset;
            }
            float textStartY = (topMargin - getTextHeight(paint)) / 2 + textSize;
            item1 = "MA" + getOpenItemList().get(0) + "：" + (ma1List.get((isTouching ? selectedPos : ma1List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma1List.get((isTouching ? selectedPos : ma1List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item1, textStartX, textStartY, paint);

            if (ma2List == null || ma2List.size() == 0 || getOpenItemList().size() < 2) {
                return;
            }
            // 切换颜色并更新X坐标
            paint.setColor(resources.getColor(R.color.ql_kline_2));
            textStartX = plotLeft + 1 + offset + measureTextWidth(paint, item1) + 10;
            if (!hasOffset) {
                textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + 10;
            }
            item2 = "MA" + getOpenItemList().get(1) + "：" + (ma2List.get((isTouching ? selectedPos : ma2List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma2List.get((isTouching ? selectedPos : ma2List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item2, textStartX, textStartY, paint);

            if (ma3List == null || ma3List.size() == 0 || getOpenItemList().size() < 3) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_3));
            textStartX = plotLeft + 1 + offset + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + 20;
            if (!hasOffset) {
                textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + 20;
            }
            item3 = "MA" + getOpenItemList().get(2) + "：" + (ma3List.get((isTouching ? selectedPos : ma3List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma3List.get((isTouching ? selectedPos : ma3List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item3, textStartX, textStartY, paint);
        } else {//4个及以上
            // With four or more periods, captions 1 to 3 go on the first row and 4 to 6 on a
            // second row, one text height lower. Each row restarts at plotLeft, plus offset when
            // hasOffset is set.
            float textStartX = plotLeft;
            if (hasOffset) {
                textStartX = plotLeft + offset;
            }
            float textStartY = (topMargin - getTextHeight(paint)) / 2 + 5;
            if (ma1List == null || ma1List.size() == 0 || getOpenItemList().size() < 1) {
                return;
            }
            item1 = "MA" + getOpenItemList().get(0) + "：" + (ma1List.get((isTouching ? selectedPos : ma1List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma1List.get((isTouching ? selectedPos : ma1List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item1, textStartX, textStartY, paint);

            if (ma2List == null || ma2List.size() == 0 || getOpenItemList().size() < 2) {
                return;
            }
            // 切换颜色并更新X坐标
            paint.setColor(resources.getColor(R.color.ql_kline_2));
            textStartX = plotLeft + 1 + offset + measureTextWidth(paint, item1) + 10;
            if (!hasOffset) {
                textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + 10;
            }
            item2 = "MA" + getOpenItemList().get(1) + "：" + (ma2List.get((isTouching ? selectedPos : ma2List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma2List.get((isTouching ? selectedPos : ma2List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item2, textStartX, textStartY, paint);

            if (ma3List == null || ma3List.size() == 0 || getOpenItemList().size() < 3) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_3));
            textStartX = plotLeft + 1 + offset + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + 20;
            if (!hasOffset) {
                textStartX = plotLeft + 1 + measureTextWidth(paint, item1) + measureTextWidth(paint, item2) + 20;
            }
            item3 = "MA" + getOpenItemList().get(2) + "：" + (ma3List.get((isTouching ? selectedPos : ma3List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma3List.get((isTouching ? selectedPos : ma3List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item3, textStartX, textStartY, paint);
            //换行
            textStartX = plotLeft;
            textStartY = (topMargin - getTextHeight(paint)) / 2 + getTextHeight(paint) + 5;//向下换行
            if (ma4List == null || ma4List.size() == 0 || getOpenItemList().size() < 4) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_4));
            textStartX = plotLeft;
            if (hasOffset) {
                textStartX = plotLeft + offset;
            }
            item4 = "MA" + getOpenItemList().get(3) + "：" + (ma4List.get((isTouching ? selectedPos : ma4List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma4List.get((isTouching ? selectedPos : ma4List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item4, textStartX, textStartY, paint);

            if (ma5List == null || ma5List.size() == 0 || getOpenItemList().size() < 5) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_5));
            textStartX = plotLeft + 1 + offset + measureTextWidth(paint, item4) + 10;
            if (!hasOffset) {
                textStartX = plotLeft + 1 + measureTextWidth(paint, item4) + 10;
            }
            item5 = "MA" + getOpenItemList().get(4) + "：" + (ma5List.get((isTouching ? selectedPos : ma5List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma5List.get((isTouching ? selectedPos : ma5List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item5, textStartX, textStartY, paint);

            if (ma6List == null || ma6List.size() == 0 || getOpenItemList().size() < 6) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_6));
            textStartX = plotLeft + 1 + offset + measureTextWidth(paint, item4) + measureTextWidth(paint, item5) + 20;
            if (!hasOffset) {
                textStartX = plotLeft + 1 + measureTextWidth(paint, item4) + measureTextWidth(paint, item5) + 20;
            }
            item6 = "MA" + getOpenItemList().get(5) + "：" + (ma6List.get((isTouching ? selectedPos : ma6List.size()) - 1).isShow ? NumConverter.Int2Decimal((float) ma6List.get((isTouching ? selectedPos : ma6List.size()) - 1).MA, priceTimes, priceTimes) : "---");
            canvas.drawText(item6, textStartX, textStartY, paint);
        }
    }

    void moveKLine(float dx) {
        // A rightward drag (dx >= 0) reveals one older bar, until the oldest bar is at the left
        // edge. A leftward drag moves one bar towards the newest and stops at moveNum 0.
        if (dx >= 0) {//右滑
            L.i("moveNum:" + moveNum + " total len:" + kLineInfos.size() + " show len:" + mShowKLineNum);
            if (moveNum < (kLineInfos.size() - mShowKLineNum)) {
                moveNum++;
            }
        } else {//左滑
            if (moveNum <= 0) {//左滑到头了
                return;
            }
            moveNum--;
        }
        if (moveNum < 0) {
            return;
        }
        refresh();
    }

    // 绘制副图指标（成交量、MACD、KDJ、RSI）
    private void drawIndicators(Canvas canvas) {
        try {
            if (visibleKLines.size() == 0) return;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // factor maps one unit of indicator value to pixels across threeUnitHeight.
            float dValue = yMax - yMin;
            float factor = threeUnitHeight / dValue;

            if (drawType == 0) {   // 成交量
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.FILL);
                // 绘制成交量
                int i = 0;
                for (KLineInfo info : visibleKLines) {
                    // 设置颜色
                    if (info.open <= info.close) {
                        paint.setColor(resources.getColor(R.color.ql_price_up_column));
                    } else {
                        paint.setColor(resources.getColor(R.color.ql_price_down_column));
                    }

                    // 计算顶部坐标（成交量越大,top越小）
                    float top = KLineBgView.volumeTop + (yMax - info.volume_s) * factor;
                    float bottom = KLineBgView.volumeBottom;

                    // 绘制成交量柱 x坐标错开 就能形成空隙
                    canvas.drawRect(plotLeft + rectWidth * i + rectSpacing * (i + 1),
                            top,
                            plotLeft + rectWidth * (i + 1) + rectSpacing * (i + 1),
                            bottom, paint);

                    i++;
                }
            } else if (drawType == 1) {  // MACD
                float plotY = volumeBottom;

                // 计算0轴位置
                float y0 = volumeBottom - (int) ((0 - yMin) * threeUnitHeight / dValue + 0.5);

                // 绘制0轴虚线
                if (y0 > volumeTop && y0 < volumeBottom) {
                    paint.setAntiAlias(false);
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setPathEffect(new DashPathEffect(new float[]{4, 4, 4, 4}, 0));
                    Path zeroLine = new Path();
                    zeroLine.moveTo(plotLeft, y0);
                    zeroLine.lineTo(plotLeft + plotWidth, y0);
                    canvas.drawPath(zeroLine, paint);
                }

                // 绘制DIFF线
                float plotX = plotLeft + (rectWidth + rectSpacing) * 0 + rectWidth / 2;
                // Each value v is drawn at volumeBottom - round((v - yMin) * threeUnitHeight /
                // (yMax - yMin)), so yMin sits on the pane bottom and yMax threeUnitHeight above
                // it.
                float y = plotY - (int) ((diffValues[startPos + 0] - yMin) * threeUnitHeight / dValue + 0.5);
                Path diffPath = new Path();
                paint.setAntiAlias(true);
                diffPath.moveTo(plotX, y);
                for (int i = 1; i < mShowKLineNum; i++) {
                    plotX += rectWidth + rectSpacing;
                    y = plotY - (int) ((diffValues[startPos + i] - yMin) * threeUnitHeight / dValue + 0.5);
                    diffPath.lineTo(plotX, y);
                }
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2); // 设置线宽
                canvas.drawPath(diffPath, paint);

                // 绘制DEA线
                plotX = plotLeft + (rectWidth + rectSpacing) * 0 + rectWidth / 2;
                y = plotY - (int) ((deaValues[startPos + 0] - yMin) * threeUnitHeight / dValue + 0.5);
                Path deaPath = new Path();
                deaPath.moveTo(plotX, y);
                for (int i = 1; i < mShowKLineNum; i++) {
                    plotX += rectWidth + rectSpacing;
                    y = plotY - (int) ((deaValues[startPos + i] - yMin) * threeUnitHeight / dValue + 0.5);
                    deaPath.lineTo(plotX, y);
                }
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_dea));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2); // 设置线宽
                canvas.drawPath(deaPath, paint);

                // 绘制MACD柱（BAR）
                paint.setAntiAlias(false);
                plotX = plotLeft + (rectWidth + rectSpacing) * 0 + rectWidth / 2;
                // Each MACD bar is a vertical line from the zero line to 2*(DIFF-DEA). It uses the
                // up colour above zero and the down colour at or below it.
                for (int i = 0; i < mShowKLineNum; i++) {
                    float value = (diffValues[startPos + i] - deaValues[startPos + i]) * 2;
                    y = plotY - (int) ((value - yMin) * threeUnitHeight / dValue + 0.5);

                    if (value > 0) {
                        paint.setColor(resources.getColor(R.color.ql_price_up_column));
                    } else {
                        paint.setColor(resources.getColor(R.color.ql_price_down_column));
                    }

                    paint.setStrokeWidth(2); // 设置线宽
                    canvas.drawLine(plotX, y0, plotX, y, paint);
                    plotX += rectWidth + rectSpacing;
                }
            } else if (drawType == 2) { // KDJ
                // 绘制K线
                float plotX = plotLeft + rectWidth / 2;
                // K, D and J use the same scale as MACD through factor, and all start half a bar
                // right of plotLeft.
                float y = volumeBottom - (int) ((kValues[startPos] - yMin) * factor + 0.5);
                Path kPath = new Path();
                kPath.moveTo(plotX, y);
                for (int i = 1; i < mShowKLineNum; i++) {
                    plotX += rectWidth + rectSpacing;
                    y = volumeBottom - (int) ((kValues[startPos + i] - yMin) * factor + 0.5);
                    kPath.lineTo(plotX, y);
                }
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2); // 设置线宽
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(kPath, paint);

                // 绘制D线
                plotX = plotLeft + rectWidth / 2;
                y = volumeBottom - (int) ((dValues[startPos] - yMin) * factor + 0.5);
                Path dPath = new Path();
                dPath.moveTo(plotX, y);
                for (int i = 1; i < mShowKLineNum; i++) {
                    plotX += rectWidth + rectSpacing;
                    y = volumeBottom - 1 - (int) ((dValues[startPos + i] - yMin) * factor + 0.5);
                    dPath.lineTo(plotX, y);
                }
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_dea));
                paint.setStrokeWidth(2); // 设置线宽
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(dPath, paint);

                // 绘制J线
                plotX = plotLeft + rectWidth / 2;
                y = volumeBottom - (int) ((jValues[startPos] - yMin) * factor + 0.5);
                Path jPath = new Path();
                jPath.moveTo(plotX, y);
                for (int i = 1; i < mShowKLineNum; i++) {
                    plotX += rectWidth + rectSpacing;
                    y = volumeBottom - (int) ((jValues[startPos + i] - yMin) * factor + 0.5);
                    jPath.lineTo(plotX, y);
                }
                paint.setColor(Color.MAGENTA);
                paint.setStrokeWidth(2); // 设置线宽
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(jPath, paint);
            } else if (drawType == 3) { // RSI(N1=6,N2=12,N3=24)
                // The three RSI lines map rsiMin..rsiMax onto the pane. Points that fall outside
                // the pane are skipped without breaking the path, so the line joins across them.
                int[] lineColors = new int[]{SkinManager.getInstance().getColor(R.color.ql_macd_black),
                        SkinManager.getInstance().getColor(R.color.ql_macd_dea),
                        SkinManager.getInstance().getColor(R.color.ql_kline_new_3)};
                // 依次绘制三条线
                for (int j = 0; j < 3; j++) {
                    float plotX = plotLeft + rectWidth / 2;
                    Path path = new Path();
                    // 记录是否是第一个点
                    boolean isFirst = true;
                    // 绘制点，超出副图区域的点跳过
                    for (int i = 0; i < mShowKLineNum; i++) {
                        float plotY = volumeBottom;
                        float y = plotY - (int) ((rsiValues[j][startPos + i] - rsiMin) * threeUnitHeight / (rsiMax - rsiMin) + 0.5);
                        if (y < volumeTop || y > volumeBottom) {
                            plotX += rectWidth + rectSpacing;
                            continue;
                        }

                        if (isFirst == true) {
                            path.moveTo(plotX, y);
                            isFirst = false;
                        } else {
                            path.lineTo(plotX, y);
                        }

                        plotX += rectWidth + rectSpacing;
                    }

                    paint.setAntiAlias(true);
                    paint.setColor(lineColors[j]);
                    paint.setPathEffect(new CornerPathEffect(3));
                    paint.setStrokeWidth(2); // 设置线宽
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                }
            }
        } catch (Exception e) {
            // Any exception while drawing the pane stops the pane's drawing, and onDraw goes on
            // with the rest.
            L.e(e.getMessage());
        }
    }

    /**
     * One caption under the chart: its colour, label text and formatted value, built by
     * updateIndicator.
     */
    private static class Mybeen {
        public int color;
        public String label;
        public String value;

        public Mybeen(int color, String label, String value) {
            this.color = color;
            this.label = label;
            this.value = value;
        }
    }

    // 绘制底部时间和副图指标标签
    private void drawIndicatorLabels(Canvas canvas) {
        if (indicatorLabels == null || indicatorLabels.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        float x = plotLeft;
        // The first and last visible bar dates are drawn at the two ends of the bottom axis. The
        // last one is right-aligned against width - rightMargin.
        float y = KLineBgView.chartBottom + getTextHeight(paint) + 2;
        String timeStr = DateUtils.convert2KLineDateTime(visibleKLines.get(0).time);
        canvas.drawText(timeStr, x, y, paint);

        String timeStr2 = DateUtils.convert2KLineDateTime(visibleKLines.get(visibleKLines.size() - 1).time);
        float timeWidth = paint.measureText(timeStr2);
        float timeStartXTemp = width - rightMargin - timeWidth;
        canvas.drawText(timeStr2.trim(), timeStartXTemp, y, paint);

        // Captions start 100 px plus offset to the right of plotLeft. Each next one starts where
        // the previous text ended, plus 10 px.
        float textStartX = plotLeft + 1 + offset + 100;
        for (int i = 0; i < indicatorLabels.size(); ++i) {
            paint.setColor(indicatorLabels.get(i).color);
            float labelX = textStartX + i * 10;
            float textStartY = (float) (KLineBgView.chartBottom + (bottomMargin + getTextHeight(paint) * 1.5) / 2.0) + 2;
            canvas.drawText(indicatorLabels.get(i).label + ":" + indicatorLabels.get(i).value,
                    labelX, textStartY, paint);

            textStartX = labelX + measureTextWidth(paint, indicatorLabels.get(i).label + ":" + indicatorLabels.get(i).value);
        }
    }

    // 绘制副图坐标轴标签
    private void drawGridLines(Canvas canvas) {
        if (valueLabels.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
        paint.setAntiAlias(true);
        for (int i = 0; i < valueLabels.size(); i++) {
            // The two pane labels sit at volumeTop and one unitHeight lower, matching the top and
            // middle values in valueLabels.
            float x = this.plotLeft * 2;
            float y = KLineBgView.volumeTop + i * unitHeight + getTextHeight(paint) / 2 + 12;
            canvas.drawText(valueLabels.get(i), x, y, paint);
        }
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                // Both cancel and dismiss are called before the reference is dropped. Any
                // exception is caught, so closing can't break the message flow.
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void showErrorDialog(String message) {
        // An empty message shows no dialog; it becomes a single-button dialog with no title.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        showDialog(message, "", true);
    }

    public void showDialog(String message, String title, boolean single) {
        try {
            // The dialog already on screen is closed first, so only one error dialog is visible at
            // a time. Both buttons dismiss through the static field.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        try {
            dialogUtils = new DialogUtils(getContext(), message, title, null, single);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    KLineView.dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    KLineView.dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(tag, "DialogShow--->" + e.getMessage());
        }
    }

    public void handleHistoryMessage(Message msg) {
        L.i(tag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // A reply counts as a history page only when what is 100, arg1 is 32, obj is a
                // KLineData and pagerId is 99.
                if (msg.arg1 == 32) {// K线数据
                    if (msg.obj instanceof KLineData) {
                        KLineData mKLineData = (KLineData) msg.obj;
                        if (mKLineData != null && mKLineData.pagerId == 99) {
                            if (mKLineData.mKLineInfos != null && mKLineData.mKLineInfos.size() != 0) {
                                //将新的数据加入旧的数据前面，刷新UI
                                String json = new Gson().toJson(mKLineData);
                                // If any new bar's time matches a raw bar already held, the whole
                                // page is dropped and the request flag cleared, so the same range
                                // is never merged twice. The check compares every pair, new bars
                                // times old bars.
                                for (int i = 0; i < allKLineInfos.size(); i++) {
                                    KLineInfo oldKlineInfo = allKLineInfos.get(i);
                                    for (int j = 0; j < mKLineData.mKLineInfos.size(); j++) {
                                        KLineInfo info = mKLineData.mKLineInfos.get(j);
                                        //如果新数据中，又有已经存在的数据
                                        if (info != null && info.time == oldKlineInfo.time) {
                                            isRequesting = false;
                                            return;
                                        }
                                    }
                                }
                                //在子线程中处理数据
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        mergeData(json);
                                    }
                                };
                                thread.start();
                            } else {
                                // An empty page clears the flag, so the next finger lift can ask
                                // again.
                                isRequesting = false;
                            }
                        }
                    }
                }
                break;
            case 111://数据合并完成
                // Sent by mergeData when merging is done. refresh runs here on the handler's
                // thread, and then the next history request is allowed.
                refresh();
                isRequesting = false;
                break;
        }
    }
}
