/*
 * Default trade connection built on NettyNet. For each channel it creates an MDBF inbound handler
 * bound to the shared listener, and keeps an optional Android Handler. sendData reports a
 * disconnect and passes the bytes to LiveEventBusUtils, choosing the hand-off by the listener's
 * trade type.
 */
package com.sellalia.common.net.netty.jy;

import android.os.Handler;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.NettyNet;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 功能：交易默认的实现类
 */
public class BaseOptTradeNettyNet extends NettyNet implements IOptTradeNetty {
    private NettyListener listener;
    private Handler handler;

    public BaseOptTradeNettyNet(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    public SimpleChannelInboundHandler createHandler(Channel channel) {
        // Each channel gets a fresh handler, but all of them report to the same listener.
        OptTradeMDBFChannelInboundHandler handler = new OptTradeMDBFChannelInboundHandler(listener);
        handler.initPipeline(channel.pipeline());
        return handler;
    }

    /**
     * 发出断开事件，并按交易类型把数据交给LiveEventBusUtils处理
     */
    public void sendData(byte[] data, int index, int count) {
        // Posts 109 whether or not the channel is connected. listener must be non-null here.
        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        builder.setWhat(109);
        builder.setType(listener.getState());
        LiveEventBusInfo eventInfo = builder.build();
        LiveEventBus.get(listener.getAddress()).post(eventInfo);
        // Type 4 goes to onPacketFailed and type 5 to onPacketReceived. Other types only get the
        // event.
        if (listener.getState() == 4) {
            LiveEventBusUtils.onPacketFailed(data, index, count);
        } else if (listener.getState() == 5) {
            LiveEventBusUtils.onPacketReceived(data, index, count);
        }
    }

    @Override
    public NettyListener getListener() {
        return listener;
    }

    @Override
    public void setHandler(Handler aHandler) {
        handler = aHandler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Ignores the MDBF and returns 0. Subclasses can override it to handle the data.
     */
    @Override
    public int receiveMdbf(int maintype, int childtype, MDBF mdbf) {
        return 0;
    }

    @Override
    public int receiveMdbfNew(int maintype, int childtype, MDBFNew mdbfNew) {
        return 0;
    }
}
