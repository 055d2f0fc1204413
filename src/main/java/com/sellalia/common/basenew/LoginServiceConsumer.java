/*
 * Adapts SplashActivity.loginWithService to the MyConsumer interface by casting each accepted
 * object to QqZhhtService; chaining with andThen is left to MyConsumerDefaults.
 */
package com.sellalia.common.basenew;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyConsumerDefaults;

public final class LoginServiceConsumer implements MyConsumer {
    private final SplashActivity activity;

    public LoginServiceConsumer(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        this.activity.loginWithService((QqZhhtService)obj);
    }

    @Override
    public MyConsumer andThen(MyConsumer consumer) {
        return MyConsumerDefaults.andThen(this, consumer);
    }
}
