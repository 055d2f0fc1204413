package com.brisavex.policy.Presenter;

/**
 * One point of a strategy's profit/loss chart: price (x) and profit or loss (y), integers scaled as
 * in PolicyResult.
 */
public class PolicyValue {
    public int xValue;
    public int yValue;

    public PolicyValue(int xValue, int yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }
}
