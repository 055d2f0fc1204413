/*
 * Keeps a lazily created single instance that tracks a current StockInfo, a list of stocks sharing
 * its month prefix, and the current stock's position in that list. setCurrentStock reloads the
 * list through the app's data manager, numbers and sorts it, and then calls updateHyNumbers. That
 * method finds the matching index and posts MultiEvent(5) on the default EventBus. Errors in
 * either method are logged and not rethrown.
 */
package com.sellalia.common.app;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContractListInfo {

    private final QlMobileApp app;

    private static ContractListInfo instance;

    private StockInfo currentStock;

    public List<StockInfo> stockList = new ArrayList<>();

    public int currentIndex;

    private ContractListInfo() {
        app = QlMobileApp.getInstance();
    }

    /**
     * Creates the instance on the first call; the constructor takes QlMobileApp.getInstance() at
     * that moment.
     */
    public static ContractListInfo getInstance() {
        if (instance == null) {
            instance = new ContractListInfo();
        }
        return instance;
    }


    /**
     * 刷新当前合约在列表中的下标
     */
    public void updateHyNumbers() {
        // A stock matches when its zqdm equals the current one's, or when the current zqmc_qq
        // equals its zqmc and both are non-empty. Each match overwrites currentIndex, so the last
        // match wins, and with no match the old index stays. A null currentStock throws, the error
        // is logged, and no event is posted.
        try {
            StockInfo stock;
            int position = 0;

            Iterator<StockInfo> iterator = stockList.iterator();
            while (iterator.hasNext()){
                stock = iterator.next();
                boolean isEqualZqdm = stock.zqdm.equals(currentStock.zqdm);
                boolean byZqmcQq = !StringUtils.isEmpty(currentStock.zqmc_qq) && !StringUtils.isEmpty(stock.zqmc) && StringUtils.equals(currentStock.zqmc_qq, stock.zqmc);
                boolean match = isEqualZqdm || byZqmcQq;

                updateIndexIfMatch(position, match);
                position++;

            }
            EventBus.getDefault().post(new MultiEvent(5));
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void updateIndexIfMatch(int position, boolean match) {
        if (match) {
            currentIndex = position;
        }
    }

    /**
     * 记录当前的StockInfo，并按月份重新加载合约列表
     * @param stock
     */
    public void setCurrentStock(StockInfo stock) {
        try {
            this.currentStock = stock;


            // The prefix is zqmc_qq up to and including its first 月; without a 月 or a zqmc_qq, the
            // old list is kept and only renumbered and re-sorted.
            String monthPrefix = "";
            if (currentStock != null && !StringUtils.isEmpty(currentStock.zqmc_qq)) {
                if (currentStock.zqmc_qq.contains("月"))
                    monthPrefix = currentStock.zqmc_qq.substring(0, (currentStock.zqmc_qq.indexOf("月")+1));
            }


            if (!StringUtils.isEmpty(monthPrefix)){
                stockList = app.getDataManager().queryStockFuzzy(monthPrefix.replace(" ", ""), currentStock.market);
            }


            for (StockInfo dto : stockList) {
                if (currentStock != null)
                    dto.market = currentStock.market;
                // hyNumber comes from the text after the first 月. If that text is not numeric, its
                // last character is dropped and it is tried again, so "2500A" becomes 2500.
                // Entries that are still not numeric keep their previous hyNumber.
                String temp = dto.zqmc.substring(dto.zqmc.indexOf("月") + 1);

                if (!StringUtils.isNumeric(temp) && temp.length() > 0){
                    temp = dto.zqmc.substring(dto.zqmc.indexOf("月") + 1,dto.zqmc.length()-1);
                }

                if(StringUtils.isNumeric(temp))
                    dto.hyNumber = Integer.parseInt(temp);
            }

            // Sorted ascending by hyNumber before updateHyNumbers runs, so currentIndex refers to
            // the sorted order.
            Collections.sort(stockList, (o1, o2) -> o1.hyNumber - o2.hyNumber);

            updateHyNumbers();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


}
