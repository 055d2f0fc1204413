package com.sellalia.common.bean;

/**
 * Request for one page of an information category.
 */
public class InformationInfo {
    public int qsdm;           //券商代码
    public int informationId;  //资讯ID
    public int start;          //开始位置
    public int requestNum;     //资讯条数
}
