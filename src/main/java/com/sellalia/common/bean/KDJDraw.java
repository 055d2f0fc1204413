/*
 * Holds the KDJ points to draw and their max and min values, both starting at 0.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class KDJDraw {

    public List<KDJ> indicList = new ArrayList<>(); //显示点的数据
    public float maxValue = 0f; //最大值
    public float minValue = 0f; //最小值
}
