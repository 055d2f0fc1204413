/*
 * A stock trade channel whose receive chooses, per request, between the base class's receive and a
 * direct sendData. The base path is always used while tradegpNet's lastMainType is 146 with
 * lastSubType 0, 1 or 2. Otherwise sendData is used when logged in and not reconnecting, and
 * receive then returns 0.
 */
package com.sellalia.common.net.netty.jy.gp;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;

/**
 * 描述：股票交易通道
 */
public class OptTradeGpNettyNet extends BaseOptTradeNettyNet implements
        IOptTradeNetty {

    public OptTradeGpNettyNet(NettyListener nettyListener) {
        super(nettyListener);
    }

    @Override
    public int receive(byte[] request, int requestOffset, int requestLength) {
        QlMobileApp app = QlMobileApp.getInstance();
        TradeGpNet tradegpNet=app.mTradegpNet;
        // OptGpDecode sets isgpReconnect on the account reply, and while it is set, isLogin is
        // false.
        boolean isReconnect=app.isgpReconnect;
        boolean isLogin= !isReconnect && app.isGpLogin;
        boolean isMdbf = tradegpNet.lastMainType == 146;
        if (isMdbf && (tradegpNet.lastSubType == 0 || tradegpNet.lastSubType == 1 || tradegpNet.lastSubType == 2)) {
            return super.receive(request, requestOffset, requestLength);
        }
        if (isLogin) {// 特殊处理
            sendData(request, requestOffset, requestLength);
        } else {
            return super.receive(request, requestOffset, requestLength);
        }

        return 0;
    }
}
