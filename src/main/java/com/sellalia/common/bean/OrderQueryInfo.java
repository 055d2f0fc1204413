package com.sellalia.common.bean;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * One row of an order or deal query. Most values stay strings as received. Some quantities appear
 * twice in different types, and nothing here keeps the two copies in step.
 */
public class OrderQueryInfo implements Serializable {

    public String zqdm;       //证券代码                              *
    public boolean isShowBtn = false;//是否显示撤单
    /**
     * The codes are numeric but the field is a String, so compare against "1" and "2".
     */
    public String mmmc;    //买卖类型:1:买入，2:卖出                          *
    /**
     * Statuses include the letter X, which is why this field is a String.
     */
    public String status;//委托状态:0集合竞价,1点价,2已报,3已成,X已撤等       *
    public String wtbh;       //委托编号                              *
    public String wtNum;      //委托数量                              *
    public String wtPrice;    //委托价格                              *
    public String cjNum;      //成交数量                              *
    public String cjPrice;    //成交均价                              *
    public int market;     //市场类型:0:上海A股，1:深证A股，             *
    public String gdNum;//股东编号
    public String marketPlace;   //市场             *
    public int setWay;    //结算方式:0=券款对付 1=见款付券      *
    public String dqDate;     //到期日期                              *
    public int cjhye;     //成交额                               *
    public int cdsl;      //撤单数量                              *
    public int wtstart;   //委托是否有效:0=有效，1=无效（星号单）*
    public String xwh;        //席位号                           *
    public String OrderXwh;//席位号

    /**
     * android.util.SparseArray is not Serializable, so the field has to be transient. After
     * deserialisation no field initialiser runs, so this is null until it is reassigned.
     */
    public transient SparseArray<String> FiledList = new SparseArray<>();//普通数据列表显示数组

    public String szfs;//数值方式?
    public String scmc;//上次名称
    public String kp;//开平
    public String contractCategory;//期权品种类别
    public String underlyingSecurityCategory;//标的证券类别
    public String underlyingSecurityCode;//标的证券代码
    public String bdname;
    public String bdmc;

    public String contractName;//合约名称
    public String contractCode;//合约代码
    public String contractName1;//合约名称
    public String contractCode1;//合约代码
    public String contractName2;//合约名称
    public String contractCode2;//合约代码

    public float hynum;//合约数量
    public int czlb;//操作类别
    public int clType;//策略类型
    public String clTypeName;//操作类别来自组合策略列表的名称
    public String clValue;//策略数值来自组合策略列表的名称

    public String czlbName;//操作类别的名称
    public boolean isCheckBox;//是否可以选中

    public String exercisePriority;//行权优先
    public String exerciseQuantity;//行权指派数量
    public String exerciseStrategyCategory;//行权策略类型
    public String exerciseStrategyValue;//行权策略数值


    public String cjDate;
    public String wtbh2;
    public String wtrq;
    public String wtDate;
    public String hyType;//合约类别
    public String hyTypeName;//合约类别名称

    /**
     * The cancellable quantity is held both as an int here and as a String below.
     */
    public int kwtsl;//可撤单数量
    public String cancelableNum;//可撤单数量
    public String wtTime;//委托时间
    public String kysl;//可用数量
    public String cjTime;//成交时间

    public String wtztname;
    public String cjje;
    public int mmlb;
    public String xqyk;
    public int unit;//单位


    public int zqlb;
    public String zqlbName;//证券类别
    public boolean isSelected = false;//点击变化的背景颜色
    /**
     * This defaults to "" and not null, unlike most strings in this class.
     */
    public String fdyk = "";//浮动盈亏
    public int posType = -1;
    public float xqPrice = 0;//行权价格
    /**
     * A float copy of the average fill price. cjPrice holds it as a String.
     */
    public float cjjPrice = 0;//成交均价
    public String xqj;//新增行权价
    public String ycj;//新增预测均价
    public String ycd;//新增预测盈亏

    public String hyName;//合约名称
    public String xqdate;//行权日期
    /**
     * gdzh and hydm default to "", so callers can concatenate them without a null check.
     */
    public String gdzh = "";
    public String hydm = "";
    /**
     * The default is -1 here but 0 in OrderBean and PositionInfo, so code that copies between them
     * should set this value explicitly.
     */
    public int bdFlag = -1;
    public OrderQueryInfo(){

    }

}
