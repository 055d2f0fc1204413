/*
 * Shows a bottom popup with a three-row wheel for picking one stock from a list, and reports the
 * pick to a registered listener. The window is a process-wide singleton: getInstance builds it
 * once from the first context, list and title, and later calls return that same window and ignore
 * their arguments until resetInstance clears it. The constructor filters the list into parallel
 * name and stock lists that feed the wheel adapter. Wheel changes keep selectedIndex current, and
 * the OK button hands the stock at that index to the listener.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class HyInforPickerWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    private View contentView;
    private Context context;
    private WheelView wheelView;

    /**
     * Shared across all callers; holds the window built by the first getInstance call.
     */
    private static HyInforPickerWindow instance;
    /**
     * Wheel position of the current pick. It indexes shownStocks, not stocks, and starts at 0 to
     * match setCurrentItem(0) in the constructor.
     */
    private int selectedIndex = 0;
    private List<ZxStockInfo> stocks = new ArrayList<>();
    private ArrayList<String> stockNames = new ArrayList<>();
    /**
     * Kept in the same order as stockNames, so wheel row i always maps to shownStocks.get(i).
     */
    private List<ZxStockInfo> shownStocks = new ArrayList<>();
    private OnSelectStockListener listener;

    public interface OnSelectStockListener {
        public void onStockSelected(ZxStockInfo stcok);
    }

    private HyInforPickerWindow(Context context, List<ZxStockInfo> stocks, String title) {
        this.context = context;
        this.stocks = stocks;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        contentView.findViewById(R.id.btnOk).setOnClickListener(this);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(StringUtils.isEmpty(title) ? "" : title);
        wheelView = (WheelView) contentView.findViewById(R.id.wheel);
        // Builds the filtered lists and attaches the adapter, so it has to run after wheelView is
        // looked up.
        refreshAdapter();
        wheelView.setVisibleItems(3);
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(this);
    }

    public static HyInforPickerWindow getInstance(Context context, List<ZxStockInfo> stocks, String title) {
        if (instance == null) {
            instance = new HyInforPickerWindow(context, stocks, title);
        }
        return instance;
    }

    //释放实例
    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            // The bounds check covers an empty list: if every stock was filtered out, shownStocks
            // is empty, 0 < 0 fails, and the window closes without a callback.
            if (listener != null && selectedIndex < shownStocks.size()) {
                listener.onStockSelected(shownStocks.get(selectedIndex));
            }
        }
        // Both OK and Cancel close the window, so it never stays open after a button press.
        dismiss();
    }

    private void refreshAdapter() {
        stockNames.clear();
        shownStocks.clear();
        // Null stocks and stocks with an empty name are skipped, and the two lists only ever grow
        // together. For stocks [A, null, B] the wheel shows A and B, and row 1 yields B.
        for (ZxStockInfo s : stocks) {
            if (s != null && !StringUtils.isEmpty(s.name)) {
                stockNames.add(s.name.trim());
                shownStocks.add(s);
            }
        }
        adapter = new StockTextAdapter(context, stockNames, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
    }

    public void showPopup(View parent) {
        // Acts as a toggle: calling it while the popup is already showing closes it instead.
        if (!this.isShowing()) {
            // On API 21 the popup is lifted above the navigation bar
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        this.listener = listener;
    }

    private StockTextAdapter adapter;

    private class StockTextAdapter extends AbstractWheelTextAdapter {

        private ArrayList<String> items;

        protected StockTextAdapter(Context context, ArrayList<String> items, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.ql_item_textview, 0, currentItem, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // A null item list is treated as an empty wheel rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + items.get(index);
        }
    }

    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {
        // Reads the position back from the wheel rather than using newValue; both values are
        // logged side by side.
        selectedIndex = wheelView.getCurrentItem();
        L.d("cur:" + selectedIndex+"new:"+newValue);
        // Passes the new index on to the adapter, which was created with current item 0.
        adapter.setCurrentIndex(selectedIndex);
    }
}
