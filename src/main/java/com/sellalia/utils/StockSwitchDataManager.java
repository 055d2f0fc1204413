/*
 * Process-wide cache of two stock lists, one for plate views and one for individual stocks, each
 * holding StockBase entries and a current position, so a detail screen can step to the previous or
 * next entry. The isPlateList flag picks which list the routed calls (cacheList, cacheIndex, next,
 * pervious, current, select, getCacheIndex, getCacheList) read and write, so it must be set before
 * them. Lists are filled from a MenuBean, stepped with wraparound, and can be written to and read
 * back from a Bundle as JSON.
 */
package com.sellalia.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.common.bean.MenuBean;
import com.sellalia.common.bean.StockBase;
import com.sellalia.common.bean.StockInfo;

/**
 * 单例类  缓存列表  支持列表切换操作，查询上一页、下一页股票数据
 * <p>
 * 列表缓存默认单例模式， 根据是否为板块选择列表  (板块列表与行情列表状态不一致)
 * <p>
 * 使用：1.获取列表时 ： 根据界面是否板块，设置当前列表
 * ->cacheList()
 * 2.界面切换股票 ： 根据界面是否板块，切换到上一页、下一页股票数据
 * ->next()/pervious()
 */
public class StockSwitchDataManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StockSwitchDataManager mInstance;

    private CacheMenu plateMenu;
    private CacheMenu stockMenu;

    /**
     * Stored by cacheStockType and returned by getCacheType; nothing else here reads it.
     */
    private int mStockType;

    /**
     * 标志是否查看板块行情详情
     */
    private boolean isPlateList = false;

    private boolean isFromHmzl;

    public static StockSwitchDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new StockSwitchDataManager();
        }
        return mInstance;
    }

    private StockSwitchDataManager() {
        plateMenu = new CacheMenu();
        stockMenu = new CacheMenu();
    }

    /**
     * 是否板块列表
     */
    public void isPlateList(boolean shouldChange) {
        this.isPlateList = shouldChange;
    }

    /**
     * 缓存列表
     */
    public void cacheList(MenuBean menu, int index) {
        if (isPlateList) {
            cachePlateList(menu, index);
        } else {
            cacheStockList(menu, index);
        }
    }

    /**
     * 缓存回调下标
     */
    public void cacheIndex(int index) {
        if (isPlateList) {
            cachePlateIndex(index);
        } else {
            cacheStockIndex(index);
        }
    }

    /**
     * 指定缓存列表  (板块)
     */
    public void cachePlateList(MenuBean menu, int index) {
        // Copies only market, zqmc, zqdm and zqlb from each StockInfo into a fresh StockBase,
        // replacing the previous plate list; menu.mExploreList must be non-null because its size
        // is read.
        plateMenu.index = index;
        plateMenu.stockBaseList.clear();
        StockInfo info;
        for (int i = 0; i < menu.mExploreList.size(); i++) {
            StockBase base = new StockBase();
            info = menu.mExploreList.get(i);
            base.market = info.market;
            base.zqmc = info.zqmc;
            base.zqdm = info.zqdm;
            base.zqlb = info.zqlb;
            plateMenu.stockBaseList.add(base);
        }
    }

    /**
     * 指定缓存回调下标
     */
    public void cachePlateIndex(int index) {
        plateMenu.index = index;
    }

    /**
     * 指定缓存列表  (个股)
     */
    public void cacheStockList(MenuBean menu, int index) {
        // Same copy as cachePlateList but into the stock list, whatever isPlateList holds.
        stockMenu.index = index;
        stockMenu.stockBaseList.clear();
        StockInfo info;
        for (int i = 0; i < menu.mExploreList.size(); i++) {
            StockBase base = new StockBase();
            info = menu.mExploreList.get(i);
            base.market = info.market;
            base.zqmc = info.zqmc;
            base.zqdm = info.zqdm;
            base.zqlb = info.zqlb;
            stockMenu.stockBaseList.add(base);
        }
    }

    /**
     * 指定缓存回调下标  (个股)
     */
    public void cacheStockIndex(int index) {
        stockMenu.index = index;
    }

    /**
     * 查询上一个
     */
    public StockBase pervious() {
        // Wraps from the first entry to the last: with 5 entries and index 0, i becomes -1 and is
        // reset to 4.
        int i = getCacheIndex();
        i--;
        if (i < 0) i = getCacheList().stockBaseList.size() - 1;
        return select(i);
    }

    /**
     * 查询下一个
     */
    public StockBase next() {
        int i = getCacheIndex();
        i++;
        // Wraps from the last entry to the first: with 5 entries and index 4, i reaches 5 and is
        // reset to 0.
        if (i == getCacheList().stockBaseList.size()) i = 0;
        return select(i);
    }

    /**
     * 返回当前缓存
     */
    public StockBase current() {
        return select(getCacheIndex());
    }

    /**
     * 按照下标选择查询
     */
    public StockBase select(int index) {
        // Moves the stored position to index as a side effect, so next, pervious and current all
        // update the cache; an index outside the list, including any index on an empty list, makes
        // List.get throw.
        CacheMenu cacheMenu = getCacheList();
        cacheMenu.index = index;
        return cacheMenu.stockBaseList.get(index);
    }

    /**
     * 清除列表缓存
     */
    public void clearCache() {
        clearPlateCache();
        clearStockCache();
    }

    /**
     * 清除板块列表缓存
     */
    public void clearPlateCache() {
        plateMenu.index = 0;
        plateMenu.stockBaseList.clear();
    }

    /**
     * 清除个股列表缓存
     */
    public void clearStockCache() {
        stockMenu.index = 0;
        stockMenu.stockBaseList.clear();
    }

    /**
     * 获取当前缓存下标
     */
    public int getCacheIndex() {
        return isPlateList ? plateMenu.index : stockMenu.index;
    }

    /**
     * 获取当前缓存列表
     */
    public CacheMenu getCacheList() {
        return isPlateList ? plateMenu : stockMenu;
    }

    public int getCacheType() {
        return mStockType;
    }

    public void cacheStockType(int stockType) {
        mStockType = stockType;
    }

    /**
     * 标记是否从 Hmzl 进入
     */
    public void setFromHmzl(boolean from) {
        isFromHmzl = from;
    }

    public boolean isFromHmzl() {
        return isFromHmzl;
    }

    /**
     * 恢复列表数据
     */
    public void restoreCache(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Each list is replaced only when its key holds a non-empty string, so a missing key keeps
        // the in-memory list; the keys match those written by saveCacheInRecycle.
        String plateList = savedInstanceState.getString("plate_list");
        if (!TextUtils.isEmpty(plateList)) {
            plateMenu = new Gson().fromJson(plateList, CacheMenu.class);
        }
        String stockList = savedInstanceState.getString("stock_list");
        if (!TextUtils.isEmpty(stockList)) {
            stockMenu = new Gson().fromJson(stockList, CacheMenu.class);
        }
    }

    /**
     * 缓存列表数据
     */
    public void saveCacheInRecycle(Bundle outState) {
        if (outState == null) {
            return;
        }
        if (plateMenu != null) {
            // Serializes the whole CacheMenu with Gson, index included, under the key restoreCache
            // reads.
            String plateList = new Gson().toJson(plateMenu);
            outState.putString("plate_list", plateList);
        }
        if (stockMenu != null) {
            String stockList = new Gson().toJson(stockMenu);
            outState.putString("stock_list", stockList);
        }
    }
}
