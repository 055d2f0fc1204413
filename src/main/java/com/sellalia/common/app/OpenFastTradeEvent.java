/*
 * Event carrying a single public boolean named enabled.
 */
package com.sellalia.common.app;

public class OpenFastTradeEvent {
    public boolean enabled;

    public OpenFastTradeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
