/*
 * Holds the DI1, DI2, ADX and ADXR float lists and a max and min value for one chart; the lists
 * start empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class DMInfo {

    public List<Float> mDI1List = new ArrayList<>(); //线
    public List<Float> mDI2List = new ArrayList<>(); //线
    public List<Float> mADXList = new ArrayList<>(); //线
    public List<Float> mADXRList = new ArrayList<>(); //线
    public float max;
    public float min;
}
