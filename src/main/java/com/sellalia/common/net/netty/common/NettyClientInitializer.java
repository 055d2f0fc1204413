/*
 * Sets up each new client socket channel with a Netty LoggingHandler at INFO level;
 * NioGroupManager installs this initializer on the shared Bootstrap.
 */
package com.sellalia.common.net.netty.common;

import com.sellalia.utils.L;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

public class NettyClientInitializer extends ChannelInitializer<SocketChannel> {
    private static final String LOG_TAG = NettyClientInitializer.class.getSimpleName();

    @Override
    protected void initChannel(SocketChannel ch) {
        L.i(LOG_TAG, "initChannel");
        // Runs once per channel as it is registered, so every connection logs its pipeline events.
        ch.pipeline().addLast(new LoggingHandler(LogLevel.INFO));
    }
}
