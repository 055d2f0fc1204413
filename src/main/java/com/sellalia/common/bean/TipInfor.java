package com.sellalia.common.bean;

/**
 * One agreement or notice the user is shown: its title, the title of its detail page, and a
 * web address or the name of a local file.
 */
public class TipInfor {
    public String title;
    public String detailPageTitle;
    public boolean isUrl;
    public String urlOrFileName;
    public boolean isChecked;
    public boolean recallView;
}
