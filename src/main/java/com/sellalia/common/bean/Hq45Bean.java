package com.sellalia.common.bean;

import android.util.SparseArray;

/**
 * [145,45] market status: one status character per security type of the market, keyed by type.
 */
public class Hq45Bean {
    public int marketID;
    public SparseArray<Character> array = new SparseArray<>();
}
