/*
 * Holds available and held quantities plus latest price as text.
 */
package com.brisavex.yun.bean;

public class YunHqBean {


    public int available;
    public int holdCount;//持仓数量
    public String now;//最新价
}
