package com.sellalia.common.bean;

/**
 * Maximum buyable or sellable quantity, as text, and the page id of the request it answers.
 */
public class MustNumBean {
    public String num;
    public byte mPageId;
}
