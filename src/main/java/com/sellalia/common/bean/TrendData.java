package com.sellalia.common.bean;

import java.util.ArrayList;

/**
 * The trend (分时) of one instrument: its points in time order. Screens clone the list, so it is
 * an ArrayList.
 */
public class TrendData {
    public int pageId;
    public byte market;
    public String zqdm;
    public ArrayList<TrendInfo> mTrendInfos = new ArrayList<>();
}
