/*
 * Parameters for a news title request, built by NewsTitlesActivity.getTitleBean.
 */
package com.sellalia.news;

public class NewsTitleBean {
    public int market;
    public String code;
    public int type;
    public int startPos;
}
