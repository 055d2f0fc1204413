/*
 * Carries one connected flag, set at construction and read through getConnected.
 */
package com.sellalia.common.receiver;

//网络改变的时候的事件广播
public class NetChangeEvent {

    private boolean connected = false;

    public NetChangeEvent(boolean connected) {
        super();
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }

}
