/*
 * Mutable holder that pairs a cached list of StockBase entries with an index field.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.StockBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存菜单数据
 */
public class CacheMenu {
    public List<StockBase> stockBaseList = new ArrayList<>();
    public int index;
}
