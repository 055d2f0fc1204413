/*
 * Serializable record for one order entry; every field is public and mutable, bdFlag starts at 0
 * and the others take Java defaults.
 */
package com.brisavex.policy.Presenter;

import java.io.Serializable;

public class PolicyOrderItem implements Serializable {
    public String hydm;
    public String hyname;
    public int market;
    public int stockType;
    public int mmlb;

    public String xqType;
    public int wtPrice;
    public String wtPriceStr;
    public int priceTimes;
    public int wtNum;
    public String bzj;
    public int bdFlag = 0;
}
