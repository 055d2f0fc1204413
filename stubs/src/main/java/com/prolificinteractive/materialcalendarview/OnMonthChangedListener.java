// Stand-in for MaterialCalendarView's OnMonthChangedListener (see CalendarDay).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
