/*
 * Event holding a login way and a tab index. The one-argument constructor leaves tabIndex at 0.
 */
package com.sellalia.login;

public class LoginEvent {
    private int loginWay = 0;
    private int tabIndex;

    public LoginEvent(int loginWay) {
        this.loginWay = loginWay;
    }

    public LoginEvent(int loginWay, int tabIndex) {
        this.loginWay = loginWay;
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getLoginWay() {
        return loginWay;
    }
}
