/*
 * Holds a single public, mutable flag for whoever receives this event.
 */
package com.sellalia.common.app;

public class TrendScrollEvent {

    public boolean enabled;

    public TrendScrollEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
