/*
 * An Application subclass that, after the MultiDexApplication setup, runs the default start-up
 * path with environment 0.
 */
package com.valvaria;

import androidx.multidex.MultiDexApplication;

public class QlApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        QlApp.initData(this);
    }
}
