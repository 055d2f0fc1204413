package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One underlying of the option menu: its market, code and name, the expiry months of its
 * contracts (dateList), and the prices shown beside it. Also sent as the request for the contracts
 * of one month (type, date, startPos, num). Passed between screens in an Intent.
 */
public class TypeTmenu implements Serializable, Comparable<TypeTmenu> {
    private static final long serialVersionUID = 1L;

    public int pageId;
    public byte market;
    public String code;
    public String name;
    public byte zqlb;// 证券类别
    public byte type;
    public int date;// 到期月份
    public List<Integer> dateList = new ArrayList<>();
    public short startPos;
    public short num;
    public double yesterday;// 昨收价
    public double noterday;// 最新价

    /**
     * Menus sort by underlying code, so 510050 comes before 510300.
     */
    @Override
    public int compareTo(TypeTmenu other) {
        return code.compareTo(other.code);
    }
}
