/*
 * Date and time helpers for display and comparison. A packed int holds a date and time in bit
 * fields, but values of up to eight decimal digits are read as plain yyyyMMdd, and the converters
 * branch on that digit count. Most other methods parse strings with a SimpleDateFormat built per
 * call, in the device's default zone and locale. On empty or unparseable input they return a
 * fallback ("", 0, false or the current time) instead of throwing. The isSameDateOf* checks chain:
 * the day check calls the month check, which calls the year check, and each parses both strings
 * again.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellalia.R;
import com.sellalia.common.bean.StockItemData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public final class DateUtils {
    /**
     * Log tag passed to L.e in the catch blocks below.
     */
    private static final String TAG = "DateUtils";
    /**
     * SimpleDateFormat patterns: MM is month, mm is minute and HH is the 0–23 hour, so these
     * constants must not be swapped when a new pattern is added.
     */
    public static final String Y_M_D = "yyyy-MM-dd";
    public static final String Y_M_D_HM = "yyyy-MM-dd HH:mm";
    public static final String Y_M_D_HMS = "yyyy-MM-dd HH:mm:ss";
    public static final String ymd_HM = "yyyy/MM/dd HH:mm";
    public static final String ymd_HMS = "yyyy/MM/dd HH:mm:ss";
    public static final String ymd = "yyyy/MM/dd";
    public static final String YMD = "yyyyMMdd";
    public static final String YY = "yyyy";
    public static final String YMDHM = "yyyyMMddHHmm";
    public static final String YMDHMS = "yyyyMMddHHmmss";

    /**
     * Eight or fewer decimal digits are read as yyyyMMdd and give "MM-dd" (20240315 gives
     * "03-15"); a value with fewer than six digits makes substring throw. Larger values are
     * packed: the hour sits in bits 6–10 and the minute in bits 0–5.
     */
    public static String convert2KLineTime(int time) {
        if (String.valueOf(time).length() <= 8) {
            return String.valueOf(time).substring(4, 6) + "-" +
                    String.valueOf(time).substring(6, 8);
        }

        // Shifting left 21 and then right 27 without sign keeps only bits 6–10. For example, low
        // bits 9<<6|30 = 606 decode to hour 9 and minute 30, giving "09:30".
        String hour = unitFormat(time << 21 >>> 27);
        String min = unitFormat(time << 26 >>> 26);
        return hour + ":" + min;
    }

    /**
     * Same digit-count split as convert2KLineTime, but it returns the full "yyyy/MM/dd" or
     * "yyyy/MM/dd HH:mm".
     */
    public static String convert2KLineDateTime(int time) {
        String string;
        if (String.valueOf(time).length() <= 8) {
            try {
                string =String.valueOf(time).substring(0, 4) + "/" +
                        String.valueOf(time).substring(4, 6) + "/" +
                        String.valueOf(time).substring(6, 8);
            } catch (Exception e) {
                // When there are too few digits to slice, the raw number is returned as text.
                string =String.valueOf(time);
            }
            return string;
        }

        // Bit layout: year from bit 20 up, month in bits 16–19, day in bits 11–15, hour in bits
        // 6–10, minute in bits 0–5. Each field is cut out by a left shift that drops the higher
        // fields and an unsigned right shift that drops the lower ones.
        String year = String.valueOf((time >>> 20));
        String month = unitFormat(time << 12 >>> 28);
        String day = unitFormat(time<<16 >>> 27);
        String hour = unitFormat(time<<21 >>> 27);
        String min = unitFormat(time<<26 >>> 26);

        return year + "/" + month + "/" + day + " " + hour + ":" + min;
    }

    /**
     * 转换为 yyyyMMdd 形式
     */
    public static String convert2DataYMD(int time) {
        // A value short enough to be yyyyMMdd already is returned unchanged.
        if (String.valueOf(time).length() <= 8) {
            return String.valueOf(time);
        }

        int year = time >>> 20;
        int month = time << 12 >>> 28;
        int day = time << 16 >>> 27;

        String y = String.valueOf(year);
        String m = String.valueOf(month);
        String d = String.valueOf(day);
        // Month and day are padded to two digits so the result always sorts and parses as
        // yyyyMMdd.
        m = month < 10 ? "0" + m : m;
        d = day < 10 ? "0" + d : d;
        y = y + m + d;

        return y;
    }

    /**
     * 将秒数转化为  mm:ss  或者  hh:mm:ss 形式
     */
    public static String secToTime(int time) {
        // Also returned for zero or negative input.
        String timeStr = "00:00";
        int hour;
        int minute;
        int second;
        if (time <= 0) {
            return timeStr;
        }

        // Under an hour, the result is "mm:ss": 125 gives minute 2, second 5, "02:05".
        minute = time / 60;
        if (minute < 60) {
            second = time % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat(second);
        } else {
            // At an hour or more, the result is "hh:mm:ss": 3725 gives minute 62, hour 1, then
            // minute 2 and second 3725-3600-120 = 5, "01:02:05".
            hour = minute / 60;
            if (hour > 99) {
                // Hours above 99 are capped so the text stays two digits per field.
                return "99:59:59";
            }

            minute = minute % 60;
            second = time - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute)
                    + ":" + unitFormat(second);
        }
        return timeStr;
    }

    /**
     * 按指定格式解析日期，失败时返回当前时间
     */
    public static Calendar convertorCalendar(String strDate, String pattern) {
        // Empty input, a parse error and a null parse result all fall back to a Calendar set to
        // the current moment, so callers cannot tell a failure from "now".
        if (TextUtils.isEmpty(strDate) || TextUtils.isEmpty(pattern)) {
            return Calendar.getInstance();
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
            return Calendar.getInstance();
        }
        if (date == null) {
            return Calendar.getInstance();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar;
    }

    /**
     * 将日期从源格式转换为目标格式，失败时返回空字符串
     */
    public static String convertorDate(String strDate, String srcPattern, String destPattern) {
        // Parses with srcPattern and formats with destPattern; "yyyyMMdd" to Y_M_D turns
        // "20240315" into "2024-03-15".
        if (TextUtils.isEmpty(strDate) || TextUtils.isEmpty(srcPattern) ||
                TextUtils.isEmpty(destPattern)) {
            return "";
        }

        SimpleDateFormat srcSdf = new SimpleDateFormat(srcPattern);
        Date date;
        try {
            date = srcSdf.parse(strDate);
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
            return "";
        }
        if (date == null) {
            return "";
        }

        SimpleDateFormat destSdf = new SimpleDateFormat(destPattern);
        return destSdf.format(date);
    }

    /**
     * 返回月份转换
     * @param date
     * @return
     */
    public static String convertMonth(int date) {
        // Expects a yyyyMMdd-style int. Digits 4–5 select the month label "N月" without a leading
        // zero; an out-of-range month yields "", and fewer than six digits throw.
        String m = String.valueOf(date);
        String month = m.substring(4, 6);
        String ss = "";
        switch(month) {
            case "01":
                ss = "1月";
            break;

            case "02":
                ss ="2月";
            break;
            case "03":
                ss ="3月";
            break;
            case "04":
                ss ="4月";
            break;
            case "05":
                ss ="5月";
            break;
            case "06":
                ss ="6月";
            break;
            case "07":
                ss ="7月";
            break;
            case "08":
                ss ="8月";
            break;
            case "09":
                ss ="9月";
            break;
            case "10":
                ss ="10月";
            break;
            case "11":
                ss ="11月";
            break;
            case "12":
                ss ="12月";
            break;
        }
        return ss;
    }

    /**
     * 年份月份转换
     * @param date
     * @return
     */
    public static String convertYearMonth(int date) {
        // Like convertMonth, but prefixes the first four digits plus "年", giving for example
        // "2024年3月".
        String m = String.valueOf(date);
        String year = m.substring(0, 4) + "年";
        String month = m.substring(4, 6);
        String ss = "";
        switch(month) {
            case "01":
                ss = year + "1月";
                break;

            case "02":
                ss = year +"2月";
                break;
            case "03":
                ss = year +"3月";
                break;
            case "04":
                ss = year +"4月";
                break;
            case "05":
                ss = year +"5月";
                break;
            case "06":
                ss = year +"6月";
                break;
            case "07":
                ss = year +"7月";
                break;
            case "08":
                ss = year +"8月";
                break;
            case "09":
                ss = year +"9月";
                break;
            case "10":
                ss = year +"10月";
                break;
            case "11":
                ss = year +"11月";
                break;
            case "12":
                ss = year +"12月";
                break;
        }
        return ss;
    }


    /**
     * Returns epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" string read in the default time zone,
     * or 0 when the string is empty or unparseable.
     */
    public static long dateToStamp(String date) {
        if(TextUtils.isEmpty(date)) {
            return 0;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTmp;
        try {
            dateTmp = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
            return 0;
        }
        return dateTmp != null ? dateTmp.getTime() : 0;
    }

    /**
     * 计算两个 yyyyMMdd 日期相差的天数
     */
    public static int daysBetween(String smdate, String bdate) {
        // Returns smdate minus bdate in whole days, so the result is positive when the first date
        // is later; "20240315" and "20240310" give 5. Any failure, including a null parse or a day
        // count that does not fit an int, is caught and gives 0.
        if(TextUtils.isEmpty(smdate) || TextUtils.isEmpty(bdate)) {
            return 0;
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat(YMD);
            // Parsing both dates in UTC makes every day exactly 86,400,000 ms long, so a
            // daylight-saving change between the dates cannot turn the division into a day short.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(format.parse(bdate));
            long time2 = cal.getTimeInMillis();
            long between_days=(time1-time2)/(1000*3600*24);
            return Integer.parseInt(String.valueOf(between_days));
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
        return 0;
    }

    public static String getLastMonthDate(int lastMonthToday, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar lastDate = Calendar.getInstance();
        // Calendar.add clamps the day of month, so a 31st minus one month lands on the last day of
        // the shorter month.
        lastDate.add(Calendar.MONTH, -lastMonthToday);//减lastMonthToday月
        return format.format(lastDate.getTime());
    }

    public static String getLastDayDate(int lastDate, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar lastDays = Calendar.getInstance();
        // A negative count moves forward instead; month and year boundaries roll over inside
        // Calendar.
        lastDays.add(Calendar.DATE, -lastDate);
        return format.format(lastDays.getTime());
    }

    /**
     * Positive when bdate is later than today, because bdate is passed as daysBetween's first
     * argument.
     */
    public static int daysBetweenCurDate(String bdate) {
        String curdate = getCurDate();
        return daysBetween(bdate, curdate);
    }

    public static String getCurDate() {
        SimpleDateFormat format = new SimpleDateFormat(YMD);
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurDates() {
        SimpleDateFormat format = new SimpleDateFormat(Y_M_D_HMS);
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurYear() {
        SimpleDateFormat format = new SimpleDateFormat(YY);
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static String getDateYMD(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(YMD);
        return format.format(date);
    }


    /**
     * On a parse error it returns the current time rather than null, so an invalid string cannot
     * be told apart from today.
     */
    public static Date getDateYMD(String date) {
        SimpleDateFormat sdf=new SimpleDateFormat(YMD);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public static String hhmmssTohhmm(String hhmmss) {
        if (TextUtils.isEmpty(hhmmss)) {
            return "";
        }
        String hhmm = "";
        try {
            // The digits go through timeToString to become "hh:mm:ss", and the first five
            // characters are kept, so "93000" gives "09:30". Non-numeric text, or fewer than five
            // digits where substring runs past the end, is caught and gives "".
            hhmm = timeToString(Integer.parseInt(hhmmss)).substring(0, 5);
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
        return hhmm;
    }

    public static String timeToString(int time) {
        StringBuilder sb = new StringBuilder(String.valueOf(time));
        // Six digits get colons after the hour and minute pairs: 143005 gives "14:30:05". Five
        // digits are first padded with a leading zero (93000 gives "09:30:00"); any other length
        // is returned without colons.
        if (String.valueOf(time).length() == 6) {
            sb.insert(2, ':');
            sb.insert(5, ':');
        } else if (String.valueOf(time).length() == 5) {
            sb.insert(0, '0');
            sb.insert(2, ':');
            sb.insert(5, ':');
        }

        return sb.toString();
    }

    public static boolean isSameDateOfDay(String date, String now) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(now)) {
            return false;
        }

        boolean result = false;
        // The month match, which itself requires the same year, is computed before parsing here,
        // so a true result means the same year, month and day.
        boolean sameMonth = isSameDateOfMonth(date, now);
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);
        try {
            Date datetmp = sdf.parse(date);
            Date nowtmp = sdf.parse(now);
            if (datetmp != null && nowtmp != null) {
                Calendar calendardatetmp = Calendar.getInstance();
                calendardatetmp.setTime(datetmp);
                Calendar calendarnowtmp = Calendar.getInstance();
                calendarnowtmp.setTime(nowtmp);

                result = sameMonth && calendardatetmp.get(Calendar.DAY_OF_MONTH) == calendarnowtmp.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
        }

        return result;
    }

    public static boolean isSameDateOfWeek(String date, String now) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(now)) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(YMD);
        try {
            Date datetmp = sdf.parse(date);
            Date nowtmp = sdf.parse(now);

            if (datetmp == null || nowtmp == null) {
                return false;
            }
            Calendar calendardatetmp = Calendar.getInstance();
            calendardatetmp.setFirstDayOfWeek(Calendar.MONDAY);
            calendardatetmp.setTime(datetmp);
            Calendar calendarnowtmp = Calendar.getInstance();
            calendarnowtmp.setFirstDayOfWeek(Calendar.MONDAY);
            calendarnowtmp.setTime(nowtmp);
            // Dates a year apart are compared only when one of them is in December. That is where
            // late-December days can share WEEK_OF_YEAR with early January of the next year.
            if (calendardatetmp.get(Calendar.YEAR) - calendarnowtmp.get(Calendar.YEAR) == 0
                    || ((calendardatetmp.get(Calendar.YEAR) - calendarnowtmp.get(Calendar.YEAR) == 1
                    || calendardatetmp.get(Calendar.YEAR) - calendarnowtmp.get(Calendar.YEAR) == -1)
                    && (calendarnowtmp.get(Calendar.MONTH) == Calendar.DECEMBER
                    || calendardatetmp.get(Calendar.MONTH) == Calendar.DECEMBER))) {
                // Besides an equal week number, the dates must lie under seven days apart. This
                // rejects pairs such as the same December week in two consecutive years, which
                // share a WEEK_OF_YEAR but fall in different weeks.
                return Math.abs(datetmp.getTime() - nowtmp.getTime()) < 7L * 24 * 3600 * 1000
                        && calendardatetmp.get(Calendar.WEEK_OF_YEAR) == calendarnowtmp.get(Calendar.WEEK_OF_YEAR);
            }
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
        }
        return false;
    }


    public static boolean isSameDateOfMonth(String date, String now) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(now)) {
            return false;
        }

        boolean result = false;
        // The same month only counts within the same year; MONTH alone would match March of any
        // two years.
        boolean sameYear = isSameDateOfYear(date, now);
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);
        try {
            Date datetmp = sdf.parse(date);
            Date nowtmp = sdf.parse(now);
            if (datetmp != null && nowtmp != null) {
                Calendar calendardatetmp = Calendar.getInstance();
                calendardatetmp.setTime(datetmp);
                Calendar calendarnowtmp = Calendar.getInstance();
                calendarnowtmp.setTime(nowtmp);

                result = sameYear && calendardatetmp.get(Calendar.MONTH) == calendarnowtmp.get(Calendar.MONTH);
            }
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
        }

        return result;
    }

    public static boolean isSameDateOfYear(String date, String now) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(now)) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(YMD);
        try {
            Date datetmp = sdf.parse(date);
            Date nowtmp = sdf.parse(now);
            if (datetmp != null && nowtmp != null) {
                Calendar calendardatetmp = Calendar.getInstance();
                calendardatetmp.setTime(datetmp);
                Calendar calendarnowtmp = Calendar.getInstance();
                calendarnowtmp.setTime(nowtmp);
                // Compares the calendar YEAR field, not the week-based year, so a late-December
                // day and an early-January day never match here even when they share a week.
                return calendardatetmp.get(Calendar.YEAR) == calendarnowtmp.get(Calendar.YEAR);
            }
        } catch (ParseException e) {
            L.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Finds the Monday of the week holding date and only writes it to the log; nothing is returned
     * or stored. On a parse error the calendar keeps the current time and the calculation proceeds
     * from today.
     */
    public static void convertFirstDayOfWeek(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }

        SimpleDateFormat dft = new SimpleDateFormat(YMD);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(Objects.requireNonNull(dft.parse(date)));
        } catch (ParseException e) {
            L.e(e.getMessage());
        }

        // With SUNDAY = 1 and MONDAY = 2, a Sunday would otherwise move forward to the next Monday
        // (2-1 = +1). Stepping back to Saturday (7) makes the shift 2-7 = -5, so a Sunday ends the
        // preceding Monday-started week.
        if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        L.e(TAG, "要计算日期为:" + dft.format(calendar.getTime()));

        //这里设置每周开始日期
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day_of_week);
        L.e(TAG, "所在周星期一的日期：" + dft.format(calendar.getTime()));
    }

    public static String unitFormat(int i) {
        // Only 0–9 get a leading zero; negative values and values of ten or more are returned as
        // plain digits.
        if (i >= 0 && i < 10) {
            return "0" + i;
        }

        return "" + i;
    }

    /**
     * Compares the yyyyMMdd text of both dates in the default zone, so any time of day on today's
     * date counts as now.
     */
    public static boolean isNow(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);

        Date now = new Date();
        String nowDay = sdf.format(now);
        String day = sdf.format(date);
        return day.equals(nowDay);
    }


    /**
     * The same pattern is used to parse and to format, and dayCount may be negative to step back.
     * An empty argument, a parse error or a bad pattern returns "".
     */
    public static String getSpecifyDate(int dayCount, String date, String pattern) {
        if(TextUtils.isEmpty(date) || TextUtils.isEmpty(pattern)) {
            return "";
        }

        try {
            SimpleDateFormat dft = new SimpleDateFormat(pattern);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Objects.requireNonNull(dft.parse(date)));
            calendar.add(Calendar.DAY_OF_MONTH, dayCount);

            return dft.format(calendar.getTime());
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
        return "";
    }


    public static String convertCurrentDate(int date) {
        return convertCurrentDate(String.valueOf(date));
    }

    /**
     * Only exactly eight digits are accepted. The last four (MMdd) are kept and a slash is
     * inserted after the month, so 20240315 gives "03/15".
     */
    private static String convertCurrentDate(String dateStr) {
        if(TextUtils.isEmpty(dateStr) || dateStr.length() != 8) {
            return "";
        }
        dateStr = dateStr.substring(4);
        StringBuilder stringBuilder = new StringBuilder(dateStr);
        stringBuilder.insert(2, '/');
        return stringBuilder.toString();
    }

    /**
     * The mirror of getSpecifyDate with the yyyyMMdd pattern fixed and the count subtracted, so a
     * positive dayCount goes back in time. Unparseable input gives "".
     */
    public static String getDataOfBefore(int dayCount, String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }

        SimpleDateFormat dft = new SimpleDateFormat(YMD);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(Objects.requireNonNull(dft.parse(date)));
        } catch (ParseException e) {
            L.e(TAG,e.getMessage());
            return "";
        }
        calendar.add(Calendar.DAY_OF_MONTH, -dayCount);
        return dft.format(calendar.getTime());
    }

    public static StockItemData getSurplus(Context context, int strikeDate) {
        StockItemData stockItemData = new StockItemData();
        // Days from today until strikeDate, an int in yyyyMMdd form. A date already past gives a
        // negative count, which is clamped to 0 below.
        int days = daysBetween(String.valueOf(strikeDate), DateUtils.getCurDate());
        if(days < 0){
            days = 0;
        }
        // A zero strikeDate has no date to show, so dash placeholders replace the day count; the
        // colour is set in both branches.
        if (strikeDate == 0) {
            stockItemData.stockItem = "-" + " " + "-" + " " + "-" + " " + "-";
        } else {
            stockItemData.stockItem = days + "天";
        }
        stockItemData.colorId = context.getResources().getColor(R.color.ql_yellow);
        return stockItemData;
    }

    /**
     * Same slicing as the private convertCurrentDate, with the caller choosing the separator; '-'
     * turns 20240315 into "03-15".
     */
    public static String convertCurrentDate(String dateStr, char sign) {
        if (TextUtils.isEmpty(dateStr) || dateStr.length() != 8) {
            return "";
        }

        dateStr = dateStr.substring(4);
        StringBuilder stringBuilder = new StringBuilder(dateStr);
        stringBuilder.insert(2, sign);
        return stringBuilder.toString();
    }
}
