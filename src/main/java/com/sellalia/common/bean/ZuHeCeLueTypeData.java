package com.sellalia.common.bean;

import java.util.List;

/**
 * One page of the combination strategies the trade server lists.
 */
public class ZuHeCeLueTypeData {
    public int pageId;
    public List<ZuHeCelueType> zuHeCelueTypeList;
}
