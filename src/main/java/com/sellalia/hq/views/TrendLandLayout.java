/*
 * A vertical layout that hosts an upper price trend chart and a lower indicator chart, together
 * with a pop text line, an indicator value label and session time labels. setTrendData and
 * setStockInfo feed data to both charts. Each chart's crosshair listener mirrors the line onto the
 * other chart and calls updateCurrentTrend, which shows the touched minute's data, or the latest
 * minute's when the crosshair goes away. The lower chart's indicator listener records which
 * indicator is shown, and that choice picks the label text in updateCurrentTrend. curShowing and
 * curIndex keep the crosshair state so setStockInfo can redraw the same point.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.hq.R;
import com.sellalia.hq.util.IndicTrendUtils;
import com.sellalia.utils.HqStockTypeUtil;
import com.sellalia.utils.KcbOrCybHqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SelfCodeUtils;
import com.sellalia.utils.TrendTextUtils;

import java.util.ArrayList;

public class TrendLandLayout extends LinearLayout {

    private static final String TAG = TrendLandLayout.class.getSimpleName();

    private Context context;

    public TrendUpView trendUpView;
    private TrendDownView trendDownView;
    private TextView popView;
    private TextView midValueView;
    private TrendData trendData = null;
    private StockInfo stockInfo = null;

    TextView timeView1, timeView2, timeView3, maxView;


    private boolean curShowing;//分时的十字线状态
    private int indicatorIndex;//成交量 金额 量比 主力动向
    private int volUnit = 1;// 单位股
    private int market;

    private int curIndex;

    /**
     * A touch on the upper chart passes its y coordinate to the lower chart, so both charts draw
     * the crosshair together; downShowListener does the reverse.
     */
    private final TrendGridChartNew.OnCurShowListener upShowListener =
            new TrendGridChartNew.OnCurShowListener() {
                @Override
                public void onCurShowChanged(boolean isShow, float y, int index) {
                    curShowing = isShow;
                    updateCurrentTrend(isShow, index);
                    if (trendDownView != null) {
                        trendDownView.showLineAt(isShow, y);
                    }
                }
            };

    private final TrendGridChartNew.OnCurShowListener downShowListener =
            new TrendGridChartNew.OnCurShowListener() {
                @Override
                public void onCurShowChanged(boolean isShow, float y, int index) {
                    curShowing = isShow;
                    updateCurrentTrend(isShow, index);
                    if (trendUpView != null) {
                        trendUpView.showLineAt(isShow, y);
                    }
                }
            };

    /**
     * The index stored here is what updateCurrentTrend switches on: 1 volume, 2 amount, 3 volume
     * ratio, 4 intraday main force. Any other value leaves its label empty.
     */
    private final TrendDownView.OnIndicatorsListener indicatorsListener = (index, maxText, needShow) -> {
        L.i(TAG, "index:" + index + "  maxValue--->" + maxText);
        indicatorIndex = index;
        maxView.setText(maxText);
        IndicTrendUtils.showTrendIndicText(midValueView, indicatorIndex, needShow, trendData, volUnit, market);
    };

    public void setPopVisibility(boolean visibility) {
        popView.setVisibility(visibility ? VISIBLE : GONE);
    }

    private void refreshCurrentTrend() {
        // Both data and stock info must be present, so if setTrendData comes before the first
        // setStockInfo, the pop text is not updated on this call.
        if (trendData != null && stockInfo != null && trendData.mTrendInfos.size() != 0) {
            ArrayList<TrendInfo> trends = trendData.mTrendInfos;
            TrendInfo trendInfo = trends.get(trends.size() - 1);
            TrendTextUtils.setCurrentTrend(context, popView, trendInfo, stockInfo);
        }
    }

    public void refreshTrendDrawInfo() {
        IndicTrendUtils.setTrendDrawInfo(trendDownView);
    }

    public TrendLandLayout(Context context) {
        super(context);
        init(context);
    }

    public TrendLandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ql_layout_trend_land, this, true);
        timeView1 = findViewById(R.id.tv_time1);
        timeView2 = findViewById(R.id.tv_time2);
        timeView3 = findViewById(R.id.tv_time3);
        maxView = findViewById(R.id.tv_max);

        TextView hkDelay = findViewById(R.id.tvHkDelay);
        popView = findViewById(R.id.tv_pop);
        TextView tvTime = findViewById(R.id.tv_cyb_status);

        trendUpView = findViewById(R.id.trendUpView);
        trendDownView = findViewById(R.id.trendDownView);
        trendUpView.setOnCurShowListener(upShowListener);
        trendDownView.setOnCurShowListener(downShowListener);
        IndicTrendUtils.setTrendDrawInfo(trendDownView);
        trendDownView.setOnIndicatorsListener(indicatorsListener);
        midValueView = findViewById(R.id.tv_midValue);
    }

    public void setTrendData(TrendData trendData, StockInfo stockInfo) {
        // volUnit and market are kept for the indicator listener, which passes them to
        // IndicTrendUtils when it writes the mid value text.
        volUnit = stockInfo.VOLUNIT.shortValue();
        market = stockInfo.market;
        trendUpView.setTrendData(trendData);
        trendDownView.setTrendData(trendData);
        this.trendData = trendData;
        // The lower chart gets the stock info here, but the stockInfo field used for the pop text
        // is set only by setStockInfo.
        trendDownView.setStockInfo(stockInfo);
        refreshCurrentTrend();
    }

    public void setStockInfo(StockInfo info) {
        trendUpView.loadKLineHoldings(info);
        trendUpView.setMinuteCount(info.minuteCount);
        this.stockInfo = info;
        // With two sessions, the labels show the first session's start and end and the second
        // session's end; the middle label is blank when getStokType returns 2. For KCB or CYB
        // stocks with after-hours display enabled, the end label is fixed to 15:30 and the middle
        // label is blanked.
        if (info.timeNum == 2) {
            timeView1.setText(info.startTime[0]);
            timeView2.setText(SelfCodeUtils.getStokType(info.market) == 2 ? "" : info.endTime[0]);
            if (HqStockTypeUtil.isKCB_CYB(info.market, info.zqlb) && KcbOrCybHqUtil.isShowPanhouFenshi()) {
                timeView3.setText("15:30");
                timeView2.setText("");
            } else {
                timeView3.setText(info.endTime[1]);
            }

        } else if (info.timeNum == 1 || info.timeNum == 3) {
            timeView1.setText(info.startTime[0]);
            timeView2.setText("");
            timeView3.setText(info.endTime[info.timeNum - 1]);
        }
        // The saved crosshair point is replayed; when no crosshair is shown, index -1 selects the
        // latest minute.
        if (curShowing) {
            updateCurrentTrend(true, curIndex);
        } else {
            updateCurrentTrend(false, -1);
        }
    }

    public void clearTrend() {
        if (trendData != null) {
            // The list inside the TrendData held here is emptied and the object is handed back to
            // both charts, so they redraw with no points.
            trendData.mTrendInfos.clear();
            trendUpView.setTrendData(trendData);
            trendDownView.setTrendData(trendData);
        }
        trendUpView.resetTouchState();
        trendDownView.resetTouchState();
        midValueView.setText("");
    }


    /**
     * A lastIndex of -1 means the latest minute. With no data, the call returns before curIndex is
     * touched.
     */
    private void updateCurrentTrend(boolean isShow, int lastIndex) {
        if (trendData == null || trendData.mTrendInfos.size() == 0) {
            return;
        }

        if (isShow) {
            // curIndex is set before the range check below, so an out-of-range index is still
            // remembered even though nothing is drawn for it.
            curIndex = lastIndex;
        } else {
            curIndex = 0;
        }

        int idx = lastIndex == -1 ? trendData.mTrendInfos.size() - 1 : lastIndex;

        // This guards an index from a chart beyond the list; for example, with 240 entries, an
        // index of 240 returns here.
        if (idx >= trendData.mTrendInfos.size()) return;
        TrendInfo trendInfo = trendData.mTrendInfos.get(idx);
        if (isShow) {
            TrendTextUtils.setCurrentTrend(context, popView, trendInfo, stockInfo);
            trendUpView.setBtmRectText(trendInfo.hqTime);
        } else {
            TrendTextUtils.setCurrentTrend(context, popView, trendInfo, stockInfo);
        }
        // With the crosshair hidden, the indicator label always uses the latest minute, even if a
        // chart sent another index.
        if (!isShow) {
            trendInfo = trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1);
        }
        StringBuilder buff = new StringBuilder();
        switch (indicatorIndex) {
            case 1:
                buff.append("成交量");
                break;
            case 2:
                buff.append("金额");
                break;
            case 3:
                buff.append("量比" + ":").append(NumConverter.Int2Decimal(trendInfo.lb, 4, 2));//量比
                break;
            case 4:
                buff.append("分时主力:").append(trendInfo.ZLDX_DDX);//分时主力
                break;
            default:
                break;
        }
        // When no indicator case matches, an empty string is set here, which clears the label.
        midValueView.setText(buff.toString());
    }

    public void resetCurShow() {
        // Only the flag is reset; curIndex keeps its value, but the next setStockInfo shows the
        // latest minute because it checks this flag first.
        curShowing = false;
    }
}
