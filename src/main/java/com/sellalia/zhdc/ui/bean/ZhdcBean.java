package com.sellalia.zhdc.ui.bean;

import com.sellalia.common.bean.PositionInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The settings of a portfolio hedge (组合对冲): the index it hedges against, the K-line cycle and
 * range, the weighting, and the positions it covers. Passed between the hedge screens in an Intent.
 */
public class ZhdcBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte zssc;// 指数市场
    public String zsdm;// 指数代码
    public byte kLineCycle;
    public short cycleTime;
    public byte shyTpe;
    public byte isPush;
    public short gpQuantity;
    public ArrayList<PositionInfo> mListPositionInfo;
    public int bataType;
    public String shiZhi;// 市值
    public String shiZhiCode;
}
