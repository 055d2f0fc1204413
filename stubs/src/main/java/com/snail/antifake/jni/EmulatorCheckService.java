/*
 * Stand-in for the emulator-check library's service (com.snail.antifake, not served by the registries),
 * which SplashActivity binds before its risk notice: answers from the build's device properties.
 */
package com.snail.antifake.jni;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.snail.antifake.IEmulatorCheck;

public class EmulatorCheckService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IEmulatorCheck.Stub() {
            @Override
            public boolean isEmulator() {
                return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                        || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
            }
        };
    }
}
