/*
 * Opens a stock screen for one entry picked from a list of StockInfo. Each overload wraps its
 * input in a MenuBean and calls the four-argument version. That version copies the chosen entry's
 * name, market, code and zqlb into a ZxStockInfo, stores it as JSON under "hyinfo" through
 * SPUtils, then starts QLTrendKlineActivity or SubMainActivity with sub_index 2 depending on
 * QlMobileApp's config. The Intent carries no stock fields, so the screen gets the stock only
 * through that stored value.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.MenuBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.main.activity.SubMainActivity;

import java.util.List;

/**
 * 页面统一跳转处理，可处理页面参数统一传递
 */
public class PageSwitchUtils {
    private static final String TAG = PageSwitchUtils.class.getSimpleName();

    public static void jumpToStockDetail(Context context){
        // Uses a fixed sample entry (code 600000, market 1, zqlb 2) and passes isPop true.
        StockInfo info = new StockInfo();
        MenuBean menuBean = new MenuBean();
        info.zqmc="浦发银行";
        info.zqdm="600000";
        info.market= 1;
        info.zqlb= 2;

        menuBean.mExploreList.add(info);
        jumpToStockDetail(context, menuBean, 0, true);
    }

    public static void jumpToStockDetail(Context context, StockInfo info){
        if(info == null) return;

        L.i(TAG,"zqlb:"+info.zqlb);
        MenuBean menuBean = new MenuBean();
        menuBean.mExploreList.add(info);
        jumpToStockDetail(context, menuBean, 0, false);
    }

    public static void jumpToStockDetail(Context context, String zqmc, String dm, int market, int zqlb){
        L.i(TAG,"zqlb:"+zqlb);
        StockInfo info = new StockInfo();
        MenuBean menuBean = new MenuBean();
        info.zqmc=zqmc;
        info.zqdm=dm;
        // market and zqlb are narrowed to byte, so values outside -128..127 wrap.
        info.market=(byte)market;
        info.zqlb=(byte)zqlb;

        menuBean.mExploreList.add(info);
        jumpToStockDetail(context, menuBean, 0, false);
    }

    public static void jumpToStockDetail(Context context, List<StockInfo> infoList, int pos){
        // A null or empty list opens nothing. pos is not checked here and must index an element,
        // or the later get throws IndexOutOfBoundsException.
        if(infoList == null || infoList.size() == 0) return;
        MenuBean menuBean = new MenuBean();
        menuBean.mExploreList.addAll(infoList);
        jumpToStockDetail(context, menuBean, pos,false);
    }

    public static void jumpToStockDetail(Context context, MenuBean menuBean,int pos,boolean isPop){
        // As the app's lists open a row: the row is stored under "hyinfo" for the detail screen.
        StockInfo info = menuBean.mExploreList.get(pos);
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = info.zqmc;
        zxStockInfo.market = info.market;
        zxStockInfo.zqdm = info.zqdm;
        zxStockInfo.zqlb = info.zqlb;
        // Stored before the Intent is built and started; each jump overwrites the same key.
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
        Intent intent;
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            intent = new Intent(context, QLTrendKlineActivity.class);
        } else {
            intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", 2);
        }
        context.startActivity(intent);
    }
}
