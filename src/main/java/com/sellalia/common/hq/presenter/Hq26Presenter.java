/*
 * Turns a pushed list of TypeTmenu entries (type 100, sub-command 0x1A, subscriber 0x91) into
 * either a menu or a stock list for the IHq26View. Both builders walk the list once and group
 * consecutive entries that share a code. Each run is represented by its last TypeTmenu, whose
 * dateList is replaced with the dates of the whole run. A serviceType of 0x1A yields the grouped
 * menu; any other serviceType yields one StockInfo per run and rebuilds the shared
 * app.mTMenu.menuList along the way.
 */
package com.sellalia.common.hq.presenter;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.hq.viewipl.IHq26View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class Hq26Presenter extends BasePresenterNew<IHq26View> {

    private static final String TAG = Hq26Presenter.class.getSimpleName();

    protected Hq26Presenter() {
        super(null);
    }

    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        L.i(TAG , "onEvent--->type:行情26" + "--->[" + type + "," + subCmd + "]");
        if (100 == type && 0x1A == subCmd && 0x91 == subscriberIndex) {
            // Unchecked cast: for this type, command and subscriber the payload is taken to be a
            // List<TypeTmenu>.
            List<TypeTmenu> tmenuList = (List<TypeTmenu>) o;
            if (serviceType == 0x1A) {
                // buildMenu groups a copy of tmenuList by code in place, so the view gets one item
                // per code with the grouped dates.
                List<TypeTmenu> menuList = new ArrayList<>(tmenuList);
                // The copy is shallow, so the dateList of each run's last TypeTmenu in the pushed
                // list is still overwritten.
                buildMenu(menuList);
                getView().onTypeMenus(menuList, serviceType);
            } else {
                List<StockInfo> stockList = buildStockInfoList(tmenuList);
                getView().onStockList(stockList, serviceType);
            }
        }
    }

    /**
     * 获取推送的自选清单数据
     * 组合
     */
    private List<StockInfo> buildStockInfoList(List<TypeTmenu> tmenuList) {
        // app.mTMenu.menuList is cleared first so it mirrors only this push; an empty input leaves
        // it empty and returns an empty list. Grouping compares each code only with the previous
        // one, so non-adjacent repeats of a code form separate runs. Example: A/d1, A/d2, B/d3
        // gives stocks A and B, and menu entries A with dates d1,d2 and B with d3.
        app.mTMenu.menuList.clear();
        List<StockInfo> stockList = new ArrayList<>();
        List<Integer> dateList = new ArrayList<>();
        String lastCode = "";
        for (int i = 0; i < tmenuList.size(); i++) {
            TypeTmenu typeTmenu = tmenuList.get(i);
            if (!TextUtils.equals(lastCode, typeTmenu.code)) {
                StockInfo stockInfo = new StockInfo();
                stockInfo.market = typeTmenu.market;
                stockInfo.zqdm = typeTmenu.code;
                stockList.add(stockInfo);
                // At a code change, the run that just ended is closed with the entry before i,
                // which still holds the previous code.
                if(i != 0) {
                    TypeTmenu lastTypeTmenu = tmenuList.get(i -1);
                    lastTypeTmenu.dateList.clear();
                    lastTypeTmenu.dateList.addAll(dateList);
                    app.mTMenu.menuList.add(lastTypeTmenu);
                }
                dateList.clear();
                dateList.add(typeTmenu.date);
            }else {
                dateList.add(typeTmenu.date);
            }
            // The final run has no code change after it, so it is closed here; this also covers a
            // last entry that starts a run of its own.
            if (i == tmenuList.size() - 1) {
                TypeTmenu lastTypeTmenu = tmenuList.get(i);
                lastTypeTmenu.dateList.clear();
                lastTypeTmenu.dateList.addAll(dateList);
                app.mTMenu.menuList.add(lastTypeTmenu);
            }
            lastCode = typeTmenu.code;
        }

        if(QlMobileApp.getInstance().getIsDebug()){
            for (TypeTmenu tmenu : app.mTMenu.menuList){
                StringBuilder builder = new StringBuilder();
                builder.append("股票代码:").append(tmenu.code).append("日期：");
                for(Integer integer : tmenu.dateList){
                    builder.append(integer).append("/");
                }
                L.d(TAG,builder.toString());
            }
        }

        return stockList;
    }

    /**
     * 按股票代码合并日期列表，组成菜单
     */
    private void buildMenu(List<TypeTmenu> tmenuList){
        // Collects the runs in a new TMenu, then replaces the contents of the given list with
        // them, so the caller's list shrinks to one entry per run.
        TMenu tmenu = new TMenu();
        List<Integer> dateList = new ArrayList<>();
        String lastCode = "";
        for (int i = 0; i < tmenuList.size(); i++) {
            TypeTmenu typeTmenu = tmenuList.get(i);
            if (!TextUtils.equals(lastCode, typeTmenu.code)) {
                if(i != 0) {
                    TypeTmenu lastTypeTmenu = tmenuList.get(i -1);
                    lastTypeTmenu.dateList.clear();
                    lastTypeTmenu.dateList.addAll(dateList);
                    tmenu.menuList.add(lastTypeTmenu);
                }
                dateList.clear();
                dateList.add(typeTmenu.date);
            }else {
                dateList.add(typeTmenu.date);
            }
            if (i == tmenuList.size() - 1) {
                TypeTmenu lastTypeTmenu = tmenuList.get(i);
                lastTypeTmenu.dateList.clear();
                lastTypeTmenu.dateList.addAll(dateList);
                tmenu.menuList.add(lastTypeTmenu);
            }
            lastCode = typeTmenu.code;
        }
        tmenuList.clear();
        tmenuList.addAll(tmenu.menuList);
    }
}
