/*
 * Groups int codes for security categories, bond subtypes, Hong Kong subtypes, code-table
 * categories, foreign exchange, domestic and foreign commodities, plus market selectors for
 * intraday charts and stock screening. The class has no methods or state, so callers compare these
 * codes against type values they hold. Values repeat across groups and sometimes within one group,
 * so a code identifies a category only together with the group it is checked against.
 */
package com.sellalia.utils;

public class HQStockType {
    public final static int STOCK_TYPE_NONE=0;
    public final static int STOCK_TYPE_INDEX=1;  //指数
    public final static int STOCK_TYPE_ZXQY=4;	//板块指数(中小企业指数)
    public final static int STOCK_TYPE_A=2;
    public final static int STOCK_TYPE_B=3;
    public final static int STOCK_TYPE_CYB=8;	//创业板
    /**
     * STOCK_TYPE_QZ has the same value, 7, as STOCK_TYPE_B_2_H below, so any comparison against
     * one of them also matches the other.
     */
    public final static int STOCK_TYPE_QZ=7;
    public final static int STOCK_TYPE_FUND=5;
    public final static int STOCK_TYPE_SB=9;
    /**
     * Shares the value 10 with STOCK_TYPE_HK_MAIN, so the two cannot be told apart by value.
     */
    public final static int STOCK_TYPE_GZNHG=10;	//国债逆回购
    public final static int STOCK_TYPE_BOND_INVESTOR = 6;
    public final static int STOCK_TYPE_B_2_H = 7;
    public final static int STOCK_TYPE_HK_MAIN = 10;
    /**
     * Defined through STOCK_TYPE_BOND_INVESTOR, so both are 6 and changing that constant changes
     * this one too.
     */
    public final static int STOCK_TYPE_BOND=STOCK_TYPE_BOND_INVESTOR;
    public final static int STOCK_TYPE_OTHERS=127;
    /**
     * US market codes run from 100 to 104 and do not overlap the lower codes in this class.
     */
    public final static int STOCK_TYPE_US_NJS=100;
    public final static int STOCK_TYPE_US_NSDK=101;
    public final static int STOCK_TYPE_US_MJS=102;
    public final static int STOCK_TYPE_US_PTG=103;
    public final static int STOCK_TYPE_US_YXG=104;  //优选股

    /**
     * The Shenzhen and Shanghai depositary-receipt codes are both 20, the same value as
     * STOCK_TYPE_HK_FDJJ and STOCK_TYPE_SZ_BZH.
     */
    public final static int STOCK_TYPE_SZ_CDR = 20;    //存托凭证 
    public final static int STOCK_TYPE_SH_CDR = 20;

    public final static int STOCK_TYPE_CYB_CDR = 21;	//创业板存托凭证

    public final static int STOCK_TYPE_SH_KCB = 22;		//上海科创板



    /*债券分类定义*/
    public final static int STOCK_TYPE_BOND_ALL = 1;             /*全部*/
    /**
     * Bond subtype codes reuse the low numbers of the general types; for example 2 is both
     * STOCK_TYPE_A and STOCK_TYPE_BOND_SPOT, so a value of 2 cannot be read without knowing which
     * group it is checked against.
     */
    public final static int STOCK_TYPE_BOND_SPOT = 2;            /*现券*/
    public final static int STOCK_TYPE_BOND_ISSUED = 3;          /*已发行*/
    public final static int STOCK_TYPE_BOND_BUYBACK = 4;         /*买断式回购*/
    public final static int STOCK_TYPE_BOND_ABS = 5;             /*资产支持证券*/
    public final static int STOCK_TYPE_BOND_INSTITUTTION = 7;    /*机构投资者*/
    public final static int STOCK_TYPE_BOND_OTHER = 8;           /*其它类别*/
    public final static int STOCK_TYPE_BOND_COUNTRY = 9;         /*国债*/
    public final static int STOCK_TYPE_BOND_DISCOUNT = 10;        /*国开行金融债*/
    public final static int STOCK_TYPE_BOND_LOCAL = 11;           /*地方投资债*/
    public final static int STOCK_TYPE_BOND_ENTERPRISE = 12;      /*企业债*/
    public final static int STOCK_TYPE_BOND_COMPANY = 13;        /*公司债*/
    public final static int STOCK_TYPE_BOND_CONVERTIBLE = 14;    /*可转换债券*/
    public final static int STOCK_TYPE_BOND_PAYABLE = 15;        /*应付债券*/
    public final static int STOCK_TYPE_BOND_PRIVATE = 16;        /*(上海)私募债*/
    public final static int STOCK_TYPE_BOND_SUBORDINATED = 17;   /*次级债*/
    public final static int STOCK_TYPE_BOND_SHORTTERM = 18;      /*短期融资券(短融)*/
    public final static int STOCK_TYPE_BOND_DISTRIBUTION = 19;      /*可分配债券*/

    /*港股分类*/
    public final static int STOCK_TYPE_HK_MAIN_WARRANTS = 12;
    /**
     * Hong Kong codes from 10 to 20 include the main board, growth board, warrants, CBBC and the
     * fund, bond and issuer codes at the end of the class.
     */
    public final static int STOCK_TYPE_HK_CY_WARRANTS = 13;
    public final static int STOCK_TYPE_HK_GGFX = 18;			/*港股公司发行*/
    public final static int STOCK_TYPE_HK_ETF = 19;			/*港股ETF*/
    public final static int STOCK_TYPE_HK_FDJJ = 20;			/*港股分级基金*/
    public final static int STOCK_TYPE_HK_CY = 11;	 //创业板


    /**
     * Equal to STOCK_TYPE_CYB_CDR, 21.
     */
    public final static int STOCK_TYPE_HLT_CDR = 21;

    public final static int STOCK_TYPE_SZ_BZH = 20;

    public final static int STOCK_TYPE_HQZS_ZS = 1;           /*沪市A股指数分类*/

    public final static int TS_TYPE_BDZS = 3;

    /*代码表分类定义(不适用于复合品种)*/
    public final static int STOCK_TYPE_GZ_QTZR = 64;      /*其他杂项*/
    public final static int STOCK_TYPE_GZ_JJZR = 62;      /*基金杂项*/
    public final static int STOCK_TYPE_GZ_JXC  = 79;
    public final static int STOCK_TYPE_GZ_LWTS = 63;      /*分类管理*/
    public final static int STOCK_TYPE_GZ_CXC = 65;       /*债券类*/
    public final static int STOCK_TYPE_GZ_JCC = 66;       /*股票类*/
    public final static int STOCK_TYPE_GZ_JHJJ = 67;      /*竞价撮合*/
    public final static int STOCK_TYPE_GZ_YXG  = 68;
    public final static int STOCK_TYPE_GZ_JCJH = 73;
    public final static int STOCK_TYPE_GZ_JCZS = 74;
    public final static int STOCK_TYPE_GZ_SRXZ = 69;      /*报价协议*/
    public final static int STOCK_TYPE_GZ_GPGP = 70;      /*广告牌*/
    public final static int STOCK_TYPE_GZ_CXJH = 71;      /*成分基金*/
    public final static int STOCK_TYPE_GZ_CXZS = 72;      /*成份指数*/
    public final static int STOCK_TYPE_GZ_GFZR = 75;      /*固收转让*/
    public final static int STOCK_TYPE_GZ_YYSG = 76;      /*约定式购回*/
    public final static int STOCK_TYPE_GZ_YYHG = 77;      /*约定式回购（质押）*/
    /**
     * Code-table categories in this group span 60 to 79, with STOCK_TYPE_GZ_JXC at 79 as the
     * highest.
     */
    public final static int STOCK_TYPE_GZ_XYZR = 60;      /*信用转让*/
    public final static int STOCK_TYPE_GZ_ZSZR = 61;      /*证书转让*/
    public final static int STOCK_TYPE_GZ_FXGP = 78;      /*非上市公司股份权益*/
    /**
     * These two take 18 and 19, the same values as STOCK_TYPE_HK_GGFX and STOCK_TYPE_HK_ETF.
     */
    public final static int STOCK_TYPE_SH_FXJS = 18;
    public final static int STOCK_TYPE_SZ_TSZL = 19;


    /*外汇*/
    public final static int STOCK_TYPE_WH_ALL = 90;
    /**
     * Foreign exchange codes are 90 to 92.
     */
    public static final int STOCK_TYPE_WH_JBHL = 91;
    public static final int STOCK_TYPE_WH_JXHL = 92;

    /*市场证券扩展*/
    public final static int STOCK_TYPE_GZ_ZJQZ = 40;      /*权证*/
    public final static int STOCK_TYPE_GZ_GZQH = 41;      /*国债期货*/
    public final static int STOCK_TYPE_HK_CBBC = 14;      /*牛熊证*/
    /**
     * Although declared with the market extensions, 56 falls inside the domestic commodity range
     * of 51 to 59 defined below.
     */
    public final static int STOCK_TYPE_GNSP_ZZSP = 56;    /*郑州商品期货*/


    /*国内商品分类定义(不适用于复合品种)*/
    public final static int STOCK_TYPE_GNSP_SHQH = 52;    /*上海商品期货*/
    /**
     * Codes 57 to 59 are the composite per-exchange totals; 51 to 56 are single categories.
     */
    public final static int STOCK_TYPE_GNSP_SHSZ = 51;    /*上海商品*/
    public final static int STOCK_TYPE_GNSP_SHALL = 57;   /*上海所有商品(复合)*/
    public final static int STOCK_TYPE_GNSP_ZZALL = 59;   /*郑州所有商品(复合)*/
    public final static int STOCK_TYPE_GNSP_DLALL = 58;   /*大连所有商品(复合)*/

    public final static int STOCK_TYPE_GNSP_ZZSZ = 55;
    public final static int STOCK_TYPE_GNSP_DLSZ = 53;    /*大连商品期货*/
    public final static int STOCK_TYPE_GNSP_DLSP = 54;    /*大连商品期货*/

    /*国外商品分类定义(不适用于复合品种)*/
    public final static int STOCK_TYPE_GWSP_LDJS = 71;    /*伦敦金属*/
    public final static int STOCK_TYPE_GWSP_LDSY = 75;    /*伦敦石油*/
    public final static int STOCK_TYPE_GWSP_ZJGG = 72;

    /**
     * FT_SH, FT_SHEN and FT_HUSHEN equal CLXG_SH, CLXG_SHEN and CLXG_HUSHEN; the combined selector
     * is 100, not the sum of 1 and 2.
     */
    public final static int FT_SH=1;  //沪市分时
    public final static int FT_SHEN=2;//深证分时
    public final static int FT_HUSHEN=100; //沪深合并分时

    public final static int CLXG_HUSHEN=100; //沪深合并
    public final static int CLXG_SH=1; //沪市A股
    public final static int CLXG_SHEN=2;  //深证A股
    /**
     * CLXG_HK has no intraday counterpart among the FT constants.
     */
    public final static int CLXG_HK=3;  //港股

    /**
     * Codes 15 to 17 fill the gap between STOCK_TYPE_HK_CBBC at 14 and STOCK_TYPE_HK_GGFX at 18.
     */
    public static final int STOCK_TYPE_HK_SYZQ = 17;
    public static final int STOCK_TYPE_HK_BOND = 16;
    public static final int STOCK_TYPE_HK_FUND = 15;
}
