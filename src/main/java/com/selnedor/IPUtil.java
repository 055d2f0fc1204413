/*
 * Walks every network interface and returns the first IPv4 address that is neither loopback nor
 * link-local, or an error marker when there is none or enumeration fails.
 */
package com.selnedor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class IPUtil {
    /**
     * 获取ip地址
     */
    public static String getIpAddress() {
        String Noip = "<ERR=-101>";
        try {

            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf
                        .getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()
                            && !addr.isLinkLocalAddress()) {
                        if (addr instanceof Inet4Address) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // 获取失败时返回错误码
        }
        // Reached when no address qualifies or a SocketException was caught.
        return Noip;
    }
}
