/*
 * One line value with two drawing flags, both false by default.
 */
package com.sellalia.common.bean;

public class MA {
    public double value;
    public boolean isShow = false;
    /**
     * 该值代表的是 3个ma的最后一个。 此时该点的颜色跟着第一个
     */
    public boolean isDisConnect = false;
}
