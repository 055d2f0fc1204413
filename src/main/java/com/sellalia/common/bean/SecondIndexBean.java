/*
 * Holds the setup of a secondary index screen: its titles, the fragments it shows and one boolean
 * per optional panel, all false by default.
 */
package com.sellalia.common.bean;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级指数
 */

public class SecondIndexBean {

    public int indexTxbj;
    public boolean isContainTxbj;
    /**
     * Titles live both in this array and in mIndexTitleList; nothing here keeps them in step.
     */
    public String[] mIndexTitles;
    public boolean isShowIndexView;

    public boolean isShowHeadView;
    public boolean isShowUsDetailView;
    public boolean isShowOptionHeadView;
    public boolean isShowHeadUsView;
    public boolean isShowFiveView;
    public boolean isShowTenView;
    public boolean isShowQucikOrderView;//快速下单布局
    public boolean isShowWarningView;//是否显示分时图的报警点类型选择布局
    public boolean isShowHkSpecialView;//是否显示港股通--特色批注布局


    public List<String> mIndexTitleList = new ArrayList<>();
    public List<Fragment> mIndexFragments = new ArrayList<>();

}
