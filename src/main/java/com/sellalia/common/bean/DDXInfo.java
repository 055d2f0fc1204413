/*
 * Holds four float point lists plus a max and min value for drawing one indicator; the lists start
 * empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class DDXInfo {
    public List<Float> mShowXList = new ArrayList<>(); //线
    public List<Float> mShowX1List = new ArrayList<>(); //线
    public List<Float> mShowX2List = new ArrayList<>(); //线
    public List<Float> mShowX3List = new ArrayList<>(); //线
    public float max;
    public float min;
}
