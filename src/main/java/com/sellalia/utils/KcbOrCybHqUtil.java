/*
 * Reads a stored switch for showing the after-hours fixed-price intraday chart, defaulting to true
 * when unset.
 */
package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;

/**
 * 科创板、创业板行情工具类
 */
public class KcbOrCybHqUtil {


    /**
     * 任务描述：是否显示盘后定价分时图
     */
    public static boolean isShowPanhouFenshi() {
        return QlMobileApp.getInstance().spUtils.getBoolean("is_show_panhou_fenshi", true);
    }

}
