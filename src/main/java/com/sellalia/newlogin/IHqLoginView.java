/*
 * Callbacks for the market-data login stage, implemented by CertHqLoginUtil alongside ICertView.
 */
package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.UserInfo;

public interface IHqLoginView extends IView {
    void hqLoginFail(String msg);

    void hqLoginSuccess();

    void removeHqPresenter();

    UserInfo getUserInfo();
}
