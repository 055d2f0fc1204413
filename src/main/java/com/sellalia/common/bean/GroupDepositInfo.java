package com.sellalia.common.bean;

import com.sellalia.utils.NumberUtil;

/**
 * One combination that can be declared from two option positions (topValues and bottomValues),
 * with its available count and margin figures kept as text.
 */
public class GroupDepositInfo implements Comparable<GroupDepositInfo> {
    public PositionInfo topValues;
    public PositionInfo bottomValues;
    public int type;
    public String title;
    public String cldm;      //策略代码
    public String clmc;      //策略名称
    public String zqmc;      //证券名称
    public String kysl;      //可用数量
    public String kbsl;      //可开数量
    public String dwbzjsq;   //单位保证金(申请前)
    public String dwbzjsf;   //单位保证金(释放)
    public String bzjsf;     //保证金
    public boolean isShowbzjsq;
    public boolean isShowbzjsf;

    /**
     * The combination that releases the most margin (bzjsf) comes first.
     */
    @Override
    public int compareTo(GroupDepositInfo other) {
        return Double.compare(NumberUtil.parseDouble(other.bzjsf), NumberUtil.parseDouble(bzjsf));
    }
}
