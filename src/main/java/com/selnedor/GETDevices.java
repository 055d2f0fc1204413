/*
 * Gathers device and network identifiers into one shared Devices object. collectDevices is the
 * entry point: it makes sure the object exists, checks permission and connectivity, then fills
 * each field from the helpers below and writes an error marker string wherever a value is empty,
 * denied or fails. setContext must be called first, because collectDevices and the
 * subscription-based lookups read the stored static context rather than only the argument they are
 * given. Telephony reads are gated on READ_PHONE_STATE not being denied, and several lookups
 * choose between SubscriptionManager (API 23 and up) and TelephonyManager by SDK level.
 */
package com.selnedor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelvovik.devices.MyDevices;

import java.util.List;

@SuppressLint("NewApi")
public class GETDevices {
    /**
     * Shared result object; it stays null until getDevices or collectDevices runs.
     */
    public static Devices devices;

    /**
     * Set only through setContext; collectDevices, getLine1Number and the subscription lookups
     * read it.
     */
    private static Context context;

    private static Object lock = new Object();


    public static Context getContext() {
        return context;
    }

    /**
     * Creates the shared Devices when the field is null and otherwise returns the existing
     * instance.
     */
    public static Devices getDevices() {
        if (devices == null) {
            synchronized (lock) {
                devices = new Devices();
            }
        }
        return devices;
    }

    /**
     * 获取imsi
     */
    public static String getSubscriberId(Context context) {
        String ret = "";
        // 获取权限状态
        try {
            int permStatus = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            // Any status other than denied is treated as granted; a thrown exception yields the
            // error marker instead of propagating.
            if (permStatus != PackageManager.PERMISSION_DENIED){
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null result is passed back, and collectDevices turns a null or empty result
                // into its -101 marker.
                ret = tm.getSubscriberId();
            }
        } catch (Exception ex) {
            ret =  "<ERR=-101>";
        }
        return ret;
    }

    private static String getLine1Number(Context context) {
        String str = "";
        // 获取权限状态
        int permStatus = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        // This if governs the whole try block, so when permission is denied the initial "" is
        // returned.
        if (context != null && permStatus != PackageManager.PERMISSION_DENIED)
            try {
                // The query goes through the static context, not the parameter.
                TelephonyManager tm = (TelephonyManager) GETDevices.context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Null becomes "" so that the empty check below writes the error marker.
                str = tm.getLine1Number() == null ? "" : tm.getLine1Number();
                if (TextUtils.isEmpty(str))
                    str = "<ERR=-101>";
                else if (str.length() == 14)
                    //中国手机号有+86前缀，去掉
                    str = str.substring(3, 14);
            } catch (Exception e) {
                str = "<ERR=-101>";
            }
        return str;
    }


    public static String getActivePhoneNumber(Context context) {
        String result = "";
        try {
            // From API 23 the active subscriptions are tried in order; below that, the
            // TelephonyManager line number is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(getContext());
                List<SubscriptionInfo> subInforList = subscriptionManager.getActiveSubscriptionInfoList();
                for (int i = 0; i < subInforList.size(); i++) {
                    SubscriptionInfo subscriptionInfo = subInforList.get(i);
                    // The first subscription with a non-empty number wins, trimmed the same way
                    // when it is 14 characters long.
                    result = subscriptionInfo.getNumber();
                    if(!TextUtils.isEmpty(result)){
                        if(result.length() == 14){
                            result = result.substring(3,14);
                        }
                        break;
                    }else{
                        // For a subscription with no number, this falls back to the
                        // TelephonyManager number. That helper returns a marker rather than ""
                        // when the number is missing, so the loop stops here unless permission is
                        // denied.
                        String telephonyNumber = getPhoneNumberFromTelephony(getContext());
                        if (!TextUtils.isEmpty(telephonyNumber)) {
                            result = telephonyNumber;
                            break;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                result = getLine1Number(getContext());
            }
        } catch (Exception e) {
            // A null subscription list, or any other exception, ends in the error marker.
            result = "<ERR=-101>";
        }

        return result;
    }

    // 从telephonymanage获取手机号码
    public static String getPhoneNumberFromTelephony(Context context) {
        String str = "";
        // 获取权限状态
        int permStatus = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (context != null && permStatus != PackageManager.PERMISSION_DENIED)
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                str = tm.getLine1Number() == null ? "" : tm.getLine1Number();
                if (TextUtils.isEmpty(str))
                    str = "<ERR=-101>";
                else if (str.length() == 14)
                    //中国手机号有+86前缀，去掉
                    str = str.substring(3, 14);
            } catch (Exception e) {
                str = "<ERR=-101>";
            }
        return str;
    }

    /**
     * Must run before collectDevices, because several lookups read this context rather than their
     * argument.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }


    /**
     * 收集设备信息
     */
    public static void collectDevices(String extra) {
        // Ensures the shared object exists before the setters below use the devices field.
        GETDevices.getDevices();
        // The permission status decides which telephony fields are read below.
        int permStatus = PermissionUtils.checkPermission(context);
        boolean isConnected = MACUtil.isNetworkConnected(context);
        devices.setConnected(isConnected);


        // 获取权限状态
        if (permStatus == PackageManager.PERMISSION_DENIED) {
            GETDevices.devices.setImei("<ERR=-100>");
            GETDevices.devices.setIccId("<ERR=-100>");
            GETDevices.devices.setImsi("<ERR=-100>");
            GETDevices.devices.setPhoneNumber("<ERR=-100>");
        } else {
            if (!isConnected) {
                GETDevices.devices.setIccId("<ERR=-104>");
                GETDevices.devices.setImsi("<ERR=-104>");
                GETDevices.devices.setPhoneNumber("<ERR=-104>");
            }
        }

        // IMEI is read whenever permission is not denied, even without a network connection.
        if (permStatus != PackageManager.PERMISSION_DENIED) {
        String imei = GetIMEI.getImei(context);
        imei = TextUtils.isEmpty(imei) ? "<ERR=-101>" : imei.toUpperCase();
        GETDevices.devices.setImei(imei);
        }

        // ICCID, IMSI and phone number are read only with both permission and a connection, and
        // they replace any markers set above.
        if (permStatus != PackageManager.PERMISSION_DENIED && isConnected) {
        String iccId = getIccId(context);
        iccId = TextUtils.isEmpty(iccId) ? "<ERR=-101>" : iccId.toUpperCase();
        GETDevices.devices.setIccId(iccId);

        String imsi = getSubscriberId(context);
        imsi = TextUtils.isEmpty(imsi) ? "<ERR=-101>" : imsi.toUpperCase();
        GETDevices.devices.setImsi(imsi);

        String phoneNumber = getActivePhoneNumber(context);
        // Non-empty values are upper-cased; null or empty values become the -101 marker.
        phoneNumber = TextUtils.isEmpty(phoneNumber) ? "<ERR=-101>" : phoneNumber
                .toUpperCase();
        GETDevices.devices.setPhoneNumber(phoneNumber);
        }

        // An empty or null extra is replaced with the -103 marker.
        extra = TextUtils.isEmpty(extra) ? "<ERR=-103>" : extra;
        GETDevices.devices.setExtra(extra);

        String osVersion = GETDevices.getOsVersion();
        // The release is prefixed with ANDROID; for example, release "13" gives "ANDROID13".
        osVersion = TextUtils.isEmpty(osVersion) ? "<ERR=-101>" : "ANDROID"
                + osVersion.toUpperCase();
        GETDevices.devices.setOsVersion(osVersion.toUpperCase());

        // Built from a fixed prefix plus a version string that is held outside this class.
        String csc = "@CSC1;" + MyDevices.version;
        csc = TextUtils.isEmpty(csc) ? "<ERR=-101>" : csc;
        GETDevices.devices.setCsc(csc);

        //ip地址
        String ip = IPUtil.getIpAddress();
        ip = TextUtils.isEmpty(ip) ? "<ERR=-101>" : ip;
        // Upper-casing leaves a dotted IPv4 address unchanged, and the marker is already upper
        // case.
        GETDevices.devices.setIp(ip.toUpperCase());

        //mac地址
        String mac = MACUtil.getMacAddress(context);
        mac = TextUtils.isEmpty(mac) ? "<ERR=-101>" : mac;
        GETDevices.devices.setMac(mac.toUpperCase());


        // The model is taken straight from Build.MODEL, with no empty check.
        GETDevices.devices.setModel(Build.MODEL);

    }

    public static String getModel() {
        return Build.MODEL;
    }


    // 系统版本
    public static String getOsVersion() {
        String osVersion;
        // If reading the release field throws, the catch supplies the error marker.
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            osVersion = "<ERR=-101>";
        }
        return osVersion;
    }

    /**
     * Uses the same permission gate as getSubscriberId; a null serial is passed back, and getIccId
     * treats it as empty.
     */
    public static String getSimSerialNumber(Context context) {
        String ret = "";
        // 获取权限状态
        try {
            int permStatus = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            if (permStatus != PackageManager.PERMISSION_DENIED){
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                ret = tm.getSimSerialNumber();
            }

        } catch (Exception ex) {
            ret = "<ERR=-101>";
        }

        return ret;
    }

    /**
     * 获取sim卡序列号
     */

    public static String getIccId(Context context) {
        String ret = "";

        try {
            // API 23 and up reads the ICCID from active subscriptions; API 17 to 22 falls back to
            // the TelephonyManager SIM serial; lower levels return "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(getContext());

                List<SubscriptionInfo> subInforList = subscriptionManager.getActiveSubscriptionInfoList();

                // An empty list leaves ret as "", and a null list throws and is caught below.
                if (subInforList.size() > 0) {
                    // With several SIMs, only the one in slot 0 is used; if none reports slot 0,
                    // ret stays "".
                    if (subInforList.size() > 1) {
                        for (int i = 0; i < subInforList.size(); i++) {
                            SubscriptionInfo subscriptionInfo = subInforList.get(i);
                            if (subscriptionInfo.getSimSlotIndex() == 0) {
                                ret = subscriptionInfo.getIccId();
                                break;
                            }
                        }
                    } else {
                        ret = subInforList.get(0).getIccId();
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // An empty serial leaves ret as "", which collectDevices then turns into the -101
                // marker.
                String simSerialNumber = getSimSerialNumber(getContext());
                if (!TextUtils.isEmpty(simSerialNumber)) {
                    ret = simSerialNumber;
                }
            }
        } catch (Exception e) {
            ret =  "<ERR=-101>";
        }

        return ret;
    }
}
