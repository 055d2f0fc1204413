package com.sellalia.common.bean;

/**
 * Tells a paged quote request to ask again from offset, the number of items received so far.
 */
public class ReLoadBean {
    public int offset;

    public ReLoadBean(int offset) {
        this.offset = offset;
    }
}
