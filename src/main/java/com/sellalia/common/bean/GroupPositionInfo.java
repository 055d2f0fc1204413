package com.sellalia.common.bean;

import android.util.SparseArray;

public class GroupPositionInfo {
    /**
     * Transient, so it is left out of Java serialization and skipped by Gson.
     */
    public transient SparseArray<String> FiledList = new SparseArray<String>();//存储查询结果

    public String comboCode;  //组合代码
    public String comboId;  //组合ID
    public String comboName;  //组合名称
    public int cysl;  //持有数量
    public String kysl;  //可用数量
    /**
     * Defaults to the string "0" rather than null, as dwbzjsq does.
     */
    public String kbsl = 0+""; //可拆分数量
    public String dwbzjsq = 0+""; //持仓保证金 期
    public String dwbzjsf; //持仓保证金
    public int xuhao;  //序号
    public String startDate; //开始日期
    public String endDate; //结束日期
    public int dqDate; //截至日期
    public boolean isSelected; //是否有选择
    public boolean isShowbzjsf  = true; //是否显示保证金
    public String zuHeFdyk;//组合浮动盈亏
        public String bzjsq;//保证金市值
        public String bzjsf;//保证金市值非
    /**
     * Only two legs have fields. legCount says how many of them apply.
     */
    public int legCount;  //legcount
    public String LegCode1;  //LegCode1
    public String LegName1;  //LegName1
    public int LegDirect1;  //LegDirect1
    public String LegTypeN1;  //LegTypeN1
    public int LegAmount1;  //LegAmount1
    public String LegDirectN1;  //LegDirectN1
    public String LegType1;  //LegType1
    public String LegoneItemFdyk1; //LegoneItemFdyk 浮动盈亏
    public String LegCode2;  //LegCode2
    public String LegName2;  //LegName2
    public int LegDirect2;  //LegDirect2
    public String LegTypeN2;  //LegTypeN2
    public int LegAmount2;  //LegAmount2
    public String LegDirectN2;  //LegDirectN2
    public String LegType2;  //LegType2
    public String LegoneItemFdyk2; //LegoneItemFdyk 浮动盈亏
    /**
     * market holds the numeric exchange id, and marketName its display text.
     */
    public int market; //EXCHANGEID
    public String marketName; //EXCHANGEID
}
