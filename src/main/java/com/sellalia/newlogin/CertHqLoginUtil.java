/*
 * Chains certification and market-data login. initPresenters must run before startLogin, which
 * starts certification. When certification succeeds, the certification connection is closed, its
 * presenter is released, and the market-data presenter connects, releasing itself when that login
 * succeeds.
 */
package com.sellalia.newlogin;

import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.net.netty.NettyManager;

/**
 * 登录认证：认证通过后，连接行情登录
 */

public class CertHqLoginUtil implements ICertView, IHqLoginView {
    private CertLoginPresenter certPresenter;
    private QlghLoginPresenter hqPresenter;

    public void startLogin() {
        certPresenter.registerBus();
        certPresenter.reconnectNetty();
    }

    public void initPresenters() {
        if (certPresenter != null) {
            certPresenter.release();
        }
        if (hqPresenter != null) {
            hqPresenter.release();
        }
        // Mode 1 makes CertLoginPresenter report a failure at once instead of retrying.
        certPresenter = new CertLoginPresenter(this, null, 1);
        hqPresenter = new QlghLoginPresenter(this, null, QlMobileApp.getInstance().getContext(), 1);
    }

    @Override
    public void certSuccess() {
        NettyManager.getInstance().closeConnect(1);
        certPresenter.release();
        hqPresenter.registerBus();
        hqPresenter.connectHq();
    }

    @Override
    public void hqLoginSuccess() {
        hqPresenter.release();
    }

    @Override
    public void certFail(String msg) {

    }

    @Override
    public UserInfo getUserInfo() {
        // Returning null makes CertLoginPresenter take the phone and password from the account
        // service instead.
        return null;
    }

    @Override
    public void handlerMsg(Message msg) {

    }

    @Override
    public void hqLoginFail(String msg) {

    }

    @Override
    public void removeHqPresenter() {

    }

    @Override
    public void showErrorMessage(String msg) {

    }
}
