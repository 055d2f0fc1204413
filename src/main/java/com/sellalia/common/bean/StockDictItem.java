/*
 * A dictionary item like StockDictInfo but without primaryKey or sort keys, adding a second code
 * field and a subMatter status with its own code.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class StockDictItem {

    public String zj_realZqdm;
    public String zqdm;
    public String zqmc;
    public int market;
    public int zqlb;                        //证券类别
    public String isVIE;
    public String noProfit;
    public String isRegistration;
    public String weightedVotingRights;
    public String isCDR;
    /**
     * Unlike StockDictInfo, this list holds Realm SZBSubPhase objects.
     */
    public List<SZBSubPhase> mSZBSubPhaseList = new ArrayList<>();
    public String qiOrQ = "";//区分权证期权的标识

    public int subMatter = 0; // 0:表示没有知道相关的监查情况1:表示被特别处理。2:风险警示 3:退市整理 4:转板待退
    public String subMatter_dm;

    public StockDictItem() {
    }
}
