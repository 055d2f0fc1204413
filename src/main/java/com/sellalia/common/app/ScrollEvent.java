/*
 * Event carrying the position to scroll to; the constructor always sets it.
 */
package com.sellalia.common.app;

/**
 * 滚动至指定位置的事件
 */

public class ScrollEvent {

    private int position = -1;

    public ScrollEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
