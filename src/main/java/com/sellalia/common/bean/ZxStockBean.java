package com.sellalia.common.bean;

/**
 * Uploads the self-selected list to the quote server. The callers set only codeList; the other
 * text fields start empty, since the packer writes each of them.
 */
public class ZxStockBean {
    public int actionType;
    public String username = "";
    public int date;
    public int time;
    public String codeList;
    public String version = "";
    public String platform = "";
    public String product = "";
    public int qsdm_4X;
}
