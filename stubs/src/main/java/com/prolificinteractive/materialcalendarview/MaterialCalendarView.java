// Stand-in for MaterialCalendarView (com.prolificinteractive): its served 1.4.3 needs Android
// support libraries that are not served. A month grid of days, Sunday first, that pages by month
// within the minimum and maximum dates and lets one day inside them be picked.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;

public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SHOW_OTHER_MONTHS = 2;
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView topbar;
    private final LinearLayout grid;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private LocalDate minimum;
    private LocalDate maximum;
    private LocalDate selected;
    private int selectionColor = Color.GRAY;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int showOtherDates;
    private int tileWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int tileHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topbar = new TextView(context);
        topbar.setGravity(Gravity.CENTER);
        addView(topbar);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        render();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private LocalDate min = minimum;
        private LocalDate max = maximum;

        public StateBuilder setMinimumDate(LocalDate date) {
            min = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            max = date;
            return this;
        }

        public void commit() {
            minimum = min;
            maximum = max;
            render();
        }
    }

    public State state() {
        return new State();
    }

    /** Both the width and the height of a day, in pixels, or MATCH_PARENT to share the space. */
    public void setTileSize(int size) {
        tileWidth = size;
        tileHeight = size;
        render();
    }

    public void setTileWidth(int width) {
        tileWidth = width;
        render();
    }

    public void setTileHeightDp(int heightDp) {
        tileHeight = dp(heightDp);
        render();
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        render();
    }

    /** 1 lets one day be picked; 0 lets none be. */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (mode != SELECTION_MODE_SINGLE) {
            selected = null;
        }
        render();
    }

    /** With SHOW_OTHER_MONTHS the grid also shows, greyed, the days of the months around this one. */
    public void setShowOtherDates(int flags) {
        showOtherDates = flags;
        render();
    }

    /** Selects the day and pages to its month. */
    public void setSelectedDate(LocalDate date) {
        selected = date;
        setMonth(date.withDayOfMonth(1));
        render();
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(month);
    }

    public void setCurrentDate(CalendarDay day) {
        setMonth(day.getDate().withDayOfMonth(1));
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void goToPrevious() {
        LocalDate previous = month.minusMonths(1);
        if (minimum == null || !previous.isBefore(minimum.withDayOfMonth(1))) {
            setMonth(previous);
        }
    }

    public void goToNext() {
        LocalDate next = month.plusMonths(1);
        if (maximum == null || !next.isAfter(maximum)) {
            setMonth(next);
        }
    }

    private void setMonth(LocalDate first) {
        if (first.equals(month)) {
            return;
        }
        month = first;
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, getCurrentDate());
        }
    }

    private boolean enabled(LocalDate day) {
        return (minimum == null || !day.isBefore(minimum)) && (maximum == null || !day.isAfter(maximum));
    }

    private void render() {
        topbar.setText(month.getYear() + "年" + month.getMonthValue() + "月");
        grid.removeAllViews();
        LinearLayout header = row();
        for (String name : WEEK_DAYS) {
            header.addView(tile(name, Color.GRAY), tileParams());
        }
        LocalDate day = month.minusDays(month.getDayOfWeek().getValue() % 7);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = row();
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                row.addView(dayTile(day), tileParams());
            }
            grid.addView(row);
        }
        grid.addView(header, 0);
    }

    private View dayTile(LocalDate day) {
        boolean inMonth = day.getMonthValue() == month.getMonthValue();
        if (!inMonth && (showOtherDates & SHOW_OTHER_MONTHS) == 0) {
            return tile("", Color.TRANSPARENT);
        }
        boolean enabled = inMonth && enabled(day);
        boolean isSelected = day.equals(selected);
        TextView tile = tile(String.valueOf(day.getDayOfMonth()),
                isSelected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
        if (isSelected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(selectionColor);
            tile.setBackground(circle);
        }
        if (enabled && selectionMode == SELECTION_MODE_SINGLE) {
            final LocalDate date = day;
            tile.setOnClickListener(v -> {
                selected = date;
                render();
                if (dateListener != null) {
                    dateListener.onDateSelected(this, CalendarDay.from(date), true);
                }
            });
        }
        return tile;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView tile(String text, int color) {
        TextView tile = new TextView(getContext());
        tile.setText(text);
        tile.setTextColor(color);
        tile.setGravity(Gravity.CENTER);
        return tile;
    }

    private LayoutParams tileParams() {
        int height = tileHeight == ViewGroup.LayoutParams.MATCH_PARENT ? dp(40) : tileHeight;
        return tileWidth == ViewGroup.LayoutParams.MATCH_PARENT
                ? new LayoutParams(0, height, 1) : new LayoutParams(tileWidth, height);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
