/*
 * Entry for one stock with name, code, market, a kysl string, a reminder flag and display options.
 */
package com.sellalia.common.bean;

public class ZxStockInfo{
    public String name;
    public String zqdm;
    public byte market;
    public String kysl = "";
    
    public int kyslShowStyle = 0;
    public boolean remind = false;
    public byte priceTimes;
	public String hytype;
    public int openType = -1;
    public int bdFlag = -1;
    public byte zqlb;
    public boolean isReSelect = false;
    public ZxStockInfo() {
    }
    /**
     * Unlike the no-argument constructor, which leaves name, zqdm and hytype null, this one sets
     * them to empty strings. The int market is narrowed to a byte, so values above 127 wrap: 200
     * becomes -56.
     */
    public ZxStockInfo(int market){
        this.name = "";
        this.zqdm = "";
        this.market = (byte) market;
        this.remind = false;
        this.priceTimes = 0;
        this.hytype = "";
        this.openType = -1;
        this.bdFlag = -1;
        this.isReSelect = false;
    }
}
