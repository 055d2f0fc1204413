/*
 * Shows a popup at the bottom of the screen with a wheel of menu entries, and reports the entry
 * confirmed with the OK button. One window is kept in a static field: getInstance builds it only
 * when that field is empty, and otherwise returns the existing window and ignores the new context,
 * menus and title. The constructor turns each TypeTmenu into a display name, gives the names to
 * the wheel adapter and listens for wheel changes, which keep selectedIndex in step with the
 * wheel. release clears the static window only while canReset is true and then turns canReset off,
 * so setCanReset(true) must be called before a later release has any effect.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class StockPickerWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    private WheelView wheelView;
    private Context context;

    private StockTextAdapter adapter;

    /**
     * Index into both menus and menuNames, which hold the entries in the same order; it starts at
     * 0 to match the wheel's first item.
     */
    private int selectedIndex = 0;

    private List<TypeTmenu> menus = new ArrayList<>();
    private ArrayList<String> menuNames = new ArrayList<>();

    private View contentView;

    private OnSelectStockListener selectListener;
    private static StockPickerWindow instance;

    /**
     * Static, so a single flag governs every release call; it starts true, which allows one
     * release before setCanReset(true) is needed again.
     */
    private static boolean canReset = true;

    private StockPickerWindow(Context context, List<TypeTmenu> menus, String title) {
        this.context = context;
        this.menus = menus;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口布局
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为灰色
        ColorDrawable dw = new ColorDrawable(0xFF888888);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        // 刷新状态
        this.update();

        // 确定和取消
        contentView.findViewById(R.id.btnOk).setOnClickListener(this);
        // Cancel goes through the same onClick as OK; the switch handles only btnOk, so cancel
        // just dismisses.
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this::onClick);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.isEmpty(title) ? "" : title);
        // 滚轮
        wheelView = contentView.findViewById(R.id.wheel);
        // Must run after wheelView has been found, because it installs the adapter on the wheel.
        refreshMenuNames();
        wheelView.setVisibleItems(3); // Number of items
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(this);
    }

    public static StockPickerWindow getInstance(Context context, List<TypeTmenu> menus, String title) {
        // A later call with different menus returns the window built from the first ones, until
        // release has cleared the field.
        if (instance == null) {
            instance = new StockPickerWindow(context, menus, title);
        }
        return instance;
    }

    public static void release() {
        if (canReset) {
            instance = null;
            canReset = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                if (selectListener != null) {
                    // selectedIndex is updated by onChanged; if the wheel was never moved it is
                    // still 0, so the first entry is reported.
                    selectListener.onSelect(menus.get(selectedIndex));
                }
                break;
        }

        // Every click closes the popup; for OK the listener is called first.
        dismiss();
    }

    public static void setCanReset(boolean canReset) {
        StockPickerWindow.canReset = canReset;
    }

    /**
     * Matches against the display names, so for an entry with a code the type must include that
     * code: an entry with name " Foo " and code "X" is matched only by "Foo(X)". With no match the
     * wheel stays where it is.
     */
    public void selectItem(String type) {
        int index = 0;
        for (String menu : menuNames) {
            if (TextUtils.equals(menu, type)) {
                wheelView.setCurrentItem(index);
                break;
            }
            index++;
        }
    }

    private void refreshMenuNames() {
        menuNames.clear();
        for (TypeTmenu menu : menus) {
            // An empty code gives just the trimmed name; otherwise the code is appended in
            // parentheses.
            if(StringUtils.isEmpty(menu.code)) {
                menuNames.add(menu.name.trim());
            }else{
                menuNames.add(menu.name.trim() + "(" + menu.code + ")");
            }
        }
        // onChanged calls setCurrentIndex on this adapter, so this field must be set before the
        // wheel can change.
        adapter = new StockTextAdapter(context, menuNames, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
    }

    public void show(View view) {
        // Works as a toggle: calling it while the popup is showing dismisses it.
        if (!isShowing()) {
            // Android 5.0 下底部偏移导航栏高度
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Only on API level 21 is the popup raised by the height of the navigation bar;
                // every other level anchors it at the very bottom.
                this.showAtLocation(view, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        } else {
            this.dismiss();
        }
    }

    private class StockTextAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> items;

        protected StockTextAdapter(Context context, ArrayList<String> items, int current, int max, int size) {
            super(context, R.layout.ql_item_textview, 0, current, max, size);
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
            return (items == null) ? 0 : items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {

            return "" + items.get(index);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item instead of using newValue, and passes the same index to
        // the adapter.
        selectedIndex = wheel.getCurrentItem();

        L.d("cur:" + selectedIndex + "new:" + newValue);

        adapter.setCurrentIndex(selectedIndex);
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        selectListener = listener;
    }

    public interface OnSelectStockListener {
        void onSelect(TypeTmenu stock);
    }
}
