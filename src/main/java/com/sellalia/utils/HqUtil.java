/*
 * Static helpers for the market-data screens: market badge icons, lookup of a security's menu
 * entry, bond yield-to-maturity calculation, broker-ID feature switches, EventBus registration and
 * batch quote requests. Most methods read shared state from the QlMobileApp singleton, such as the
 * broker ID, the loaded menu list, the INI file and the shared quote network object, instead of
 * taking it as a parameter. The yield path runs from showHq48Info through getShouYi, which uses
 * getPV inside a bisection loop, and writes the formatted result back into grid cells before
 * refreshing the adapter. The only state the class keeps itself is one static trend-click
 * listener, set by setTrendClickListener and fired by trendClick.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.seldato.skin.manager.util.ArrayUtils;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.dalsarix.adapter.Adapter;
import com.sellalia.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.view.internal.Utils;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stockmarket.SM_Define;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class HqUtil {

    /**
     * Holds one listener for the whole process; each call to setTrendClickListener replaces the
     * previous one, and the static reference keeps it alive until it is replaced.
     */
    private static TrendClickListener mTrendClickListener;

    /**
     * Converts dp to pixels with the app's screen density and adds 0.5 so the int cast rounds
     * instead of truncating; with density 3.0, 18 dp gives 54.5, which becomes 54.
     */
    private static int dip2px(int dpValue) {
        final float scale = QlMobileApp.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * Picks the badge for the Shanghai, Shenzhen or Beijing exchange group by market code; any
     * other code, or a null context, yields null, which the callers treat as "no badge".
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private static Drawable getBDMarketDrawable(Context context, int market) {
        if (context == null) return null;
        Drawable drawable = null;
        if (market == 1 || market == 43 || market == 18) {
            // 沪市
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.hu, null);
        } else if (market == 2 || market == 19 || market == 45) {
            // 深市
            drawable =  ResourcesCompat.getDrawable(context.getResources(), R.mipmap.sheng, null);
        } else if (market == 20 || market == 21) {
            // 北交所市场
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.jin, null);
        }
        return drawable;
    }

    /**
     * Reads the JSON stored under "hyinfo" in shared preferences; an empty value gives a blank
     * ZxStockInfo, and any non-empty value is parsed with Gson, which throws on malformed JSON.
     */
    public static ZxStockInfo getCurHyInfo() {
        String str = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        ZxStockInfo zxStockInfo;
        if (TextUtils.isEmpty(str)) {
            zxStockInfo = new ZxStockInfo();
        } else {
            zxStockInfo = new Gson().fromJson(str, ZxStockInfo.class);
        }
        return zxStockInfo;
    }

    /**
     * Resolves the menu entry in two stages: first by the sub-matter code from the data manager,
     * then by matching the security's name. When info is null, the stored entry from getCurHyInfo
     * is used instead. Returns null when nothing matches or no menu list is loaded.
     */
    public static TypeTmenu getCurrentTmenu(ZxStockInfo info) {
        if (info == null) {
            info = getCurHyInfo();
        }
        QlMobileApp mQlApp = QlMobileApp.getInstance();
        TypeTmenu type_menu = null;
        if (info == null) {
            return type_menu;
        }

        // Rewrites market 1 to 18 and 2 to 19 on the passed object itself, so the caller's
        // ZxStockInfo keeps the new market after this call.
        if (info.market == 1) {
            info.market = 18;
        } else if (info.market == 2) {
            info.market = 19;
        }

        // The loop does not break, so if several menu entries share the code, the last one in the
        // list wins.
        String menuCode = mQlApp.getDataManager().getSubMatterDm(info.market, info.zqdm);
        if (!StringUtils.isEmpty((CharSequence) menuCode)) {
            if (mQlApp.mTMenu != null && mQlApp.mTMenu.menuList != null && mQlApp.mTMenu.menuList.size() > 0) {
                for (TypeTmenu typeTmenu : mQlApp.mTMenu.menuList) {
                    if (!StringUtils.isEmpty((CharSequence) typeTmenu.code) && menuCode.equals(typeTmenu.code)) {
                        type_menu = typeTmenu;
                    }
                }
            }
        }

        if (type_menu != null) return type_menu;

        if (info.market == 1 || info.market == 2) {

            if (mQlApp.mTMenu != null && mQlApp.mTMenu.menuList != null && mQlApp.mTMenu.menuList.size() > 0) {
                for (TypeTmenu typeTmenu : mQlApp.mTMenu.menuList) {
                    if (typeTmenu != null && typeTmenu.market == info.market && !StringUtils.isEmpty((CharSequence) typeTmenu.code) && !StringUtils.isEmpty((CharSequence) info.zqdm) && info.zqdm.trim().equals(typeTmenu.code.trim())) {
                        type_menu = typeTmenu;
                    }
                }
            }
        } else if (info.market == 18 || info.market == 19) {

            // Menu entries are keyed by the other market number, so 18 is looked up as 1 and 19 as
            // 2.
            int menuMarket = (info.market == 18) ? 1 : 2;
            if (mQlApp.mTMenu != null && mQlApp.mTMenu.menuList != null && mQlApp.mTMenu.menuList.size() > 0) {
                for (TypeTmenu typeTmenu : mQlApp.mTMenu.menuList) {
                    // Matches when the security's trimmed name contains the menu name; as above,
                    // the last matching entry wins.
                    if (typeTmenu.market == menuMarket && !StringUtils.isEmpty((CharSequence) typeTmenu.name) && !StringUtils.isEmpty((CharSequence) info.name) && info.name.trim().contains(typeTmenu.name.trim())) {
                        type_menu = typeTmenu;
                    }
                }
            }

            // Fallback: cut the name before the first "购" or "沽" and look for a menu name
            // containing that prefix, so "XYZ购3月" searches for "XYZ". When neither character is
            // present the prefix stays empty and the empty-name check skips every entry.
            if (type_menu == null && !StringUtils.isEmpty((CharSequence) info.name) && mQlApp.mTMenu != null && mQlApp.mTMenu.menuList != null) {
                String name = "";
                if (info.name.contains("购")) {
                    name = info.name.substring(0, info.name.indexOf("购"));
                } else if (info.name.contains("沽")) {
                    name = info.name.substring(0, info.name.indexOf("沽"));
                }
                for (TypeTmenu typeTmenu : mQlApp.mTMenu.menuList) {
                    if (typeTmenu.market == menuMarket && !StringUtils.isEmpty((CharSequence) typeTmenu.name) && !StringUtils.isEmpty((CharSequence) name) && typeTmenu.name.trim().contains(name.trim())) {
                        type_menu = typeTmenu;
                    }
                }
            }


        }

        return type_menu;
    }

    /**
     * Returns the same Intent object it was given, after setting the flags; a null intent is
     * returned unchanged.
     */
    public static Intent getIntent(Intent intent) {
        // Intent.FLAG_ACTIVITY_SINGLE_TOP 在AndroidManifest.xml配置中给Activity添加android:launchMode="singleTop"属性，
        // 或者在代码中这样设置Intent.FLAG_ACTIVITY_SINGLE_TOP标記，
        // 然后每次启动 intent 时，如果您的目标 activity 的任务堆栈顶部已有一个现有的 activity 实例，
        // 则系统将调用该实例的 onNewIntent() 回调方法，而不会创建您的 activity 的新实例。

        // FLAG_ACTIVITY_CLEAR_TOP   activity每次都重新创建
        if (intent != null) {
            // setFlags replaces every flag already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Parses each string to an int and passes the array to Utils.getMaxValue; an empty or null
     * list returns 0 without that call.
     */
    public static int getKlineMaxNum(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return 0;
        }

        int[] BZJ_ALL = new int[numbers.size()];
        try {
            for (int i = 0; i < numbers.size(); i++) {
                BZJ_ALL[i] = Integer.parseInt(numbers.get(i));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return Utils.getMaxValue(BZJ_ALL);
    }

    /**
     * Present value of a bond at annual rate r with nLx coupons per year: each coupon xMoney/nLx
     * is discounted by (1+r/nLx)^(t+i), and the redemption money by the factor for the last
     * period. Returns -1 when a discount factor becomes too small relative to its cash flow.
     */
    private static double getPV(double r, short nLx, long xMoney, long money, int days, double t) {
        double pv = 0d;
        // Number of coupon periods left: for nLx=2, 365/2 is 182 in integer math, so days=400
        // gives 399/182+1 = 3 periods.
        short nAllNum = (short) ((days - 1) / (365 / nLx) + 1);
        for (short i = 0; i < nAllNum; i++) {
            double xMoneyCur = (double) xMoney / (double) nLx;
            double div = Math.pow((1 + r / nLx), (t + i));
            // The -1 sentinel propagates to getShouYi, which then returns -1 as well.
            if (div / xMoneyCur < 1E-20) return -1;
            pv += xMoneyCur / div;
        }
        // The principal is discounted with the same exponent as the final coupon.
        double div2 = Math.pow((1 + r / nLx), (t + nAllNum - 1));
        double money2 = money / div2;
        if (money2 < 1E-20) return -1;
        pv += money2;

        return pv;
    }

    /**
     * Builds the list from the "PrivacyProtocol" INI section: "num" gives the count and keys
     * menu1..menuN hold comma-separated fields 1 to 4 (title, detail title, URL flag, URL or file
     * name).
     */
    public static List<TipInfor> getPrivacyProtocol(){
        List<TipInfor> privacyList = new ArrayList<>();
        int menuNum = QlMobileApp.getInstance().getMIniFile().ReadInt("PrivacyProtocol", "num", 0);
        for (int index = 0; index < menuNum; index++) {
            String itemName = "menu" + (index + 1);
            String description = QlMobileApp.getInstance().getMIniFile().ReadString("PrivacyProtocol", itemName, "");
            TipInfor privacyInfo = new TipInfor();
            // Blank entries are skipped, so the list can be shorter than "num".
            if (description.length() > 0) {
                privacyInfo.title = STD.getValue(description, 1, ',');
                privacyInfo.detailPageTitle = STD.getValue(description, 2, ',');
                privacyInfo.isUrl = Boolean.parseBoolean(STD.getValue(description, 3, ','));
                privacyInfo.urlOrFileName = STD.getValue(description, 4, ',');
                privacyInfo.isChecked = false;
                privacyList.add(privacyInfo);
            }
        }
        return privacyList;
    }

    /**
     * Current price, or yesterday's when the current one is 0, plus mnjz scaled by 1/10000;
     * mnjz=25000 with price 0.5 gives 3.0. A zero mnjz returns 0 whatever the price is.
     */
    public static double getQuanJia(StockInfo data) {
        double quanJiaZ = 0;
        double qqPrice = Double.parseDouble(NumConverter.Long2Decimal(data.now, data.priceTimes, data.priceTimes));
        double quanJiaPrice = (data.mnjz / 10000d);
        if (qqPrice == 0) {
            qqPrice = Double.parseDouble(NumConverter.Long2Decimal((data.yesterday), data.priceTimes, data.priceTimes));
        }
        if (quanJiaPrice == 0) {
            quanJiaZ = 0;
        } else {
            quanJiaZ = qqPrice + quanJiaPrice;
        }
        return quanJiaZ;
    }

    /**
     * Annualised yield as a fraction, or -1 for invalid input or failure. sType 1 uses a simple
     * yield, sType 2 adds coupons times nums (simple up to one year, compounded over whole years
     * beyond that), and sType 0 uses simple yield for one remaining period, otherwise bisection on
     * getPV.
     */
    public static double getShouYi(double sCost, String mSDate, String mEDate, short nLx, long xMoney, long money, byte nums, byte sType) {
        if (sCost <= 0) return -1;
        // nLx must be 1 or 2 only when sType is 0; other types skip this range check.
        if (!(nLx > 0 && nLx < 3 || sType != 0)) return -1;
        if (sType > 2) return -1;
        if (sType == 2 && nums == 0) return -1;
        if (money <= 0) return -1;
        if (xMoney < 0) return -1;

        // Days from the start date mSDate to the end date mEDate; zero or a negative span is
        // rejected.
        int days = DateUtils.daysBetween(mEDate, mSDate);
        if (days <= 0) return -1;

        // 收益率=（money-成本）/成本*365/天数
        if (sType == 1) {
            // Example: cost 95, money 100, 365 days gives 5/95 ≈ 0.0526.
            return (money - sCost) / sCost * 365 / days;
        }
        else if (sType == 2) {
            // 一年以内: 收益率=（money+全部票息-成本）/成本*365/天数
            if (days <= 365)
                return (money + xMoney * nums - sCost) / sCost * 365 / days;
            else {
                // 超过一年: 按整年数计算复合收益率
                short year = (short) (days / 365);
                // Compounds over whole years only: money plus coupons of 120 on cost 100 over 800
                // days gives year=2, so sqrt(1.2)-1 ≈ 0.0954.
                return Math.pow((money + (xMoney * nums)) / sCost, 1.0 / year) - 1;
            }
        }
        else {
            // With one remaining coupon period, the yield is simple: one coupon xMoney/nLx plus
            // redemption, against cost.
            if ((days <= 365 && nLx == 1) || (nLx == 2 && days <= 183))
                return (money + xMoney / nLx - sCost) / sCost * 365 / days;
            else {
                double t = 0.0;
                Calendar d = Calendar.getInstance();
                d.setTime(DateUtils.getDateYMD(mEDate));

                // Steps back from the end date by whole coupon periods to get the date the
                // discounting starts from.
                int nAllNum = (days - 1) / (365 / nLx) + 1; //剩余付息期数
                if (nLx == 1) {
                    d.set(Calendar.YEAR, d.get(Calendar.YEAR) - (nAllNum - 1));
                } else if (nLx == 2) {
                    if ((nAllNum - 1) % 2 == 0) {
                        d.set(Calendar.YEAR, d.get(Calendar.YEAR) - (nAllNum - 1) / 2);
                    } else {
                        // Calendar.MONTH is zero-based, so values below 7 are January to July;
                        // those move back an extra year and forward six months, which lands on the
                        // same half-year offset.
                        if (d.get(Calendar.MONTH) < 7) {
                            d.set(Calendar.YEAR, d.get(Calendar.YEAR) - ((nAllNum - 1) / 2 + 1));
                            d.set(Calendar.MONTH, d.get(Calendar.MONTH) + 6);
                        } else {
                            d.set(Calendar.YEAR, d.get(Calendar.YEAR) - (nAllNum - 1) / 2);
                            d.set(Calendar.MONTH, d.get(Calendar.MONTH) - 6);
                        }
                    }
                }
                String sDate = DateUtils.getDateYMD(d.getTime());

                // t is the gap between that date and mSDate measured in coupon periods; getPV adds
                // it to every discount exponent.
                int sSpace = DateUtils.daysBetween(sDate, mSDate);
                t = (double) sSpace / (365.0F / nLx);
                short nTimes = 0;
                int pic = 1;
                double[] stkInfoYTM = new double[]{0.0f, 0.0f, 0.0f}; //低利返现值,高利折现值,中间利息折现值
                // Search bracket for the annual rate is -50% to 200%, starting at the midpoint
                // 0.75.
                double[] fRate = new double[]{-0.5f, 2.0f}; //低利,高利
                double fRateCur = (fRate[0] + fRate[1]) / 2;
                stkInfoYTM[0] = getPV(fRate[0], nLx, xMoney, money, days, t);
                stkInfoYTM[1] = getPV(fRate[1], nLx, xMoney, money, days, t);
                stkInfoYTM[2] = getPV(fRateCur, nLx, xMoney, money, days, t);
                // The cast to long truncates the rounded difference, so the loop keeps going until
                // the midpoint's present value rounds to sCost within one unit.
                while ((Math.abs((long) (stkInfoYTM[2] - sCost + 0.5)) > pic * 0.000001)) { //二分迭代,直到当前返现值与投资额差值足够小
                    //当前返现值过大
                    if (stkInfoYTM[2] > sCost && stkInfoYTM[0] < sCost && stkInfoYTM[1] > sCost) {
                        fRate[1] = fRateCur;
                        fRateCur = (fRate[0] + fRate[1]) / 2;
                        stkInfoYTM[1] = getPV(fRate[1], nLx, xMoney, money, days, t);
                        stkInfoYTM[2] = getPV(fRateCur, nLx, xMoney, money, days, t);
                    }
                    //当前返现值过小
                    else if (stkInfoYTM[2] < sCost && stkInfoYTM[0] < sCost && stkInfoYTM[1] > sCost) {
                        fRate[0] = fRateCur;
                        fRateCur = (fRate[0] + fRate[1]) / 2;
                        stkInfoYTM[0] = getPV(fRate[0], nLx, xMoney, money, days, t);
                        stkInfoYTM[2] = getPV(fRateCur, nLx, xMoney, money, days, t);
                    }
                    //当前返现值过大
                    else if (stkInfoYTM[2] > sCost && stkInfoYTM[0] > sCost && stkInfoYTM[1] < sCost) {
                        fRate[0] = fRateCur;
                        fRateCur = (fRate[0] + fRate[1]) / 2;
                        stkInfoYTM[0] = getPV(fRate[0], nLx, xMoney, money, days, t);
                        stkInfoYTM[2] = getPV(fRateCur, nLx, xMoney, money, days, t);
                    }
                    //当前返现值过小
                    else if (stkInfoYTM[2] < sCost && stkInfoYTM[0] > sCost && stkInfoYTM[1] < sCost) {
                        fRate[1] = fRateCur;
                        fRateCur = (fRate[0] + fRate[1]) / 2;
                        stkInfoYTM[1] = getPV(fRate[1], nLx, xMoney, money, days, t);
                        stkInfoYTM[2] = getPV(fRateCur, nLx, xMoney, money, days, t);
                    } else {
                        return -1;
                    }
                    nTimes++;

                    // nTimes 1–29 and 30–35 continue, and the 36th step returns -1, so at most 35
                    // halvings are made.
                    if (nTimes >= 30 && nTimes <= 35)
                        pic = 100;
                    else if (nTimes >= 0 && nTimes < 30)
                        pic = 1;
                    else
                        return -1;

                    // A getPV sentinel at any of the three rates aborts the search.
                    if (stkInfoYTM[0] == -1 || stkInfoYTM[1] == -1 || stkInfoYTM[2] == -1)
                        return -1;

                }

                // The annual rate at the final midpoint, as a fraction.
                return fRateCur;
            }
        }
    }

    /**
     * Returns zqmc_qq; for markets 1 and 2 it appends a suffix of dictionary flags, so noProfit
     * "Y" and isCDR "Y" give "name-UD".
     */
    public static String getStockName(StockInfo data) {
        String mName = "";
        if (data == null) return mName;
        if (!StringUtils.isEmpty((CharSequence) data.zqmc_qq)) mName = data.zqmc_qq;

        if (data.market != 1 && data.market != 2) return mName;

        // The dictionary entry is used without a null check, so the code assumes every market 1/2
        // security is in the dictionary.
        StockDictInfo stockDictInfo = StockDictManager.getInstance().findStockByCodeAndMarket(data.zqdm, data.market);
        StringBuilder builder = new StringBuilder();
        if (TextUtils.equals(stockDictInfo.noProfit, "U") || TextUtils.equals(stockDictInfo.noProfit, "Y"))
            builder.append("U");
        if (TextUtils.equals(stockDictInfo.weightedVotingRights, "W") || TextUtils.equals(stockDictInfo.weightedVotingRights, "Y"))
            builder.append("W");
        if (TextUtils.equals(stockDictInfo.isVIE, "Y")) builder.append("V");
        if (TextUtils.equals(stockDictInfo.isCDR, "Y")) builder.append("D");
        if (!TextUtils.isEmpty(builder.toString()))
            mName += "-" + builder;

        return mName;
    }

    /**
     * Uses the last price, falling back to the bid/ask midpoint, then the positive side, then
     * ZRJSJ; buy 100 and sell 104 give 102 (integer division), minus inValue.
     */
    public static int getTimeValue(StockInfo data) {
        int timeValue = 0;
        if (data == null) return timeValue;
        int qqPrice = data.now;
        if (qqPrice == 0) {
            int buyprice = data.buyprice[0];
            int sellprice = data.sellprice[0];
            if (buyprice > 0 && sellprice > 0) {
                qqPrice = (buyprice + sellprice) / 2;
            } else if (buyprice <= 0) {
                if (sellprice > 0) qqPrice = sellprice;
                else qqPrice = data.ZRJSJ;
            } else {
                qqPrice = buyprice;
            }
        }
        timeValue = qqPrice - data.inValue;

        L.i("getTimeValue", "getTimeValue>>>timeValue:" + timeValue + ",qqPrice:" + qqPrice);
        return timeValue;
    }

    /**
     * Formats the last price, or ZRJSJ when there is no positive last price, at priceTimes
     * decimals.
     */
    public static String getWtPrice(StockInfo data) {
        String wtPrice = "";
        if (data.now > 0) wtPrice = NumConverter.Int2Decimal(data.now, data.priceTimes, data.priceTimes);
        else wtPrice = NumConverter.Int2Decimal((float) data.ZRJSJ, data.priceTimes, data.priceTimes);

        return wtPrice;
    }

    /**
     * For Beijing markets it defers to isbjsGp; otherwise it flags stock types 4, 1, 14 and 10,
     * calling getStockTypeByStock once for each comparison.
     */
    public static boolean isConTainFilterForSearch_11(StockInfo data) {
        boolean filter = false;
        if (StockUtils.isbjsGp(data.market)) {
            if (isbjsGp(data.market, data.zqlb)) filter = true;
        } else {
            if (StockType.getStockTypeByStock(data) == 4) filter = true;
            if (StockType.getStockTypeByStock(data) == 1) filter = true;
            if (StockType.getStockTypeByStock(data) == 14) filter = true;
            if (StockType.getStockTypeByStock(data) == 10) filter = true;
        }

        return filter;
    }

    /**
     * Always false for hqType 1; otherwise true only when the market falls in none of the four
     * HQmenuAuthManager groups.
     */
    public static boolean isNeedQuan(int market, int hqType) {
        if (hqType == 1) return false;
        return !HQmenuAuthManager.isMenuType9Or21(market) && !HQmenuAuthManager.isMenuType20(market) && !HQmenuAuthManager.isMenuTypeGroupA(market) && !HQmenuAuthManager.isMenuType18Or19(market);
    }

    /**
     * The broker ID comes from the config; also true for any broker accepted by
     * BrokersUtil.isZhhtBrokers().
     */
    public static boolean isNewIndexBroker() {
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return qsId == 43 || qsId == 59 || qsId == 220 || qsId == 3002 || qsId == 3001 || qsId == 3003 || qsId == 85 || qsId == 63 || qsId == 45 ||
                BrokersInfo.BrokersUtil.isZhhtBrokers() || qsId == 29 || qsId == 99 || qsId == 13 || qsId == 9 ||
                qsId == 205 || qsId == 223 || qsId == 217 || qsId == 49 || qsId == 78 || qsId == 47 || qsId == 3004
        || qsId == 4 || qsId == 61 || qsId == 50;
    }

    /**
     * Fixed broker-ID list; adding a broker means adding its ID here.
     */
    public static boolean isNoSmsBroker(){
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return qsId == 45 || qsId == 49 || qsId == 85 || qsId == 34 || qsId == 31 || qsId == 4 || qsId == 13;
    }

    public static boolean isNotShowLogoutPrivacyPhone(){
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return  qsId == 4 || qsId == 13 || qsId == 45;
    }

    public static boolean isNotShowXyxq(){
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return  qsId == 13 || qsId == 3002 || qsId == 3001 || qsId == 3003 || qsId == 9 || qsId == 40001 || qsId == 3004;
    }

    public static boolean isNotSupportSZLongName(){
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return qsId == 31 || qsId == 45;
    }

    /**
     * Any non-empty string other than "- - - -" must be numeric, because Double.parseDouble throws
     * NumberFormatException otherwise.
     */
    public static boolean isPriceNull(String price) {
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") || Double.parseDouble(price) == 0;
    }

    /**
     * market is narrowed to byte before the lookup, so only its low eight bits are compared.
     */
    public static boolean isQq(int market) {
        return ArrayUtils.contains(SM_Define.SPECIAL_TYPES, ((byte) market));
    }

    /**
     * True only when the market is in the special set and the category is in the triple set.
     */
    public static boolean isQqZs(int market, int zqlb) {
        if (isQq(market)) {
            return isQqZsType(zqlb);
        }
        return false;
    }

    public static boolean isQqZsType(int type) {
        return ArrayUtils.contains(SM_Define.TRIPLE_TYPES, (byte) type);
    }

    public static boolean isShowBdlz() {
        int qsFromMIniFile = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return qsFromMIniFile == 4 || qsFromMIniFile == 43;
    }
    public static boolean isShowLogoutPhoneTest(){
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return qsId == 13 || qsId == 45;
    }
    public static boolean isSmsBrokerTest(){
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        return qsId == 13;
    }

    /**
     * A null activity allows screenshots; only broker 13 restricts them, allowing them only when
     * the activity's simple class name contains one of the three login activity names.
     */
    public static boolean isSupportScreenshotsBroker(Activity activity) {
        if (activity == null) {
            return true;
        }
        int qsId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        String name = activity.getClass().getSimpleName();
        boolean test = qsId == 13;
        boolean isLoginAct = name.contains("QLLoginForAllActivity") || name.contains("AnXinLoginForGPActivity") || name.contains("AnXinLoginForQQActivity");
        if (test) {
            return isLoginAct;
        } else {
            return true;
        }
    }

    public static boolean isgp(int market) {
        return ArrayUtils.contains(SM_Define.BASE_TYPES, ((byte) market));
    }

    /**
     * Only for broker 75 in SDK mode: market data is uninitialised unless the login was cancelled
     * while a trade login is still active.
     */
    public static void judgeIsNeedCloseHq_HuaRong(boolean isLoginCancel) {
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 75 && QlMobileApp.getInstance().isSdk) {
            if (!isLoginCancel) {
                QLOptionsSDK.getInstance().unInitHq();
            } else {
                if (!QlMobileApp.getInstance().isTradeLogin) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
            }
        }
    }

    /**
     * The isRegistered check makes repeat calls harmless; EventBus itself throws if the same
     * subscriber is registered twice.
     */
    public static void register(Object subscriber) {
        if (subscriber == null) return;
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Requests a page of quotes for the list with the fixed set of field-block IDs below; an empty
     * or null list sends nothing.
     */
    public static void request_hq_36(List<StockInfo> selectStockList, int flags, Handler handler) {
        if (selectStockList == null || selectStockList.isEmpty()) return;

        List<Integer> requestBlocks = new ArrayList<>();
        requestBlocks.add(10);
        requestBlocks.add(32);
        requestBlocks.add(19);
        requestBlocks.add(188);
        requestBlocks.add(5);
        requestBlocks.add(72);
        requestBlocks.add(73);
        requestBlocks.add(163);
        requestBlocks.add(189);
        requestBlocks.add(160);

        // The handler is set on the shared network object, so responses go to the handler of
        // whichever caller requested last.
        QlMobileApp.getInstance().mHqNet.setHandler(handler);
        HqNetProcess.requestStockListPage(QlMobileApp.getInstance().mHqNet, selectStockList, requestBlocks, flags);
    }

    public static void setTrendClickListener(TrendClickListener listener) {
        mTrendClickListener = listener;
    }

    /**
     * mode 0–3 places the badge left, top, right or bottom; other modes leave the drawables
     * unchanged. An unknown market clears all four compound drawables.
     */
    private static void showBDMarketDrawable(Context context, TextView target, int market, int w, int h, int mode) {
        if (context == null || target == null) return;

        Drawable drawable = getBDMarketDrawable(context, market);
        if (drawable == null) {
            target.setCompoundDrawables(null, null, null, null);
            return;
        }
        // setCompoundDrawables draws nothing without bounds, so they are set here; the left edge
        // of 5 makes the drawn width w-5.
        drawable.setBounds(5, 0, w, h);
        switch (mode) {
            case 0:
                //drawableLeft
                target.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                //drawableTop
                target.setCompoundDrawables(null, drawable, null, null);
                break;
            case 2:
                //drawableRight
                target.setCompoundDrawables(null, null, drawable, null);
                break;
            case 3:
                //drawableBottom
                target.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }

    /**
     * Default size is 18×18 dp with 5 px padding, while the sized overload uses 10 px padding.
     */
    public static void showBDMarketDrawableLeft(Context context, TextView target, int market) {
        if (context == null || target == null) return;
        showBDMarketDrawable(context, target, market, dip2px(18), dip2px(18), 0);
        target.setCompoundDrawablePadding(5);
    }

    public static void showBDMarketDrawableLeft(Context context, TextView target, int market, int w, int h) {
        if (context == null || target == null) return;
        showBDMarketDrawable(context, target, market, w, h, 0);
        target.setCompoundDrawablePadding(10);
    }

    /**
     * Hides the ImageView when the market has no badge; setImageDrawable(null) also clears any
     * earlier image.
     */
    public static void showBDMarketDrawableLeft(Context context, ImageView target, int market) {
        if (context == null || target == null) return;

        target.setVisibility(View.VISIBLE);
        Drawable drawable = getBDMarketDrawable(context, market);
        if (drawable == null) target.setVisibility(View.GONE);
        target.setImageDrawable(drawable);
    }

    /**
     * Runs on the calling thread because no scheduler is given. Only the cells labelled "收益率" and
     * "利率" are rewritten, and the adapter is refreshed once on completion.
     */
    @SuppressLint("CheckResult")
    public static void showHq48Info(Rep48Bean bean, double sCost, int iDate,
                                    List<DishGridInfo> dishGridList,
                                    Adapter<DishGridInfo> adapter) {
        // The first seven grid cells are never examined.
        Flowable.fromIterable(dishGridList)
                .skip(7)
                .subscribe(dish -> {
                    if (TextUtils.equals(dish.label, "收益率")) {
                        // Inputs are rescaled as shown before the call; a non-numeric payFreq or
                        // property throws, which goes to the error handler, so the adapter is not
                        // refreshed.
                        double sy = getShouYi(sCost * 1000, String.valueOf(iDate), String.valueOf(bean.eDate),
                                Short.parseShort(bean.payFreq), bean.rate * 10L, bean.price / 10L, (byte) bean.payTimes, Byte.parseByte(bean.property));
                        // Any negative result, including the -1 failure sentinel, is shown as the
                        // placeholder.
                        if (sy < 0) {
                            dish.value.stockItem = "- - - -";
                        } else {
                            dish.value.stockItem = NumConverter.getRoundingModeHALF_UP((sy * 100), 2) + "%";
                        }
                    } else if (TextUtils.equals(dish.label, "利率")) {
                        double rate = bean.rate / 10000d;
                        if (rate == 0) {
                            dish.value.stockItem = "- - - -";
                        } else {
                            dish.value.stockItem = NumConverter.getRoundingModeHALF_UP(rate, 3);
                        }
                    }
                }, ee -> L.e(ee.getMessage()), adapter::notifyDataSetChanged);
    }

    /**
     * Does nothing when no listener has been set.
     */
    public static void trendClick() {
        if (mTrendClickListener != null) mTrendClickListener.onClick();
    }

    /**
     * Checks registration first so unregistering a subscriber that was never registered is a
     * no-op.
     */
    public static void unregister(Object subscriber) {
        if (subscriber == null) return;
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * && binds tighter than ||, so this is (brokerage 1 or 2) and (flag 1 or 5).
     */
    public static boolean checkBrokerage(int brokerage, int flag) {
        return (brokerage == 1 || brokerage == 2) &&
                (flag == 1 || flag == 5);
    }

    public static int getBjsHqMarket() {
        // 北交所行情市场
        return 20;
    }

    /**
     * Market 1 supports every flag except 1; market 2 supports only the listed flags.
     */
    public static boolean isSupportQx(int market, int flag) {
        return market == 1 && flag != 1 || market == 2 && (flag == 2 || flag == 3 || flag == 4 || flag == 8 || flag == 9 || flag == 19);
    }

    /**
     * Market 21 always qualifies; market 20 qualifies only for catalogs 62 and 79.
     */
    public static boolean isbjsGp(int market, int catalog) {
        return market == 20 && (catalog == 62 || catalog == 79) || market == 21;
    }

    /**
     *
     * @param market 市场类型
     * @param flags 证券类别
     * @return 是否使用日K线数据
     */
    public static boolean useToKlineDataForDay(int market, int flags) {
        // Market 1 with flags 2, 3 or 22, or market 2 with flags 2, 3, 4, 8, 9 or 19; any other
        // market returns false.
        return market == 1
                && (flags == 2 || flags == 3 || flags == 22)
                || market == 2
                && (flags == 2 || flags == 3 || flags == 4
                || flags == 8 || flags == 9 || flags == 19);
    }

    /**
     * Callback fired by trendClick through the single static listener.
     */
    public interface TrendClickListener {
        void onClick();
    }

}
