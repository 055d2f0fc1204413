package com.sellalia.newlogin;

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
        CertLoginPresenter.fillLoginInfo(this.loginInfo, (QqZhhtService) obj);
    }

}
