/*
 * Base inbound handler that turns channel events into NettyListener calls. Read bytes become
 * onDataReceived with a copied array, the channel becoming active or inactive reports state 1 or
 * 0, and an all-idle event calls onIdle. The activeSeen flag is set in channelActive and checked
 * by a task that handlerAdded queues on the event loop. This keeps handlerAdded from repeating a
 * report that channelActive has already made.
 */
package com.sellalia.common.net.netty.common;

import com.sellalia.utils.L;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

public abstract class QlgBaseChannelInboundHandler extends SimpleChannelInboundHandler<ByteBuf> {

    private final static String LOG_TAG = QlgBaseChannelInboundHandler.class.getSimpleName();

    /**
     * May be null; every callback checks it before use.
     */
    private NettyListener listener;

    /** Set once this handler has heard the channel become active. */
    private boolean activeSeen;

    public QlgBaseChannelInboundHandler(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf) {
        // getBytes at readerIndex copies without moving the reader index. The copy is needed
        // because SimpleChannelInboundHandler releases the buffer after channelRead0 returns.
        int len = byteBuf.readableBytes();
        L.i(LOG_TAG,"channelRead0--->length:"+len);
        byte[] byteArray = new byte[len];
        byteBuf.getBytes(byteBuf.readerIndex(), byteArray, 0, len);
        if (listener != null)
            listener.onDataReceived(byteArray);
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        // NettyNet adds this handler in its connect listener. When the connect finished before that listener was
        // added (a quick local connect), the listener runs after ACTIVE has passed through the pipeline, so the
        // connection is reported here, on the event loop's next turn, unless channelActive has come by then.
        if (ctx.channel().isActive()) ctx.executor().execute(() -> {
            if (!activeSeen && listener != null) listener.onConnectionChanged(1);
        });
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Set before anything else, so a task queued by handlerAdded that runs later sees it and
        // stays quiet.
        activeSeen = true;
        super.channelActive(ctx);
        L.i(LOG_TAG,"channelActive");
        if (listener != null)
            listener.onConnectionChanged(1);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        L.i(LOG_TAG, "channelInactive");
        if (listener != null)
            listener.onConnectionChanged(0);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The superclass hands ByteBuf messages to channelRead0 and passes others on; the log runs
        // afterwards.
        super.channelRead(ctx, msg);
        L.i(LOG_TAG, "channelRead0--->msg" + msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The superclass forwards the exception down the pipeline; the listener is not told.
        super.exceptionCaught(ctx, cause);
        L.i(LOG_TAG,"exceptionCaught");
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            switch (e.state()) {
                // Reader and writer idle are only logged; only ALL_IDLE reaches the listener.
                case READER_IDLE:
                    L.i(LOG_TAG, "userEventTriggered--->READER_IDLE");
                    break;
                case WRITER_IDLE:
                    L.i(LOG_TAG, "userEventTriggered--->WRITER_IDLE");
                    break;
                case ALL_IDLE:
                    L.i(LOG_TAG, "userEventTriggered--->ALL_IDLE");
                    if (listener != null)
                        listener.onIdle();
                    break;
            }
        }
    }
}
