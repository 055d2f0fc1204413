/*
 * Turns either a StockInfo list or a StatisticsInfo list into x values and two y series, and
 * passes them to a StatisticsView child. setStocks and setStatistics each clear the shared lists,
 * keep their own input and drop the other, so setIndicatorType can redraw from whichever was set
 * last. indicatorType 0–6 chooses the field or derived value used for y. Each y value goes into
 * first or second and also into yValues, which setData receives so it covers both series.
 */
package com.sellalia.statistics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.L;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StatisticsLinearLayout extends LinearLayout {

    private static final String TAG = StatisticsLinearLayout.class.getSimpleName();
    /**
     * Every y value of both series, in the order added.
     */
    private final List<Double> yValues = new ArrayList<>();
    public List<Double> xValues = new ArrayList<>();
    private BaseStatisticsView mChart;
    private final List<Double> first = new ArrayList<>();
    private final List<Double> second = new ArrayList<>();
    /**
     * x values of contracts with stockType 0, in list order.
     */
    private final List<Double> zeroTypes = new ArrayList<>();
    /**
     * x values of all other contracts, in list order.
     */
    private final List<Double> otherTypes = new ArrayList<>();
    private List<StockInfo> mList;
    private List<StatisticsInfo> mStatisticsList;
    public int indicatorType = 0;

    public StatisticsLinearLayout(Context context) {
        super(context);
        initChart(context);
    }

    private void initChart(Context context) {
        mChart = new StatisticsView(context);
        this.addView(mChart);
    }

    public void setStatistics(List<StatisticsInfo> mList) {
        if (mList == null) {
            return;
        }
        try {
            // Clearing mList makes the setStocks(null) inside setIndicatorType return at once, so
            // only this list is redrawn.
            this.mList = null; this.mStatisticsList = mList;
            yValues.clear(); xValues.clear(); first.clear(); second.clear();
            for (StatisticsInfo info : mList) {
                // price is scaled down by 10^4 to four decimals, so 31250 gives 3.1250.
                BigDecimal f2 = BigDecimal.valueOf(info.price).divide(BigDecimal.valueOf(Math.pow(10, 4)), 4, RoundingMode.HALF_UP);
                double x = f2.doubleValue();
                xValues.add(x);
                // For types 0–6 each item adds one value to both first and second. The two series
                // then have as many entries as xValues, and yValues has twice as many.
                addStatisticsToFirstSeries(info, indicatorType);
                addStatisticsToSecondSeries(info, indicatorType);
            }
            L.i(TAG, "xListValue = " + xValues.toString());
            L.i(TAG, "yListValue = " + yValues.toString());
            // With an indicatorType outside 0–6 no y value is added, so the chart is left
            // unchanged.
            if (yValues.size() > 0 && xValues.size() > 0) {
                mChart.setData(xValues, yValues, indicatorType);
            }
            if (first.size() > 0 && xValues.size() > 0){
                mChart.loadData(first, second, xValues);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Redraws from whichever list was set last; the call for the other list returns at its null
     * check.
     */
    public void setIndicatorType(int type) {
        this.indicatorType = type;
        this.setStocks(mList);
        this.setStatistics(mStatisticsList);
    }

    public void setStocks(List<StockInfo> mList) {
        if (mList == null) {
            return;
        }
        try {
            this.mList = mList; this.mStatisticsList = null;
            yValues.clear(); xValues.clear(); first.clear(); second.clear();
            zeroTypes.clear(); otherTypes.clear();
            for (StockInfo info : mList) {
                double xValue = 0;
                try {
                    // zxj is scaled by 10^priceTimes, so 31250 with priceTimes 3 gives 31.250. If
                    // this fails, the x value stays 0.
                    BigDecimal f2 = BigDecimal.valueOf(info.zxj).divide(BigDecimal.valueOf(Math.pow(10, info.priceTimes)), info.priceTimes, RoundingMode.HALF_UP);
                    xValue = f2.doubleValue();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                if (info.stockType == 0) {
                    zeroTypes.add(xValue);
                } else {
                    otherTypes.add(xValue);
                }
            }
            // The larger group supplies the x axis, with ties going to stockType 0. For example, 5
            // type-0 and 4 other contracts give the five type-0 prices.
            if (zeroTypes.size() >= otherTypes.size()) {
                xValues.addAll(zeroTypes);
            } else {
                xValues.addAll(otherTypes);
            }
            // The k-th contract of each group is paired with xValues[k]. Because xValues has the
            // size of the larger group, both indexes stay in range.
            int zeroTypeIndex = 0, otherTypeIndex = 0;
            for (StockInfo info : mList) {
                if (info.stockType == 0) {
                    addStockToFirstSeries(info, xValues.get(zeroTypeIndex), indicatorType);
                    zeroTypeIndex++;
                } else {
                    addStockToSecondSeries(info, xValues.get(otherTypeIndex), indicatorType);
                    otherTypeIndex++;
                }
            }
            L.i(TAG, "xListValue = " + xValues.toString());
            L.i(TAG, "yListValue = " + yValues.toString());
            if (yValues.size() > 0 && xValues.size() > 0) {
                mChart.setData(xValues, yValues, indicatorType);
            }
            if (first.size() > 0 && xValues.size() > 0){
                mChart.loadData(first, second, xValues);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public StatisticsLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initChart(context);
    }

    public StatisticsLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart(context);
    }

    private void addStatisticsToFirstSeries(StatisticsInfo info, int indicatorType) {
        if (indicatorType == 0) {
            addToFirstSeries(info.firstVolume);
        } else if (indicatorType == 1) {
            addToFirstSeries(info.firstAmount);
        } else if (indicatorType == 2) {
            addToFirstSeries(info.firstNetBuyVolume);
        } else if (indicatorType == 3) {
            addToFirstSeries(info.firstPosition);
        } else if (indicatorType == 4) {
            addToFirstSeries(info.firstPositionChange);
        } else if (indicatorType == 5) {
            addToFirstSeries(100 * info.firstVolatility);
        } else if (indicatorType == 6) {
            addToFirstSeries(info.firstMaxPain);
        }
    }

    /**
     * zxj is the x value paired with this contract; only type 6 uses it.
     */
    private void addStockToFirstSeries(StockInfo info, double zxj, int indicatorType) {
        if (indicatorType == 0) {
            addToFirstSeries(info.volume / info.VOLUNIT); //总成交量
        } else if (indicatorType == 1) {
            addToFirstSeries(info.amount / 100.0F); //总成交额
        } else if (indicatorType == 2) {
            addToFirstSeries(calcVolumeDifference(info.buyvolume, info.sellvolume, info.VOLUNIT)); //总净买量
        } else if (indicatorType == 3) {
            addToFirstSeries(info.cc / info.VOLUNIT); //总持仓量
        } else if (indicatorType == 4) {
            addToFirstSeries((info.cc / info.VOLUNIT) - (info.zrcc / info.VOLUNIT)); //持仓量变化
        } else if (indicatorType == 5) {
            addToFirstSeries(info.yb / 100.0F); //隐含波动率
        } else if (indicatorType == 6) {
            addToFirstSeries(calcWeightedPosition(info.stockType, zxj)); //最疼点位
        }
    }

    private void addToSecondSeries(double value) {
        second.add(value);
        yValues.add(value);
    }

    private void addStatisticsToSecondSeries(StatisticsInfo info, int indicatorType) {
        if (indicatorType == 0) {
            addToSecondSeries(info.secondVolume);
        } else if (indicatorType == 1) {
            addToSecondSeries(info.secondAmount);
        } else if (indicatorType == 2) {
            addToSecondSeries(info.secondNetBuyVolume);
        } else if (indicatorType == 3) {
            addToSecondSeries(info.secondPosition);
        } else if (indicatorType == 4) {
            addToSecondSeries(info.secondPositionChange);
        } else if (indicatorType == 5) {
            addToSecondSeries(100 * info.secondVolatility);
        } else if (indicatorType == 6) {
            addToSecondSeries(info.secondMaxPain);
        }
    }

    private void addStockToSecondSeries(StockInfo info, double zxj, int indicatorType) {
        if (indicatorType == 0) {
            addToSecondSeries(info.volume / info.VOLUNIT); //总成交量
        } else if (indicatorType == 1) {
            addToSecondSeries(info.amount / 100.0F); //总成交额
        } else if (indicatorType == 2) {
            addToSecondSeries(calcVolumeDifference(info.buyvolume, info.sellvolume, info.VOLUNIT)); //总净买量
        } else if (indicatorType == 3) {
            addToSecondSeries(info.cc / info.VOLUNIT); //总持仓量
        } else if (indicatorType == 4) {
            addToSecondSeries((info.cc / info.VOLUNIT) - (info.zrcc / info.VOLUNIT)); //持仓量变化
        } else if (indicatorType == 5){
            addToSecondSeries(info.yb / 100.0F); //隐含波动率
        } else if (indicatorType == 6) {
            addToSecondSeries(calcWeightedPosition(info.stockType, zxj)); //最疼点位
        }
    }

    private void addToFirstSeries(double value) {
        first.add(value);
        yValues.add(value);
    }

    /**
     * Sums the buy entries and the sell entries, each divided by voluint, and subtracts. A null
     * array counts as 0. For example, buys {300, 200} and sells {100} with a unit of 100 give 5 -
     * 1 = 4.
     */
    private double calcVolumeDifference(long[] buyvolume, long[] sellvolume, Short voluint) {
        double a = 0, b = 0;
        if (buyvolume != null) {
            for (long buy : buyvolume) {
                a += ((double) buy / voluint.shortValue());
            }
        }
        if (sellvolume != null) {
            for (long sell : sellvolume) {
                b += ((double) sell / voluint.shortValue());
            }
        }
        return a - b; //总净买量
    }

    // Sums, over all contracts of the list, the positive price gap to the given price times the open interest
    private double calcWeightedPosition(int stockType, double indexLastPrice) {
        // a collects the terms for stockType 0 contracts and b those for the others; only the sum
        // for the requested type is returned. For example, with a given price of 3.0, a type-0
        // contract at 2.5 with cc 10 adds 5, while one at 3.5 adds 0. This reads mList, which is
        // only set by setStocks.
        double a = 0, b = 0;
        for (StockInfo info : mList) {
            // Here zxj is divided by 10^priceTimes, as for the x values.
            double c = (double) info.zxj / Math.pow(10, info.priceTimes);
            if (info.stockType == 0) {
                a += (Math.max(indexLastPrice - c, 0) * info.cc);
            } else {
                b += (Math.max(c - indexLastPrice, 0) * info.cc);
            }
        }
        return stockType == 0 ? a : b;
    }
}
