/*
 * Formats numbers for display as fixed-point text and as counts fitted to a column width with
 * 万/亿/万亿 suffixes. dataToString writes a value scaled by 10000 with rounding. widthString rescales
 * by 10000 until the integer part fits the width, then spends the spare columns on decimals.
 * intToWidth and intToWidthGu keep plain digits when they fit and otherwise pass a divided value
 * to widthString, then append the suffix for the level it returns. getStringByVolume turns a share
 * count into lots before calling intToWidth.
 */
package com.sellalia.utils;

/**
 * 展示工具类
 */
@Deprecated
public final class ViewTool {

    /**
     * 10 的 1 到 18 次方
     */
    public static final long[] NUMBER_POUND_LONG = new long[]{10, 100, 1000, 10000, 100000, 1000000, 10000000,
            100000000, 1000000000, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L,
            1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L};

    /**
     * 把一个放大了 10000 倍的数值按指定的小数位数写入 sb，四舍五入
     *
     * @param data  当前值(放大 10000 倍)
     * @param point 小数位数
     * @param sb    转换容器
     */
    public static void dataToString(StringBuilder sb, long data, int point) {
        if (sb == null) {
            return;
        }
        // A negative value prints a minus sign and then formats its magnitude, so rounding is
        // symmetric about zero.
        if (data < 0) {
            sb.append('-');
            dataToString(sb, -data, point);
        } else {
            if (point <= 0) {
                // With no decimals, adding half of 10000 rounds to nearest: 25000 gives 3 and
                // 24999 gives 2.
                sb.append((data + 5000) / 10000);
            } else {
                long whole = data / 10000;

                long ten = getNumberPound(point);
                // A value scaled by 10000 has at most four decimals, so the divisor is capped at
                // 10^4.
                if (ten > 10000) {
                    ten = 10000;
                }
                // 取小数部分
                data = data % 10000;
                long basic = 10000 / ten;
                // Adding ten puts a leading 1 in front that keeps the fraction's zeros; the later
                // setCharAt turns that 1 into the decimal point. Example: data 10500 with point 2
                // gives addData 105, text 1 then 105, and finally 1.05.
                long addData = ten + ((data + (basic / 2)) / basic);
                // A fraction that rounds up to a whole unit carries into the integer part.
                if (addData >= ten * 2) {
                    // Example: 19999 with point 2 gives addData 200, so whole becomes 2 and
                    // addData 100, printing 2.00.
                    whole++;
                    addData -= ten;
                }
                sb.append(whole);
                // i is where the fraction's leading 1 lands, after any text sb already held.
                int i = sb.length();
                sb.append(addData);
                sb.setCharAt(i, '.');
            }
        }
    }

    /**
     * 得到一个10的n次方值
     *
     * @param n 指数
     * @return 10 的 n 次方值
     */
    public static long getNumberPound(int n) {
        // Exponents of zero or less give 1, and exponents above 18 are clamped to the last table
        // entry, 10^18.
        if (n <= 0) {
            return 1L;
        } else if (n <= NUMBER_POUND_LONG.length) {
            return NUMBER_POUND_LONG[n - 1];
        } else {
            return NUMBER_POUND_LONG[NUMBER_POUND_LONG.length - 1];
        }
    }


    /**
     * 手数转手数字符
     *
     * @param data        手数
     * @param commission  单位手(小于等于0时为100)
     * @param width       长度
     * @param isFirstZero 为0时显示
     * @return 手数字符
     */
    public static String getStringByVolume(long data, int commission, int width, boolean isFirstZero) {
        // Only an exact zero short-circuits to 0; a nonzero count that rounds to zero lots reaches
        // intToWidth and shows ----.
        if (isFirstZero && data == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        if (commission <= 0) {
            commission = 100;
        }
        // 手数=股数/单位，四舍五入
        data = data < 0 ? (data - commission / 2) / commission : (data + commission / 2) / commission;
        intToWidth(data, width, sb);
        // For negatives intToWidth writes only the magnitude, so the sign is prepended here.
        if (data < 0) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }


    /**
     * 把一个长整形的数值加上单位数后放入指定长度的字符串中
     *
     * @return 单位级别 1:万 2:亿 3:万亿
     */
    public static int intToWidth(long data, int width,
                                 StringBuilder sb) {
        // Zero prints ---- and returns the builder length, not a unit level.
        if (data == 0) {
            sb.append("----");
            return sb.length();
        }
        if (data < 0) {
            // One column is kept for the minus sign that the caller adds; no sign is written here.
            return (intToWidth(-data, width - 1, sb));
        }
        sb.append(data);
        // Plain digits stay only when they fit the width and the value is under 10000; otherwise
        // widthString clears sb and rewrites the value in units of 10000.
        if (width >= sb.length()) {
            if (data < 10000) // 不需要加单位
                return 0;
        }
        // width - 1 leaves a column for the suffix. Example: 1234560 with width 6 is too long, so
        // widthString gets 123.456 and width 5, writes 123.5, and the result is 123.5万.
        int scale = widthString(1, width - 1, (double) data / 10000.0, sb);
        if (scale == 1) {
            sb.append("万");
        } else if (scale == 2) {
            sb.append("亿");
        } else if (scale == 3) {
            sb.append("万亿");
        }
        return scale;
    }

    /**
     * 以百为基数换算后加上单位放入指定长度的字符串中
     *
     * @return 单位级别 1:万 2:亿
     */
    public static int intToWidthGu(long data, int width, StringBuilder sb) {
        if (sb == null) {
            return 0;
        }
        if (data == 0) {
            sb.append("----");
            return sb.length();
        }

        if (data < 0) {
            return (intToWidthGu(-data, width - 1, sb));
        }

        sb.append(data);
        if (width >= sb.length()) {
            if (data < 100) // 不需要加单位
                return 0;
        }
        // Same flow as intToWidth, but it divides by 100 with a threshold of 100, and a level-3
        // result gets no suffix.
        int scale = widthString(1, width - 1, (double) data / 100.0, sb);
        if (scale == 1) {
            sb.append("万");
        } else if (scale == 2) {
            sb.append("亿");
        }
        return scale;
    }

    /**
     * 把数值按指定长度写入sb中，放不下时逐级换用更大的单位
     *
     * @param level 1:万 2:亿 3:万亿
     * @return 1:万 2:亿 3:万亿
     */
    public static int widthString(int level, int width, double data,
                                  StringBuilder sb) {
        if (sb == null) {
            return 0;
        }
        // sb is cleared first, so anything the caller had written into it is discarded.
        sb.delete(0, sb.length());
        long ld = (long) (data * 10000);
        dataToString(sb, ld, 2);

        int len = sb.length();
        // len - 3 is the integer digit count, because the point and two decimals take three
        // characters. While that exceeds the width at level 0 or 1, the value moves up one unit.
        if ((width < len - 3) && (level < 2)) {
            if (level == 0) {
                width = width - 1;
            }
            data /= 10000;
            level++;
            return (widthString(level, width, data, sb));
        }

        // point is the width minus the integer digits: zero or less means the value is still too
        // wide, and exactly 1 means it fits only as a rounded whole number.
        int point = width - len + 3;
        if (point < 1) {
            data /= 10000.0;
            level++;
            return (widthString(level, width, data, sb));
        }
        if (point == 1)
        { // 直接变整数
            sb.delete(0, sb.length());
            data = data + 0.5;
            ld = (long) data;
            sb.append(ld);
        } else {
            // Columns left after the point become decimals, capped at 2. Example: 123.456 with
            // width 5 gives point 2, so one decimal, 123.5.
            point = point - 1;
            if (point < 0) {
                point = 0;
            } else if (point > 2) {
                point = 2;
            }

            sb.delete(0, sb.length());
            dataToString(sb, ld, point);
        }
        return level;
    }
}
