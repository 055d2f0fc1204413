// Stand-in for LitePal's LitePalApplication (LitePal has no version on Maven Central; see README).
package org.litepal;

import android.content.Context;

/** Holds the application context that the LitePal stand-in opens its database with. */
public class LitePalApplication {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("Call LitePalApplication.initialize(context) first");
        }
        return sContext;
    }
}
