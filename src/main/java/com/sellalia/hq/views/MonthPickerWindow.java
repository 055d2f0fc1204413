/*
 * A bottom-anchored popup with a scrolling wheel of month entries, built from the dateList of a
 * TypeTmenu. Each entry joins DateUtils.convertYearMonth of a date value with the
 * DateUtils.daysBetween count from that value to the current date, plus the 天 suffix. One static
 * instance is shared: getInstance builds it on the first call and rebinds context, menu and title
 * on later calls. Turning the wheel updates selectedIndex through onChanged, and the OK button
 * passes that index to the listener. Either button then closes the popup.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.hq.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;

/**
 * 月份选择
 */
public class MonthPickerWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Shared across callers and kept statically, so it keeps the context from the most recent
     * getInstance call until reset() clears it.
     */
    private static MonthPickerWindow instance;
    private WheelView wheelView;
    private StockTextAdapter adapter;
    private Context context;
    private View contentView;

    private TextView titleView;
    private String title;

    /**
     * Written only in onChanged, so it follows the wheel only through that callback and is what OK
     * reports.
     */
    private int selectedIndex = 0;
    private TypeTmenu typeMenu;
    /**
     * Static gate for reset(): reset only acts while this is true and then sets it to false, so a
     * second reset does nothing until setReusable(true) is called.
     */
    private static boolean reusable = true;     //是否重复使用

    private ArrayList<String> items = new ArrayList<String>();
    private OnSelectStockListener selectListener;

    private MonthPickerWindow(Context context, TypeTmenu typeMenu, String title) {
        this.context = context;
        this.typeMenu = typeMenu;
        this.title = title;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the background drawable set below, lets
        // a tap outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        contentView.findViewById(R.id.btnOk).setOnClickListener(this);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        wheelView = (WheelView) contentView.findViewById(R.id.wheel);

        // Must run after titleView and wheelView are looked up, since setupWheel writes to both.
        setupWheel();
    }

    /**
     * Later calls ignore the chance to build a fresh window and only refresh data on the existing
     * one, so the layout is inflated once per instance.
     */
    public static MonthPickerWindow getInstance(Context context, TypeTmenu typeMenu, String title) {
        if (instance == null) {
            instance = new MonthPickerWindow(context, typeMenu, title);
        } else {
            instance.updateData(context, typeMenu, title);
        }
        return instance;
    }

    /**
     * Clears the shared instance only when reusable is true, so the next getInstance builds a new
     * window.
     */
    public static void reset() {
        if (reusable) {
            instance = null;
            reusable = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only OK calls the listener; Cancel or any other click still dismisses.
        if (v.getId() == R.id.btnOk) {
            if (selectListener != null)
                selectListener.onSelect(selectedIndex);
        }
        dismiss();
    }

    private void updateData(Context context, TypeTmenu typeMenu, String title) {
        this.context = context;
        this.typeMenu = typeMenu;
        this.title = title;
        setupWheel();
    }

    /**
     * 是否重复使用
     *
     * @param reusable true:重复使用  false：不重复使用
     */
    public static void setReusable(boolean reusable) {
        MonthPickerWindow.reusable = reusable;
    }

    /**
     * Linear search for the first entry with equal text. The text must include the days suffix
     * added in setupWheel, and if nothing matches the wheel is left unchanged.
     */
    public void selectItem(String item) {
        int index = 0;
        for (String mItem : this.items) {
            if (TextUtils.equals(mItem, item)) {
                wheelView.setCurrentItem(index);
                return;
            }
            index++;
        }
    }

    private void setupWheel() {
        titleView.setText(StringUtils.isEmpty(title) ? "" : title);
        // The adapter below is handed this same list, so clearing and refilling it here changes
        // what the wheel shows.
        items.clear();
        for (Integer i : typeMenu.dateList) {
            // String.valueOf(i) is passed as the start date and DateUtils.getCurDate() as the end
            // date of the day count.
            String item = DateUtils.convertYearMonth(i) + "(" + DateUtils.daysBetween(String.valueOf(i), DateUtils.getCurDate()) + "天)";
            items.add(item);
        }

        // A new adapter is built on every rebuild. It starts at index 0 and uses the 20 and 16
        // size values.
        adapter = new StockTextAdapter(context, items, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(3);
        // Resets the wheel to the first entry after each rebuild.
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(this);
    }

    public void showAt(View view) {
        // Acts as a toggle: it shows the popup when hidden and dismisses it when already showing.
        if (!this.isShowing()) {
            // Only on API 21 is the popup lifted by the navigation bar height. Every other version
            // places it at the bottom edge.
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(view, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    public void setOnSelectStockListener(OnSelectStockListener selectStockListener) {
        this.selectListener = selectStockListener;
    }


    public interface OnSelectStockListener {
        void onSelect(int index);
    }

    /**
     * 滚轮内容改变事件
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Takes the index from the wheel itself rather than from newValue; both are passed to the
        // debug call below.
        selectedIndex = wheel.getCurrentItem();

        L.d("cur:" + selectedIndex + "new:" + newValue);
        // Tells the adapter which index is current after each change.
        adapter.setCurrentIndex(selectedIndex);
    }

    /**
     * Adapter for strings
     */
    private class StockTextAdapter extends AbstractWheelTextAdapter {
        /**
         * Holds the outer window's list, not a copy.
         */
        private ArrayList<String> items;

        protected StockTextAdapter(Context context, ArrayList<String> items, int current,
                                   int maxsize, int minsize) {
            super(context, R.layout.ql_item_textview, 0, current, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // A null list counts as zero items.
            return items == null ? 0 : items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenation turns a null entry into the text "null".
            return "" + items.get(index);
        }
    }
}
