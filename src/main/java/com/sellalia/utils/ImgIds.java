package com.sellalia.utils;

import com.sellalia.source.R;

/**
 * 图片资源ID
 */
public class ImgIds {

    //底部按钮
    public static final int[] BTM_HOME = {
            R.drawable.btm_sy,
            R.drawable.btm_zx,
            R.drawable.btm_hq,
            R.drawable.btm_trade,
            R.drawable.btm_setting
    };

    //行情子栏目
    public static final int[] BTM_SUB = {
            R.drawable.btm_sub_detail,
            R.drawable.btm_sub_dish,
            R.drawable.btm_sub_tshare,
            R.drawable.btm_sub_kline,
            R.drawable.btm_sub_order
    };

    //首页期权简介
    public static final int[] OP_INTRO = {
            R.mipmap.sy_picture_1,
            R.mipmap.sy_picture_2,
            R.mipmap.sy_picture_3,
            R.mipmap.sy_picture_4
    };
}
