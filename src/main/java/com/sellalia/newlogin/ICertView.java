/*
 * Callbacks CertLoginPresenter uses to report certification results and obtain credentials.
 */
package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.UserInfo;

public interface ICertView extends IView {
    void certSuccess();

    void certFail(String msg);

    UserInfo getUserInfo();
}
