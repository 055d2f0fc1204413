/*
 * Shows a bottom popup with three wheels for year, month and day, where years run from 1970 to the
 * current year. The constructor reads today's date once and builds the wheels from the caller's
 * start date. When the year or month wheel stops, onScrollingFinished narrows the month and day
 * ranges and moves a wheel that is past its new end back onto it. onChanged keeps each adapter's
 * selected index in step with its wheel. The select button reports wheel indices plus 1970 or 1,
 * and any click closes the window.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sellalia.R;
import com.sellalia.common.view.wheel.adapters.NumericWheelAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.OnWheelScrollListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.utils.DensityUtils;

import java.util.Calendar;

public class DatePickerWindow extends PopupWindow implements View.OnClickListener, OnWheelScrollListener, OnWheelChangedListener {

    private Context context;
    private OnSelectDateListener listener;

    private WheelView wvYear, wvMonth, wvDay;
    private DateAdapter dayAdapter,yearAdapter,monthAdapter;

    /**
     * These become wheel indices by subtracting 1970 for the year and 1 for month and day; for
     * example, 2021, 3, 15 start at items 51, 2 and 14.
     */
    private int initYear,initMonth,initDay;
    /**
     * Today's date, read once and used as the upper bound for the ranges; the month is 1-based
     * like the wheels.
     */
    private int currentYear, currentMonth, currentDay;

    public DatePickerWindow(Context context, int year, int month, int day, OnSelectDateListener listener) {
        super();
        this.context = context;
        this.initYear = year;
        this.initMonth = month;
        this.initDay = day;
        this.listener = listener;

        //now time
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 matches the 1-based months used here.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);

        // Must come after the current date is read, because createContentView uses those fields
        // for the ranges.
        this.setContentView(createContentView());// 设置View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置高
        this.setFocusable(true);// 设置PopupWindow可获得焦点
        this.setOutsideTouchable(true);// 设置PopupWindow可触摸补充区域
        final ColorDrawable dw = new ColorDrawable(0xFF888888);// 实例化一个颜色为灰色的ColorDrawable
        this.setBackgroundDrawable(dw);// 设置背景
        this.setAnimationStyle(android.R.style.Animation_Dialog);// 设置弹出窗体的动画效果

        this.update();
    }

    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.ql_view_date_picker, null);

        (ll.findViewById(R.id.btn_select)).setOnClickListener(this);
        wvYear = (WheelView) ll.findViewById(R.id.wh_year);
        // The arguments are the selected index, the normal and selected text sizes, then the
        // range, so index 0 means 1970.
        yearAdapter = new DateAdapter(context, initYear - 1970, 16, 20, 1970, currentYear);
        wvYear.setViewAdapter(yearAdapter);
        wvYear.setVisibleItems(3);
        wvYear.setCurrentItem(initYear - 1970);
        wvYear.addScrollingListener(this);
        wvYear.addChangingListener(this);

        wvMonth = (WheelView) ll.findViewById(R.id.wh_month);
        // The range ends at 12 for a past start year and at currentMonth for this year; "%02d"
        // shows 3 as 03.
        monthAdapter = new DateAdapter(context, initMonth - 1, 16, 20, 1, getMaxMonth(initYear, currentYear), "%02d");
        wvMonth.setViewAdapter(monthAdapter);
        wvMonth.setVisibleItems(3);
        wvMonth.setCurrentItem(initMonth - 1);
        wvMonth.addChangingListener(this);
        wvMonth.addScrollingListener(this);

        wvDay = (WheelView) ll.findViewById(R.id.wh_day);
        // getMaxDayLimited returns today's day of month for the current month or a later one, and
        // the full month length for an earlier one.
        dayAdapter = new DateAdapter(context, initDay - 1, 16, 20, 1, getMaxDayLimited(initYear, initMonth, currentYear, currentMonth), "%02d");
        wvDay.setViewAdapter(dayAdapter);
        wvDay.setVisibleItems(3);
        wvDay.setCurrentItem(initDay - 1);
        // The day wheel has no scrolling listener, so scrolling it never changes the other wheels.
        wvDay.addChangingListener(this);

        return ll;
    }

    private int getMaxMonth(int lookYear, int currentYear) {
        return (lookYear < currentYear) ? 12 : currentMonth;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select && listener != null) {
            // Turns indices back into values with the same offsets used to build the wheels; for
            // example, items 51, 2, 14 report 2021, 3, 15.
            listener.onDateSelected(wvYear.getCurrentItem() + 1970, wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
        }
        // Runs on any click, even when there is no listener.
        this.dismiss();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // These values are read once, before any range changes, and the later steps use them
        // rather than the wheels' positions after clamping.
        int nYear = wvYear.getCurrentItem() + 1970;
        int nMonth = wvMonth.getCurrentItem() + 1;
        int nDay = wvDay.getCurrentItem() + 1;

        // A past year opens all 12 months. The current year caps the months at currentMonth and
        // pulls a later month back; for example, month 11 with currentMonth 5 moves to index 4.
        if (wheel == wvYear) {
            if (nYear < currentYear) {
                monthAdapter.setMaxValue(12);
                monthAdapter.setMinValue(1);
                monthAdapter.notifyDataChanged();
                // Re-sets the wheel to its own item after the data change, and setCurrentIndex
                // keeps the adapter's selected index in step with it.
                wvMonth.setCurrentItem(wvMonth.getCurrentItem());
                monthAdapter.setCurrentIndex(wvMonth.getCurrentItem());
            } else if (nYear == currentYear) {
                monthAdapter.setMaxValue(currentMonth);
                monthAdapter.setMinValue(1);
                monthAdapter.notifyDataChanged();
                if (nMonth > currentMonth) {
                    wvMonth.setCurrentItem(currentMonth - 1);
                    monthAdapter.setCurrentIndex(currentMonth - 1);
                } else {
                    wvMonth.setCurrentItem(wvMonth.getCurrentItem());
                    monthAdapter.setCurrentIndex(wvMonth.getCurrentItem());
                }
            }

            dayAdapter.setMaxValue(getMaxDayLimited(nYear, nMonth, currentYear, currentMonth));
            dayAdapter.setMinValue(1);
            dayAdapter.notifyDataChanged();
            // A day past the new end moves to the last allowed day; for example, day 31 in a
            // 30-day month goes to index 29.
            if (nDay > getMaxDayLimited(nYear, nMonth, currentYear, currentMonth)) {
                wvDay.setCurrentItem(getMaxDayLimited(nYear, nMonth, currentYear, currentMonth) - 1);
                dayAdapter.setCurrentIndex(getMaxDayLimited(nYear, nMonth, currentYear, currentMonth) - 1);
            } else {
                wvDay.setCurrentItem(wvDay.getCurrentItem());
                dayAdapter.setCurrentIndex(wvDay.getCurrentItem());
            }
        } else if (wheel == wvMonth) {
            // A month before currentMonth sets the range to the plain month length; otherwise
            // getMaxDayLimited sets it.
            if(nMonth < currentMonth) {
                dayAdapter.setMaxValue(getDaysInMonth(nYear, nMonth));
                dayAdapter.setMinValue(1);
                dayAdapter.notifyDataChanged();

                if (nDay > getMaxDayLimited(nYear, nMonth, currentYear, currentMonth)) {
                    wvDay.setCurrentItem(getMaxDayLimited(nYear, nMonth, currentYear, currentMonth) - 1);
                    dayAdapter.setCurrentIndex((getMaxDayLimited(nYear, nMonth, currentYear, currentMonth) - 1));
                } else {
                    wvDay.setCurrentItem(wvDay.getCurrentItem());
                    dayAdapter.setCurrentIndex(wvDay.getCurrentItem());
                }
            }else {
                dayAdapter.setMaxValue(getMaxDayLimited(nYear, nMonth, currentYear, currentMonth));
                dayAdapter.setMinValue(1);
                dayAdapter.notifyDataChanged();

                if (nDay > getMaxDayLimited(nYear, nMonth, currentYear, currentMonth)) {
                    wvDay.setCurrentItem(getMaxDayLimited(nYear, nMonth, currentYear, currentMonth) - 1);
                    dayAdapter.setCurrentIndex((getMaxDayLimited(nYear, nMonth, currentYear, currentMonth) - 1));
                } else {
                    wvDay.setCurrentItem(wvDay.getCurrentItem());
                    dayAdapter.setCurrentIndex(wvDay.getCurrentItem());
                }
            }
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Runs for every item change, so each adapter always knows which item its wheel shows.
        if (wheel == wvYear) {
            yearAdapter.setCurrentIndex(newValue);
        } else if (wheel == wvMonth) {
            monthAdapter.setCurrentIndex(newValue);
        }
        if (wheel == wvDay) {
            dayAdapter.setCurrentIndex(newValue);
        }
    }

    private class DateAdapter extends NumericWheelAdapter {

        public DateAdapter(Context context, int index, int textSize, int selectedTextSize, int min, int max) {
            super(context, R.layout.ql_item_textview, R.id.tvContent, index, textSize, selectedTextSize, min, max, null);
        }

        public DateAdapter(Context context, int index, int textSize, int selectedTextSize, int min, int max, String format) {
            super(context, R.layout.ql_item_textview, R.id.tvContent, index, textSize, selectedTextSize, min, max, format);
        }
    }

    /**
     * Shows the popup at the bottom of parent's window, or closes it if it is already open, so
     * repeated calls alternate.
     */
    public void togglePopup(View parent) {
        if (!isShowing()) {
            // Only on API 21 is the window raised by the DensityUtils.getNavigationBarHeight
            // value; with BOTTOM gravity a positive y moves it up.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                this.showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * 回调接口，选择日期后通知界面
     */
    public interface OnSelectDateListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * 根据年月得到该月的天数
     */
    private int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);// 从0开始计算
        // Day 1 is set so that the current day of month cannot push a shorter month into the next
        // one.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // Rolling back from day 1 wraps to the month's last day without changing the month; for
        // example, February 2024 gives 29.
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 所选年月不早于当前年月时返回当天日期，否则返回该月天数
     */
    private int getMaxDayLimited(int year1, int month1, int year2, int month2) {
        // Only year and month replace the current date; day and time of day stay from now. For the
        // same month the difference is 0, so currentDay is returned.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, year1);
        calendar1.set(Calendar.MONTH, month1 - 1);
        long time1 = calendar1.getTimeInMillis();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, year2);
        calendar2.set(Calendar.MONTH, month2 - 1);
        long time2 = calendar2.getTimeInMillis();
        if (time2 - time1 < 24 * 60 * 60 * 1000) {
            return currentDay;
        } else {
            return getDaysInMonth(year1, month1);
        }
    }
}
