package com.sellalia.common.bean;

/**
 * Automatic (agreement) exercise setting, sent by MakeMdbfPackage.buildAutoRightRequest.
 */
public class AutoRightBean extends BaseBean {
    public String gdzh;        //股东代码
    public String hydm;        //合约代码
    public String zqdm;        //证券代码
    public int market;         //市场代码
    public int zqType;         //证券类别
    public String hyType;      //合约类型
    public String hyName;      //合约名称
    public String bdzqName;    //标的证券名称
    public int clType;         //策略类型
    public String clValue;     //策略值
    public int controlSwitch;  //控制开关
    public String xqNum;       //行权数量
    public int settingWay;     //设置方式
}
