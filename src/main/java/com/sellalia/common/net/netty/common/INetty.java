/*
 * Contract for an object that is told whether its connection is up.
 */
package com.sellalia.common.net.netty.common;

public interface INetty {

    void setConnected(boolean isConnected);
}
