/*
 * Formats numbers for display: rounds floats to a set scale, and shortens large amounts or volumes
 * into 万/亿/万亿 or K/M/B text after first dividing by a unit divisor. The public limitStringWidth
 * overloads choose the path from market type and zero checks, then call the String form. That form
 * counts integer digits to pick a suffix and calls getLimitValue or getLimitWidthValue to scale
 * the number. The static flag isRoundHalfUp is shared state: limitStringWidthNew sets it for one
 * call and resets it, so the default is always half-up rounding. isFastClick keeps a separate
 * static timestamp for debouncing taps.
 */
package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CommonUtils {

    private static final String REPLACE = "----";

    public static double format2Double(float value, int point_num) {
        // A non-positive scale falls back to 2; e.g. 3.14159f with 3 gives 3.142, because valueOf
        // widens the float to a double first.
        if (point_num <= 0) {
            point_num = 2;
        }
        BigDecimal bd = BigDecimal.valueOf(value);
        BigDecimal newValue = bd.setScale(point_num, BigDecimal.ROUND_HALF_UP);
        return newValue.doubleValue();
    }

    /**
     * 计划个股数量和金额超过万-亿时取的值
     * 先除以Num1，再除以10的Num2次方，保留两位小数
     */
    private static String getLimitValue(String value, int Num1, int Num2) {
        BigDecimal bd = new BigDecimal(value);
        // divide with no scale or rounding mode throws ArithmeticException when the quotient does
        // not terminate; Num2 then shifts by 10^Num2 with 2 decimals, e.g. "123456", 1, 4 gives
        // 12.35.
        BigDecimal bd1 = bd.divide(BigDecimal.valueOf(Num1));
        BigDecimal bd2 = bd1.divide(BigDecimal.valueOf(Math.pow(10, Num2)), 2, BigDecimal.ROUND_HALF_UP);
        return bd2.toString();
    }

    private static String limitStringWidthKBM(String str, int marketType) {
        StringBuilder content = new StringBuilder();
        String firstString = getTruthValue(str, marketType, 2);
        // getTruthValue is called with scale 2, so the string always contains "." and the
        // substring holds only the integer digits.
        String midString = firstString.substring(0, firstString.indexOf("."));
        if (midString.contains("-")) {
            // Drops a leading minus so that only digits count towards the K/M/B thresholds.
            midString = midString.substring(1, firstString.indexOf("."));
        }
        int len = midString.length();
        // 5–6 digits means thousands, 7–9 millions and 10 or more billions; e.g. 123456789 has 9
        // digits, which gives 123.46 and then "123.5M".
        if (len > 4 && len < 7) {
            String value = getLimitWidthValue(firstString, 3);
            value = delEndPoint(delEndZero(value));
            content.append(value);
            content.append("K");
        } else if (len >= 7 && len < 10) {
            String value = getLimitWidthValue(firstString, 6);
            value = delEndPoint(delEndZero(value));
            content.append(value);
            content.append("M");
        } else if (len >= 10) {
            String value = getLimitWidthValue(firstString, 9);
            value = delEndPoint(delEndZero(value));
            content.append(value);
            content.append("B");
        } else {
            // Four or fewer integer digits are shown unshortened, divided by the marketType
            // argument and rounded to a whole number.
            content.append(getTruthValue(str, marketType, 0));
        }
        return content.toString();
    }

    private static String getLimitWidthValue(String value, int Num) {
        BigDecimal bd = new BigDecimal(value);
        String bd1 = bd.divide(BigDecimal.valueOf(Math.pow(10, Num)), 2, BigDecimal.ROUND_HALF_UP).toString();
        Double d = Double.parseDouble(bd1);
        String value2 = String.valueOf(Math.abs(d));
        // Aims at about four significant characters: "1234.57" ends in "." at its fifth character
        // and becomes "1235", "123.46" becomes "123.5" with one decimal, and "12.34" keeps two
        // decimals.
        if (value2.contains(".") && value2.length() >= 5) {
            String end = value2.substring(0, 5);
            DecimalFormat df;
            if (end.endsWith(".")) {
                df = new DecimalFormat("####");
            } else {
                if (value2.indexOf(".") == 3) {
                    df = new DecimalFormat("###.0");
                } else {
                    df = new DecimalFormat("##.00");
                }
            }
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(d);
        } else if (!value2.contains(".") && value2.length() >= 4) {
            //整数时去掉.00
            DecimalFormat df = new DecimalFormat("####");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(d);
        } else {
            // Short values such as "1.23" are returned as the two-decimal quotient, sign included;
            // the other branches format d, which also keeps its sign.
            return bd1;
        }
    }

    /**
     * String去掉多余的0
     */
    public static String delEndZero(String str) {
        // Trims one trailing zero per recursive call, only after a ".", e.g. "12.300" becomes
        // "12.3", while "120" is left as is.
        if (str.contains(".") && str.endsWith("0")) {
            String replaceStr = str.substring(0, str.length() - 1);
            return delEndZero(replaceStr);
        } else {
            return str;
        }
    }

    /**
     * String去掉.
     */
    public static String delEndPoint(String str) {
        // Paired with delEndZero: "12.00" becomes "12." and then "12".
        if (str.endsWith(".")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    // 防止同一个界面多次快速点击
    private static long lastClickTime;

    /**
     * lastClickTime is only updated when a click is accepted, so taps keep being rejected until
     * 500 ms have passed since the last accepted one; the timestamp is shared by all callers.
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 金额简写
     *
     * @param price      金额
     * @param marketType 市场类型
     * @return 简写
     */
    public static String limitAmountWidth(long price, int volUnits, int marketType) {
        // Market types 3 and 21 use K/M/B; all others use 万/亿.
        return limitStringWidth(price, volUnits, marketType == 3 || marketType == 21);
    }

    public static boolean isHkUsStock(int marketType) {
        return marketType == 3 ||
                marketType == 16;
    }

    public static boolean isShowKMB(int market) {
        return market == 3;
    }

    /**
     * @param str     字符串
     * @param divisor 除数
     * @return String
     * @description 按除数换算后取整;
     * 计划个股数量和金额超过万-亿时 取的值 分别对应金额和 数量乘以10000/100000000
     */
    public static String limitStringWidth(String str, int divisor) {
        StringBuilder content = new StringBuilder();
        String firstString = getTruthValue(str, divisor, 2);
        if (!isRoundHalfUp) {
            firstString = getTruthValueNoRoundHalfUp(str, divisor, 2);
        }
        String midString = firstString.substring(0, firstString.indexOf("."));
        int len = midString.length();
        // 5–8 integer digits gives 万, 9–12 gives 亿 and 13 or more gives 万亿; e.g. "123456" with
        // divisor 1 has 6 digits and gives "12.35万".
        if (len > 4 && len < 9) {
            // The digit count uses the flag's rounding, but getLimitValue always rounds half-up.
            String value = getLimitValue(str, divisor, 4);
            content.append(value);
            content.append("万");
        } else if (len >= 9 && len < 13) {
            String value = getLimitValue(str, divisor, 8);
            content.append(value);
            content.append("亿");
        } else if (len >= 13) {
            String value = getLimitValue(str, divisor, 12);
            content.append(value);
            content.append("万亿");
        } else {
            if (!isRoundHalfUp) {
                // Resetting the flag before returning means a round-down request only lasts for
                // this one call.
                isRoundHalfUp = true;
                return getTruthValueNoRoundHalfUp(str, divisor, 0);
            } else {
                return getTruthValue(str, divisor, 0);
            }
        }
        if (!isRoundHalfUp) {
            isRoundHalfUp = true;
        }
        return content.toString();
    }

    private static boolean isRoundHalfUp = true;

    public static String limitStringWidthNew(String str, int divisor, boolean roundHalfUp) {
        isRoundHalfUp = roundHalfUp;
        try {
            return limitStringWidth(str, divisor);
        } finally {
            // The finally block restores half-up rounding even if limitStringWidth throws.
            isRoundHalfUp = true;
        }
    }

    /**
     * @param price   金额
     * @param divisor 除以1000/1万等
     * @return String
     * @description 以K/M/B为单位简写金额
     */
    public static String limitStringWidthShowKBM(long price, int divisor) {
        return limitStringWidth(price, divisor, true);
    }

    /**
     * @param divisor 除数
     * @return String
     * @description 计划个股数量和金额超过万-亿时 取的值 分别对应金额和 数量乘以10000/100000000
     */
    public static String limitStringWidth(long price, int divisor) {
        try {
            return limitStringWidth(String.valueOf(price), divisor);
        } catch (Exception e) {
            // Any parse or arithmetic failure yields an empty string here, not "----".
            return "";
        }
    }

    /**
     * @return String
     * @description 金额为0或出错时返回----;
     * 计划个股数量和金额超过万-亿时 取的值 分别对应金额和 数量乘以10000/100000000
     */
    public static String limitStringWidth(long price, int volUnits, boolean isKMB) {
        if (price == 0) {
            // A zero price shows "----" without trying to format it.
            return REPLACE;
        }
        try {
            return isKMB ? limitStringWidthKBM(String.valueOf(price), volUnits) :
                    limitStringWidth(String.valueOf(price), volUnits);
        } catch (Exception e) {
            return REPLACE;
        }
    }

    /**
     * 按市场类型简写数量或金额，港美股不做除数换算
     *
     * @param price 价格
     * @return String
     */
    public static String limitStringWidth(long price, int volUnits, int marketType) {
        // A zero unit gives "----" before any division is tried; for market types 3 and 16 the
        // divisor is forced to 1, and only type 3 uses K/M/B.
        if (volUnits == 0) {
            return "----";
        } else if (isHkUsStock(marketType)) {
            volUnits = 1;
        }
        return limitStringWidth(price, volUnits, isShowKMB(marketType));
    }

    private static String getTruthValue(String str, int Num, int length) {
        BigDecimal bd = new BigDecimal(str);
        // The result keeps exactly length decimals, so a length of 0 gives a string with no ".".
        BigDecimal bd1 = bd.divide(BigDecimal.valueOf(Num), length, BigDecimal.ROUND_HALF_UP);
        return bd1.toString();
    }

    private static String getTruthValueNoRoundHalfUp(String str, int Num, int length) {
        BigDecimal bd = new BigDecimal(str);
        // ROUND_DOWN truncates towards zero, e.g. 12.349 at scale 2 gives 12.34 rather than 12.35.
        BigDecimal bd1 = bd.divide(BigDecimal.valueOf(Num), length, BigDecimal.ROUND_DOWN);
        return bd1.toString();
    }
}
