/*
 * Static helpers for an options-trading position screen: they compute margin and per-position
 * Greek values from quote and position beans, match the same contract across lists by contract
 * code, open type and bdFlag, and drive the sort icons and the sorting of position lists. Sorting
 * shares state through the static sortKey and sortValue fields: sortPositionData fills them from a
 * column-state map, and its comparator and getSortType read them while Collections.sort runs.
 * Greek values flow from getXiNaZiMuValueDouble into the summary list and into each position's
 * cached *Result strings, and the Greek sort columns compare those strings. So those columns only
 * order correctly after the values have been computed, for example by positionHuiZongCalculate.
 * Other helpers pick a local IP from the connected server address, restore cached JSON, show a
 * notice dialog and react to a reconnect-failure event by switching tabs.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;

import io.reactivex.Flowable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * 功能描述:交易模块工具类
 */
public final class TradeUtil {

    /**
     * Sort states shared by the column map, the icon tags and getSortType: SORT_DEFAULT means the
     * column is inactive, SORT_UP keeps the raw numeric comparison (ascending), and SORT_DOWN
     * negates it (descending).
     */
    public final static int SORT_DEFAULT = -1;
    public final static int SORT_UP = 0;
    public final static int SORT_DOWN = 1;

    /**
     * Accepts four dot-separated parts, each 0 to 255, with leading zeros such as "007" also
     * allowed. getLocalIp uses it to tell an IPv4 server host from anything else, such as a
     * bracketed IPv6 literal or a host name.
     */
    private final static Pattern IPV4_REGEX = Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    /**
     * Column key and direction chosen by the latest sortPositionData call; both are reset to
     * SORT_DEFAULT at the start of each call and read during Collections.sort, so two sorts must
     * not run at once.
     */
    private static int sortKey = SORT_DEFAULT;
    private static int sortValue = SORT_DEFAULT;

    /**
     * Default order used by sortPositionData when no column is active. Positions whose low bdZqlb
     * bits equal 2 come first, then tradeMarket, dqDays, hyType ("c"/"C" before others), type and
     * zxj are each compared ascending. A null element, an all-equal chain or an exception gives 0.
     */
    public static class EmpComparator implements Comparator<PositionInfo> {
        @Override
        public int compare(PositionInfo o1, PositionInfo o2) {
            if (o1 != null && o2 != null) {
                try {
                    int compare = 0;
                    int value1 = 0;
                    int value2 = 0;
                    // Masking with 0XF keeps only the low four bits, so for example bdZqlb 0x12
                    // counts as 2 and ranks first.
                    int bdZqlb1 = o1.bdZqlb & 0XF;
                    int bdZqlb2 = o2.bdZqlb & 0XF;
                    int zqlbValue1 = 0;
                    int zqlbValue2 = 0;
                    if (bdZqlb1 == 2) zqlbValue1 = 2;
                    if (bdZqlb2 == 2) zqlbValue2 = 2;
                    // If o1 has 2 and o2 does not, compare is 0 - 2 = -2 and the result is -1, so
                    // o1 sorts first.
                    compare = zqlbValue2 - zqlbValue1;
                    if (compare != 0) {
                        return compare > 0 ? 1 : -1;
                    }
                    // For the rest of the chain the difference is o2 minus o1, and a negative
                    // result maps to 1. For example, tradeMarket 5 against 3 gives -2, then 1, so
                    // the larger value sorts later (ascending).
                    compare = o2.tradeMarket - o1.tradeMarket;
                    if (compare != 0) {
                        return compare < 0 ? 1 : -1;
                    }
                    compare = o2.dqDays - o1.dqDays;
                    if (compare != 0) {
                        return compare < 0 ? 1 : -1;
                    }
                    // A "c"/"C" hyType scores 1 and any other value (null included) scores 2, so
                    // "c" contracts sort before the rest.
                    if (!"c".equals(o1.hyType) && !"C".equals(o1.hyType)) {
                        value1 = 2;
                    } else {
                        value1 = 1;
                    }
                    if ("c".equals(o2.hyType) || "C".equals(o2.hyType)) {
                        value2 = 1;
                    } else {
                        value2 = 2;
                    }
                    compare = value2 - value1;
                    if (compare != 0) {
                        return compare < 0 ? 1 : -1;
                    }
                    compare = o2.type - o1.type;
                    if (compare != 0) {
                        return compare < 0 ? 1 : -1;
                    }
                    compare = o2.zxj - o1.zxj;
                    if (compare != 0) {
                        return compare < 0 ? 1 : -1;
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
            return 0;
        }
    }

    private static List<StockStepPriceBean> stockStepPriceList;

    public TradeUtil() {

    }

    /**
     * 计算保证金(两个字段之和)
     *
     * @param mdbfNew 应答数据
     * @return 保证金字符串, 异常时返回空串
     */
    public static String getBzj(MDBFNew mdbfNew) {
        // Adds two numeric fields of the response. A null response or a parse exception gives an
        // empty string. Text that StringUtils.isNumeric rejects counts as 0. For example, "12.5"
        // and "3" give 15.5, which is then passed to NumConverter.Int2Decimal with the arguments 0
        // and 2.
        if (mdbfNew == null) {
            return "";
        }
        float value1;
        float value2;
        try {
            value1 = StringUtils.isNumeric(mdbfNew.getString(2134)) ? Float.parseFloat(mdbfNew.getString(2134)) : 0;
        } catch (Exception e) {
            L.e(e.getMessage());
            return "";
        }
        try {
            value2 = StringUtils.isNumeric(mdbfNew.getString(2122)) ? Float.parseFloat(mdbfNew.getString(2122)) : 0;
        } catch (Exception e) {
            L.e(e.getMessage());
            return "";
        }
        return NumConverter.Int2Decimal(value1 + value2, 0, 2);
    }

    /**
     * 根据点击位置查找另一列表中相同合约的位置
     *
     * @param hqData   点击所在的列表
     * @param posData  待查找的列表
     * @param posIndex 点击的position
     * @return 相同合约在posData中的位置, 未找到返回-1
     */
    public static int getClickPosition(List<PositionInfo> hqData, List<PositionInfo> posData, int posIndex) {
        // Resolves the clicked row in hqData, then returns the index of the first posData row with
        // the same hydm, type and bdFlag. An empty list, a clicked index that getPositionInfo
        // rejects, or no match gives -1.
        if (hqData == null || hqData.size() == 0 || posData == null || posData.size() == 0)
            return -1;
        PositionInfo positionInfo = getPositionInfo(hqData, posIndex);
        if (positionInfo == null)
            return -1;
        int _selectedPos = -1;
        int size = posData.size();
        for (int i = 0; i < size; i++) {
            PositionInfo positionInfo_ = posData.get(i);
            if (TextUtils.equals(positionInfo_.hydm, positionInfo.hydm) && positionInfo_.type == positionInfo.type && positionInfo_.bdFlag == positionInfo.bdFlag) {
                _selectedPos = i;
                break;
            }
        }
        return _selectedPos;

    }

    /**
     * 希腊字母值乘以持仓数量
     */
    public static double getGreekAlphabetValue(double xiNaZiMuValue, double positionNumber) {
        // BigDecimal.valueOf goes through Double.toString, so the product avoids binary noise. For
        // example, 0.1 times 3 gives 0.3 rather than 0.30000000000000004.
        BigDecimal xiNaZiMuBd = BigDecimal.valueOf(xiNaZiMuValue);
        BigDecimal positionNumberBd = BigDecimal.valueOf(positionNumber);
        return xiNaZiMuBd.multiply(positionNumberBd).doubleValue();
    }

    /**
     * An exact zero (including -0.0) is shown as "0" without calling the formatter. Every other
     * value goes through ToolUtil.formatXiNaZiMuValue.
     */
    private static String getKeyValue(double value) {
        return value == 0 ? "0" : ToolUtil.formatXiNaZiMuValue(value);
    }

    /**
     * 获取本地IP地址
     *
     * @param tradeNetty 交易连接
     */
    public static String getLocalIp(IOptTradeNetty tradeNetty) {
        // Starts from the getLocalIpAddress(true) result. That result is returned as-is when there
        // is no connection or when the connection reports no address.
        String inIpAddress = NetUtils.getLocalIpAddress(true);
        String localIp = inIpAddress;
        if (tradeNetty == null) {
            L.i("IP地址>>>当前连接的IP地址>>>" + inIpAddress);
            return inIpAddress;
        }
        // The connection must be a BaseOptTradeNettyNet, or the cast throws.
        String address = ((BaseOptTradeNettyNet) tradeNetty).getAddress();
        if (!TextUtils.isEmpty(address)) {
            String ip = address.substring(0, address.lastIndexOf(":"));
            if (IPV4_REGEX.matcher(ip).matches()) {
                localIp = inIpAddress;
            } else {
                localIp = NetUtils.getLocalIpAddress(false);
            }
        }
        L.i("IP地址>>>获取的本地IP地址>>>" + localIp);
        return localIp;
    }

    /**
     * Returns 0 for a non-positive hysl (even when isManul is false) and when either quote is
     * null. A stockType other than 0 or 1 also leaves the result at 0. Prices are scaled by each
     * quote's priceTimes through NumConverter and parsed back to doubles: zzr from A's ZRJSJ, dqr
     * from B's yesterday and zxj from A's zxj.
     */
    public static double getBzj(StockInfo stockInfoA, StockInfo stockInfoB, int hysl, boolean isManul) {
        double priceA = 0;
        if (hysl <= 0) {
            return 0;
        }
        if (stockInfoA != null && stockInfoB != null) {
            String result1A = NumConverter.Int2Decimal(stockInfoA.ZRJSJ, stockInfoA.priceTimes, stockInfoA.priceTimes);
            double zzr = Double.parseDouble(result1A);
            String result2A = NumConverter.Int2Decimal(stockInfoB.yesterday, stockInfoB.priceTimes, stockInfoB.priceTimes);
            double dqr = Double.parseDouble(result2A);
            String result3A = NumConverter.Int2Decimal(stockInfoA.zxj, stockInfoA.priceTimes, stockInfoA.priceTimes);
            double zxj = Double.parseDouble(result3A);
            double subA = 0;
            // The amount by which zxj is on the far side of dqr, floored at 0. It is zxj - dqr for
            // stockType 0 and dqr - zxj for stockType 1.
            if (stockInfoA.stockType == 0) {
                subA = Math.max(zxj - dqr, 0);
            } else if (stockInfoA.stockType == 1) {
                subA = Math.max(dqr - zxj, 0);
            }

            double subA2 = 0;
            // The multiplier is VOLUNIT times hysl when isManul is true, and a single VOLUNIT
            // otherwise. For example, VOLUNIT 10000 and hysl 2 give 20000 or 10000.
            if (isManul) {
                subA2 = stockInfoA.VOLUNIT * hysl;
            } else {
                subA2 = stockInfoA.VOLUNIT * 1;
            }

            // Worked case with zzr 0.2, dqr 3.0, zxj 3.2 and multiplier 20000. For stockType 0,
            // subA is 0.2, so the result is (0.2 + max(0.45 - 0.2, 0.21)) * 20000 = 9000. For
            // stockType 1, subA is 0, so the result is min(0.2 + max(0.45, 0.224), 3.2) * 20000 =
            // 13000.
            if (stockInfoA.stockType == 0) {
                priceA = (zzr + Math.max(0.15 * dqr - subA, dqr * 0.07)) * subA2;
            } else if (stockInfoA.stockType == 1) {
                priceA = Math.min(zzr + Math.max(dqr * 0.15 - subA, 0.07 * zxj), zxj) * subA2;
            }
        }
        return priceA;
    }


    /**
     * A message containing either "user does not exist" phrase is replaced with a generic
     * username-or-password message. Every other message, null and empty ones included, comes back
     * unchanged.
     */
    public static String getLoginErrorMsg(String error) {
        if (!TextUtils.isEmpty(error)) {
            if (error.contains("不存在该用户信息") || error.contains("不存在用户信息")) {
                error = "用户名或密码错误";
            }
        }
        return error;
    }

    /**
     * 根据position获取实体
     *
     * @param list     持仓实体
     * @param position 点击positon
     * @return 持仓实体类
     */
    public static PositionInfo getPositionInfo(List<PositionInfo> list, int position) {
        // Returns null for a null or empty list, for -1 and for an index at or past the end.
        // Callers are expected to pass -1 or a valid index.
        if (list == null || list.isEmpty() || position == -1 || position >= list.size())
            return null;
        return list.get(position);
    }

    /**
     * Index of the first element whose isSelected is set, or -1 when the list is null or empty or
     * nothing is selected. Elements must be non-null.
     */
    public static int getSelectedPosition(List<PositionInfo> list) {
        int selectedPos = -1;
        if (list == null || list.size() == 0)
            return selectedPos;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PositionInfo info = list.get(i);
            if (info.isSelected) {
                selectedPos = i;
                break;
            }
        }
        return selectedPos;
    }

    public static StockPosition getStockPosition(Context context) {
        // Restores a StockPosition cached as JSON under "TradeStock_Stock". A missing or empty
        // value gives null, and malformed JSON makes Gson throw.
        String stockJson = SPUtils.getInstance(context).getString("TradeStock_Stock");
        if (!StringUtils.isEmpty((CharSequence) stockJson)) {
            return new Gson().fromJson(stockJson, StockPosition.class);
        }
        return null;
    }


    /**
     * 获取希腊字母值
     *
     * @param stockInfo    PositionInfo >>> 字段：delta、gamma、vega...
     * @param xinaziMuType int
     * @return double
     */
    public static double getXiNaZiMuValueDouble(PositionInfo stockInfo, int xinaziMuType) {
        // For the Greek selected by xinaziMuType, parses the string, multiplies by unit and
        // divides by 10000. It then multiplies by the parsed sjcc holding and negates the result
        // when type is not 0. For example, delta "6000", unit 100 and sjcc "3" give 60 × 3 = 180,
        // or -180 when type is 1.
        double xiNaZiMuValue = 0;
        if (stockInfo == null) return xiNaZiMuValue;
        double tjcc = 0;
        // A missing or non-numeric sjcc leaves the holding at 0, so every Greek for that position
        // comes out as 0.
        if (!StringUtils.isEmpty((CharSequence) stockInfo.sjcc) && StringUtils.isNumeric(stockInfo.sjcc)) {
            try {
                tjcc = Double.parseDouble(stockInfo.sjcc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The keys 172 to 176 are the same ones sortPositionData uses as column keys. Each case
        // also caches its formatted value in the matching *Result field, which the sort comparator
        // later compares. An unknown key returns 0 and writes nothing.
        switch (xinaziMuType) {
            // delta
            case 172:
                // A missing or non-numeric Greek string skips the whole case. The result stays 0
                // and the *Result field keeps its earlier value.
                if (!StringUtils.isEmpty((CharSequence) stockInfo.delta) && StringUtils.isNumeric(stockInfo.delta)) {
                    try {
                        xiNaZiMuValue = Double.parseDouble(stockInfo.delta) * stockInfo.unit / 10000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stockInfo.type == 0) {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc);
                    } else {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc) * (-1);
                    }
                    stockInfo.deltaResult = getKeyValue(xiNaZiMuValue);
                }
                break;
            // gamma
            case 173:
                if (!StringUtils.isEmpty((CharSequence) stockInfo.gamma) && StringUtils.isNumeric(stockInfo.gamma)) {
                    try {
                        xiNaZiMuValue = Double.parseDouble(stockInfo.gamma) * stockInfo.unit / 10000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stockInfo.type == 0) {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc);
                    } else {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc) * (-1);
                    }
                    stockInfo.gammaResult = getKeyValue(xiNaZiMuValue);
                }
                break;
            // vega
            case 174:
                if (!StringUtils.isEmpty((CharSequence) stockInfo.vega) && StringUtils.isNumeric(stockInfo.vega)) {
                    try {
                        xiNaZiMuValue = Double.parseDouble(stockInfo.vega) * stockInfo.unit / 10000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stockInfo.type == 0) {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc);
                    } else {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc) * (-1);
                    }
                    stockInfo.vegaResult = getKeyValue(xiNaZiMuValue);

                }
                break;
            // theta
            case 175:
                if (!StringUtils.isEmpty((CharSequence) stockInfo.theta) && StringUtils.isNumeric(stockInfo.theta)) {
                    try {
                        xiNaZiMuValue = Double.parseDouble(stockInfo.theta) * stockInfo.unit / 10000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stockInfo.type == 0) {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc);
                    } else {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc) * (-1);
                    }
                    stockInfo.thetaResult = getKeyValue(xiNaZiMuValue);
                }
                break;
            // rho
            case 176:
                if (!StringUtils.isEmpty((CharSequence) stockInfo.rho) && StringUtils.isNumeric(stockInfo.rho)) {
                    try {
                        xiNaZiMuValue = Double.parseDouble(stockInfo.rho) * stockInfo.unit / 10000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (stockInfo.type == 0) {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc);
                    } else {
                        xiNaZiMuValue = getGreekAlphabetValue(xiNaZiMuValue, tjcc) * (-1);
                    }
                    stockInfo.rhoResult = getKeyValue(xiNaZiMuValue);
                }
                break;
        }
        return xiNaZiMuValue;
    }

    /**
     * 获取希腊字母值
     *
     * @param stockInfo    PositionInfo >>> 字段：delta、gamma、vega...
     * @param xinaziMuType int
     * @return String
     */
    public static String getXiNaZiMuValue(PositionInfo stockInfo, int xinaziMuType) {
        // Returns the formatted Greek value and, as a side effect, refreshes the position's
        // *Result field for that Greek.
        double xiNaZiMuValueDouble = getXiNaZiMuValueDouble(stockInfo, xinaziMuType);
        return getKeyValue(xiNaZiMuValueDouble);
    }

    public static boolean isSameContract(ZxStockInfo stockInfo, PositionInfo positionInfo) {
        // The same identity rule as getClickPosition: the watch-list zqdm and openType are
        // compared with the position's hydm and type, plus bdFlag.
        if (stockInfo != null && positionInfo != null && TextUtils.equals(stockInfo.zqdm, positionInfo.hydm) && stockInfo.openType == positionInfo.type && stockInfo.bdFlag == positionInfo.bdFlag) {
            return true;
        }
        return false;
    }

    /**
     * 跌停价和涨停价数据判断
     *
     * @param RTPrice "涨停"
     * @param DTPrice "跌停"
     * @param price   "委托价格"
     * @return true or false
     */
    public static boolean isZdtPrice(String RTPrice, String DTPrice, String price) {
        // Checks lower limit <= price <= upper limit, both bounds inclusive. A limit that is empty
        // or contains "-" (such as a "--" placeholder) is read as 0. For example, RT "10.5", DT
        // "--" and price "3" give 0 <= 3 <= 10.5, which is true. If RT is missing, every positive
        // price fails.
        double rt = 0;
        if (!TextUtils.isEmpty(RTPrice) && !RTPrice.contains("-")) {
            rt = Double.parseDouble(RTPrice);
        }

        double dt = 0;
        if (!TextUtils.isEmpty(DTPrice) && !DTPrice.contains("-")) {
            dt = Double.parseDouble(DTPrice);
        }

        // price must parse as a double; it is not guarded like the two limits.
        if (dt <= Double.parseDouble(price) && Double.parseDouble(price) <= rt) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 盈亏汇总计算
     *
     * @param datas 持仓数据
     * @return 汇总数据
     */
    @SuppressLint("CheckResult")
    public static List<Double> positionHuiZongCalculate(List<PositionInfo> datas) {
        // Returns eight sums in a fixed order: holding, available quantity, floating P/L, delta,
        // gamma, vega, theta, rho. A null or empty list gives null. Each Greek call also refreshes
        // that position's *Result strings, which prepares the Greek sort columns.
        if (datas == null || datas.isEmpty()) return null;
        final ArrayList<Double> result = new ArrayList<>();
        double total = 0; //持仓总数量
        double keYongNumber = 0; //可用总数量
        double yknuminnieTotal = 0; //浮动盈亏总额
        double das = 0; //delta
        double gam = 0; //gamma
        double veg = 0; //vega
        double the = 0; //theta
        double rho = 0; //rho
        for (PositionInfo stockInfo : datas) {
            total = total + ToolUtil.getLongValue(stockInfo.sjcc);
            keYongNumber = keYongNumber + ToolUtil.getLongValue(stockInfo.kysl);
            yknuminnieTotal = yknuminnieTotal + ToolUtil.getDoubleValue(stockInfo.fdyk);
            das = das + getXiNaZiMuValueDouble(stockInfo, 172);
            gam = gam + getXiNaZiMuValueDouble(stockInfo, 173);
            veg = veg + getXiNaZiMuValueDouble(stockInfo, 174);
            the = the + getXiNaZiMuValueDouble(stockInfo, 175);
            rho = rho + getXiNaZiMuValueDouble(stockInfo, 176);
        }
        // Flowable.just with no scheduler emits synchronously, so the list is filled by the time
        // it is returned.
        Flowable.just(total, keYongNumber, yknuminnieTotal, das, gam, veg, the, rho)
                .subscribe(result::add);
        return result;
    }

    /**
     * 重置数据
     *
     * @param scrollViewList LinkageHScrollView
     */
    public static void resetLinkageHScrollViewXY(List<LinkageHScrollView> scrollViewList) {
        // Scrolls every linked horizontal view back to the origin so all columns line up again.
        if (scrollViewList != null && !scrollViewList.isEmpty()) {
            for (LinkageHScrollView hScrollView : scrollViewList) {
                hScrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * 设置持仓全选功能
     *
     * @param holdPositions PositionInfo
     * @param selectMaxAll  CheckBox
     */
    @SuppressLint("CheckResult")
    public static void setPositionInfoCheckAllState(final List<PositionInfo> holdPositions, final CheckBox selectMaxAll) {
        // Counts checked positions and, on completion, ticks the box only when every one is
        // checked. For example, 3 of 3 ticks it and 2 of 3 clears it. The stream runs
        // synchronously. If the filter fails (for example on a null element), the error is only
        // logged and the box is left as it was.
        if (holdPositions == null || holdPositions.isEmpty() || selectMaxAll == null) return;
        final int size = holdPositions.size();
        final AtomicInteger counter = new AtomicInteger();
        Flowable.fromIterable(holdPositions)
                .filter(t -> t.isChecked)
                .subscribe(action -> counter.set(counter.get() + 1), error -> L.e(error.getMessage()), () ->
                        selectMaxAll.setChecked(size == counter.get()));


    }

    /**
     * 设置持仓选定状态
     *
     * @param holdPositions PositionInfo
     * @param positionInfo  PositionInfo
     * @param setOrGet      0：get,否则：set
     */
    @SuppressLint("CheckResult")
    public static void setPositionInfoChecked(List<PositionInfo> holdPositions, final PositionInfo positionInfo, final int setOrGet) {
        // Matches list entries by hydm, type and bdFlag. With setOrGet 0, the matched entry's
        // checked flag is copied into positionInfo; if several entries match, the last one wins.
        // Any other value pushes positionInfo's flag to every match.
        if (holdPositions == null || holdPositions.isEmpty()) return;
        if (positionInfo == null) return;
        Flowable.fromIterable(holdPositions)
                .filter(page -> TextUtils.equals(positionInfo.hydm, page.hydm)
                        && positionInfo.type == page.type &&
                        positionInfo.bdFlag == page.bdFlag)
                .subscribe(action -> {
                    if (setOrGet == 0) {
                        positionInfo.isChecked = action.isChecked;
                    } else {
                        action.isChecked = positionInfo.isChecked;
                    }
                });
    }

    /**
     * 设置排序的值
     *
     * @param sortMapState map
     * @param sortIndex    sortIndex
     * @param value        value 值
     */
    public static void setSortMapValue(Map<Integer, Integer> sortMapState, int sortIndex, int value) {
        // Walks the map in its iteration order, not by key. The entry at position sortIndex gets
        // value and all others get SORT_DEFAULT, so at most one column stays active. For example,
        // keys 22, 32, 34 with sortIndex 1 and SORT_DOWN leave 32→1 and the rest →-1. An index
        // past the end resets every entry. The map needs a stable iteration order for positions to
        // stay consistent.
        if (sortMapState != null && !sortMapState.isEmpty() && sortIndex >= 0) {
            int index = 0;
            for (Map.Entry<Integer, Integer> entry : sortMapState.entrySet()) {
                if (index == sortIndex) {
                    entry.setValue(value);
                } else {
                    entry.setValue(SORT_DEFAULT);
                }

                index++;
            }
        }
    }

    /**
     * 设置缓存菜单
     */
    public static void setTxbjMenu() {
        // Restores the menu from the "txbj_menu" JSON only when the in-memory menu is missing or
        // empty. The cached copy is adopted only if it has items, so an empty cache never replaces
        // the current menu. Gson returns null for a missing string.
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        if (mobileApp.mTMenu == null || mobileApp.mTMenu.menuList.isEmpty()) {
            Gson gson = new Gson();
            String menuJson = mobileApp.spUtils.getString("txbj_menu");
            TMenu menu = gson.fromJson(menuJson, TMenu.class);
            if (menu != null && !menu.menuList.isEmpty()) {
                mobileApp.mTMenu = menu;
            }
        }
    }


    /**
     * 显示排序数据
     *
     * @param lastIndex lastIndex
     * @param views     ImageView
     */
    public static void showSortIcon(int lastIndex, LinkedList<ImageView> views) {
        // Shows only the icon at lastIndex and hides the rest. A lastIndex at or past the end
        // hides all of them.
        if (views == null || views.isEmpty() || lastIndex < 0) return;
        int size = views.size();
        for (int i = 0; i < size; i++) {
            ImageView iv_sort = views.get(i);
            if (i != lastIndex) {
                iv_sort.setVisibility(View.GONE);
            } else {
                iv_sort.setVisibility(View.VISIBLE);
                // The tag must already hold an Integer. Hidden icons keep their tags, so a column
                // resumes its cycle when it is clicked again.
                int sortIndex = (int) iv_sort.getTag();
                // The tag cycles -1 → 1 (down icon), 1 → 0 (up icon), 0 → 1 (down icon), matching
                // SORT_DOWN and SORT_UP. The first click on a column sorts descending, and later
                // clicks alternate.
                if (sortIndex == -1) {
                    iv_sort.setTag(1);
                    iv_sort.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.position_sort_down));
                } else if (sortIndex == 1) {
                    iv_sort.setTag(0);
                    iv_sort.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.position_sort_up));
                } else if (sortIndex == 0) {
                    iv_sort.setTag(1);
                    iv_sort.setImageDrawable(SkinManager.getInstance().getDrawable(R.mipmap.position_sort_down));
                }
            }
        }
    }

    /**
     * 显示手机号权限提示对话框
     *
     * @param activity 上下文
     */
    public static void showTipDialogPingAn(Activity activity) {
        // Reuses a general tip layout: the title and one message line are filled in, and the other
        // three message views are hidden.
        if (activity == null) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tip_info_agree, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_msg1 = (TextView) view.findViewById(R.id.tv_msg1);
        TextView tv_msg2 = (TextView) view.findViewById(R.id.tv_msg2);
        TextView tv_msg3 = (TextView) view.findViewById(R.id.tv_msg3);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        tv_title.setText("需要手机号信息权限才能正常使用");
        tv_msg.setVisibility(View.GONE);
        tv_msg1.setText("应监管要求,我们需要获取你的手机号信息,否则将影响您的正常交易.");
        tv_msg1.setPadding(40, 0, 40, 20);
        tv_msg2.setVisibility(View.GONE);
        tv_msg3.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_translucent);
        // The dialog cannot be cancelled, so the confirm button is the only way to close it.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(view, 50, 0, 50, 0);
        alertDialog.show();
        btn_confirm.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
    }

    /**
     * 排序
     *
     * @param datas    PositionInfo
     * @param mapState map
     */
    public static void sortPositionData(List<PositionInfo> datas, Map<Integer, Integer> mapState) {
        // Sorts the list in place. A null or empty list, or a null or empty state map, returns
        // without sorting.
        if (datas == null || datas.isEmpty()) return;
        sortKey = SORT_DEFAULT;
        sortValue = SORT_DEFAULT;
        if (mapState != null && !mapState.isEmpty()) {
            // The first entry, in map iteration order, whose value is not SORT_DEFAULT sets the
            // column key and direction. setSortMapValue keeps at most one such entry.
            for (Map.Entry<Integer, Integer> entryMap : mapState.entrySet()) {
                int entryValue = entryMap.getValue();
                if (entryValue != TradeUtil.SORT_DEFAULT) {
                    sortKey = entryMap.getKey();
                    sortValue = entryValue;
                    break;
                }
            }
        } else {
            return;
        }
        // No active column: only a configuration whose getQsid() is 45 applies EmpComparator.
        // Otherwise the list keeps its current order.
        if (sortKey == SORT_DEFAULT && sortValue == SORT_DEFAULT) {
            if (QlMobileApp.getInstance().mConfigInfo.getQsid() == 45) {
                Collections.sort(datas, new EmpComparator());
            }
            return;
        }
        // The selected column is compared numerically through getSortType. Equal strings, or a key
        // not listed below, fall through to getSortTypeByTypeOrBdFlag.
        Collections.sort(datas, (o1, o2) -> {
            switch (sortKey) {
                // 合约代码
                case 22:
                    if (!TextUtils.equals(o1.hydm, o2.hydm)) {
                        return getSortType(o1.hydm, o2.hydm);
                    }
                    break;
                // 浮动盈亏
                case 32:
                    if (!TextUtils.equals(o1.fdyk, o2.fdyk)) {
                        return getSortType(o1.fdyk, o2.fdyk);
                    }
                    break;
                // 实际持仓
                case 34:
                    if (!TextUtils.equals(o1.sjcc, o2.sjcc)) {
                        return getSortType(o1.sjcc, o2.sjcc);
                    }
                    break;
                // 成本价
                case 40:
                    if (!TextUtils.equals(o1.CBJ, o2.CBJ)) {
                        return getSortType(o1.CBJ, o2.CBJ);
                    }
                    break;
                // delta
                case 172:
                    if (!TextUtils.equals(o1.deltaResult, o2.deltaResult)) {
                        return getSortType(o1.deltaResult, o2.deltaResult);
                    }
                    break;
                // gamma
                case 173:
                    if (!TextUtils.equals(o1.gammaResult, o2.gammaResult)) {
                        return getSortType(o1.gammaResult, o2.gammaResult);
                    }
                    break;
                // vega
                case 174:
                    if (!TextUtils.equals(o1.vegaResult, o2.vegaResult)) {
                        return getSortType(o1.vegaResult, o2.vegaResult);
                    }
                    break;
                // theta
                case 175:
                    if (!TextUtils.equals(o1.thetaResult, o2.thetaResult)) {
                        return getSortType(o1.thetaResult, o2.thetaResult);
                    }
                    break;
                // rho
                case 176:
                    if (!TextUtils.equals(o1.rhoResult, o2.rhoResult)) {
                        return getSortType(o1.rhoResult, o2.rhoResult);
                    }
                    break;
            }
            return getSortTypeByTypeOrBdFlag(o1, o2);
        });
    }

    /**
     * 排序
     *
     * @param str1 str1
     * @param str2 str2
     */
    private static int getSortType(String str1, String str2) {
        // Empty strings count as "0". The direction comes from sortValue, and SORT_DEFAULT makes
        // every pair equal. For example, "12.5" against "3" with SORT_DOWN gives Double.compare 1,
        // negated to -1, so 12.5 sorts first. Comparing the strings as text would put "12.5"
        // before "3" in either direction.
        int type = 0;
        if (TextUtils.isEmpty(str1)) str1 = "0";
        if (TextUtils.isEmpty(str2)) str2 = "0";
        type = Double.compare(parseSortValue(str1), parseSortValue(str2));
        if (sortValue == SORT_DOWN) {
            return -type;
        } else if (sortValue == SORT_UP) {
            return type;
        }

        return 0;
    }

    /**
     * Text that is not a number is logged and sorts as 0 instead of stopping the sort.
     */
    private static double parseSortValue(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
            return 0;
        }
    }

    /**
     * 排序
     *
     * @param o1 o1
     * @param o2 o2
     * @return int
     */
    private static int getSortTypeByTypeOrBdFlag(PositionInfo o1, PositionInfo o2) {
        // Treats every tie as equal. Because Collections.sort is stable, tied positions keep their
        // input order. Numerically equal texts such as "1.0" and "1" are also ties, since
        // getSortType already returns 0 for them.
        return 0;
    }

    /**
     * 处理交易重连失败后注销登录
     *
     * @param multiEvent MultiEvent
     */
    public static void tradeReconnectFailLoginOut(MultiEvent multiEvent) {
        // Acts only on event code 7 and only when the main activity is set, which must be a
        // QLMainActivity.
        if (multiEvent==null)return;
        if (multiEvent.getCode() == 7) {
            Activity topActivity = ActivityManagerUtil.getInstance().getActivity();
            Activity mainActivity = QlMobileApp.getInstance().mainActivity;
            L.i("tradeReconnectFailLoginOut>>>交易连接失败,跳转到登录页面");
            if(mainActivity != null){
                QLMainActivity mActivity = (QLMainActivity)mainActivity;
                // When the main activity is on tab index 3, it switches to tab 0 and finishes the
                // top activity if that is a different screen.
                if(mActivity.currentIndex == 3){
                    mActivity.selectTab(0);
                    if (!(topActivity instanceof QLMainActivity)) {
                        topActivity.finish();
                    }
                }else{
                    // Otherwise, a top SubMainActivity showing checkedId 4 is moved to option 2.
                    if(topActivity instanceof SubMainActivity){
                        SubMainActivity subMainActivity = (SubMainActivity)topActivity;
                        if(subMainActivity.checkedId == 4){
                            // runOnUiThread runs the switch at once when called on the UI thread
                            // and posts it otherwise, so the tab change always happens on the UI
                            // thread.
                            subMainActivity.runOnUiThread(() -> {
                                subMainActivity.onCheckedChanged(((SubMainActivity) topActivity).tabGroup, 2);
                            });
                        }
                    }
                }
            }
        }
    }
}
