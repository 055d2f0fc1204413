/*
 * Keeps up to ten server address strings and reorders them so that entries starting with a digit
 * come before all others, keeping the input order inside each group.
 */
package com.sellalia.common.net;

import com.sellalia.common.app.QlMobileApp;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class TradeQhNet {
    public TradeQhNet(QlMobileApp app) {
        new HashMap<>();
        new MLZW8192();
        ByteBuffer.allocateDirect(9100);
    }

    private static final int N = 10;              // 地址数组容量
    private int count = 0;
    private String[] addresses = new String[N];
    private String[] orderedAddresses = new String[N];

    // 服务器地址排序
    // 以数字开头的地址排在前面，其余地址排在后面，结果存入 orderedAddresses
    public void orderAddresses(String[] addrs, int size) {
        count = 0;
        for (int i = 0; i < size; i++) {
            if (addrs[i] != null && addrs[i].length() >= 1 && addrs[i].charAt(0) >= '0'
                    && addrs[i].charAt(0) <= '9' && count < N) {
                addresses[count++] = addrs[i];
            }
        }

        for (int i = 0; i < size; i++) {
            if (addrs[i] != null && addrs[i].length() >= 1 && (addrs[i].charAt(0) < '0'
                    || addrs[i].charAt(0) > '9') && count < N) {
                addresses[count++] = addrs[i];
            }
        }

        for (int i = 0; i < count; i++) {
            orderedAddresses[i] = addresses[i];
        }
    }
}
