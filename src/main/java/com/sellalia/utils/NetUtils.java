package com.sellalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.selnedor.GETDevices;
import com.selnedor.GetIMEI;
import com.selnedor.MACUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state and the device details the trade logins send.
 */
public final class NetUtils {

    private NetUtils() {
    }

    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getLocalIpAddress() {
        return getLocalIpAddress(true);
    }

    /** First address of the device that is neither loopback nor link-local: IPv4 or IPv6. */
    public static String getLocalIpAddress(boolean ipv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) {
                        continue;
                    }
                    if (ipv4 ? addr instanceof Inet4Address : addr instanceof Inet6Address) {
                        String host = addr.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            L.e(e.toString());
        }
        return "";
    }

    public static String getLocalMacAddress(Context context) {
        return MACUtil.getMacAddress(context);
    }

    public static String getIMEI(Context context) {
        return GetIMEI.getImei(context);
    }

    public static String getIMSI(Context context) {
        return GETDevices.getSubscriberId(context);
    }

    public static String getICCID(Context context) {
        return GETDevices.getSimSerialNumber(context);
    }

    public static String getLineNumber(Context context) {
        return GETDevices.getPhoneNumberFromTelephony(context);
    }

    /** Battery level in percent, as text. */
    public static String getBatteryPercentage(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? "" : String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    /** True when an su binary is present in one of the usual places. */
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
