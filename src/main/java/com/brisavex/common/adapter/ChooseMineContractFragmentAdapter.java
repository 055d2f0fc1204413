/*
 * Lists contracts so the user can pick one to trade. setStocks derives each row's name and
 * per-column cell data from its StockInfo and marks the row whose code matches the contract saved
 * under "hyinfo". getView binds names and cells, shading the marked row only in selectable mode.
 * Tapping a row whose code has at least seven characters writes it under "hyinfo" as a
 * ZxStockInfo; in selectable mode it posts a SELECT_CONTRACT event and rebuilds the rows,
 * otherwise it opens the order screen or sets result 989 and may close the activity. Shorter codes
 * get a notice dialog instead.
 */
package com.brisavex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.fragment.ChooseMineContractFragment;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：选择标的页适配器
 */
public class ChooseMineContractFragmentAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    /**
     * Holds the last non-null list given to setStocks; getView and the click handler index into it
     * by position.
     */
    private List<StockInfo> stocks;
    private int columnWidth = 0;
    /**
     * Parallel to names and stocks: entry n holds the cell data for stocks[n], keyed by column
     * key.
     */
    private List<SparseArray<StockItemData>> rowData = new ArrayList<>();
    /**
     * getCount reads this list, so rows appear only after setStocks has filled it.
     */
    private List<String> names = new ArrayList<>();
    private List<Integer> columns;
    private ChooseMineContractFragment fragment;
    public DialogUtils dialog;
    /**
     * When true, rows highlight the saved contract and a tap stays on this screen instead of
     * leaving it.
     */
    private boolean selectable = false;
    /**
     * Reloaded from storage at the start of each setStocks call.
     */
    private ZxStockInfo savedInfo;
    public OnChooseMineContraceLisener listener;

    public ChooseMineContractFragmentAdapter(Context context, Activity activity, int columnWidth, List<Integer> columns, ChooseMineContractFragment fragment,
                                        boolean selectable, OnChooseMineContraceLisener listener) {
        this.context = context;
        this.activity = activity;
        this.columnWidth = columnWidth;
        this.columns = columns;
        this.fragment = fragment;
        this.selectable = selectable;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the StockInfo at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final StockInfo info = stocks.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_zx, parent, false);
            holder = new ViewHolder();
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // Cells are created once per inflated row, one per column key; later binds only change
            // their text and colour.
            int size = columns.size();
            for (int i = 0; i < size; i++) {
                TextView cellView = new TextView(context);
                // Each cell gets a fifth of the column width, e.g. 1000 px gives 200 px cells.
                cellView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                cellView.setGravity(Gravity.CENTER);
                holder.group.addView(cellView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // isCurrentSelect is computed in setStocks by comparing codes with the saved contract.
        if (selectable) {
            if (info != null && info.isCurrentSelect) {
                holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_divider));
            } else {
                holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        holder.nameView.setText(names.get(position));
        if (info != null) {
            HqUtil.showBDMarketDrawableLeft(context, holder.nameView, info.market);
        }
        // Fresh listeners on each bind keep the captured position in step with the row now shown;
        // the row and the cell group both get them, so a tap on either reaches the same handler.
        holder.rowLayout.setOnClickListener(new MyItemClickListener(position));
        holder.rowLayout.setOnLongClickListener(new MyItemLongClickListener(position));
        holder.group.setOnClickListener(new MyItemClickListener(position));
        holder.group.setOnLongClickListener(new MyItemLongClickListener(position));
        for (int i = 0; i < holder.group.getChildCount(); i++) {
            View view = holder.group.getChildAt(i);
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Child i of the group was created for columns[i], so child order and key order
                // line up.
                int key = columns.get(i);
                if (rowData.get(position) != null) {
                    StockItemData itemData = rowData.get(position).get(key);
                    if (itemData != null) {
                        text.setText(itemData.stockItem);
                        // colorId goes straight to setTextColor, so it must hold a colour value
                        // rather than a resource id.
                        text.setTextColor(itemData.colorId);
                    }
                }
            }
        }
        return convertView;
    }

    public void setSelectable(boolean selectable) {
    }

    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            StockInfo stockInfo = stocks.get(position);
            // Codes under seven characters are refused with a notice, e.g. a six-character code
            // shows the dialog while an eight-character code continues.
            if (stockInfo.zqdm.length() < 7) {
                showDialog("提示", "不能选择股票标的下单。");
            } else {

                ZxStockInfo zxInfo = new ZxStockInfo();
                zxInfo.name = stockInfo.zqmc_qq;
                zxInfo.market = stockInfo.market;
                zxInfo.zqdm = stockInfo.zqdm;
                // stockType 0 maps to "C", any other value maps to "P".
                zxInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
                zxInfo.priceTimes = stockInfo.priceTimes;
                zxInfo.zqlb = stockInfo.zqlb;

                // Stored as JSON under "hyinfo"; getSavedInfo parses the "hyinfo" entry from the
                // app's spUtils each time setStocks runs.
                SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxInfo));
                if (selectable) {
                    // The event is posted only when a listener was passed to the constructor.
                    if (listener != null) {
                        EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.SELECT_CONTRACT, null));
                    }
                    // Clears every flag, then setStocks recomputes them against the contract just
                    // written, so only rows with the tapped code end up highlighted.
                    Iterator<StockInfo> iterator = stocks.iterator();
                    while (iterator.hasNext()) {
                        StockInfo info = iterator.next();
                        info.isCurrentSelect = false;
                    }
                    setStocks(stocks);
                } else {
                    // With the new quote config the order screen is started with the intent
                    // prepared by HqUtil.getIntent; otherwise the calling activity receives result
                    // code 989.
                    if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                        Intent intent = new Intent(context, OrderActivity.class);
                        intent = HqUtil.getIntent(intent);
                        context.startActivity(intent);
                    } else {
                        activity.setResult(989);
                    }
                    // The activity closes after the choice unless getQSIDFromMIniFile returns 9.
                    if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 9) {
                        activity.finish();
                    }
                }
            }
        }
    }

    private class MyItemLongClickListener implements View.OnLongClickListener {

        private MyItemLongClickListener(int position) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    public static final class ViewHolder {
        public LinearLayout group;
        public TextView nameView;
        public HScrollViewZx scrollView;
        public LinearLayout rowLayout;
    }

    public void setStocks(List<StockInfo> stocks) {
        // The saved contract is reloaded before the null check, so even a null call refreshes
        // savedInfo.
        savedInfo = getSavedInfo();
        // A null list keeps the previous rows and the previous stocks reference.
        if (stocks == null) {
            return;
        }
        // names and rowData are rebuilt together so their indexes stay aligned with stocks.
        names.clear();
        rowData.clear();
        this.stocks = stocks;
        // A row is marked only when both codes are non-empty and equal; an empty saved code marks
        // nothing.
        for (StockInfo info : stocks) {
            //确定标的选中状态
            info.isCurrentSelect = savedInfo != null && !StringUtils.isEmpty(savedInfo.zqdm) && !StringUtils.isEmpty(info.zqdm) && StringUtils.equals(savedInfo.zqdm, info.zqdm);
            names.add(info.zqmc_qq);
            // Cell data is computed once here per stock, so getView only looks it up by key.
            SparseArray<StockItemData> itemDatas = HqFiledToObject.byKeyGetValue(context, info, columns);
            rowData.add(itemDatas);
        }
        notifyDataSetChanged();
    }

    public ZxStockInfo getSavedInfo() {
        String saveHyInfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        // A missing or empty entry yields null, so setStocks marks no row as selected.
        if (TextUtils.isEmpty(saveHyInfo)) {
            return null;
        } else {
            return new Gson().fromJson(saveHyInfo, ZxStockInfo.class);
        }
    }

    public void showDialog(String title, String msg) {
        // Any exception while building or showing the dialog is logged instead of propagated.
        try {
            dialog = new DialogUtils(activity, title, msg, null, true);
            dialog.show();
            // The callback is attached after show; both buttons just dismiss the dialog.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    public interface OnChooseMineContraceLisener {

    }
}
