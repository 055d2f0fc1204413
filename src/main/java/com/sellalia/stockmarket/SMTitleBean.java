/*
 * Holds one title entry (a title, subtitle, extra string and int type) with plain getters and
 * setters; the fields are package-private, so code in this package can also read and set them
 * directly.
 */
package com.sellalia.stockmarket;

public class SMTitleBean {
    String title;
    String subtitle;
    String extra;
    int type;

    public String getSubtitle() {
        return subtitle;
    }


    public String getTitle() {
        return title;
    }

    public void setExtra(String extra) {this.extra = extra;}
    public String getExtra() {return extra;}

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
