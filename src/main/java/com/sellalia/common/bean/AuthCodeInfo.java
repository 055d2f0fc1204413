package com.sellalia.common.bean;

/**
 * SMS code check sent to the trade server.
 */
public class AuthCodeInfo {
    public String phone;
    public String authCode;    //短信验证码
    public String authCodeID;  //获取验证码返回的序号
}
