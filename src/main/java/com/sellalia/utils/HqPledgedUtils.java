/*
 * Fills the display rows of a pledged repo quote. init reads the common config file to find the
 * code's market and day period and the non-trading-day list, then initPledgedDate derives four
 * dates on the shared HqPledgedBean. calculatePledgedData or the grid overload then turns each row
 * type into a display string from that bean and the StockInfo quote. initPledgedDate must run
 * before any row filling, since interest days and fund dates are read from the bean's dates.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.HqPledgedItemBean;
import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :质押式回购
 */

public class HqPledgedUtils {
    private static final String TAG = HqPledgedUtils.class.getSimpleName();

    /**
     * Row type ids 1 to 9 are matched against HqPledgedItemBean.type, read from the dish config or
     * taken from the absolute grid index; 100 and 101 are a separate set returned by
     * getPledgeType.
     */
    private static final int MINIMUM_DECLARED_MONEY = 5;//最小申报金额

    private static final int AVERAGE_RATE_JQ = 7;//加权平均买入交易利率

    private static final int AVERAGE_RATE_BP_JQ = 8;//加权平均买入买价交易利率

    private static final int AVERAGE_RATE_JQ_YESTERDAY = 9;//加权平均昨收盘交易利率

    private static final int PLEDGED_TYPE_SH = 100;//上海质押回购

    private static final int PLEDGED_TYPE_SZ = 101;//深圳质押回购

    /**
     * Upper bound on entries read when a config section has no num key.
     */
    private static final int DEFAULT_LIST_NUM = 100;
    private static final int INTEREST_DAY = 1;//计息天数
    private static final int EXPECTED_PROFIT = 2;//预期每千元收益
    private static final int EXPECTED_FUND_USE_DATE = 3;//预期资金使用日期
    private static final int EXPECTED_FUND_TAKE_DATE = 4;//预期领取资金日期
    public static final int MINIMUM_DECLARED_AMOUNT = 6;//最小申报数量

    /**
     * 计算质押式回购
     *
     * @param mainDataList
     * @param stockInfo
     * @return
     */
    public static List<HqPledgedItemBean> calculatePledgedData(List<HqPledgedItemBean> mainDataList, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        // A null list or bean returns the list unchanged; items are filled in place, so the
        // returned list is the same object that was passed in.
        if (mainDataList != null && hqPledgedBean != null) {
            for (HqPledgedItemBean itemBean : mainDataList) {
                getPledgedTypeData(itemBean, stockInfo, hqPledgedBean);
            }
        }
        return mainDataList;
    }

    private static boolean isHolidayDay(String currentDate, List<String> holidayList) {
        if (holidayList == null || TextUtils.isEmpty(currentDate)) {
            return false;
        }
        //判断是否是周六或周日
        if (TextUtils.equals(WeekDayUtils.dayForWeek(currentDate), "六") ||
                TextUtils.equals(WeekDayUtils.dayForWeek(currentDate), "七")) {
            return true;
        }
        for (String holidayStr : holidayList) {
            if (TextUtils.equals(holidayStr, currentDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取交易日期
     *
     * @param currentDate 当前日期
     * @param holidayList 节假日集合
     * @return String
     */
    private static String getTradeDate(String currentDate, List<String> holidayList) {
        return getTradeDate(currentDate, holidayList, 1);
    }

    /**
     * Moves dayPeriod days from currentDate in yyyyMMdd form. While the result is non-trading, it
     * steps one more day through the one-day overload, so the result is the first trading day at
     * or after the offset. Example: if the offset lands on a Saturday, Saturday and Sunday are
     * skipped and Monday is returned, provided it is not in the list.
     */
    private static String getTradeDate(String currentDate, List<String> holidayList, int dayPeriod) {
        String specifyDate = DateUtils.getSpecifyDate(dayPeriod, currentDate, "yyyyMMdd");
        while (isHolidayDay(specifyDate, holidayList)) {
            specifyDate = getTradeDate(specifyDate, holidayList);
            L.i(TAG, "specifyDate:" + specifyDate);
        }
        return specifyDate;
    }

    private static void getPledgedTypeData(HqPledgedItemBean itemBean, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        if (itemBean == null || stockInfo == null || hqPledgedBean == null) {
            return;
        }

        switch (stockInfo.market) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }

        //资金使用天数
        int capitalDayPeriod = DateUtils.daysBetween(hqPledgedBean.endFinishDate, hqPledgedBean.fristFinishDate);

        switch (itemBean.type) {
            case INTEREST_DAY://计息天数
                itemBean.value = capitalDayPeriod + "天";
                break;
            case EXPECTED_PROFIT://预期每千元收益
                //初始化为100，如果 priceTimes>0 才动态获取
                int priceScale = 100;
                if (stockInfo.priceTimes > 0) {
                    priceScale = (int) (Math.pow(10, stockInfo.priceTimes));
                }
                itemBean.name = "预期每千元收益";
                // Profit per 1000 yuan is 1000 × price × days / 36500 (365 × 100), formatted with
                // the scale and 2 decimals. This is the only case that sets a name, which
                // overrides the label from the config.
                itemBean.value = NumConverter.Float2Decimal((1000 * stockInfo.now * capitalDayPeriod) / 36500, priceScale, 2);
                break;
            case EXPECTED_FUND_USE_DATE://预期资金使用日期
                // Shown as the dashed form of the date followed by its weekday in parentheses.
                itemBean.value = DateUtils.convertCurrentDate(hqPledgedBean.endTradeDate, '-') + "(" + WeekDayUtils.dayForWeek(hqPledgedBean.endTradeDate) + ")";
                break;
            case EXPECTED_FUND_TAKE_DATE://预期领取资金日期
                itemBean.value = DateUtils.convertCurrentDate(hqPledgedBean.endFinishDate, '-') + "(" + WeekDayUtils.dayForWeek(hqPledgedBean.endFinishDate) + ")";
                break;
            case MINIMUM_DECLARED_MONEY://最小申报金额
                itemBean.value = "1000元";
                break;
            case MINIMUM_DECLARED_AMOUNT://最小申报数量
                itemBean.value = "10";
                break;
            case AVERAGE_RATE_JQ://加权平均买入交易利率
                // The weighted rates come from stockInfo.mPHWeighed. The buy rate is shown as
                // converted, while the bid-price and previous-close rates go through
                // handleSpecialData, so zero shows as dashes.
                itemBean.value = NumConverter.Int2Decimal(stockInfo.mPHWeighed.ulWARate, 6, stockInfo.priceTimes);
                break;
            case AVERAGE_RATE_BP_JQ://加权平均买入买价交易利率
                itemBean.value = handleSpecialData(CommonUtils.delEndPoint(CommonUtils.delEndZero(NumConverter.Long2Decimal(stockInfo.mPHWeighed.ulWABP, 6, 1))));
                break;
            case AVERAGE_RATE_JQ_YESTERDAY://加权平均昨收盘交易利率
                itemBean.value = handleSpecialData(NumConverter.Int2Decimal(stockInfo.mPHWeighed.ulWAPreCloseRate, 6, stockInfo.priceTimes));
                break;
        }
    }

    /**
     * Returns the dash placeholder when the text is zero or cannot be parsed, including null,
     * since any parse exception is caught; otherwise returns the text unchanged.
     */
    private static String handleSpecialData(String handleData) {
        try {
            double obj = Double.parseDouble(handleData);
            if (obj == 0) {
                return "- - - -";
            }
        } catch (Exception e) {
            L.e(TAG, "handleSpecialData--->" + e);
            return "- - - -";
        }
        return handleData;
    }

    /**
     * 获取非交易日list
     *
     * @return List<String>
     */
    public static List<String> getHolidayConfig() {
        MIniFile miniFile = QlMobileApp.getInstance().getCommonConfigFile();
        List<String> dataList = new ArrayList<>();
        if (miniFile == null) {
            return dataList;
        }

        // Reads entries c1, c2, ... up to num (100 when the key is absent) and stops at the first
        // empty entry. Only the first comma field of each entry is kept, and isHolidayDay compares
        // it by exact text against the dates built in getTradeDate.
        int num = miniFile.ReadInt("Holiday_非交易日", "num", DEFAULT_LIST_NUM);

        for (int i = 0; i < num; i++) {
            String result = miniFile.ReadString("Holiday_非交易日", "c" + (i + 1), "");
            if (TextUtils.isEmpty(result)) {
                break;
            }
            String date = STD.getValue(result, 1, ',');
            dataList.add(date);
        }
        return dataList;
    }

    public static int getPledgeType(String stockCode) {
        L.i(TAG, "getPledgeType:code:" + stockCode);
        if (TextUtils.isEmpty(stockCode)) {
            return -1;
        }
        // Prefix match on the code: a code starting with 204 gives 100 and one starting with 1318
        // gives 101. Anything else, or an empty code, gives -1, which isPledge rejects.
        if (stockCode.startsWith("204")) {
            return PLEDGED_TYPE_SH;//上海质押回购
        }
        if (stockCode.startsWith("1318")) {
            return PLEDGED_TYPE_SZ;//深圳质押回购
        }
        return -1;
    }

    public static boolean isPledge(int pledgeType) {
        return pledgeType == PLEDGED_TYPE_SH || pledgeType == PLEDGED_TYPE_SZ;
    }

    /**
     * 质押式回购配置文件
     *
     * @param miniFile
     * @return List<HqPledgedItemBean>
     */
    public static List<HqPledgedItemBean> getPledgedDishConfig(MIniFile miniFile) {
        List<HqPledgedItemBean> dataList = new ArrayList<>();
        if (miniFile == null) {
            return dataList;
        }

        // Unlike the other readers, num defaults to 0 here and empty entries are not skipped. Each
        // of the num entries becomes a row whose name is field 1 and whose type is field 2.
        int num = miniFile.ReadInt("沪深质押式回购_盘口条目", "num", 0);

        for (int i = 0; i < num; i++) {
            String result = miniFile.ReadString("沪深质押式回购_盘口条目", "c" + (i + 1), "");
            HqPledgedItemBean itemBean = new HqPledgedItemBean();
            itemBean.name = STD.getValue(result, 1, ',');
            itemBean.type = STD.getValueInt(result, 2, ',');
            dataList.add(itemBean);
        }
        return dataList;
    }

    /**
     * 国债_市场_天数
     *
     * @param miniFile
     * @param stockCode
     * @return
     */
    public static HqPledgedBean getPledgedBean(MIniFile miniFile, String stockCode) {
        HqPledgedBean pledgedBean = new HqPledgedBean();
        if (miniFile == null || TextUtils.isEmpty(stockCode)) {
            return pledgedBean;
        }

        // Linear scan for the entry whose first field equals the code. On a match, field 2 is the
        // market and field 3 the day period. If nothing matches, the bean keeps only its defaults
        // and its stock code is not set.
        int num = miniFile.ReadInt("国债_市场_天数", "num", DEFAULT_LIST_NUM);

        for (int i = 0; i < num; i++) {
            String result = miniFile.ReadString("国债_市场_天数", "c" + (i + 1), "");
            if (TextUtils.isEmpty(result)) {
                break;
            }
            String code = STD.getValue(result, 1, ',');
            if (TextUtils.equals(stockCode, code)) {
                pledgedBean.stockCode = code;
                pledgedBean.market = STD.getValueInt(result, 2, ',');
                pledgedBean.dayPeriod = STD.getValueInt(result, 3, ',');
                break;
            }
        }
        return pledgedBean;
    }

    /**
     * 初始化质押式回购日期信息
     *
     * @param hqPledgedBean 质押式回购实体
     * @param holidayList   非交易日list
     */
    public static void initPledgedDate(HqPledgedBean hqPledgedBean, List<String> holidayList) {
        // Precondition: the bean is non-null and its dayPeriod is already set. Example with an
        // empty holiday list and today a Saturday: the first trade date becomes Monday and the
        // first finish date Tuesday; with dayPeriod 1 the end trade date is Tuesday and the end
        // finish date Wednesday, giving 1 interest day.
        String currentDate = DateUtils.getCurDate();
        hqPledgedBean.fristTradeDate = isHolidayDay(currentDate, holidayList) ? getTradeDate(currentDate, holidayList) : currentDate;
        hqPledgedBean.fristFinishDate = getTradeDate(hqPledgedBean.fristTradeDate, holidayList);
        hqPledgedBean.endTradeDate = getTradeDate(hqPledgedBean.fristTradeDate, holidayList, hqPledgedBean.dayPeriod);
        hqPledgedBean.endFinishDate = getTradeDate(hqPledgedBean.endTradeDate, holidayList);
        L.i(TAG, "dayPeriod:" + hqPledgedBean.dayPeriod + " currentDate:" + currentDate);
        L.i(TAG, "fristTradeDate:" + hqPledgedBean.fristTradeDate + " fristFinishDate:" + hqPledgedBean.fristFinishDate);
        L.i(TAG, " endTradeDate:" + hqPledgedBean.endTradeDate + " endFinishDate:" + hqPledgedBean.endFinishDate);
    }

    /**
     * 初始化质押式回购实体
     *
     * @param stockCode
     * @return HqPledgedBean
     */
    public static HqPledgedBean init(String stockCode) {
        // Order matters: the day period from the config must be on the bean before initPledgedDate
        // derives the dates from it.
        MIniFile hniFile = QlMobileApp.getInstance().getCommonConfigFile();
        HqPledgedBean hqPledgedBean = getPledgedBean(hniFile, stockCode);
        List<String> holidayList = getHolidayConfig();
        initPledgedDate(hqPledgedBean, holidayList);
        return hqPledgedBean;
    }

    public static void getPledgedTypeData(DishGridInfo grid, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        // Sets the value colour from the current skin before the value is filled.
        grid.value.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);

        HqPledgedItemBean itemBean = new HqPledgedItemBean();
        // The sign of the grid index is dropped, so -2 and 2 both select EXPECTED_PROFIT; a fresh
        // item bean carries the type into the shared switch.
        int index = Math.abs(grid.index);
        itemBean.type = index;
        getPledgedTypeData(itemBean, stockInfo, hqPledgedBean);
        // Among the switch cases, only EXPECTED_PROFIT assigns a name, so that is the only case
        // that replaces the grid's existing label.
        if (!TextUtils.isEmpty(itemBean.name)) {
            grid.label = itemBean.name;
        }
        grid.value.stockItem = itemBean.value;
    }
}
