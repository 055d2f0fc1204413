package com.sellalia.common.bean;

/**
 * Lock (mmlb 43) or unlock (mmlb 44) order for covered-call securities.
 */
public class CoveredEntrust extends BaseBean {
    public String gdzh;  //股东代码
    public String zqdm;  //证券代码
    public int market;   //市场代码
    public int mmlb;     //买卖类别
    public String wtsl;  //委托数量
}
