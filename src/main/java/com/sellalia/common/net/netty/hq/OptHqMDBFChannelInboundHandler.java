/*
 * Builds the Netty inbound pipeline for a quote channel. It splits the byte stream into
 * length-prefixed little-endian frames, watches for idle periods, and passes each frame to the
 * base handler, which reports to the given listener.
 */
package com.sellalia.common.net.netty.hq;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.QlgBaseChannelInboundHandler;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.ByteOrder;

/**
 * 功能：MDBF协议处理handler
 */
public class OptHqMDBFChannelInboundHandler extends QlgBaseChannelInboundHandler {

    public OptHqMDBFChannelInboundHandler(NettyListener mNettyListener) {
        super(mNettyListener);
    }

    protected void addDecoder(ChannelPipeline pipeline) {
        // Each frame is the 16-byte header plus the body. The 2-byte length field sits at offset 6
        // and counts only the body. For example, a field value of 100 gives 6 + 2 + 100 + 8 = 116
        // bytes, and nothing is stripped. Frames longer than 9000 bytes fail as soon as their
        // length is read.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 9000, 6, 2, 8, 0, true));
    }

    public void initPipeline(ChannelPipeline pipeline) {
        addDecoder(pipeline);
        pipeline.addLast(this);
        // Added first so it sees raw traffic ahead of the decoder. It raises idle events after 5
        // seconds with no read, 4 seconds with no write, or 25 seconds with neither.
        pipeline.addFirst(new IdleStateHandler(5, 4, 25));
    }

}
