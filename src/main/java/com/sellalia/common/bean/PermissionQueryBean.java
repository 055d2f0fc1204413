package com.sellalia.common.bean;

/**
 * Agreement (permission) query for automatic exercise.
 */
public class PermissionQueryBean extends BaseBean {
    public String agreeIndex;  //协议序号
}
