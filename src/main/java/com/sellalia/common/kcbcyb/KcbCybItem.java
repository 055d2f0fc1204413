package com.sellalia.common.kcbcyb;

/**
 * One STAR-market (科创板) or ChiNext (创业板) stock as the quote server lists it and the local
 * Realm tables keep it. The flags use the dictionary's codes: noProfit "U" (科创) or "Y" (创业),
 * weightedVotingRights "W" or "Y", isVIE, isRegistration and isCDR "Y"; uwvCode is the letter
 * suffix shown after the name, such as "UW". The remaining values are kept as received.
 */
public class KcbCybItem {
    public int checkCode;
    public String stockCode;
    public String stockName;
    public String noProfit;
    public String weightedVotingRights;
    public String isVIE;
    public String isRegistration;
    public String isCDR;
    public String uwvCode;

    // 科创板 list ([145,39])
    public String breed;
    public long issuePrice;
    public long forecastEps;

    // 创业板 list ([04,66])
    public String tradeFlag;
    public String listFlag;
    public String riskFlag;
    public String reserveFlag;
    public long eps;
    public long netProfit;
    public long netAssetPerShare;
    public long cashFlowPerShare;
    public long totalProfit;
    public long shareholderEquity;
    public long circulationRatio;
    public long totalEquity;
    public String extraCode;

    // further columns of the 创业板 table
    public String stockType;
    public String fundCode;
    public String bondCode;
    public String remark;
    public long startTime;
    public long endTime;
    public long volume;
    public long amount;
    public long updateTime;
    public long sequence;
    public long lastTime;
    public long lastPrice;
}
