package com.sellalia.common.bean;

/**
 * Certification login request ([144,6]) to the quote server.
 */
public class LoginInfo {
    public String platform;     //登陆平台代码
    public String product;      //产品类型
    public String version;      //应用版本号
    public String deviceid;     //当前终端id
    public String phone;        //手机号
    public int qsdm;            //券商代码
    public String yybdm;        //营业部代码
    public String password;     //手机登录密码
    public String deviceToken;  //推送账号deviceToken
}
