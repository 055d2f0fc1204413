package com.sellalia.common.bean;

import java.util.List;

/**
 * [145,29] reply: one package of securities with the total count, start position and package
 * size, and the page id of the request it answers.
 */
public class NoticeInfo {
    public int totalCounts;
    public int starts;
    public int pkgNum;
    public int pageId;
    public List<StockInfo> infos;
}
