/*
 * A callback that receives a push service object and initialises it with the application stored at
 * construction; QlApp hands it to an optional, so it runs only when the service is present.
 */
package com.valvaria;

import android.app.Application;

import com.sellalia.router.IJpushService;
import com.sellalia.utils.MyConsumer;

public final class JpushInitConsumer implements MyConsumer {
    private final Application app;

    public JpushInitConsumer(Application app) {
        this.app = app;
    }

    @Override
    public final void accept(Object object) {
        // The argument must be an IJpushService, or the cast throws.
        IJpushService jpushService = (IJpushService) object;
        jpushService.initPush(app);
    }
}
