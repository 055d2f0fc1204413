package com.sellalia.common.view.wheel.adapters;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, each written with format when one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int itemResource, int itemTextResource, int currentIndex, int textSize, int selectedTextSize, int minValue, int maxValue, String format) {
        super(context, itemResource, itemTextResource, currentIndex, selectedTextSize, textSize);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
