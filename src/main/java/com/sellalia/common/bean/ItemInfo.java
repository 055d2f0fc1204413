package com.sellalia.common.bean;

/**
 * One row of a reminder list: a section title or an entry. The third flag is set for titles and
 * for call (购) entries.
 */
public class ItemInfo {
    public boolean isTitle;
    public String label;
    public boolean isRed;

    public ItemInfo(boolean isTitle, String label, boolean isRed) {
        this.isTitle = isTitle;
        this.label = label;
        this.isRed = isRed;
    }
}
