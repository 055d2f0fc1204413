/*
 * Carries the single double value of one series entry.
 */
package com.sellalia.zhdc.ui.bean;

/**
 * description：刀背具体数据实体类
 */
public class ZhdcBataValueBean {

    public double value;
}
