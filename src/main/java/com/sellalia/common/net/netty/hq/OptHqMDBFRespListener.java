/*
 * Handles callbacks for one quote-side connection, chosen by an integer type. Frames go through
 * onDataReceived to an OptHqDecode built for that type. Connection changes update the app's
 * connect-address fields, close the connection through NettyManager on loss, and post LiveEventBus
 * events: 108 for connected, 109 for disconnected, 110 for idle. Events use the type's sticky key,
 * and getAddress exposes that key to OptHqNettyNet so it can post on the same channel.
 */
package com.sellalia.common.net.netty.hq;

import cn.seldato.skin.manager.util.StringUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.List;
import java.util.Objects;

/**
 * 行情连接返回监听器
 */

public final class OptHqMDBFRespListener implements NettyListener {
    /**
     * Replaced on every setType call, so it always matches the current type and key.
     */
    private OptHqDecode decoder;
    private int type;
    /**
     * Stays empty for types without a mapping, and while it is empty sendEvent posts nothing.
     */
    private String stickyKey = "";
    /**
     * Only consulted on disconnect, to clear its connected flag. It stays null until setNetty is
     * called.
     */
    private INetty netty;

    public OptHqMDBFRespListener(int type) {
        setType(type);
    }

    @Override
    public synchronized void onDataReceived(byte[] bytes) {
        try {
            if (decoder != null) decoder.decodePacket(bytes);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Types map to keys as follows: 2, 6 and 7 are quote keys, 3 is the info key, and 1 is the
     * attestation key. Any other type keeps whatever key was set before.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 2) {
            stickyKey = "sticky_key_hq";
        } else if (type == 6) {
            stickyKey = "sticky_key_hq_1";
        } else if (type == 7) {
            stickyKey = "sticky_key_hq_2";
        } else if (type == 3) {
            stickyKey = "sticky_key_zx";
        } else if (type == 1) {
            stickyKey = "sticky_key_rn";
        }
        decoder = new OptHqDecode(type, stickyKey);
    }

    @Override
    public int getState() {
        // Returns the type, not a connection state. Callers such as OptHqNettyNet.receive rely on
        // this to tag their events.
        return type;
    }

    private void sendEvent(int what) {
        if (StringUtils.isEmpty((CharSequence) stickyKey)) return;
        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        builder.setWhat(what);
        builder.setType(type);
        LiveEventBusInfo eventInfo = builder.build();
        LiveEventBus.get(stickyKey).post(eventInfo);
    }

    /**
     * Only state 1 counts as connected and only state 0 as disconnected. Any other value does
     * nothing.
     */
    @Override
    public void onConnectionChanged(int state) {
        NettyManager nettyManager = NettyManager.getInstance();
        QlMobileApp app = QlMobileApp.getInstance();
        SPUtils spUtils = app.spUtils;
        boolean isSuccess = state == 1;
        if (isSuccess) {
            if (type == 2 || type == 6 || type == 7 || type == 1) {
                // Throws if NettyManager has no quote net registered for this type.
                String address = Objects.requireNonNull((OptHqNettyNet) nettyManager.getHqNetByType(type)).getAddress();
                List<String> addresses;
                if (type == 1) {
                    addresses = spUtils.getArray("addr_attestation");
                } else {
                    addresses = spUtils.getArray("addr_hq");
                }
                if (addresses != null && addresses.size() > 0) {
                    // Widens the raw address to a stored entry that contains it. For example, an
                    // address "a" and a stored list ["xa"] give "xa". Later entries are matched
                    // against the widened value, and the last match wins.
                    for (int i = 0; i < addresses.size(); i++) {
                        String s = addresses.get(i);
                        if (!StringUtils.isEmpty((CharSequence) s) && !StringUtils.isEmpty((CharSequence) address)) {
                            if (s.contains(address)) address = s;
                        }
                    }
                }
                if (type == 2) {
                    app.mConnectAddress.hqAddress = address;
                    app.mConnectAddress.hqConnectedAddress = address;
                } else if (type == 6) {
                    app.mConnectAddress.hqAddress1 = address;
                    app.mConnectAddress.hqConnectedAddress1 = address;
                } else if (type == 7) {
                    app.mConnectAddress.hqAddress2 = address;
                    app.mConnectAddress.hqConnectedAddress2 = address;
                } else if (type == 1) {
                    // Type 1 records only the connected address, and has no current-address field
                    // to set.
                    app.mConnectAddress.rzConnectedAddress = address;
                }
                L.i("OptHqMDBFRespListener", "认证/行情连接成功:type:" + type + ",connectAddress:" + address);
            } else if (type == 3) {
                L.i("OptHqMDBFRespListener", "咨询连接成功");
            }
            // Posted for every successful type. Types without a sticky key are skipped inside
            // sendEvent.
            sendEvent(108);
        } else {
            if (state == 0) {
                // The connection is closed before the 109 event is posted, so subscribers see it
                // already closed.
                NettyManager.getInstance().closeConnect(type);
                sendEvent(109);
                if (type == 2) {
                    L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + app.mConnectAddress.hqAddress);
                    // Only the current address is cleared. The last connected address is kept.
                    app.mConnectAddress.hqAddress = "";
                } else if (type == 6) {
                    L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + app.mConnectAddress.hqAddress1);
                    app.mConnectAddress.hqAddress1 = "";
                } else if (type == 7) {
                    L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + app.mConnectAddress.hqAddress2);
                    app.mConnectAddress.hqAddress2 = "";
                } else if (type == 1) {
                    L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + app.mConnectAddress.rzConnectedAddress);
                }
                if (netty != null) {
                    String address = "";
                    L.i("OptHqMDBFRespListener", "已断开连接>>>监听器回调:connectAddress:" + address);
                    netty.setConnected(false);
                }
            }
        }
    }

    @Override
    public String getAddress() {
        // Returns the LiveEventBus key rather than a network address. Other classes post events on
        // it.
        return stickyKey;
    }

    @Override
    public void onIdle() {
        // Reports an idle event (110) on the same sticky key.
        sendEvent(110);
    }

    public void setNetty(INetty netty) {
        this.netty = netty;
    }
}
