/*
 * One entry with a unique primaryKey, code, name, market, category, sort keys, flag strings and a
 * list of sub-phase records.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票的字典表
 */
public class StockDictInfo {

    public String primaryKey;//标识唯一值
    public String zqdm;
    public String zqmc;
    public int market;
    public String bdCode;
    public int sortFlag;                    //筛选时排序关键字 3,4=0,1,2,5
    public int zqlb;                        //证券类别
    public int zqlbSortFlag;                //证券类别排序
    public String isVIE;
    public String noProfit;
    public String isRegistration;
    public String weightedVotingRights;
    public String isCDR;
    /**
     * Holds plain SZBSubPhaseBase values, which carry the two SZBSubPhase fields without Realm, so
     * entries here are not tied to a Realm instance.
     */
    public List<SZBSubPhaseBase> mSZBSubPhaseList = new ArrayList<>();
    public String qiOrQ = "";//区分权证期权的标识

    public StockDictInfo(){
    }


    /**
     * 深证实时切换
     */
    public static class SZBSubPhaseBase {
        public String subTradingPhaseCode;
        public byte tradingType;
    }
}
