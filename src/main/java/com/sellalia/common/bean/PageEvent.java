package com.sellalia.common.bean;

/**
 * EventBus event that switches pages: the page (subIndex) and the tab inside it (secondSubIndex).
 */
public class PageEvent {
    public int subIndex;
    public int secondSubIndex;

    public PageEvent(int subIndex, int secondSubIndex) {
        this.subIndex = subIndex;
        this.secondSubIndex = secondSubIndex;
    }
}
