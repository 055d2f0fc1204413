package com.selnedor;

import android.Manifest;
import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * State of the phone-state permission the device reads need: 0 granted, -1 denied.
     */
    public static int checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
