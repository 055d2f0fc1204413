/*
 * Shows a date-picking popup below an anchor view. It wraps a MaterialCalendarView whose range
 * runs from the earliest ssdate in a stock list (or January 1 of last year) up to today. The
 * constructor runs initContentView, setupCalendar and setupDatePickers in that order, because each
 * step reads views or minDate set by the one before, and any exception is only logged. Tapping the
 * month or year label opens a second popup that lists either the months of selectedYear from
 * monthsByYear or the entries of yearItems, and the shared pickerMode field tells the list's click
 * handler which list is shown. Tapping a day builds a StatisticsInfo with a yyyyMMdd tradeDate,
 * passes it to the ICalendar listener and closes the popup.
 */
package com.sellalia.statistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.ViewHolderUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;

public class StatisticsCalendarPw extends PopupWindow {

    /**
     * Set when a drop-down is opened: 1 while it lists months, 0 while it lists years. The list's
     * item-click handler reads it to decide whether the tapped row changes the month or the year.
     */
    private int pickerMode;

    /**
     * Receives the tapped day. It must be set with setCalendarListener before the user taps a day,
     * because the date handler calls it directly.
     */
    public interface ICalendar {
        void onDateSelected(StatisticsInfo info);
    }
    /**
     * Feeds the drop-down ListView with one row per string in items. A null array gives an empty
     * list.
     */
    private class MyAdapter extends BaseAdapter {
        private String[] items;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public String getItem(int position) {
            // A null or empty array gives null, while a position past the end of a non-empty array
            // throws.
            if (items != null && items.length > 0) {
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so inflation happens only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trade_statistics_spinner_drop_down_item, parent, false);
            }
            TextView tvVal = (TextView) ViewHolderUtils.get(convertView, R.id.tv_value);
            tvVal.setText(items[position]);
            return convertView;
        }
    }


    private Context context;
    private View anchorView;
    private String[] yearItems;
    /**
     * The month strings the month drop-down is showing. The item-click handler indexes this array
     * by row position, so it must be the same array the adapter was given.
     */
    private String[] displayedItems;
    /**
     * Keys are year strings such as "2023"; values are the pickable month numbers of that year as
     * strings, filled by setupDatePickers.
     */
    private Map<String, String[]> monthsByYear = new HashMap<>();
    private PopupWindow dropDownWindow;
    private int dropDownOffsetX;
    private int dropDownOffsetY;
    private ICalendar calendarListener;
    private View contentView;
    private MaterialCalendarView calendarView;
    private TextView monthNameView;
    private TextView yearNameView;
    /**
     * The year whose months the month drop-down lists. It is updated when the calendar pages to
     * another month or a year row is tapped.
     */
    private String selectedYear;
    private MyAdapter adapter;

    /**
     * ssdate is a yyyyMMdd integer for the day to preselect, or -1 to preselect today.
     */
    public StatisticsCalendarPw(Context context, View anchorView, List<StockInfo> currentStockList, int ssdate) {
        // Full parent width, with height fitted to the content.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            this.initContentView(context, anchorView);
            this.setupCalendar(context, currentStockList, ssdate);
            this.setupDatePickers();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void initContentView(Context context, View anchorView) {
        this.anchorView = anchorView;
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.trade_statistics_calendar_pw, null, false);
        calendarView = contentView.findViewById(R.id.calendarView);
        ImageButton previousView = contentView.findViewById(R.id.ib_click_previous);
        ImageButton nextView = contentView.findViewById(R.id.ib_click_next);
        monthNameView = contentView.findViewById(R.id.tv_month_name);
        yearNameView = contentView.findViewById(R.id.tv_year_name);

        previousView.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);
        monthNameView.setOnClickListener(clickListener);
        yearNameView.setOnClickListener(clickListener);

        this.setContentView(contentView);
        // A background is set so that, together with outside-touchable, a tap outside the popup
        // dismisses it.
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);
    }

    @SuppressLint("WrongConstant")
    private void setupCalendar(Context context, List<StockInfo> currentStockList, int ssdate) {
        // Tiles stretch across the width at 30dp per row. The library's own title bar is hidden
        // because the layout supplies previous/next buttons and month/year labels.
        calendarView.setTileSize(ViewGroup.LayoutParams.MATCH_PARENT);
        calendarView.setTileWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        calendarView.setTileHeightDp(30);
        calendarView.setTopbarVisible(false);

        LocalDate today = LocalDate.now();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
        Date selectDate;
        LocalDate selectedDay;
        try {
            int minDate = findEarliestDate(currentStockList);
            // findEarliestDate gives 0 for a null or empty list, which falls back to January 1 of
            // last year. For example, 20230315 parses to 15 March 2023; Calendar.MONTH is
            // zero-based, so adding 1 gives 3.
            if (minDate != 0) {
                selectDate = sdfDate.parse(String.valueOf(minDate));
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectDate);
                this.minDate = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            } else {
                this.minDate = LocalDate.of(today.getYear() - 1, 1, 1);
            }
        } catch (ParseException e) {
            L.e(e.getMessage());
            this.minDate = LocalDate.of(today.getYear() - 1, 1, 1);
        }
        // A -1 or unparseable ssdate selects today instead.
        if (ssdate != -1) {
            try {
                selectDate = sdfDate.parse(String.valueOf(ssdate));
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectDate);
                selectedDay = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                L.e(e.getMessage());
                selectedDay = today;
            }
        } else {
            selectedDay = today;
        }
        // The range ends today, so later days cannot be tapped.
        this.maxDate = LocalDate.of(today.getYear(), today.getMonth(),today.getDayOfMonth());
        MaterialCalendarView.StateBuilder stateBuilder = calendarView.state().edit();
        stateBuilder.setMinimumDate(minDate);
        stateBuilder.setMaximumDate(this.maxDate);
        stateBuilder.commit();

        calendarView.setSelectionColor(ContextCompat.getColor(context, R.color.permanent_geranium_lake));
        calendarView.setSelectionMode(1);
        calendarView.setShowOtherDates(2);
        calendarView.setSelectedDate(selectedDay);
        // The labels start at the page the calendar opened on; for example, month 3 shows "3月".
        CalendarDay day = calendarView.getCurrentDate();
        monthNameView.setText(String.format("%d月", day.getMonth()));
        yearNameView.setText(day.getYear() + "");
        // Month and day are padded to two digits, so 5 March 2024 becomes "20240305" and then
        // 20240305L. The popup closes after the listener returns.
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            StatisticsInfo info = new StatisticsInfo();
            int year = date.getYear();
            int month = date.getMonth();
            int day1 = date.getDay();
            info.tradeDate = Long.valueOf(String.format("%s%s%s", String.valueOf(year), month > 9 ? month : (0 + "" + month), day1 > 9 ? day1 : (0 + "" + day1)));
            calendarListener.onDateSelected(info);
            StatisticsCalendarPw.this.dismiss();
        });
        // Keeps both labels and selectedYear in step with the page shown, so that the month
        // drop-down lists the months of the year currently in view.
        calendarView.setOnMonthChangedListener((widget, date) -> {
            monthNameView.setText(String.format("%d月", date.getMonth()));
            yearNameView.setText(date.getYear() + "");
            selectedYear = String.valueOf(date.getYear());
        });
    }

    // Builds the selectable months of every year from the earliest date up to today
    private void setupDatePickers() {
        LocalDate today = LocalDate.now();
        int nowYear = today.getYear();
        int nowMonth = today.getMonthValue();
        try {
            if (minDate != null) {
                int min_year = minDate.getYear();
                int min_month = minDate.getMonthValue();
                int diff_year = 0;
                // Ends as nowYear - min_year when minDate is in an earlier year, and as 0
                // otherwise.
                for (int i = 0; (min_year + i) < nowYear; i++) {
                    diff_year++;
                }
                // Same year: only min_month to nowMonth, so March to July gives "3" to "7".
                if (diff_year == 0) {
                    displayedItems = new String[nowMonth - min_month + 1];
                    int idx = 0;
                    for (int m = min_month; m <= nowMonth; m++) {
                        displayedItems[idx] = String.valueOf(m);
                        idx++;
                    }
                    monthsByYear.put(String.valueOf(nowYear), displayedItems);
                    yearItems = new String[]{String.valueOf(nowYear)};
                } else if (diff_year == 1) {
                    displayedItems = new String[12 - min_month + 1];
                    int idx = 0;
                    for (int m = min_month; m <= 12; m++) {
                        displayedItems[idx] = String.valueOf(m);
                        idx++;
                    }
                    monthsByYear.put(String.valueOf(min_year), displayedItems);
                    displayedItems = new String[nowMonth];
                    int idx1 = 0;
                    for (int m = 1; m <= nowMonth; m++) {
                        displayedItems[idx1] = String.valueOf(m);
                        idx1++;
                    }
                    monthsByYear.put(String.valueOf(nowYear), displayedItems);
                    yearItems = new String[]{String.valueOf(min_year), String.valueOf(nowYear)};
                } else {
                    displayedItems = new String[12 - min_month + 1];
                    int idx = 0;
                    for (int m = min_month; m <= 12; m++) {
                        displayedItems[idx] = String.valueOf(m);
                        idx++;
                    }
                    monthsByYear.put(String.valueOf(min_year), displayedItems);

                    int midYears = nowYear - min_year - 1;
                    for (int i = 1; i <= midYears; i++) {
                        displayedItems = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
                        monthsByYear.put(String.valueOf(min_year + i), displayedItems);
                    }

                    displayedItems = new String[nowMonth];
                    int idx1 = 0;
                    for (int m1 = 1; m1 <= nowMonth; m1++) {
                        displayedItems[idx1] = String.valueOf(m1);
                        idx1++;
                    }
                    monthsByYear.put(String.valueOf(nowYear), displayedItems);

                    yearItems = new String[nowYear - min_year + 1];
                    int idx2 = 0;
                    for (int y = min_year; y <= nowYear; y++) {
                        yearItems[idx2] = String.valueOf(y);
                        idx2++;
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // The pickers start on the current year, matching the year label shown at first only when
        // the calendar opened in this year.
        selectedYear = String.valueOf(nowYear);
        displayedItems = monthsByYear.get(selectedYear);

        // The drop-down is one third of the screen wide.
        int dstWidth = ScreenUtils.getScreenWidth(context) / 3;
        View dropDownView = LayoutInflater.from(context).inflate(R.layout.trade_statistics_calendar_pw_item, null, false);
        ListView listView = dropDownView.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // In month mode the calendar jumps to the tapped month of the shown year, keeping the
            // day number. In year mode it jumps to the same month and day in the tapped year, and
            // selectedYear follows the tap.
            if (pickerMode == 1) {
                CalendarDay day = calendarView.getCurrentDate();
                CalendarDay clickedMonthDay = CalendarDay.from(day.getYear(), Integer.valueOf(displayedItems[position]), day.getDay());
                calendarView.setCurrentDate(clickedMonthDay);
                monthNameView.setText(String.format("%s月", displayedItems[position]));
            } else {
                selectedYear = yearItems[position];
                CalendarDay day = calendarView.getCurrentDate();
                CalendarDay clickedYearDay = CalendarDay.from(Integer.valueOf(yearItems[position]), day.getMonth(), day.getDay());
                calendarView.setCurrentDate(clickedYearDay);
                yearNameView.setText(yearItems[position]);
            }
            dropDownWindow.dismiss();
        });

        dropDownWindow = new PopupWindow(dropDownView, dstWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropDownWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        dropDownWindow.setTouchable(true);
        dropDownWindow.setFocusable(true);
        dropDownWindow.setOutsideTouchable(true);
    }

    /**
     * Bounds of the pickable range. setupCalendar always assigns both before setupDatePickers
     * reads minDate.
     */
    LocalDate minDate;
    LocalDate maxDate;

    /**
     * The yyyyMMdd integers compare in date order, so the numeric minimum is the earliest date. A
     * null or empty list gives 0.
     */
    private int findEarliestDate(List<StockInfo> mList) {
        int minDate = 0;
        if (mList != null && mList.size() > 0) {
            minDate = mList.get(0).ssdate;
            for (StockInfo info : mList) {
                minDate = Math.min(minDate, info.ssdate);
            }
        }
        return minDate;
    }

    /**
     * Shared by both arrow buttons and both labels; it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_click_previous) {
                calendarView.goToPrevious();
            } else if (id == R.id.ib_click_next) {
                calendarView.goToNext();
            } else if (id == R.id.tv_month_name) {
                // The month list is rebuilt for selectedYear on each open and stored in
                // displayedItems, so row positions in the item handler index the same array.
                adapter.setItems(displayedItems = monthsByYear.get(selectedYear));
                // The month list opens 45dp right of and 30dp below the anchor's left edge. The
                // year list, aligned to the anchor's right edge, is shifted 70dp left.
                dropDownOffsetX = (int) DensityUtils.dp2px(context, 45);
                dropDownOffsetY = (int) DensityUtils.dp2px(context, 30);
                dropDownWindow.showAsDropDown(anchorView, dropDownOffsetX, dropDownOffsetY);
                // Setting the mode after showing still works, because the item handler only runs
                // on a later tap.
                pickerMode = 1;
            } else if (id == R.id.tv_year_name) {
                dropDownOffsetX = (int) DensityUtils.dp2px(context, 70);
                dropDownOffsetY = (int) DensityUtils.dp2px(context, 30);
                adapter.setItems(yearItems);
                dropDownWindow.showAsDropDown(anchorView, -dropDownOffsetX, dropDownOffsetY, Gravity.RIGHT);
                pickerMode = 0;
            }
        }
    };

    /**
     * Places this popup below the given view. The constructor's anchorView is used only for the
     * two drop-downs.
     */
    public void showAt(View anchor) {
        this.showAsDropDown(anchor);
    }

    public void setCalendarListener(ICalendar calendarListener) {
        this.calendarListener = calendarListener;
    }
}
