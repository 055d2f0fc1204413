/*
 * Minimal serializable stock identity: code, name, market and category.
 */
package com.sellalia.common.bean;

import java.io.Serializable;

public class StockBase implements Serializable {
    public String zqdm;
    public String zqmc;
    public byte market;
    public byte zqlb;
}
