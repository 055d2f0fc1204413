package com.sellalia.common.bean;

/**
 * Password change request: old and new password and the password type.
 */
public class ModfiyPwdBean extends BaseBean {
    public String pwd;     //原密码
    public String newPwd;  //新密码
    public int pwdType;    //密码类别
}
