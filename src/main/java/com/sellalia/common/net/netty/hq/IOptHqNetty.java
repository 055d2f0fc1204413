/*
 * Contract for a quote connection that holds an Android Handler, takes server addresses and a
 * port, and accepts slices of outgoing packet bytes.
 */
package com.sellalia.common.net.netty.hq;

import android.os.Handler;

public interface IOptHqNetty {
    void setHandler(Handler aHandler);

    Handler getHandler();

    void setAddresses(String[] addresses, int port);

    int receive(byte[] packet, int aIndex, int aCount);
}
