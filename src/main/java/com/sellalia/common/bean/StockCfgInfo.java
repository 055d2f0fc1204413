package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * All fields default to 0 or null except isDefaultSkin, which starts true.
 */
public class StockCfgInfo implements Serializable {

    public int stockType; //0未定义   1底部   2中间   3顶部
    public String label; //label名称
    public int market;  //市场
    public int sortFiled; //0：表示请求走行情表数值  1：表示请求不走行情表，比如自选
    public int sortState;  //-1表示不排序， 0 升序 ，1 降序
    public boolean isDefaultSkin = true;  //是否使用默认的leftMenu构造器来自动填充股票内容
}
