package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock dictionary of one market, as one reply or the joined packages of a paged reply bring
 * it. losePage tells that fewer packages arrived than the reply announced.
 */
public class StockDictResp {
    public byte market;
    public String md5Flag;
    public short totalNum;
    public int pageCount;// 已收到的包数
    public boolean losePage;
    public List<StockDictItem> mDictList = new ArrayList<>();
}
