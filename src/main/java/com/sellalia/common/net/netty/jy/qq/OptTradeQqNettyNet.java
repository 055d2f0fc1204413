/*
 * Chooses, for each outgoing request, between writing it straight to the netty socket and passing
 * it to the base class's receive. Requests stay with the base class while the last trade request
 * was main type 146 with sub type 0, 1 or 217. Otherwise they go straight to the socket once
 * trading is logged in and no reconnect is flagged.
 */
package com.sellalia.common.net.netty.jy.qq;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;

public class OptTradeQqNettyNet extends BaseOptTradeNettyNet implements IOptTradeNetty {
    public OptTradeQqNettyNet(NettyListener listener) {
        super(listener);
    }

    @Override
    public int receive(byte[] request, int requestOffset, int requestLength) {
        QlMobileApp instance = QlMobileApp.getInstance();
        TradeQqNet mTradeqqNet = instance.mTradeqqNet;
        boolean isTradeLogin = instance.isTradeLogin;
        boolean isqqReconnect = instance.isqqReconnect;
        // Direct sending needs a trade login and no pending reconnect; OptQqDecode sets
        // isqqReconnect when account info arrives.
        boolean canSocketSend = isTradeLogin && !isqqReconnect;
        boolean isDecodeSocketData = mTradeqqNet.lastMainType == 146;
        if (isDecodeSocketData) {
            // Sub types 0, 1 and 217 of main type 146 always go through the base receive, even
            // when direct sending is allowed.
            if (mTradeqqNet.lastSubType == 0 || mTradeqqNet.lastSubType == 1 || mTradeqqNet.lastSubType == 217) {
                return super.receive(request, requestOffset, requestLength);
            }
        }

        if (canSocketSend) {
            sendData(request, requestOffset, requestLength);
            // Returns 0 once the bytes are handed to sendData.
            return 0;
        }
        return super.receive(request, requestOffset, requestLength);
    }
}
