package com.sellalia.common.bean;

/**
 * Reply to the query of how many contracts can be exercised (可行权数量).
 */
public class SearchKeWeiTuoNum {
    public int pageId;
    public int stockAmount;
}
