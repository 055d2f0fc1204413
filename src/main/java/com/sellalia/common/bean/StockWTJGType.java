/*
 * Holds a name, a value and an isSJ flag, all three set together by the only constructor.
 */
package com.sellalia.common.bean;

public class StockWTJGType {
    public String name;
    public String value;
    public boolean isSJ;

    public StockWTJGType(String name, String value, boolean isSJ) {
        this.name = name;
        this.value = value;
        this.isSJ = isSJ;
    }
}
