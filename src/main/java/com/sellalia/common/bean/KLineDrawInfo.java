/*
 * Collects what one K-line chart draws: Y ranges for the whole chart, for the candles and for
 * volume, the period and candle width, the candles shown, and one value list per line indicator.
 * The list fields start empty. The six indicator objects start null and are set by callers.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class KLineDrawInfo {


    public long maxX; // Y 轴最大值
    public long minX; // Y轴最小值

    public long maxKX; // K线的Y轴最大值
    public long minKX; // K线的Y轴最小值

    public long maxVolX; // Volume的Y轴最大值
    public long minVolX; // Volume的Y轴最小值



    public int kPeriod; // K 线周期

    public float rectW = 16; // K 线矩形宽度

    public List<KLineInfo> mShowKLines = new ArrayList<>(); //显示K线的数据
    public List<MA> MA5List = new ArrayList<>(); //线
    public List<MA> MA10List = new ArrayList<>(); //线
    public List<MA> MA20List = new ArrayList<>(); //线
    public List<Float> wr1List = new ArrayList<>(); //线
    public List<Float> wr2List = new ArrayList<>(); //线
    public List<Float> cciList = new ArrayList<>(); //线
    public List<Float> bias1List = new ArrayList<>(); //线
    public List<Float> bias2List = new ArrayList<>(); //线
    public List<Float> bias3List = new ArrayList<>(); //线
    public List<Float> bias6maList = new ArrayList<>(); //线

    /**
     * These are null until assigned, unlike the lists above, so reading one before assignment
     * gives null.
     */
    public MACDInfo macdInfo;
    public KDJDraw indicDraw;
    public DMInfo mDMInfo;
    public DDXInfo mDDXInfo;
    public BOLLInfo bollInfo;
    public RSIDraw rsiDraw;


}
