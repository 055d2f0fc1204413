package com.sellalia.common.bean;

/**
 * The account fields zjzh and tradePwd come from TradeBaseBean; toString prints zjzh and masks tradePwd.
 */
public class OrderBean extends TradeBaseBean {
	
    public int  	  market;       //交易市场,0：上海A股，1：深圳A股，2：上海B股，3：深圳B股      ***
    public String   gdzh;     //股东帐号                                      *
    public String	hydm;     //合约代码（代码）                                        ****
    /**
     * 0x30 and 0x31 are the character codes '0' and '1' stored in an int.
     */
    public int		jglb;//价格类别 0x30 限价委托 单笔委托的指定限价；0x31市价委托；          ****
    public String   wtPrice;  //委托价格                                      ****
    public int   	wtNum;    //委托数量                                      ****
    public int 		fokFlag;// 0 不是FOK ； 1 设置成FOK
    public int kpcFlag;         //期权开平仓标志 '0'=开仓（默认）'1'=平仓'2'=备兑'3'=自动'4'=备兑还券'5'=普通还券'6'=行权指派   ****
    /**
     * 0x31 is '1' for buy and 0x32 is '2' for sell, again as char codes in an int.
     */
    public int      mmlb;         //买卖类别  0x31买/0x32卖                                              ****
    /**
     * This is a string holding the multiplier scaled by 10000, so "10000" stands for 1.0.
     */
    public String   wtExcess; //委托系数(*10000)读取回来,委托参数会用到(杠杆)                                 ****
    public int 		bdFlag = 0;// 0：非上证期权板块标识 1：上证期权板块标识
    public String 	xqType = "";//期权权限类型
    public int zqType = 27;
    public String ComboId = "";//期权组合Id

    public String 	wtbh;   //委托编号

    public String   wtrq;     //委托日期                                      *

    /**
     * All String fields except xqType and ComboId start as null.
     */
    public OrderBean() { }

    @Override
    public String toString() {

        return "资金账户："+zjzh+
                "交易密码："+"******"+
                "股东账号："+gdzh+
                "期权合约代码："+hydm+
                "交易市场："+market+
                "买卖类别："+mmlb+
                "开平仓标志："+kpcFlag+
                "委托价格："+wtPrice+
                "委托数量："+wtNum+
                "价格类别："+jglb+
                "FOK标识："+fokFlag+
                "证券类型："+zqType;

    }
}
