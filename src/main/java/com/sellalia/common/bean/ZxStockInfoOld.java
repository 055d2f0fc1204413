package com.sellalia.common.bean;

/**
 * A self-selected entry as the earlier versions stored it; read once and copied into ZxStockInfo.
 */
public class ZxStockInfoOld {
    public String name;
    public String zqdm;
    public byte market;
    public boolean remind;
    public String hytype;
    public int openType = -1;
    public int bdFlag = -1;
    public boolean isReSelect;
}
