/*
 * Public name and value text pair with an int type, without behaviour of its own.
 */
package com.sellalia.common.bean;

public class HqPledgedItemBean {
    public String name;
    public String value;
    public int type;

}
