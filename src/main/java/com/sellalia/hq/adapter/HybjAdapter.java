/*
 * Renders quote rows as a table: a name column plus one value cell per field ID inside a
 * horizontal scroll view. Each cell's text, text color and optional background come from
 * precomputed StockItemData. setData keeps the caller's StockInfo list and builds names and
 * field-to-value SparseArrays in the same order, and getView reads all three by position. When the
 * context is a HybjActivity, each newly inflated row's scroll view is registered with it. A tap
 * opens the quote page and a long press the order page, both through openPage, which first stores
 * the stock as JSON under "hyinfo".
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.sellalia.hq.R;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.views.HScrollViewContract;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情报价 类似于表格形式  横向利用ScrollView 包裹
 */

public class HybjAdapter extends BaseAdapter {

    private Context context;
    private int width = 0;
    private List<Integer> filedIds;//字段
    /**
     * Set only when the context is a HybjActivity. Otherwise it stays null and scroll views are
     * not registered.
     */
    private HybjActivity activity;
    /**
     * Parallel to names and stockInfos: entry i maps each field ID to the formatted data for stock
     * i.
     */
    private List<SparseArray<StockItemData>> itemDataList = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<StockInfo> stockInfos;

    public HybjAdapter(Context context, int width, List<Integer> filedIds) {
        this.context = context;
        this.width = width;
        this.filedIds = filedIds;
        if (this.context instanceof HybjActivity) {
            this.activity = (HybjActivity) this.context;
        }
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockInfo stockInfo = stockInfos.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_hybj, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layoutMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
            // The row background is set once at inflation, since it does not vary by row.
            viewHolder.layoutMain.setBackgroundColor(convertView.getResources().getColor(R.color.white));
            viewHolder.scrollView = (HScrollViewContract) convertView.findViewById(R.id.hsvc);
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Done only on fresh inflation, so each scroll view is added once.
            if (activity != null) {
                activity.addScrollView(viewHolder.scrollView);
            }
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            //根据字段IDS数量动态加载布局
            int length = filedIds.size();
            for (int i = 0; i < length; i++) {
                TextView view = new TextView(context);
                // Each cell is width / 5 wide, e.g. 216 px for width 1080, so five cells span that
                // width and more fields extend past it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5, (int) DensityUtils.dp2px(context, 40));
                view.setLayoutParams(params);
                view.setGravity(Gravity.CENTER);
                viewHolder.groupLayout.addView(view);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.nameView.setText(names.get(position));
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        viewHolder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        HqUtil.showBDMarketDrawableLeft(context, viewHolder.nameView, stockInfo.market);
        int length = viewHolder.groupLayout.getChildCount();
        // The j-th child shows filedIds.get(j), so filedIds must still have an entry for every
        // cell built when the row was inflated.
        for (int j = 0; j < length; j++) {
            View view = viewHolder.groupLayout.getChildAt(j);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int filedId = filedIds.get(j);
                if (itemDataList.get(position) != null) {
                    StockItemData data = itemDataList.get(position).get(filedId);
                    String subText = data.stockItem;
                    int subColor = data.colorId;
                    textView.setText(subText);
                    textView.setTextColor(subColor);
                    TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
                    //有背景色时设置背景色
                    if (data.bgColorId != -1) {
                        textView.setBackgroundColor(itemDataList.get(position).get(filedId).bgColorId);
                    } else {
                        // Resetting to transparent keeps a recycled cell from showing the previous
                        // row's background.
                        textView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }
        //整条item点击及长按事件
        viewHolder.layoutMain.setOnClickListener(new MyItemClickListener(position));
        // Listeners are rebuilt on each bind because a recycled view may now show another
        // position.
        viewHolder.layoutMain.setOnLongClickListener(new MyItemLongClickListener(position));
        viewHolder.groupLayout.setOnClickListener(new MyItemClickListener(position));
        viewHolder.groupLayout.setOnLongClickListener(new MyItemLongClickListener(position));
        return convertView;
    }

    /**
     * index is 2 for taps and 4 for long presses. In the new quote mode 4 opens the order page and
     * any other value opens QLTrendKlineActivity. In the old mode index goes to SubMainActivity as
     * sub_index.
     */
    private void openPage(int position, int index) {
        StockInfo info = new StockInfo();
        info = stockInfos.get(position);
        ZxStockInfo zxstock = new ZxStockInfo();
        zxstock.name = info.zqmc_qq;
        zxstock.market = info.market;
        zxstock.zqdm = info.zqdm;
        // hytype is set for every stock here: stockType 0 gives "C" and any other value gives "P".
        zxstock.hytype = info.stockType == 0 ? "C" : "P";
        zxstock.priceTimes = info.priceTimes;
        zxstock.zqlb = info.zqlb;
        SPUtils sp = SPUtils.getInstance(context);
        // Stored before any navigation, so it is written even when the login page opens instead of
        // the order page.
        sp.putString("hyinfo" , new Gson().toJson(zxstock));
        Intent intent = null;
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (index != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                //未登录交易时先跳转登录页
                if (!QlMobileApp.getInstance().isTradeLogin) {
                    // Opens the login route with from_which_page 13 and request code 1, then
                    // returns without starting the order page. Navigation runs from activity,
                    // which is the HybjActivity context when there is one.
                    Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 13);
                    postcard.navigation(activity, 1);
                    return;
                }
                intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
            }
        } else {
            intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", index);
        }
        context.startActivity(intent);
    }

    public void setData(List<StockInfo> datas, int currentPage) {
        // A null list is ignored and the current rows stay.
        if (datas == null) {
            return;
        }
        names.clear();
        itemDataList.clear();
        // Keeps the caller's list itself. names and itemDataList are rebuilt from it in the same
        // order, so all three line up by position.
        stockInfos = datas;
        for (StockInfo data : datas) {
            //名字
            names.add(data.zqmc_qq);
            //获取行情数据
            SparseArray<StockItemData> stockItemSparseArray = HqFiledToObject.byKeyGetValue(context, data, filedIds);
            itemDataList.add(stockItemSparseArray);
        }
        notifyDataSetChanged();
    }

    //item点击事件
    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            openPage(this.position, 2);
        }
    }

    //item长按事件 进入下单
    private class MyItemLongClickListener implements View.OnLongClickListener {
        private int position;

        private MyItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            openPage(this.position, 4);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    }

    /**
     * Holds a row's views so that recycled rows reuse their name view, scroll view and dynamically
     * added cells.
     */
    public final class ViewHolder {
        public LinearLayout layoutMain;
        public LinearLayout groupLayout;
        public TextView nameView;
        public HScrollViewContract scrollView;
    }
}
