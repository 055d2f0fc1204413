/*
 * Backs a watch-list ListView. Each row shows a security name and a horizontally scrolling strip
 * of value columns, with one TextView for each id in columnIds. setData fills two lists that run
 * parallel to the StockInfo list: display names, and per-row SparseArrays of formatted values
 * keyed by field id. getView reads all three lists at the same position, so setData must run
 * before rows are drawn. Each newly inflated row's scroller is handed to the owning fragment
 * through registerScrollView. Taps and long presses go through openStockDetail, which stores the
 * chosen security as JSON under "hyinfo" and then starts a screen picked by the new-quote config
 * flag, the gesture and the trade login state.
 */
package com.sellalia.hq.adapter;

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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class ZxAdapter extends BaseAdapter {
    private ZxFragment fragment;
    private Context context;
    /**
     * Pixel width that sizes each value column at one fifth of it.
     */
    private int screenWidth = 0;
    private List<StockInfo> stockInfos;
    /**
     * Field ids in display order: the column TextView at index i shows field columnIds.get(i). The
     * ids are copied into this final list at construction and never changed afterwards, so every
     * row has the same column count.
     */
    private final List<Integer> columnIds = new ArrayList<>();
    /**
     * Kept index-aligned with stockInfos by setData, and getCount uses this list's size.
     */
    private List<String> names = new ArrayList<>();
    /**
     * One map per row from field id to display text and color, in the same order as names.
     */
    private List<SparseArray<StockItemData>> itemDataList = new ArrayList<>();
    /**
     * When true, long presses on rows whose market is below 18 do nothing.
     */
    private boolean hideTrade = false;  // 隐藏交易选项

    public ZxAdapter(Context context, int screenWidth, List<Integer> columnIds, ZxFragment fragment) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.columnIds.clear();
        this.columnIds.addAll(columnIds);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the StockInfo, so callers must index the data
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Fetched before the inflate branch because both new and recycled rows need the market for
        // the name's icon.
        StockInfo stockInfo = stockInfos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_zx, parent, false);
            holder = new ViewHolder();
            holder.layoutMain = convertView.findViewById(R.id.ll_main);

            holder.scrollView = convertView.findViewById(R.id.hsvc);
            // A new row is registered with the fragment only here, so a recycled row is not
            // registered a second time.
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.registerScrollView(holder.scrollView);
            }
            holder.groupLayout = convertView.findViewById(R.id.ll_group);
            holder.nameView = convertView.findViewById(R.id.tv_name);

            // 指数动态增加列
            for (int index = 0, size = columnIds.size(); index < size; index++) {
                TextView textView = new TextView(context);
                // Each column is screenWidth / 5 wide: for example, 1080 px gives 216 px, and the
                // height is 40 dp converted to pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 5, (int) DensityUtils.dp2px(context, 40));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(textView);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Name text, color, size and icon are reapplied on every bind because a recycled row still
        // carries the previous item's values.
        holder.nameView.setText(names.get(position));
        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        TextSizeUtils.setTextSize(holder.nameView, context, R.dimen.page_center_list_control_size);
        holder.nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        HqUtil.showBDMarketDrawableLeft(context, holder.nameView, stockInfo.market);

        // 添加整项的点击事件
        holder.layoutMain.setOnClickListener(new MyItemClickListener(position));
        holder.layoutMain.setOnLongClickListener(new MyItemLongClickListener(position));

        // 设置数据列区域的点击事件
        holder.groupLayout.setOnClickListener(new MyItemClickListener(position));
        holder.groupLayout.setOnLongClickListener(new MyItemLongClickListener(position));

        // 对其他动态增加的列赋值
        int columnIndex = holder.groupLayout.getChildCount();
        for (int index = 0; index < columnIndex; index++) {
            View groupItem = holder.groupLayout.getChildAt(index);
            if (groupItem instanceof TextView) {
                TextView textView = (TextView) groupItem;
                int fieldId = columnIds.get(index);

                // When this row's value map is null, the column texts are left as they were.
                if(itemDataList.get(position) != null) {
                    StockItemData data = itemDataList.get(position).get(fieldId);
                    textView.setText(data.stockItem);
                    // colorId goes straight to setTextColor, so it is used as an ARGB color value
                    // rather than a resource id.
                    textView.setTextColor(data.colorId);
                    TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
                }
            }
        }
        return convertView;
    }

    private class MyItemClickListener implements View.OnClickListener{
        private int position;

        private MyItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Menu index 2 opens the trend/K-line screen in new-quote mode, or becomes sub_index 2
            // otherwise.
            openStockDetail(position, 2);
        }
    }
    /**
     * 隐藏交易选项
     */
    public void setHideTrade(boolean hideTrade){
        this.hideTrade = hideTrade;
    }

    private class MyItemLongClickListener implements View.OnLongClickListener {
        private int position;

        private MyItemLongClickListener(int position){
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Menu index 4 leads to the order path: OrderActivity, or the login route when trading
            // is not logged in.
            openStockDetail(position, 4);
            // Returning true consumes the long press, so no click follows when the finger is lifted.
            return true;
        }
    }

    /**
     * Copies name, market, code, price scale and category from the row into a ZxStockInfo and
     * saves it as JSON under "hyinfo" before any screen starts. With isNewHq on, index 2 opens
     * QLTrendKlineActivity and index 4 opens OrderActivity or the ARouter login route. With
     * isNewHq off, SubMainActivity receives the index as "sub_index".
     */
    private void openStockDetail(int position, int menuPos) {
        StockInfo stockInfo = stockInfos.get(position);
        // The check happens before anything is saved. For example, a long press on market 1 with
        // hideTrade true returns at once, while markets 18 and above always continue.
        if(stockInfo.market < 18 && menuPos == 4 && hideTrade){
            return;
        }
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = stockInfo.zqmc_qq;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.priceTimes = stockInfo.priceTimes;
        // Only markets 18 and 19 get a type: stockType 0 becomes "C" and any other value becomes
        // "P".
        if (stockInfo.market == 18 || stockInfo.market == 19) {
            zxStockInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
        }
        zxStockInfo.zqlb = stockInfo.zqlb;
        // Saved before branching, so the login path also leaves this entry stored.
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
        Intent intent;
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()){
            if (menuPos != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                if (!QlMobileApp.getInstance().isTradeLogin) {
                    Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page",13);
                    // The login screen is started from the fragment's activity with request code 1,
                    // or from the context when there is no fragment.
                    if (fragment != null) {
                        postcard.navigation(fragment.getActivity(),1);
                    } else {
                        postcard.navigation(context);
                    }
                    // Returns because the login screen was already launched by ARouter and no
                    // intent was built.
                    return;
                } else {
                    intent = new Intent(context, OrderActivity.class);
                    intent = HqUtil.getIntent(intent);
                }
            }
        }else {
            intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", menuPos);
        }
        context.startActivity(intent);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise both derived lists are rebuilt
     * in the new list's order, so index i of all three lists refers to the same security.
     */
    public void setData(List<StockInfo> stockInfos) {
        if(stockInfos == null){
            return;
        }
        names.clear();
        itemDataList.clear();
        this.stockInfos = stockInfos;
        for (StockInfo item : stockInfos) {
            // Names are written into the caller's StockInfo objects. In one mode a non-empty
            // HqUtil name replaces zqmc_qq; in the other, a KCB or CYB security with a uwvCode
            // gets "-" plus that code appended.
            if(QlMobileApp.getInstance().mConfigInfo.isUseHqStockName()){
                String stockName = HqUtil.getStockName(item);
                if(!TextUtils.isEmpty(stockName)){
                    item.zqmc_qq = stockName;
                }
            }else {
                // 根据代码查找其他
                KcbCybItem kcbItem = null;
                if (KcbCybUtil.isKCB(item.market, item.zqlb)) {
                    kcbItem = KcbSqlManager.getInstance().queryByStockCode(item.zqdm);
                } else if (KcbCybUtil.isCYB(item.market, item.zqlb)) {
                    kcbItem = CybSqlManager.getInstance().queryCybItem(item.zqdm);
                }
                if (kcbItem != null && !TextUtils.isEmpty(kcbItem.uwvCode)) {
                    item.zqmc_qq = item.zqmc_qq + "-" + kcbItem.uwvCode;
                }
            }

            names.add(item.zqmc_qq);
            // Values are built for exactly the configured field ids, which are the keys getView
            // looks up.
            SparseArray<StockItemData> dataArray = HqFiledToObject.byKeyGetValue(context, item, columnIds);
            itemDataList.add(dataArray);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 重用控制
     */
    public final class ViewHolder {
        public LinearLayout layoutMain; // 最外侧的总布局
        public HScrollViewZx scrollView; // 左右滑动
        public LinearLayout groupLayout; // 动态增加的数据列所在的布局
        public TextView nameView;
    }
}
