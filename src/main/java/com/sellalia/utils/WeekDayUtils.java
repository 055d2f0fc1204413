package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期对应的星期
 */
public class WeekDayUtils {

    private static final String[] DAY_NAMES = {"七", "一", "二", "三", "四", "五", "六"};

    /**
     * Day of the week of a yyyyMMdd date as one character, "一" for Monday to "七" for Sunday;
     * "" when the date cannot be read.
     */
    public static String dayForWeek(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.YMD, Locale.CHINA);
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        return DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
