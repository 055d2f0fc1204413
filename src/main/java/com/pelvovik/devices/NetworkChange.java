package com.pelvovik.devices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selnedor.GETDevices;
import com.selnedor.IPUtil;
import com.selnedor.MACUtil;
import com.selnedor.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver that refreshes MAC, local IP and SIM fields in GETDevices.devices and
 * reports the network type to listeners: 0 none, 1 mobile, 2 Wi-Fi.
 */
public class NetworkChange extends BroadcastReceiver {
	private static Object lock = new Object();
	private static NetworkChange instance;
	public int networkType = 0;
	public List<OnNetWorkChange> listeners = new ArrayList<OnNetWorkChange>();
	private boolean registered = false;
	/**
	 * Taken from GETDevices when the singleton is created and never updated afterwards.
	 */
	public Context context = GETDevices.getContext();

	public static NetworkChange getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new NetworkChange();
			}
		}
		return instance;
	}

	@SuppressLint("NewApi")
	private void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// The singleton is registered, so unregister() removes the same object.
		context.registerReceiver(getInstance(), filter);
	}

	@SuppressLint("NewApi")
	public void unregister(Context context) {
		// The registered flag stops a second call from reaching unregisterReceiver for a receiver
		// that is no longer registered, which would throw IllegalArgumentException.
		if (context != null && registered) {
			registered = false;
			context.unregisterReceiver(getInstance());
		}
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) paramContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (null == listeners) {
			return;
		}

		// If both network infos are null, no branch matches, nothing is updated and listeners are
		// not notified.
		if (gprs == null && wifi != null && !wifi.isConnected()) {
			GETDevices.devices.setMac("<ERR=-101>");
			GETDevices.devices.setIp("<ERR=-101>");
			GETDevices.devices.setIccId("<ERR=-101>");
			dispatchNetworkType(0);
		} else if (gprs != null && !gprs.isConnected()
				&& (wifi == null || !wifi.isConnected())) {
			GETDevices.devices.setMac("<ERR=-101>");
			GETDevices.devices.setIp("<ERR=-101>");
			GETDevices.devices.setIccId("<ERR=-101>");
			dispatchNetworkType(0);
		} else if (gprs != null && gprs.isConnected()) {
			GETDevices.devices.setIccId("");
			GETDevices.devices.setImsi("");
			GETDevices.devices.setPhoneNumber("");
			String mac = getMacAddress();
			GETDevices.devices.setMac(mac);

			String ipAddress = IPUtil.getIpAddress();
			if (TextUtils.isEmpty(ipAddress)) {
				GETDevices.devices.setIp("<ERR=-101>");
			} else {
				GETDevices.devices.setIp(ipAddress);
			}

			// Uses the context captured at construction, not paramContext.
			int permissionResult = PermissionUtils.checkPermission(context);
			boolean phonePer = String.valueOf(permissionResult).equals("-1") ? false
					: true;
			boolean simReady = MACUtil.isEnabled(context);
			// ICCID
			String iccId = GETDevices.getIccId(context);
			String iccidStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(iccId)) {
						iccId = iccId.toUpperCase();
						iccidStr = iccId;
					} else {
						if (TextUtils.isEmpty(iccId)) {
							iccId = "<ERR=-101>";
						}
						iccidStr = iccId;
					}

				} else {
					iccidStr = "<ERR=-104>";
				}
			} else {
				iccidStr = "<ERR=-100>";
			}
			GETDevices.devices.setIccId(iccidStr);
			// IMSI
			String imsi = GETDevices.getSubscriberId(context);
			String imsiStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(imsi)) {
						imsi = imsi.toUpperCase();
						imsiStr = imsi;
					} else {
						if (TextUtils.isEmpty(imsi)) {
							imsi = "<ERR=-101>";
						}
						imsiStr = imsi;
					}

				} else {
					imsiStr = "<ERR=-104>";
				}
			} else {
				imsiStr = "<ERR=-100>";
			}
			GETDevices.devices.setImsi(imsiStr);
			// UMPN
			String phoneNumber = GETDevices.getPhoneNumberFromTelephony(context);
			String phoneNumberStr = "";
			if (phonePer) {
				if (simReady) {
					if (!TextUtils.isEmpty(phoneNumber)) {
						phoneNumber = phoneNumber.toUpperCase();
						phoneNumberStr = phoneNumber;
					} else {
						if (TextUtils.isEmpty(phoneNumber)) {
							phoneNumber = "<ERR=-101>";
						}
						phoneNumberStr = phoneNumber;
					}
				} else {
					phoneNumberStr = "<ERR=-104>";
				}

			} else {
				phoneNumberStr = "<ERR=-100>";
			}
			GETDevices.devices.setPhoneNumber(phoneNumberStr);
			dispatchNetworkType(1);
		} else if (wifi != null && wifi.isConnected()) {
			// On Wi-Fi the SIM fields stay empty, so buildDeviceInfo reads them again the next
			// time it runs.
			GETDevices.devices.setIccId("");
			GETDevices.devices.setImsi("");
			GETDevices.devices.setPhoneNumber("");
			String mac = getMacAddress();
			GETDevices.devices.setMac(mac);

			String ipAddress = IPUtil.getIpAddress();
			if (TextUtils.isEmpty(ipAddress)) {
				GETDevices.devices.setIp("<ERR=-101>");
			} else {
				GETDevices.devices.setIp(ipAddress);
			}

			dispatchNetworkType(2);
		}
	}


	public void addListener(OnNetWorkChange onNetWorkChange) {
		if (listeners.contains(onNetWorkChange)) {
			return;
		}
		listeners.add(onNetWorkChange);
	}

	private String getMacAddress() {

		String mac = MACUtil.getMacAddress(context);
		if (TextUtils.isEmpty(mac)) {
			mac = "<ERR=-101>";
		}

		mac = mac.toUpperCase();
		return mac;
	}

	@SuppressLint("NewApi")
	public void register(Context context) {
		registered = true;
		registerReceiver(context);
	}

	public void removeListener(OnNetWorkChange onNetWorkchange) {
		if (listeners.contains(onNetWorkchange)) {
			listeners.remove(onNetWorkchange);
		}
	}

	/**
	 * Listeners get the previous type and then the new one; networkType changes only after every
	 * listener has run. The first three arguments are always 2, 1 and 0.
	 */
	private void dispatchNetworkType(int type) {
		for (OnNetWorkChange onNetWorkChange : listeners) {
			onNetWorkChange.onNetWorkChanged(2, 1, 0,
					networkType, type);
		}
		networkType = type;
	}
}
