package com.sellalia.common.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class StockInfo implements Comparable<StockInfo> {
    public byte market;
    public String zqdm;
    public String zqmc;
    public String zqmc_w;
    public String zqmc_qq;
    public String zqmc_long;
    public String status;
    public byte priceTimes;
    public boolean isPush = false;
    public byte ldflag;
    /**
     * VOLUNIT is a boxed Short, so it starts as null, while the other number fields start at 0.
     * Unboxing it before it is set throws.
     */
    public Short VOLUNIT;
    public byte dq;
    public byte ccXz;
    public byte zqlb;//证券类别
    public byte tp;
    public byte cq;
    public byte xg;
    public byte xsws;
    public byte zxcjfs;//成交方式
    public byte nwpFlag;
    public long ltgb;//流动股本（笔、股）
    public long zgb;//总股本（笔、股）
    public long zzcgb;
    public long npzl;//内盘
    public long wpzl;//外盘
    public int llPrice;
    public int hyNumber;//主营行业
    public int upprice;//涨停价
    public int downprice;//跌停价
    public int sj;
    public int gg;
    public int lb;//量比
    public int hsl;//换手率
    public int buy;
    public int sell;//卖
    public int dqDate;//截至日期
    public int timeValue;
    /**
     * Created with the object, so mPHWeighed is not null unless something later assigns null.
     */
    public PHWeighed mPHWeighed = new PHWeighed();
    public int ZRJSJ;
    public int unit;//单位
    public int rdckPrice;
    public int wb;//委比
    public int yb;
    public int average;//均价
    public int zsgg;//（最小单位）每手多少股
    public int inValue;
    public int zf5;//5日涨幅
    public int mj;//卖价
    public int open;
    public int timeNum;
    public long PC;
    public long KC;
    public long kcbFX;//科创板风险
    public int amplitude;//振幅
    public int hqdate;//行情日期
    public int hqtime;//行情时间
    public int xsd;//小数点
    public int jjjz;//基金净值
    public long ppcjl;
    public long ppcje;
    public int ppzxj;
    public float kphl;
    public float kphe;
    public int ssdate;//上市日期
    public long volume;//总手
    public long realvol;//现手
    public long amount;//总额
    public long sellVol;//卖
    public long buyVol;//买
    public int now;//最新
    public int mnjz;//模拟净值
    public int Delta;
    public int Gamma;
    public int Vega;
    public int Theta;
    public int Rho;
    public int qrd;
    public int jrjsj;//今日结算价
    public int yesterday;//昨结
    public int index_same;
    public int index_down;
    public int index_up;
    public int syl;//市盈率
    public long cc;//持仓
    public long zrcc;//昨日持仓
    public long ltsz;//流动市值
    public long zsz;//总市值
    public int zd;//涨跌
    public int zf;//涨幅
    public int zxj;
    /**
     * The bid and ask arrays each hold five levels, indexes 0 to 4, and their size is fixed here.
     */
    public int[] buyprice = new int[5];//买1~5
    public long[] buyvolume = new long[5];//买1~5
    public int[] sellprice = new int[5];//卖1~5
    public long[] sellvolume = new long[5];//卖1~5

    /**
     * The three flow arrays share one order of four buckets, indexes 0 to 3.
     */
    public long[] flowIn = new long[4];//超大 大 中 小
    public long[] flowOut = new long[4];
    public long[] flowDiff = new long[4];

    public int low;//低
    public int high;//高

    /**
     * These time arrays start as null until they are assigned.
     */
    public int[] beginTimeInt;
    public String[] startTime;
    public int startTimeInt;
    public int[] lastTimeInt;
    public String[] endTime;
    public int endTimeInt;
    public int yjl;
    public int pageId;

    public int minuteCount;

    public char kcbStatus;// 科创板标志

    public int stockType;

    public int phcjj;//盘后成交价
    public long phl;//盘后成交量
    public double phe;            //盘后成交额
    public long phBuyNum;        //盘后申购量
    public long phSellNum;       //盘后赎回量

    public boolean isCurrentSelect = false;// 是否是当前选中的股票

    public char priceDiff;

    public byte rzrqStatus;// 融资融券标志

    public char szzqStatus;

    public char hqStatus;

    public char isHighlightShow;

    public double qqb_lsbdl;

    public char cybStatus;//创业板标志

    public double absoluteDifferenceNowAndZxj;

    public double titleNow = 0;

    /**
     * Compares zqdm by its numeric value, so leading zeros are ignored: "000001" against "600000"
     * gives -599999. Non-numeric codes sort after numeric ones in string order, and null codes
     * sort last. The subtraction overflows if the difference goes outside the int range.
     */
    @Override
    public int compareTo(StockInfo o) {
        String other = o.getZqdm();
        Integer a = parseCode(zqdm);
        Integer b = parseCode(other);
        if (a != null && b != null) {
            return a - b;
        }
        if (a != null) {
            return -1;
        }
        if (b != null) {
            return 1;
        }
        if (zqdm == null) {
            return other == null ? 0 : 1;
        }
        if (other == null) {
            return -1;
        }
        return zqdm.compareTo(other);
    }

    private static Integer parseCode(String code) {
        if (code == null) {
            return null;
        }
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Only this nested class is Serializable; StockInfo itself is not.
     */
    public static class PHWeighed implements Serializable{
        public long ulNewBP;        //新盘后成交价
        public long ulWABP;        //原盘后成交价加权价格
        public int ulWAPreCloseRate;//原盘后成交价与收盘价的加权涨幅
        public int ulWARate;        //原盘后成交价与新盘后成交价加权涨幅
    }

    public StockInfo() {
    }

    public StockInfo(byte market, String zqdm, String zqmc) {
        this.market = market;
        this.zqdm = zqdm;
        this.zqmc = zqmc;
    }

    public String getZqdm(){
        return zqdm;
    }

    /**
     * This constructor leaves zqdm null, so compareTo sorts the object last and toString prints
     * "null" for the code.
     */
    public StockInfo(byte market, String zqmc_qq) {
        this.market = market;
        this.zqmc_qq = zqmc_qq;
    }

    /**
     * Shows zqmc_qq when it is non-empty, and otherwise falls back to zqmc.
     */
    public String toString() {
        return  "证券代码:"+zqdm +"证券名称:"+(!TextUtils.isEmpty(zqmc_qq)?zqmc_qq:zqmc);
    }
}
