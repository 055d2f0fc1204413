/*
 * Copies credentials from a QqZhhtService into the HqLoginInfo given at construction: the
 * "username" code becomes the phone and the Base64-decoded "userpwd" code becomes the password.
 * QlghLoginPresenter.buildLoginInfo hands it to MyOptional.ifPresent when the view supplies no
 * UserInfo.
 */
package com.sellalia.newlogin;

import android.util.Base64;

import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.MyConsumer;

public final class HqLoginConsumer implements MyConsumer {
    private final HqLoginInfo info;

    public HqLoginConsumer(HqLoginInfo hqLoginInfo) {
        this.info = hqLoginInfo;
    }

    @Override
    public final void accept(Object obj) {
        HqLoginInfo hqLoginInfo = this.info;
        QqZhhtService qqZhhtService = (QqZhhtService) obj;
        hqLoginInfo.phone = qqZhhtService.getZhhtCode("username");
        // 密码以 Base64 形式保存
        hqLoginInfo.password = new String(Base64.decode(qqZhhtService.getZhhtCode("userpwd").getBytes(), 0));
    }

}
