/*
 * Base class for a client that takes a list of address entries and keeps one connection across
 * them. connect and connectOnce set the reconnecting flag and then call connectToAddresses. If
 * already connected, it only reports state 1 to the listener. Otherwise it clears the address,
 * records how many entries there are, and hands the entries to the subclass: to connectInParallel
 * on API 24 and later, or one by one to connectEndpoint. The subclass's connect callbacks write
 * the shared fields connected, address, channel, failCount and reconnectCount.
 */
package com.sellalia.common.net.netty.common;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import io.netty.channel.Channel;
import io.reactivex.Flowable;

import java.util.List;

public abstract class NettyBaseNet {
    private static final String LOG_TAG = NettyBaseNet.class.getSimpleName();
    protected boolean connected = false;
    protected String address = "";
    /**
     * Number of entries in the current round; the subclass compares failCount to it to tell when
     * every entry has failed.
     */
    protected int addressCount = 0;
    protected boolean reconnecting = false;
    protected int reconnectCount = 0;
    protected int failCount = 0;
    /**
     * Channel of the connection that won, set by the subclass's connect callback; null until then.
     */
    protected Channel channel;

    protected abstract void connectEndpoint(String ip, int port);

    protected abstract void connectInParallel(List<String> ipPortList);

    public abstract NettyListener getListener();

    @SuppressLint("CheckResult")
    private void connectToAddresses(List<String> ipPortList) {
        if (ipPortList != null && !ipPortList.isEmpty()) {
            // Starting a reconnect round at zero means the timer condition below only counts
            // successes from this round.
            if (reconnecting) reconnectCount = 0;
            if (!connected) {
                // Stays null until a connect callback records the winning ip:port, so getAddress
                // returns null in between.
                address = null;
                addressCount = ipPortList.size();
                // parallel streams are only available from API 24
                if (Build.VERSION.SDK_INT >= 24) {
                    connectInParallel(ipPortList);
                } else {
                    Flowable.fromIterable(ipPortList)
                            .filter(s -> !TextUtils.isEmpty(s) && s.contains(":"))
                            .subscribe(s -> {
                                // Entries without ':' were filtered out above; an entry with a
                                // non-numeric port is skipped.
                                String value = STD.getValue(s, 1, '|');
                                // pos++ is a post-increment, so the first getIpOrPort call reads
                                // index 0 (ip) and the second reads index 1 (port).
                                int pos = 0;
                                String ip = STD.getIpOrPort(value, pos++);
                                int port;
                                try {
                                    port = Integer.parseInt(STD.getIpOrPort(value, pos++));
                                } catch (NumberFormatException e) {
                                    L.e(LOG_TAG, "invalid port: " + s);
                                    return;
                                }
                                connectEndpoint(ip, port);
                            });
                }

                if (reconnecting) {
                    // The timer condition holds only while no reconnect has succeeded in this
                    // round (reconnectCount is still 0) and at least one attempt has failed.
                    RxTimer.conditionalTimer(6000, aLong -> reconnectCount == 0 && failCount != 0 && getListener() != null, () -> {
                        int state = getListener().getState();
                        if (state == 5 || state == 4) {
                            Message msg = new Message();
                            msg.obj = "连接失败!";
                            msg.what = 102;
                            // The handler is looked up by the listener's state. The message is
                            // posted only when there is no channel or it is inactive, so a
                            // connection that came up late suppresses it.
                            Handler handler = NettyManager.getInstance().getTradeNet(getListener().getState()).getHandler();
                            if (handler != null && (channel == null || !channel.isActive()))
                                handler.sendMessage(msg);
                        }
                    });
                }
            } else {
                // Already connected: nothing is dialed, and the listener is told state 1 again.
                NettyListener nettyListener = getListener();
                if (nettyListener != null) {
                    nettyListener.onConnectionChanged(1);
                }
            }
        } else {
            // A null or empty list only logs; no state change is reported.
            L.e(LOG_TAG, "无可用连接地址");
        }
    }

    /**
     * The flag must be set before connectToAddresses, which reads it to reset reconnectCount and
     * to arm the failure timer.
     */
    public void connect(List<String> ipPortList, boolean reconnecting) {
        this.reconnecting = reconnecting;
        connectToAddresses(ipPortList);
    }

    public boolean isConnected() {
        return connected;
    }

    public String getAddress() {
        return address;
    }

    /**
     * This path never arms the failure timer, and in NettyNet it reports state 0 once every entry
     * has failed.
     */
    public void connectOnce(List<String> ipPortList) {
        reconnecting = false;
        connectToAddresses(ipPortList);
    }


    public abstract boolean send(byte[] req);

    /**
     * Copies len bytes starting at off and sends them.
     */
    public int receive(byte[] bytes, int off, int len) {
        // A len of zero or below sends nothing. The result of send is dropped, and 0 is returned
        // in every case.
        if (len <= 0)
            return 0;
        byte[] byteArray = new byte[len];
        System.arraycopy(bytes, off, byteArray, 0, len);
        send(byteArray);
        return 0;
    }
}
