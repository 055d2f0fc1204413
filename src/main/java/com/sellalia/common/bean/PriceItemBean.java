/*
 * A name with a selected flag, both set by the constructor and left public.
 */
package com.sellalia.common.bean;

public class PriceItemBean {

    public String name;
    public boolean isSelect;

    public PriceItemBean(String name,boolean isSelect){
        this.name = name;
        this.isSelect = isSelect;
    }
}
