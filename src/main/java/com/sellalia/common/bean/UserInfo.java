/*
 * Holds login fields, each starting as an empty string rather than null.
 */
package com.sellalia.common.bean;

public class UserInfo {
    public String userName = "";
    public String password = "";
    public String phone = "";
    public String ql18User = "";
}
