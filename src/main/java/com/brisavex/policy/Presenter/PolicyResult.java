/*
 * Mutable holder for chart data that the presenters fill and pass to their views: integer prices
 * in the stock's scaled units, axis values, label lists, max profit and loss strings, and two
 * polygon vertex lists.
 */
package com.brisavex.policy.Presenter;

import java.util.ArrayList;
import java.util.List;

public class PolicyResult {
    public int currentPrice;
    public int upperPrice;
    public int lowerPrice;
    public int axisScale;

    public int stepValue;
    public int yAxisTop;
    public String currentPriceText;

    /**
     * XY轴标签
     */
    public List<String> labels = new ArrayList<>();
    public List<String> priceLabels = new ArrayList<>();

    public String maxProfit = "";
    public String maxLoss = "";

    public List<PolicyValue> profitPoints = new ArrayList<>();
    public List<PolicyValue> lossPoints = new ArrayList<>();

    /**
     * Empties the four lists and nulls currentPriceText; the numeric fields and maxProfit and
     * maxLoss keep their values.
     */
    public void clear() {
        profitPoints.clear();
        lossPoints.clear();
        priceLabels.clear();
        labels.clear();
        currentPriceText = null;
    }
}
