/*
 * A horizontal stock header showing the latest price with an up or down arrow, the change, the
 * range, and a grid of label/value cells. updateHeader does all the work. It picks the previous
 * close, formats and colours the price, and sets the grid to 2 or 3 columns. It then rebuilds the
 * grid cells from a section of the app's quote config. Each cell keeps a config key and the
 * StockInfo, and the adapter turns them into text through StockProcess.processHqByKey.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockProcess;

import java.util.ArrayList;
import java.util.List;

public class QlgStockHeadView extends LinearLayout {
    private TextView nowPriceView;
    private TextView changeView;
    private TextView rangeView;
    private GridView headerGrid;
    private Adapter<StockHeaderItem> headerAdapter = null;
    /**
     * Reused on each update: cleared and refilled, then passed to the adapter.
     */
    private List<StockHeaderItem> headerItems = new ArrayList<>();
    private Context context;

    public QlgStockHeadView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QlgStockHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }



    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.qlg_view_header_stock, this, true);
        nowPriceView = (TextView) findViewById(R.id.tv_now);
        changeView = (TextView) findViewById(R.id.tv_zd);
        rangeView = (TextView) findViewById(R.id.tv_fd);

        headerGrid = (GridView) findViewById(R.id.gridView);
        // initAdapter needs headerGrid to be looked up first.
        initAdapter();
    }

    public void setTradeDate(KLineData kLineData) {
        if (kLineData != null) {
            List<KLineInfo> mKLineInfos = kLineData.mKLineInfos;
        }
    }

    private void initAdapter() {
        headerAdapter = new Adapter<StockHeaderItem>(context, R.layout.qlg_item_header_stock) {
            @Override
            protected void convert(AdapterHelper helper, StockHeaderItem item) {
                // Cells are made non-clickable, and the grid itself is disabled below, so the
                // header takes no taps.
                helper.getRootView().setClickable(false);
                TextView labelView = (TextView) helper.findView(R.id.tv_label);
                TextView valueView = (TextView) helper.findView(R.id.tv_value);

                labelView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_black1));
                labelView.setText(item.label);

                // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, QlgStockHeadView.this.getResources().getDimension(R.dimen.XS_Font));


                valueView.setVisibility(View.VISIBLE);

                // The value text and style come entirely from the item's key applied to its
                // StockInfo.
                StockProcess.processHqByKey(valueView, item.stockInfo, item.key, QlgStockHeadView.this.context);
            }
        };
        headerGrid.setAdapter(headerAdapter);
        headerGrid.setClickable(false);
        headerGrid.setEnabled(false);
    }

    /**
     * Does nothing on null. Every field is refreshed on each call.
     */
    public void updateHeader(StockInfo stockInfo) {
        if (stockInfo == null)
            return;
        int lastClosePrice;
        // The previous close is ZRJSJ only when isQq is true and isQqZs is false. All other cases
        // use yesterday.
        if (HqUtil.isQq(stockInfo.market)) {
            if (HqUtil.isQqZs(stockInfo.market, stockInfo.zqlb))
                lastClosePrice = stockInfo.yesterday;
            else
                lastClosePrice = stockInfo.ZRJSJ;
        } else {
            lastClosePrice = stockInfo.yesterday;
        }
        // priceTimes is passed for both scale arguments.
        StockItemData stockItemData = STD.getStockItemByPrice(context, stockInfo.now,
                lastClosePrice, stockInfo.priceTimes, stockInfo.priceTimes);

        nowPriceView.setText(stockItemData.stockItem);
        L.i("QlgStockHeadView", "最新价:"+stockItemData.stockItem);
        // colorId is used as a colour value, not as a resource id.
        nowPriceView.setTextColor(stockItemData.colorId);
        // A flag of -2 shows the down arrow and 0 shows the up arrow. Any other flag clears the
        // arrow.
        switch (stockItemData.compareFlag) {
            case -2: //跌
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
                break;
            case 0: //涨
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                break;
            default:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }

        // Spacing values are in pixels: 80 for the 2-column layout and 30 for the 3-column layout.
        if (HqUtil.isQq(stockInfo.market)) {
            headerGrid.setNumColumns(2);
            headerGrid.setHorizontalSpacing(80);
        } else {
            headerGrid.setNumColumns(3);
            headerGrid.setHorizontalSpacing(30);
        }

        StockProcess.processHqByKey(changeView, stockInfo, 17, context);

        // The range uses 2 and 2 as scale arguments with the flag true, and a percent sign is
        // added after the text.
        StockItemData stockItemRange = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
        rangeView.setText(stockItemRange.stockItem + "%");
        rangeView.setTextColor(stockItemRange.colorId);

        //将显示值初始化好
        String configSectionName = getHeaderTitle(stockInfo);
        MIniFile configFile = QlMobileApp.getInstance().getHqCfg();
        // The num key sets how many cN entries to read. If it is missing, the default of 0 leaves
        // the grid empty.
        int size = configFile.ReadInt(configSectionName, "num", 0);

        headerItems.clear();
        // For example, num=3 reads c1, c2 and c3. Each entry is split on commas: the value at
        // position 1 becomes the label, and the value at position 2 is read as an int key. A
        // missing entry defaults to "".
        for (int i = 1; i <= size; i++) {
            StockHeaderItem stockHeaderItem;
            String field = configFile.ReadString(configSectionName, "c" + i, "");
            stockHeaderItem = new StockHeaderItem();
            //标头显示标题
            stockHeaderItem.label = STD.getValue(field, 1, ',');
            //设置显示值
            stockHeaderItem.key = STD.getValueInt(field, 2, ',');
            //保存行情信息
            stockHeaderItem.stockInfo = stockInfo;
            headerItems.add(stockHeaderItem);
        }
        headerAdapter.replaceAll(headerItems);
    }

    /**
     * Markets 1, 2 and any unlisted market share the default section. Markets 18 and 19 split on
     * HqUtil.isQqZs, and markets 43 and 45 split on SM_Define.isDelisted.
     */
    private String getHeaderTitle(StockInfo info) {
        String configSectionName;
        switch (info.market) {
            case 1:
            case 2:
                configSectionName = "头部沪深港详情";
                break;
            case 18:
            case 19:
                if (HqUtil.isQqZs(info.market, info.zqlb)) {
                    configSectionName = "头部波动指数详情";
                } else {
                    configSectionName = "头部期权详情";
                }
                break;
            case 43:
            case 45:
                if (SM_Define.isDelisted(info.market, info.zqlb)) {
                    configSectionName = "头部债券回购详情";
                } else {
                    configSectionName = "头部债券详情";
                }
                break;
            default:
                configSectionName = "头部沪深港详情";
        }
        return configSectionName;
    }

    private static class StockHeaderItem {
        /**
         * Every item built in updateHeader overwrites this key from config.
         */
        public int key = -2;
        public String label;
        public StockInfo stockInfo;
    }
}
