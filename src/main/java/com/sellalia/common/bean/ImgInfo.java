package com.sellalia.common.bean;

/**
 * One menu grid item: icon resource id and label.
 */
public class ImgInfo {
    public int resId;
    public String label;

    public ImgInfo(int resId, String label) {
        this.resId = resId;
        this.label = label;
    }
}
