/*
 * Stand-in for the emulator-check library's binder interface (com.snail.antifake, not served by the
 * registries): what SplashActivity reaches through ClassUtil.emulatorCheck, by reflection.
 */
package com.snail.antifake;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmulatorCheck extends IInterface {

    boolean isEmulator() throws RemoteException;

    abstract class Stub extends Binder implements IEmulatorCheck {
        private static final String DESCRIPTOR = "com.snail.antifake.IEmulatorCheck";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service runs in the app's own process, so the binder is the local object. */
        public static IEmulatorCheck asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEmulatorCheck ? (IEmulatorCheck) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
