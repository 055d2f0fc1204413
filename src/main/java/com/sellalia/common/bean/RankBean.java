package com.sellalia.common.bean;

/**
 * Request for one page of a ranking.
 */
public class RankBean {
    public byte market;
    public byte stockType;
    public byte sortType;
    public short startPos;
    public short num;
}
