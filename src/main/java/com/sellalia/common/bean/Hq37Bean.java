/*
 * Parameters of a quote request naming a market, page, security code, sort order, start and count,
 * push flag, and a default set of requested field ids.
 */
package com.sellalia.common.bean;

public class Hq37Bean {
    public byte market; //市场代码
    public int pageId;
    public String zqdm;
    public byte  sortType= 0;           // 0 升序
    public short startPos = 0;
    public short num = -1;              //-1为全部
    public byte pushFlag = 1;           //是否推送
    public byte[] requestFiled={ 30, 23, 9, 10,11};         //需要请求的原始字段

    /**
     * The field bytes go through new String, so they print as raw characters rather than as
     * numbers.
     */
    @Override
    public String toString() {
        return "market:" + market + " zqdm:"+ zqdm + " pageId" + pageId + " num" + num+  " requestFiled len:" + requestFiled.length+ " filed:" + new String(requestFiled);
    }
}
