/*
 * Fills the LoginInfo given at construction from the QqZhhtService passed to accept. The
 * "username" code becomes the phone, and the Base64-decoded "userpwd" code becomes the password.
 */
package com.sellalia.newlogin;

import android.util.Base64;

import com.sellalia.common.bean.LoginInfo;
import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final class CertLoginConsumer implements MyConsumer {
    private final LoginInfo loginInfo;

    public CertLoginConsumer(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public final void accept(Object obj) {
        QqZhhtService service = (QqZhhtService) obj;
        loginInfo.phone = service.getZhhtCode("username");
        String pwd = service.getZhhtCode("userpwd");
        // Flag 0 is Base64.DEFAULT. Malformed Base64 makes decode throw IllegalArgumentException.
        loginInfo.password = new String(Base64.decode(pwd.getBytes(), 0));
    }

}
