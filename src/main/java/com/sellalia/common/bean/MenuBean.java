/*
 * A serializable menu label with its own, initially empty, list of StockInfo entries.
 */
package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuBean implements Serializable{
    public String label;
    public List<StockInfo> mExploreList = new ArrayList<>();

}
