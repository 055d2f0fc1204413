package com.sellalia.common.bean;

/**
 * Query of the automatic exercise settings.
 */
public class AutoRightQueryBean extends BaseBean {
    public String gdzh;
    public String hydm;
    public int market;
}
