/*
 * Callbacks for connection state, received bytes and idleness, plus state and address queries.
 */
package com.sellalia.common.net.netty.common;

public interface NettyListener {

    void onConnectionChanged(int state);

    void onDataReceived(byte[] buffer);

    void onIdle();

    int getState();

    String getAddress();
}
