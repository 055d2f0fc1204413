/*
 * Adds counts, a title and an extra vertex list to PolicyResult; the clear override empties all
 * five lists and nulls currentPriceText and title, and leaves the numeric fields unchanged.
 */
package com.brisavex.policy.Presenter;

import java.util.ArrayList;
import java.util.List;

public class PolicyDoubleResult extends PolicyResult {
    public int pointCount;
    public int lineCount;
    public String title;
    public List<PolicyValue> extraValues = new ArrayList<>();

    @Override
    public void clear() {
        profitPoints.clear();
        lossPoints.clear();
        extraValues.clear();
        priceLabels.clear();
        labels.clear();
        currentPriceText = null;
        title = null;
    }
}
