/*
 * Callbacks through which QQTradeLoginPresenter reports a failure message or success.
 */
package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;

public interface QQTradeLoginView extends IView {
    void qqLoginFail(String msg);

    void qqLoginSuccess();
}
