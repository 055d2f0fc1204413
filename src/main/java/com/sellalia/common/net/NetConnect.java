package com.sellalia.common.net;

import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * 按顺序尝试"ip:port|标签"形式的地址，返回第一个连上的非阻塞通道
 */
public class NetConnect {
    private String[] addresses = new String[0];
    private int count;

    public void setAddresses(String[] addrs, int size) {
        addresses = addrs;
        count = Math.min(size, addrs == null ? 0 : addrs.length);
    }

    public boolean connect(ConnectInfo info, int timeoutMs) {
        for (int i = 0; i < count; i++) {
            String value = STD.getValue(addresses[i], 1, '|');
            SocketChannel channel = null;
            try {
                String ip = STD.getIpOrPort(value, 0);
                int port = Integer.parseInt(STD.getIpOrPort(value, 1).trim());
                channel = SocketChannel.open();
                channel.socket().connect(new InetSocketAddress(ip, port), timeoutMs);
                channel.configureBlocking(false);
                info.index = i;
                info.label = STD.getValue(addresses[i], 2, '|');
                info.channel = channel;
                return true;
            } catch (IOException | RuntimeException e) {
                L.e("NetConnect", addresses[i] + ": " + e);
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通道交给调用者后这里不再持有任何资源
     */
    public void close() {
        addresses = new String[0];
        count = 0;
    }
}
