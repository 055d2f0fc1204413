package com.sellalia.common.bean;

import android.util.SparseArray;

/**
 * One security that can be locked for covered calls, or unlocked; counts are whole numbers kept as
 * text. reponseValues holds the list columns by field id.
 */
public class CoveredEnableLock {
    public String zqdm;        //证券代码
    public String zqmc;        //证券名称
    public int market;         //市场代码
    public String gdzh;        //股东代码
    public String lockedNum;   //已锁定数量
    public String canlockNum;  //可锁定数量
    public SparseArray<String> reponseValues = new SparseArray<>();
}
