package com.sellalia.statistics.bean;

/**
 * One row of the market statistics table: the indicator name and its call (认购), put (认沽) and
 * total values, with each cell's background and text colour and the row height in pixels.
 */
public class StatisticsItemData {
    private String type;
    private String renGouValue;
    private String renGuValue;
    private String allValue;
    private int bgType;
    private int bgRenGou;
    private int bgRenGu;
    private int bgAll;
    private int textColorType;
    private int textColorRenGou;
    private int textColorRenGu;
    private int textColorAll;
    private int height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRenGouValue() {
        return renGouValue;
    }

    public void setRenGouValue(String renGouValue) {
        this.renGouValue = renGouValue;
    }

    public String getRenGuValue() {
        return renGuValue;
    }

    public void setRenGuValue(String renGuValue) {
        this.renGuValue = renGuValue;
    }

    public String getAllValue() {
        return allValue;
    }

    public void setAllValue(String allValue) {
        this.allValue = allValue;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public int getBgRenGou() {
        return bgRenGou;
    }

    public void setBgRenGou(int bgRenGou) {
        this.bgRenGou = bgRenGou;
    }

    public int getBgRenGu() {
        return bgRenGu;
    }

    public void setBgRenGu(int bgRenGu) {
        this.bgRenGu = bgRenGu;
    }

    public int getBgAll() {
        return bgAll;
    }

    public void setBgAll(int bgAll) {
        this.bgAll = bgAll;
    }

    public int getTextColorType() {
        return textColorType;
    }

    public void setTextColorType(int textColorType) {
        this.textColorType = textColorType;
    }

    public int getTextColorRenGou() {
        return textColorRenGou;
    }

    public void setTextColorRenGou(int textColorRenGou) {
        this.textColorRenGou = textColorRenGou;
    }

    public int getTextColorRenGu() {
        return textColorRenGu;
    }

    public void setTextColorRenGu(int textColorRenGu) {
        this.textColorRenGu = textColorRenGu;
    }

    public int getTextColorAll() {
        return textColorAll;
    }

    public void setTextColorAll(int textColorAll) {
        this.textColorAll = textColorAll;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
