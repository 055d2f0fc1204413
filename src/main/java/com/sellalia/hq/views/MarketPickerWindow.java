/*
 * Shows a bottom popup with a wheel of three market names and OK and Cancel buttons. Wheel changes
 * keep selectedMarket in step with the current item. OK passes that value to the
 * OnSelectMarketListener, and either button closes the popup. A single instance lives in a static
 * field: getInstance builds it on the first call, and later calls return it, ignoring their
 * context and title.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Color;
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

import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.hq.R;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 市场选择对话框
 */
public class MarketPickerWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Gates release: after one release it becomes false, so later releases do nothing until
     * setKeepInstance(true).
     */
    private static boolean keepInstance = true;
    /**
     * Holds the context of the call that created it until release clears it.
     */
    private static MarketPickerWindow instance;
    private String selectedMarket;
    private WheelView wv_markets;
    private MarketTextAdapter adapter;
    private ArrayList<String> markets = new ArrayList<String>();
    private Context context;
    private View contentView;
    private OnSelectMarketListener selectListener;

    private MarketPickerWindow(Context context, String title) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so touches outside the focusable popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        contentView.findViewById(R.id.btnOk).setOnClickListener(this);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
        TextView tv_title = ((TextView) contentView.findViewById(R.id.tv_title));
        // A null or empty title shows blank.
        tv_title.setText(StringUtils.isEmpty(title) ? "" : title);

        wv_markets = (WheelView) contentView.findViewById(R.id.wheel);
        // The list and adapter must exist before setCurrentItem picks an item.
        initMarkets();
        wv_markets.setVisibleItems(3);
        wv_markets.setCurrentItem(0);
        wv_markets.addChangingListener(this);
    }

    public static MarketPickerWindow getInstance(Context context, String title) {
        if (instance == null) {
            instance = new MarketPickerWindow(context, title);
        }
        return instance;
    }

    /**
     * For example, with keepInstance true this clears the instance and sets the flag to false; a
     * second call then leaves the instance in place.
     */
    public static void release() {
        if (keepInstance) {
            instance = null;
            keepInstance = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses; selectedMarket keeps its last wheel value for the next OK.
        if (v.getId() == R.id.btnOk) {
            if (selectListener != null) {
                selectListener.onMarketSelected(selectedMarket);
            }
        }
        dismiss();
    }

    public static void setKeepInstance(boolean isKeep) {
        keepInstance = isKeep;
    }

    /**
     * Moves the wheel to the first name equal to market; an unknown or null name leaves it
     * unchanged.
     */
    public void selectMarket(String market) {
        int index = 0;
        for (String m : markets) {
            if (TextUtils.equals(m, market)) {
                wv_markets.setCurrentItem(index);
                return;
            }
            index++;
        }
    }

    private void initMarkets() {
        markets.clear();
        markets.add("全部");
        markets.add("上海");
        markets.add("深圳");
        adapter = new MarketTextAdapter(context, markets, 0, 20, 16);
        wv_markets.setViewAdapter(adapter);
        // Matches the wheel's starting item 0, so OK without scrolling reports the first entry.
        selectedMarket = markets.get(0);
    }

    public void toggle(View parentView) {
        if (!isShowing()) {
            // On API 21 the popup is lifted by the navigation bar height.
            if (Build.VERSION.SDK_INT == 21) {
                this.showAtLocation(parentView, Gravity.BOTTOM, 0,
                        DensityUtils.getNavigationBarHeight(context));
            } else {
                this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        } else {
            this.dismiss();
        }
    }

    public void setSelectListener(OnSelectMarketListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the text of the wheel's current item, then passes the new index to the adapter.
        selectedMarket = (String) adapter.getItemText(wheel.getCurrentItem());
        adapter.setCurrentIndex(newValue);
    }

    public interface OnSelectMarketListener {
        void onMarketSelected(String market);
    }

    private class MarketTextAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> items;

        protected MarketTextAdapter(Context context, ArrayList<String> items, int current,
                                    int maxsize, int textSize) {
            // Items render in the tvContent view of ql_item_textview; current, maxsize and
            // textSize go to the base adapter.
            super(context, R.layout.ql_item_textview, 0, current, maxsize, textSize);
            this.items = items;
            setItemTextResource(R.id.tvContent);
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenation turns a null item into the text "null".
            return "" + items.get(index);
        }
    }
}
