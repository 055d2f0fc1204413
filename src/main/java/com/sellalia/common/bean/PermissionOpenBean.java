package com.sellalia.common.bean;

/**
 * Agreement (permission) opening request for automatic exercise.
 */
public class PermissionOpenBean extends BaseBean {
    public String agreeIndex;  //协议序号
    public String actionType;  //操作类型
    public String gdzh;        //股东帐号
    public int market;         //市场代码
}
