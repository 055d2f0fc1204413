package com.sellalia.common.bean;

import com.sellalia.zhdc.ui.bean.SparseArraySerializable;

import java.io.Serializable;

/**
 * The explicit serialVersionUID keeps older serialised instances readable after compatible field
 * changes. Changing the UID makes them fail to load.
 */
public class PositionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type = 0;// 0表示新创建的，1表示之前从标准化持仓中创建的
	public boolean isSelected = false;// 是否被选中
	public String zjzh;//资金账号
	public String num = "";// 编号
	public String kysl;// 可用
	public String xj;// 现价
	public String zqdm;// 证券代码
	public String zqmc;// 合约名称 证券名称
	// 不可用 = 总持仓 - 可用

	public int HaveNum;// 总持仓 持仓数量
	public int Balance;//持仓数量 金额

	//zxStockApterDetailC中会有区别
	public String fdyk;// 浮动盈亏 （针对zxStockApterDetailC）
	public String hyType;//合约类别
	public String buyPrice;// 买入均价 （针对zxStockApterDetailC）
	public String nowPrice;// 现价    （针对zxStockApterDetailC）
	public byte   bdZqlb;//标的证券类别
	public int bdFlag = 0;
	public String bdName = "";//标段名称
	public String bdNum = "";//标段编号
	public boolean isShowBackhand = false;//是否显示带反手的布局

	/**
	 * The latest price is kept as an int here, while xj and nowPrice hold prices as strings.
	 */
	public int zxj;  //最新价
	public boolean isOutData;
	public String buyCb; //买入成本
	public String sellPrice; //卖出均价

	public String xqyk;
	public String hyName;
	public String hydm;
	public String totallbl;//浮动盈亏比例
	public String totalloss;//合计盈亏
	public String oneItemFdyk;

	public String typeName;    //证券类别名称
	public int unit; //单位

	public String delta;//Delta值
	public String gamma;//Gamma值
	public String vega;//Vega值
	public String theta;//Theta值
	public String rho;//Rho值

	public String deltaResult;
	public String gammaResult;
	public String vegaResult;
	public String thetaResult;
	public String rhoResult;

	public String sjcc;
	public String jrjsjPrice;
	public String cjsz;
	public String gdzh;
	/**
	 * Both margin fields default to "0" and not null.
	 */
	public String bzj = "0";
	public String dwbzj  = "0";
	public int dqDays ;  //期权剩余到期天数的获取。

	public int tradeMarket; // 行情市场。

	public String ljpcyk;
	public String drpcyk;
	public String CBJ = "";


	/**
	 * This field is serialised with the bean, so its type must be Serializable. Otherwise writing
	 * a PositionInfo throws NotSerializableException.
	 */
	public SparseArraySerializable<String> reponseValues = new SparseArraySerializable<>();
	public String dqDate;
	public String contractID;

	public String ccjj; //持仓均价
	public String xqj; //行权价     针对左侧总持仓返回的行权价
	public String zrjsjPrice; //昨日结算价
	public String comboAmount; //组合金额    用于判断是否是组合

	public boolean isHasPosition = false;//该品种下是否有持仓
	public boolean isChecked = false;//当前列表是否是多选标的
}
