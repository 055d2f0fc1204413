/*
 * Quote connection built on NettyNet. For each channel it creates an MDBF inbound handler bound to
 * the shared listener. While disconnected, it turns outgoing data into a disconnect event instead
 * of writing it.
 */
package com.sellalia.common.net.netty.hq;

import android.os.Handler;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.NettyNet;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

public class OptHqNettyNet extends NettyNet implements IOptHqNetty {
    private NettyListener listener;
    private Handler handler;

    public OptHqNettyNet(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    public SimpleChannelInboundHandler createHandler(Channel channel) {
        // Each channel gets a fresh handler, but all of them report to the same listener.
        OptHqMDBFChannelInboundHandler handler = new OptHqMDBFChannelInboundHandler(listener);
        handler.initPipeline(channel.pipeline());
        return handler;
    }

    @Override
    public void setAddresses(String[] address, int port) {
    }

    @Override
    public NettyListener getListener() {
        return listener;
    }

    @Override
    public int receive(byte[] data, int index, int count) {
        // 未连接时发出断开事件，数据交给LiveEventBusUtils处理
        if (!isConnected() && null != listener) {
            LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
            builder.setWhat(109);
            builder.setType(listener.getState());
            LiveEventBusInfo eventInfo = builder.build();
            LiveEventBus.get(listener.getAddress()).post(eventInfo);
            LiveEventBusUtils.onPacketSent(data, index, count);
            return 0;
        }
        return super.receive(data, index, count);
    }

    @Override
    public void setHandler(Handler aHandler) {
        handler = aHandler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
