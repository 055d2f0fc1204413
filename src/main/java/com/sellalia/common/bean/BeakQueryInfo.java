package com.sellalia.common.bean;

import android.util.SparseArray;

/**
 * FiledList maps a field id to its raw value for the detail view.
 */
public class BeakQueryInfo {
    public String yhName; //银行名称
    public String yhje;   //银行金额
    public String yhlb;  //类别
    public String yhtime;//时间
    public String start; //状态
    public String outwbdyxxnr; //提供给详情使用
    public SparseArray<String> FiledList = new SparseArray<String>();//存储查询结果

}
