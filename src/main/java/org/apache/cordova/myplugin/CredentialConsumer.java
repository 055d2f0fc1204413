/*
 * Callback that reads two codes from a QqZhhtService and writes them into AtomicReference holders
 * owned by the caller, decoding the second from Base64, so the caller can read them after the
 * callback returns.
 */
package org.apache.cordova.myplugin;

import android.util.Base64;

import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

import java.util.concurrent.atomic.AtomicReference;

public final class CredentialConsumer implements MyConsumer {
    private final AtomicReference username;
    private final AtomicReference password;

    public CredentialConsumer(AtomicReference username, AtomicReference password) {
        this.username = username;
        this.password = password;
    }

    /**
     * A non-QqZhhtService argument fails the cast, a null userpwd fails at getBytes, and the
     * decoded bytes become a String in the platform default charset.
     */
    @Override
    public final void accept(Object o) {
        QqZhhtService service = (QqZhhtService) o;
        username.set(service.getZhhtCode("username"));
        String userpwd = service.getZhhtCode("userpwd");
        password.set(new String(Base64.decode(userpwd.getBytes(), Base64.DEFAULT)));
    }
}
