/*
 * Plain data holder grouping a view with its child views, an index range, positions, a click
 * listener, and stock quotes both as a list and in a SparseArray keyed by int.
 */
package com.sellalia.zhdc.ui.bean;

import android.util.SparseArray;
import android.view.View;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.util.ArrayList;
import java.util.List;

public class ViewBean {
    public View view;
    public int state;
    public List<View> views = new ArrayList<>();
    public int startIndex;
    public int endIndex;
    public View.OnClickListener clickListener;

    public List<Integer> positions = new ArrayList<>();

    //行情信息
    public List<StockInfo> stocks = new ArrayList<>();
    public SparseArray<StockItemData> stockData = new SparseArray<>();
}
