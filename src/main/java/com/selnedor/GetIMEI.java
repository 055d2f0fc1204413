/*
 * Reads the device ID from TelephonyManager when READ_PHONE_STATE is not denied; it returns ""
 * when permission is denied and an error marker if the call throws.
 */
package com.selnedor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public class GetIMEI {

    /**
     * 获取 IMEI 或者 getDeviceId
     */
    public static String getImei(Context context) {
        String deviceId = "";
        int permStatus = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        // The if guards the whole try block; a null device ID is passed back, and collectDevices
        // maps it to the -101 marker.
        if (permStatus != PackageManager.PERMISSION_DENIED)
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                deviceId = "<ERR=-101>";
            }
        return deviceId;
    }

}
