/*
 * Holds the logged-in account's state as parsed from server answers. SetAccountInfo reads one
 * login record into BasicInfo, gpFunctionList and RegisterInfo, and SetStockHolderInfo rebuilds
 * gdzhList with one StockHolderInfo per record. SetQQHyHolderInfo only updates entries already in
 * gdzhList, so it must run after SetStockHolderInfo. The getters search gdzhList by market code,
 * after first mapping some codes onto the ones stored in the list, either through StockUtils or
 * through fixed numbers. All state is public and mutable, and nothing here synchronises access to
 * it.
 */
package com.sellalia.common.bean;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.L;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo {

    public BasicInfo mBasicInfo = new BasicInfo();
    public List<StockHolderInfo> gdzhList = new ArrayList<>();
    public List<FunctionInfo> qqFunctionList = new ArrayList<>();
    public List<FunctionInfo> gpFunctionList = new ArrayList<>();
    public RegisterInfo mRegisterInfo = new RegisterInfo();

    /**
     * Removes every subString from srcString and reads the rest as base 16, so "0x1A" gives 26. It
     * yields 0 when the lowercased text lacks subString or the rest is not valid hex.
     */
    private int parseHexToInt(String srcString, String subString) {
        try {
            if (srcString.toLowerCase().contains(subString)) {
                srcString = srcString.replace(subString, "");
                return Integer.parseInt(srcString, 16);
            }
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * 解析登录应答，填充账户基本信息、功能列表和注册信息
     *
     * @param mdbf
     */
    public void SetAccountInfo(MDBF mdbf) {
        // Only the first record is read. Each number is a field id of the login answer, and each
        // value is copied as MDBF returns it.
        mdbf.seekFirst();
        mBasicInfo.ZJZH = mdbf.getString(1);
        mBasicInfo.NAME = mdbf.getString(23);
        mBasicInfo.YYBDM = mdbf.getString(4);
        mBasicInfo.NeedTradePassword = mdbf.getInt(34);
        mBasicInfo.FirstLogin = mdbf.getInt(35);
        mBasicInfo.FirstLoginMsg = mdbf.getString(50);

        mBasicInfo.Trade_Date = mdbf.getString(21);

        mBasicInfo.lastDate = mdbf.getString(56);
        mBasicInfo.lastTime = mdbf.getString(59);
        mBasicInfo.lastIP = mdbf.getString(57);
        mBasicInfo.lastMAC = mdbf.getString(58);
        mBasicInfo.loginType = mdbf.getString(86);
        mBasicInfo.AccountHint = mdbf.getString(100);
        mBasicInfo.RiskInfo = mdbf.getString(101);
        mBasicInfo.ForceRiskBJ = mdbf.getString(102);
        mBasicInfo.WebTradeGo = mdbf.getString(103);
        mBasicInfo.ForceTestGo = mdbf.getString(104);
        mBasicInfo.ForceTestUrl = mdbf.getString(105);
        mBasicInfo.WebTradeUse = mdbf.getString(106);
        mBasicInfo.QQBIniURL = mdbf.getString(107);
        mBasicInfo.MutualBJ = mdbf.getString(108);
        mBasicInfo.MutualInfo = mdbf.getString(109);
        // Broker 49 only: MutualInfo is cut before 重新评测 and the three characters ahead of it, so
        // "ABCDE重新评测X" finds the marker at 5 and keeps "AB". Math.max holds the end index at 0
        // when the marker starts within the first three characters, so substring never gets a
        // negative end.
        if (QlMobileApp.getInstance().mConfigInfo.getQsid() == 49) {
            // 该券商截掉“重新评测”及其前三个字符之后的内容
            String MutualInfo = mBasicInfo.MutualInfo;
            if (MutualInfo.contains("重新评测")) {
                mBasicInfo.MutualInfo = MutualInfo.substring(0, Math.max(0, MutualInfo.indexOf("重新评测") - 3));
            }
        }

        mBasicInfo.FunctionList = mdbf.getString(110);

        mBasicInfo.Confirmation = mdbf.getString(64);
        // 强制修改密码标志
        mBasicInfo.Compwdforcmodiflag = mdbf.getString(65);

        mBasicInfo.RiskLevelNotMatch = mdbf.getString(115);
        mBasicInfo.InvestorConfirmBook = mdbf.getString(116);
        mBasicInfo.CACheckInfo = mdbf.getString(111);
        mBasicInfo.TipInfo = mdbf.getString(115);
        mBasicInfo.RiskMark = mdbf.getString(120);
        mBasicInfo.LetterContentOne = mdbf.getString(121);
        mBasicInfo.LetterContentTwo = mdbf.getString(122);
        // ElecSign is true only when field 123 equals "0", and SignElecFlag only when field 129
        // equals "1"; any other value gives false.
        mBasicInfo.ElecSign = "0".equals(mdbf.getString(123));
        mBasicInfo.SignElecFlag = "1".equals(mdbf.getString(129));

        mBasicInfo.date = mdbf.getString(124); //登录日期和时间
        // Fields 57 and 58 are stored twice, and this second copy goes into the private fields
        // that getEchoInfo prints.
        mBasicInfo.LastLoginIP = mdbf.getString(57); //上次登录IP
        mBasicInfo.LastLoginMAC = mdbf.getString(58); //上次登录Mac地址

        mBasicInfo.ReserveInfo = mdbf.getString(126);

        // Cleared first so that a repeated login replaces the list instead of appending to it.
        // qqFunctionList is not touched here.
        gpFunctionList.clear();

        if (!TextUtils.isEmpty(mBasicInfo.FunctionList)) {
            L.e("mBasicInfo.loginType===" + mBasicInfo.FunctionList);

            // FunctionList has the form id=v,v|id=... For example, "0x10=0x1,0x2|0x20" gives one
            // entry with intFuncID 16 and bstypes [1, 2], and one with intFuncID 32 and bstypes
            // null. Empty segments between pipes are skipped.
            String[] funcArray = mBasicInfo.FunctionList.split("\\|");
            for (String value : funcArray) {
                if (TextUtils.isEmpty(value)) continue;
                String[] sAbutype;
                sAbutype = value.split("=");

                FunctionInfo basicInfo = new FunctionInfo();

                // The entry is added before its fields are set, so a segment whose bstypes part
                // fails to parse still stays in the list.
                gpFunctionList.add(basicInfo);

                basicInfo.hexFuncID = sAbutype[0];
                basicInfo.intFuncID = parseHexToInt(sAbutype[0], "0x");

                try {
                    // A segment without '=' makes sAbutype[1] throw; the catch logs it and leaves
                    // bstypes null. Each value that is not hex becomes 0 without failing the
                    // segment.
                    String[] funcBSArray = sAbutype[1].split(",");
                    basicInfo.bstypes = new int[funcBSArray.length];
                    for (int i = 0; i < funcBSArray.length; i++) {
                        basicInfo.bstypes[i] = parseHexToInt(funcBSArray[i], "0x");
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }

        mRegisterInfo.registerFlag = mdbf.getString(130);
        mRegisterInfo.registerRiskURL = mdbf.getString(131);
        mRegisterInfo.registerBtn = mdbf.getString(132);
        mRegisterInfo.registerTitle = mdbf.getString(133);
        mRegisterInfo.registerParam = mdbf.getString(134);

    }

    /**
     * Copies field 2072 of every record into each gdzhList entry whose market equals field 22 and
     * whose account equals field 190. It never adds entries. Records without a match are dropped,
     * and entries without a match keep their previous qqHyAcount.
     */
    public void SetQQHyHolderInfo(MDBFNew mdbfNew) {
        int num = mdbfNew.getRecordCount();
        L.d("TAG", " ----- num = " + num);

        for (int index = 0; index < num; index++) {
            mdbfNew.seek(index);
            for (StockHolderInfo holderInfo : gdzhList) {
                if (holderInfo != null && holderInfo.jysc == mdbfNew.getInt(22)
                        && holderInfo.gdzh.equals(mdbfNew.getString(190))) {
                    holderInfo.qqHyAcount = mdbfNew.getString(2072);
                }
            }
        }
    }

    /**
     * Rebuilds gdzhList from scratch, one entry per record in record order. mainflag is true only
     * when field 118 is 1, and gdsc and qqHyAcount are not set here.
     */
    public void SetStockHolderInfo(MDBF mdbf) {
        gdzhList.clear();

        int index;
        int num;
        num = mdbf.getRecordCount();
        L.d("TAG", " ----- num = " + num);
        for (index = 0; index < num; index++) {
            mdbf.seek(index);
            StockHolderInfo info = new StockHolderInfo();
            info.gdzh = mdbf.getString(5);
            info.jysc = mdbf.getInt(7);
            info.hbdm = mdbf.getInt(6);
            info.mainflag = mdbf.getInt(118) == 1;
            L.i("股东:", info.gdzh + "");
            gdzhList.add(info);
        }
    }

    /**
     * Returns the account of the first entry in list order that has the market, or an empty string
     * if none does. A market that StockUtils.isbjsGp accepts is first replaced by
     * StockUtils.getBjsTradeMarket().
     */
    public String getAccount(int jysc) {
        if (StockUtils.isbjsGp(jysc)) {
            jysc = StockUtils.getBjsTradeMarket();
        }
        String gdzh = "";
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (jysc == stockHolderInfo.jysc) {
                gdzh = stockHolderInfo.gdzh;
                break;
            }
        }
        return gdzh;
    }

    public String getMainAccount(int jysc) {
        if (StockUtils.isbjsGp(jysc)) {
            jysc = StockUtils.getBjsTradeMarket();
        }
        // Markets 43 and 45 are looked up as 1 and 2. With more than one entry for the market,
        // only a flagged one is returned: two market-1 entries where only the second has mainflag
        // give the second account, and if none is flagged the result is empty. With exactly one
        // entry, it is returned whatever its flag.
        if (jysc == 43) {
            jysc = 1;
        } else if (jysc == 45) {
            jysc = 2;
        }
        int count = 0;
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (jysc == stockHolderInfo.jysc) {
                count++;
            }
        }
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (count > 1) {
                if (jysc == stockHolderInfo.jysc && stockHolderInfo.mainflag) {
                    return stockHolderInfo.gdzh;
                }
            } else {
                if (jysc == stockHolderInfo.jysc) {
                    return stockHolderInfo.gdzh;
                }
            }
        }
        return "";
    }

    /**
     * Returns qqHyAcount of the first entry with the market. This is null when the entry exists
     * but SetQQHyHolderInfo set nothing for it, and empty when no entry matches.
     */
    public String getQqHyAccount(int jysc) {
        if (StockUtils.isbjsGp(jysc)) {
            jysc = StockUtils.getBjsTradeMarket();
        }
        String qqHyAcount = "";
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (jysc == stockHolderInfo.jysc) {
                qqHyAcount = stockHolderInfo.qqHyAcount;
                break;
            }
        }
        return qqHyAcount;
    }

    /**
     * Markets 18 and 19 are looked up as 1 and 2, and markets that StockUtils.isbjsGp accepts are
     * looked up as 21. A jysc of -1 matches on the account alone. Returns the first matching
     * entry, or null if none matches.
     */
    public StockHolderInfo getStockInfoFromGdzh(String Account, int jysc) {
        if (jysc == 1 || jysc == 18) jysc = 1;
        if (jysc == 2 || jysc == 19) jysc = 2;
        if (StockUtils.isbjsGp(jysc)) {
            jysc = 21;
        }
        for (StockHolderInfo stockHolderInfo : gdzhList) {
            if (jysc != -1) {
                if (Account.equals(stockHolderInfo.gdzh) && jysc == stockHolderInfo.jysc) {
                    return stockHolderInfo;
                }
            } else {
                if (Account.equals(stockHolderInfo.gdzh)) {
                    return stockHolderInfo;
                }
            }
        }
        return null;
    }

    /**
     * Login details filled by SetAccountInfo. Fields it never sets, such as the passwords,
     * PostCode or accountType, stay null or 0 unless callers assign them.
     */
    public static class BasicInfo {

        public String FunctionList; //功能
        public String ZJZH; //资金帐号
        public String PassWord; //客户心跳密码
        public String CommandPassWord; //交易密码
        public String DLPassWord; //登陆密码
        public String NAME; //客户名称
        public String YYBDM; //营业部代码
        public String PostCode; //邮政编码
        public String Phone; //客户电话
        public String EMail; //EMAIL邮件
        public String Mobile; //MOBILE
        public String Address; //营业部地址
        public String IDCARD; // 证件号码
        public int NeedTradePassword; //是否需要交易密码
        public int FirstLogin; //是否首次登陆
        public String FirstLoginMsg; //首次登录提示
        public String Trade_Date; //当前交易日
        public String lastDate; //上次登录日期
        public String lastTime; //上次登录时间
        public String lastIP; //上次登陆IP
        public String lastMAC; //上次登陆的MAC地址
        public String loginType; //登录类型
        public String ZJZH_JYTZ;
        public String AccountHint; //账户提示
        public String RiskInfo; //品种风险评级
        public String ForceRiskBJ; //是否强制风险评测
        public String WebTradeGo; //网上交易使用标志
        public String ForceTestGo; //网上测试进行标志
        public String ForceTestUrl; //网上测试地址
        public String WebTradeUse; //网上交易使用帮助URL
        public String QQBIniURL; //委托分类完整URL
        public String MutualBJ; //期权互动提醒显示窗口标志
        public String MutualInfo; //期权互动提醒显示窗口文字
        public String Confirmation; //强制确认标志
        public String Compwdforcmodiflag; //强制修改密码标志
        public String RiskLevelNotMatch; //风险等级不匹配提示
        public String InvestorConfirmBook; //投资者风险背景提示
        public String CACheckInfo; //ca登陆新增的提示
        public String TipInfo; //除期权客户风险信息告知提示
        public String RiskMark; //客户风险评级
        public String LetterContentOne; //投资者风险背景提示
        public String LetterContentTwo; //投资者风险背景提示
        public boolean ElecSign;
        public boolean SignElecFlag;
        public String HaveCheckBox;
        public String ReserveInfo = ""; //保留信息
        public int accountType;
        public int safeType;

        private String date; //登录时间，日期与时间以空格分隔
        private String LastLoginDate;
        private String LastLoginTime;
        /**
         * These are private, yet AccountInfo.SetAccountInfo writes them, which access to a nested
         * class allows. getEchoInfo prints LastLoginIP and LastLoginMAC.
         */
        private String LastLoginIP;
        private String LastLoginMAC;

        public String getEchoInfo() {
            // When date has at least two space-separated parts, the first two go to LastLoginDate
            // and LastLoginTime. A null, empty or one-part date leaves both unchanged.
            if (!TextUtils.isEmpty(date)) {
                String[] split = date.split(" ");
                if (split.length >= 2) {
                    LastLoginDate = split[0];
                    LastLoginTime = split[1];
                }
            }

            // The date and time shown come from lastDate and lastTime. Any null field prints as
            // the text null.
            return
                    "资金账号: " + ZJZH
                            + "\n\n客户姓名: " + NAME
                            + "\n\n上次登录日期: " + lastDate
                            + "\n\n上次登录时间: " + lastTime
                            + "\n\n上次登录IP: " + LastLoginIP
                            + "\n\n上次登录MAC: " + LastLoginMAC;
        }
    }

    //股东账户
    public static class StockHolderInfo {
        public String gdzh;//股东帐号
        public int jysc;//交易市场
        public int gdsc;
        public int hbdm;

        public boolean mainflag;//主股东

        /**
         * Set only by SetQQHyHolderInfo, so it stays null until a matching record arrives.
         */
        public String qqHyAcount;
    }

    /**
     * One per FunctionList segment: hexFuncID is the raw id text and intFuncID its hex value, or 0
     * if unparsable. bstypes holds the parsed values after '=', or null when that part is missing.
     */
    public static class FunctionInfo {
        public String hexFuncID;
        public int intFuncID;
        public int[] bstypes;
    }

    /**
     * Filled from fields 130 to 134 at the end of SetAccountInfo, each as a raw string.
     */
    public static class RegisterInfo {
        public String registerFlag;
        public String registerRiskURL;
        public String registerBtn;
        public String registerTitle;
        public String registerParam;

    }
}
