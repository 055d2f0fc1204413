/*
 * Realm-stored dictionary entry for one security, holding market, code, name, category, name
 * index, sort flags, listing attribute strings and a list of SZBSubPhase records.
 */
package com.sellalia.common.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class StockDictRealmItem extends RealmObject{
    public String primaryKey;//主键
    public int market;//市场
    public String zqdm;//证券代码
    public String zqmc;//证券名称
    public int zqlb;//证券类别
    public String mcIndex;//名称索引
    public int sortFlag;//排序使用
    public int zqlbSortFlag;//按证券类别排序使用的flag

    public String zj_realzqmc;
    public String qiOrQ;
    public String isRegistration;
    public String isVIE;
    public String isCDR;
    public String noProfit;
    public String weightedVotingRights;

    public int subMatter;//证券主事项代码
    public String subMatter_dm;

    public RealmList<SZBSubPhase> mSZBSubPhaseList;

    /**
     * Starts each instance with an empty child list and an empty qiOrQ, so neither reads as null
     * on a new entry.
     */
    public StockDictRealmItem() {
        mSZBSubPhaseList = new RealmList<>();
        qiOrQ = "";
    }
}
