/*
 * Lazily created singleton holding one NIO event loop group and one client Bootstrap, shared by
 * every connection. The Bootstrap uses NIO socket channels with keep-alive and installs
 * NettyClientInitializer on each channel.
 */
package com.sellalia.common.net.netty.common;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NioGroupManager {
    private static NioGroupManager instance;
    private EventLoopGroup eventLoopGroup = null;
    private Bootstrap bootstrap = null;


    private NioGroupManager() {
        initBootstrap();
    }

    /**
     * Synchronized, so concurrent first callers all get the same instance.
     */
    public synchronized static NioGroupManager getInstance() {

        if (instance == null) {
            instance = new NioGroupManager();
        }
        return instance;
    }

    /**
     * Each call builds a new group and bootstrap and stores them in place of the previous ones.
     */
    public void initBootstrap() {
        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap()
                .group(eventLoopGroup)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .channel(NioSocketChannel.class)
                .handler(new NettyClientInitializer());
    }

    public Bootstrap getBootstrap() {
        if (bootstrap == null) {
            bootstrap = new Bootstrap()
                    .group(getEventLoopGroup())
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .channel(NioSocketChannel.class)
                    .handler(new NettyClientInitializer());
        }
        return bootstrap;
    }

    public EventLoopGroup getEventLoopGroup() {
        if (eventLoopGroup == null) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        return eventLoopGroup;
    }

}
