package com.sellalia.common.net;

import java.nio.channels.SocketChannel;

/**
 * NetConnect.connect的结果：连上的地址序号、其标签和已连接的通道
 */
public class ConnectInfo {
    public int index = -1;
    public String label;
    public SocketChannel channel;
}
