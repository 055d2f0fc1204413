/*
 * Publishes one trade channel's data and connection callbacks as events on a LiveEventBus channel.
 * setNetType chooses both the bus key and the decoder for the channel type, so it must run before
 * data arrives; the constructor runs it. Connection changes update the app's shared address fields
 * and tell the optional INetty listener.
 */
package com.sellalia.common.net.netty.jy;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.gp.OptGpDecode;
import com.sellalia.common.net.netty.jy.qq.OptQqDecode;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.List;

/**
 * 描述：交易请求返回数据的监听
 */
public class OptTradeMDBFRespListener implements NettyListener {
	private static final String TAG = OptTradeMDBFRespListener.class.getSimpleName();

	private int netType;
	private String stickyKey;
	private INetty connectListener;
	private BaseOptTradeDecode decoder;

	public OptTradeMDBFRespListener(int netType) {
		setNetType(netType);
	}

	@Override
	public synchronized void onDataReceived(byte[] databuffer) {
		// Synchronized so that buffers reaching one listener are decoded one at a time, which
		// keeps decoder state such as a part-built config file consistent.
		decoder.decode(databuffer);
	}

	public void setNetType(int netType) {
		this.netType = netType;
		// Type 4 uses the qq decoder and key, and type 5 the gp ones. Any other value leaves
		// stickyKey and decoder as they were, which is null if they were never set.
		if (netType == 4) {//期权
			stickyKey = "sticky_key_qq";
			decoder = new OptQqDecode(netType, stickyKey);
		} else if (netType == 5) {//股票
			stickyKey = "sticky_key_gp";
			decoder = new OptGpDecode(netType, stickyKey);
		}
	}

	@Override
	public int getState() {
		return netType;
	}

	private void postEvent(int key) {
		LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
		builder.setWhat(key);
		builder.setType(netType);
		LiveEventBusInfo event = builder.build();

		// Subscribers tell channels apart by the key and events by their what value: 108 after a
		// connect, 109 after a disconnect and 110 on idle.
		LiveEventBus.get(stickyKey).post(event);
	}

	@Override
	public void onConnectionChanged(int connect_state) {
		NettyManager netManager = NettyManager.getInstance();
		QlMobileApp app = QlMobileApp.getInstance();
		SPUtils mSPUtils = app.spUtils;
		if (connect_state == 1) {//连接成功
			if (netType == 4) {
				String connectAddr = ((BaseOptTradeNettyNet) netManager.getTradeNet(4)).getAddress();
				List<String> ipList = mSPUtils.getArray("addr_trade_qq");
				if (ipList != null && ipList.size() > 0) {
					// The last saved entry that contains the reported address replaces it. If
					// nothing matches, or the list is empty, the reported address is kept.
					for (int i = 0; i < ipList.size(); i++) {
						String ip = ipList.get(i);
						if (ip != null && ip.contains(connectAddr)) {
							connectAddr = ip;
						}
					}
				}
				app.mConnectAddress.qqAddress = connectAddr;
				app.mConnectAddress.qqConnectedAddress = connectAddr;

				L.i(TAG, "期权连接成功:" + connectAddr);
			} else if (netType == 5) {
				String connectAddr = ((BaseOptTradeNettyNet) netManager.getTradeNet(5)).getAddress();
				List<String> ipList = mSPUtils.getArray("addr_trade_gp");
				if (ipList != null && ipList.size() > 0) {
					for (int i = 0; i < ipList.size(); i++) {
						String ip = ipList.get(i);
						if (ip != null && ip.contains(connectAddr)) {
							connectAddr = ip;
						}
					}
				}
				app.mConnectAddress.gpAddress = connectAddr;
				app.mConnectAddress.gpConnectedAddress = connectAddr;

				L.i(TAG, "股票连接成功:" + connectAddr);
			}
			postEvent(108);
		} else if (connect_state == 0) {//连接断开
			// A net that connectTradeQq/Gp replaced and closed reports late; it must not mark the new one down.
			IOptTradeNetty current = netManager.getTradeNet(netType);
			// A current net that is null or of another type does not stop the disconnect handling.
			if (current instanceof BaseOptTradeNettyNet && ((BaseOptTradeNettyNet) current).getListener() != this) return;
			// Logged before the fields below are cleared, so the message still shows the lost
			// address.
			L.i(TAG, "已断开连接:" + (netType == 5 ? app.mConnectAddress.gpAddress : app.mConnectAddress.qqAddress));
			netManager.closeConnectState(netType, TAG);
			postEvent(109);
			if (netType == 4) {
				// Only qqAddress is cleared, so qqConnectedAddress keeps the last connected value.
				app.mConnectAddress.qqAddress = "";
				app.mConnectAddress.qqserverVersion = "";
			} else if (netType == 5) {
				app.mConnectAddress.gpAddress = "";
				app.mConnectAddress.gpserverVersion = "";
			}

			if (connectListener != null) {
				connectListener.setConnected(false);
			}
		}
	}

	@Override
	public String getAddress() {
		return stickyKey;
	}

	@Override
	public void onIdle() {
		postEvent(110);
	}

	public void setConnectListener(INetty connectListener) {
		this.connectListener = connectListener;
	}
}
