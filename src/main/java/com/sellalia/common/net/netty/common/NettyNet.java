/*
 * Netty client that dials every address entry at once and keeps the first one that connects. Each
 * attempt runs as a ThreadPoolManager task using the shared Bootstrap from NioGroupManager. The
 * connect listener holds this object's lock while it stores the winning channel, sets connected
 * and the address, and calls createHandler; later successes are closed. Failed attempts are
 * counted, and when every entry of a non-reconnecting round has failed, the listener gets state 0.
 * sendMessage writes only through the stored channel while connected is set.
 */
package com.sellalia.common.net.netty.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;

public abstract class NettyNet extends NettyBaseNet {
    private static final String LOG_TAG = NettyNet.class.getSimpleName();
    public abstract SimpleChannelInboundHandler createHandler(Channel channel);

    @Override
    protected void connectEndpoint(String ip, int port) {
        connectWithRetry(ip, port);
    }

    @Override
    protected void connectInParallel(List<String> ipPortList) {
        if (ipPortList != null && !ipPortList.isEmpty()) {
            // Each entry is mapped to "ip&port", or to an empty string when it is invalid, and
            // then dialed. Order is not fixed, and each dial is queued on the pool again, so the
            // stream does not wait for connects.
            ipPortList.parallelStream().map(s -> {
                if (!TextUtils.isEmpty(s) && s.contains(":")) {
                    String value = STD.getValue(s, 1, '|');
                    return STD.getIpOrPort(value, 0) + "&" + STD.getIpOrPort(value, 1);
                }
                return "";
            }).forEach(s -> {
                // An empty string marks an entry that had no ':'; it is skipped.
                if (!TextUtils.isEmpty(s)) {
                    String[] split = s.split("&");
                    // An entry with a non-numeric port is skipped; the others are still dialed.
                    int port;
                    try {
                        port = Integer.parseInt(split[1]);
                    } catch (NumberFormatException e) {
                        L.e(LOG_TAG, "invalid port: " + s);
                        return;
                    }
                    connectWithRetry(split[0], port);
                }
            });
        }
    }

    /**
     * connected is cleared first, so sendMessage refuses at once. closeFuture only returns the
     * future without waiting, so the close finishes asynchronously, and channel keeps its
     * reference.
     */
    public void disconnect() {
        connected = false;
        if (channel != null) {
            channel.close();
            channel.closeFuture();
        }
    }

    /**
     * Clears only the flag; the channel is left open and referenced.
     */
    public void markDisconnected() {
        connected = false;
    }

    @SuppressLint("CheckResult")
    private void connectWithRetry(String ip, int port) {
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                Bootstrap bootstrap = NioGroupManager.getInstance().getBootstrap();
                // The timeout is set on the shared Bootstrap, so it also applies to every later
                // connect through it. sync blocks this pool thread until the connect completes and
                // rethrows a failure, which lands in the catch below.
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15000)
                        .connect(ip, port)
                        .addListener((ChannelFutureListener) future12 -> {
                            // This is the same monitor that sendMessage uses, so a sender sees
                            // channel and connected change together.
                            synchronized (NettyNet.this) {
                            // The first success wins the race. Resetting failCount and bumping
                            // reconnectCount makes the base class's failure-timer condition false.
                            if (future12.isSuccess() && !connected) {
                                failCount = 0;
                                if (reconnecting) reconnectCount++;
                                // The channel first, so a sender that sees connected writes to it.
                                channel = future12.channel();
                                connected = true;
                                // The returned handler is not used here.
                                createHandler(channel);
                                address = ip + ":" + port;
                                L.i(LOG_TAG, "成功连接地址:" + address);
                            } else if (future12.isSuccess()) {
                                // another address already connected, drop this one
                                L.i(LOG_TAG, "后连接上取消连接" + ip + ":" + port);
                                future12.channel().close();
                                future12.channel().closeFuture();
                                future12.cancel(true);
                            }
                            }
                        })
                        .sync();
            } catch (Exception e) {
                L.e(LOG_TAG, e.toString());
                synchronized (NettyNet.this) {
                // Failures are counted across all entries of the round and reset by any success.
                // Example: with 3 entries and no reconnecting, the third failure resets the count
                // to 0 and reports state 0.
                failCount++;
                if (!reconnecting && failCount == addressCount) {
                    failCount = 0;
                    NettyListener nettyListener = getListener();
                    if (nettyListener != null)
                        nettyListener.onConnectionChanged(0);
                }
                }
            }
        });
    }

    @Override
    public boolean send(byte[] req) {
        return sendMessage(req, null);
    }

    /**
     * Returns false when there is no channel, it is not connected, or msg is null. True only means
     * the write was queued; the listener receives the write's outcome. msg is copied, so the
     * caller may reuse the array.
     */
    public synchronized boolean sendMessage(byte[] msg, ChannelFutureListener listener) {
        boolean flag = channel != null && connected && msg != null;
        if (flag) {
            ByteBuf buf = Unpooled.copiedBuffer(msg);
            ChannelFuture f = channel.writeAndFlush(buf);
            L.d("sendMsgToServer:channel:" + channel.hashCode());
            if (listener != null) {
                f.addListener(listener);
            }
        }
        return flag;
    }
}
