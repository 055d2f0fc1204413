/*
 * A popup anchored to the bottom of the screen, with a wheel for picking one string from a list,
 * plus a title, an OK button and a Cancel button. One instance is held in a static field:
 * getInstance builds it only when none exists, and onClick clears it after dismissing. Wheel
 * changes update selectedIndex and the adapter's current index. OK reports the item at
 * selectedIndex to the listener, and either button closes the window.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.hq.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class ChooseSingleItemPopUpWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Reset only in onClick. A window closed any other way, such as by touching outside, is still
     * returned by getInstance with its old items and listener.
     */
    private static ChooseSingleItemPopUpWindow instance;
    private OnSelectItemListener listener;
    private ChooseSingleItemAdapter adapter;
    private List<String> items;
    private WheelView wheelView;
    private Context context;
    private int selectedIndex = 0;
    private View contentView;

    /**
     * Private; callers go through getInstance. The window is focusable and outside-touchable, so a
     * tap outside it closes it.
     */
    private ChooseSingleItemPopUpWindow(Context context, List<String> newItems, OnSelectItemListener listener, int selectedIndex, String title) {
        items = new ArrayList<>();
        this.context = context;
        this.items = newItems;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        View btnOk = contentView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        View btnCancel = contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.isEmpty(title) ? "" : title);
        wheelView = (WheelView) contentView.findViewById(R.id.wheel);

        initAdapter();
        // Three wheel rows are visible at once.
        wheelView.setVisibleItems(3); // Number of items
        // selectedIndex must lie within items; otherwise items.get in onClick fails when OK is
        // pressed.
        this.selectedIndex = selectedIndex;
        wheelView.setCurrentItem(this.selectedIndex);
        wheelView.addChangingListener(this);
        adapter.setCurrentIndex(this.selectedIndex);
    }

    /**
     * Arguments take effect only when a new window is created. For example, a second call with a
     * different list while a window exists returns the first window unchanged.
     */
    public static ChooseSingleItemPopUpWindow getInstance(Context context, List<String> newItems, OnSelectItemListener listener, int selectedIndex, String title) {
        if (instance == null) {
            instance = new ChooseSingleItemPopUpWindow(context, newItems, listener, selectedIndex, title);
        }
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the callback but still dismisses the window and clears the instance.
        if (v.getId() == R.id.btnOk) {
            if (listener != null) {
                listener.onItemSelected(items.get(selectedIndex), selectedIndex);
            }
        }
        dismiss();
        instance = null;
    }

    private void initAdapter() {
        // Starts the adapter at item 0, with 20 and 16 passed as its maximum and minimum text
        // sizes; the constructor then moves the wheel and the adapter to the requested index.
        adapter = new ChooseSingleItemAdapter(context, items, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Takes the wheel's current item rather than newValue; both values are logged.
        selectedIndex = wheel.getCurrentItem();
        L.d("cur:" + selectedIndex + "new:" + newValue);
        adapter.setCurrentIndex(selectedIndex);
    }

    /**
     * 点击选择事件
     */
    public interface OnSelectItemListener {
        void onItemSelected(String text, int index);
    }

    /**
     * 滚轮选择适配器
     */
    private class ChooseSingleItemAdapter extends AbstractWheelTextAdapter {
        private List<String> items;

        protected ChooseSingleItemAdapter(Context context, List<String> items, int currentItem, int maxTextSize, int minTextSize) {
            super(context, R.layout.ql_item_textview, 0, currentItem, maxTextSize, minTextSize);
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
            // Concatenating with an empty string turns a null entry into the text null.
            return "" + items.get(index);
        }
    }

    /**
     * Works as a toggle: calling it while the window is shown dismisses it instead, without
     * clearing instance.
     */
    public void show(View parent) {
        if (!isShowing()) {
            // Only on API 21 is the window raised by the navigation bar height from DensityUtils;
            // on other versions it sits at the bottom edge.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }

    }
}
