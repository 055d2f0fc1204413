/*
 * Holds the option position list: its column layout from the trade config, positions built from an
 * MDBF record set, and quote prices merged in afterwards. loadColumnConfig must run before
 * loadPositions, since it sets columnKeys and the column numbers for name, direction, prices and
 * profit. loadPositions rebuilds positions, marks the one matching the contract saved under
 * "hyinfo", posts that one on EventBus and returns quote requests in record order. updatePrices
 * matches incoming quotes to positions by that same index and fills blank average-price and profit
 * cells.
 */
package com.sellalia.options.qqtrade.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionModel {

    private static final String logTag = PositionModel.class.getSimpleName();

    /**
     * Appended on each loadColumnConfig call and never cleared.
     */
    protected List<Integer> columnKeys = new ArrayList<>();

    /**
     * Each column number stays 0 until a config label matches it.
     */
    private int nameColumn;
    private int directionColumn;
    private int avgPriceColumn;
    private int nowPriceColumn;
    private int profitColumn;
    private ZxStockInfo savedStock;
    private List<PositionInfo> positions = new ArrayList<>();
    /**
     * -1 means no position is selected.
     */
    private int selectedIndex = -1;

    private ZxStockInfo loadSavedStock() {
        // A missing or empty "hyinfo" value gives null, so no position gets selected.
        String jsonString = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ZxStockInfo.class);
    }

    public List<Integer> getColumnKeys() {
        return columnKeys;
    }

    public List<String> loadColumnConfig() {
        QlMobileApp app = QlMobileApp.getInstance();
        MIniFile mIniFile = app.getTradeCfg();
        int holdNum = mIniFile.ReadInt("opt_期权下单持仓列表", "cn", 0);//列数
        directionColumn = mIniFile.ReadInt("opt_期权下单持仓列表", "ccfx", 0);//持仓方向

        List<String> columnHeader = new ArrayList<>();
        StringBuilder labelBuilder = new StringBuilder();
        for (int i = 0; i < holdNum; i++) {
            String holdInfo = mIniFile.ReadString("opt_期权下单持仓列表", "c" + (i + 1), "");
            String label = STD.getValue(holdInfo, 1, ',');//标签
            String key = STD.getValue(holdInfo, 3, ',');

            int fieldKey = STD.getValueInt(key, 1, ':');
            L.i(logTag, "filedKey:" + fieldKey + " label:" + label);

            // Matching is by substring, so a later label containing the same word overwrites an
            // earlier column number.
            if (label.contains("合约名称")) {
                nameColumn = fieldKey;
            }
            if (label.contains("均价")) {
                avgPriceColumn = fieldKey;
            }
            if (label.contains("现价")) {
                nowPriceColumn = fieldKey;
            }
            if (label.contains("盈亏")) {
                profitColumn = fieldKey;
            }

            // Entries at i 1 and 3 are joined with the following one, e.g. labels A, B, C, D, E
            // give headers "A", "B/C", "D/E"; columnKeys still gets one key per entry, so there
            // are more keys than headers.
            if (i == 1 || i == 3) {
                labelBuilder.append(label).append("/");
            } else {
                labelBuilder.append(label);
                columnHeader.add(labelBuilder.toString());
                labelBuilder.delete(0, labelBuilder.length());
            }
            columnKeys.add(fieldKey);
        }
        return columnHeader;
    }

    public List<PositionInfo> getPositions() {
        return positions;
    }

    public List<StockInfo> loadPositions(MDBF mdbf) {
        L.d(logTag, "开始加载持仓列表");
        savedStock = loadSavedStock();
        if (savedStock != null) {
            L.d(logTag, "选中的market:" + savedStock.market + "hydm:" + savedStock.zqdm);
        }
        positions.clear();
        selectedIndex = -1;
        // When nothing matches, the posted event carries this empty PositionInfo rather than null.
        PositionInfo selectedPosition = new PositionInfo();
        List<StockInfo> stockInfos = new ArrayList<>();
        int recordCount = mdbf.getRecordCount();
        L.i(logTag, "recNum:" + recordCount);
        for (int index = 0; index < recordCount; index++) {
            mdbf.seek(index);
            PositionInfo position = new PositionInfo();
            position.reponseValues.clear();
            for (int key : columnKeys) {
                // Every configured column is stored trimmed, keyed by its column number.
                position.reponseValues.put(key, mdbf.getString(key).trim());
            }
            position.hyName = mdbf.getString(nameColumn).trim();
            position.type = mdbf.getInt(directionColumn);
            // These columns are fixed numbers and do not come from the config.
            position.tradeMarket = mdbf.getInt(7);
            position.gdzh = mdbf.getString(5);
            position.kysl = mdbf.getString(31);
            position.hydm = mdbf.getString(20);
            position.typeName = mdbf.getString(27);
            position.fdyk = mdbf.getString(32);
            position.isHasPosition = true;
            position.num = mdbf.getString(34);
            position.hyType = mdbf.getString(23);

            position.bdFlag = mdbf.getInt(28);
            position.bdName = mdbf.getString(29);
            position.bdNum = mdbf.getString(54);
            position.CBJ = mdbf.getString(40);
            position.buyCb = mdbf.getString(36);
            position.bzj = mdbf.getString(33);
            position.sjcc = mdbf.getString(34);
            positions.add(position);

            //首次加载时设置选中的持仓
            if (savedStock != null) {
                //合约代码相同
                if (TextUtils.equals(savedStock.zqdm, position.hydm)) {
                    //市场相同 代码相同
                    if ((savedStock.market == 18 ? 1 : 2) == position.tradeMarket
                            && selectedIndex == -1 && savedStock.bdFlag == -1
                            && savedStock.openType == -1) {
                        // Saved market 18 must meet trade market 1, and any other saved market
                        // meets 2. With bdFlag and openType both -1, code and market are enough;
                        // otherwise bdFlag and direction must match too. selectedIndex == -1 keeps
                        // only the first match.
                        position.isSelected = true;
                        selectedIndex = index;
                        selectedPosition = position;
                    } else if (TextUtils.equals(savedStock.zqdm, position.hydm)
                            && (savedStock.market == 18 ? 1 : 2) == position.tradeMarket
                            && selectedIndex == -1 && savedStock.bdFlag != -1
                            && savedStock.openType != -1
                            && position.bdFlag == savedStock.bdFlag
                            && position.type == savedStock.openType) {
                        position.isSelected = true;
                        selectedIndex = index;
                        selectedPosition = position;
                    }
                }
            }
            StockInfo stock = new StockInfo();
            stock.zqdm = position.hydm;
            // Trade market 1 maps back to 18 and any other value to 19.
            stock.market = (byte) (position.tradeMarket == 1 ? 18 : 19);
            stockInfos.add(stock);
        }
        // Posted on every load, even when nothing was selected.
        EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.SELECTED_POSITION, selectedPosition));
        return stockInfos;
    }

    /**
     * items must follow positions' order and be no longer, since positions.get(index) throws past
     * its end.
     */
    public List<PositionInfo> updatePrices(List<StockInfo> items) {
        int index = 0;
        for (StockInfo stock : items) {
            PositionInfo holder = positions.get(index);
            holder.nowPrice = NumConverter.Int2Decimal(stock.now, stock.priceTimes,
                    stock.priceTimes);
            holder.buyPrice = NumConverter.Int2Decimal(stock.buy, stock.priceTimes,
                    stock.priceTimes);
            holder.sellPrice = NumConverter.Int2Decimal(stock.sell, stock.priceTimes,
                    stock.priceTimes);
            holder.zrjsjPrice = NumConverter.Int2Decimal(stock.ZRJSJ, stock.priceTimes,
                    stock.priceTimes);
            // Only cells the record set left blank are filled, so values from the server win.
            if (TextUtils.isEmpty(holder.reponseValues.get(nowPriceColumn))) {
                holder.reponseValues.put(nowPriceColumn, holder.nowPrice);
            }
            if (TextUtils.isEmpty(holder.reponseValues.get(avgPriceColumn))) {
                String avgPrice;
                try {
                    // Average = buyCb / (num * VOLUNIT), rounded to priceTimes places, e.g. 5000 /
                    // (2 * 10000) = 0.25. A parse failure, or num 0 making the float infinite so
                    // BigDecimal.valueOf throws, gives "0.00".
                    float avgPriceFloat = Float.parseFloat(holder.buyCb) /
                            (Float.parseFloat(holder.num) * stock.VOLUNIT);
                    avgPrice = BigDecimal.valueOf(avgPriceFloat).setScale(stock.priceTimes,
                            RoundingMode.HALF_UP).toString();
                } catch (Exception e) {
                    avgPrice = "0.00";
                }
                holder.reponseValues.put(avgPriceColumn, avgPrice);
            }
            if (TextUtils.isEmpty(holder.reponseValues.get(profitColumn))) {
                String profit;
                try {
                    float numFloat = Float.parseFloat(holder.num);
                    float nowPriceFloat = Float.parseFloat(holder.nowPrice);
                    // CBJ is parsed only when buyCb is empty; otherwise it is not used.
                    float cbjFloat = TextUtils.isEmpty(holder.buyCb) ? Float.parseFloat(holder.CBJ) : 0f;

                    // Profit = cost − num * VOLUNIT * now, with cost taken as buyCb, or as CBJ *
                    // num * VOLUNIT when buyCb is empty. E.g. buyCb 5000, num 2, VOLUNIT 10000,
                    // now 0.2: 5000 − 4000 = "1000.0".
                    float profitFloat = (TextUtils.isEmpty(holder.buyCb) ? cbjFloat * numFloat *
                            stock.VOLUNIT : Float.parseFloat(holder.buyCb)) - numFloat *
                            stock.VOLUNIT * nowPriceFloat;
                    profit = String.valueOf(profitFloat);
                } catch (Exception e) {
                    profit = "0.00";
                }
                holder.reponseValues.put(profitColumn, profit);
            }
            index++;
        }
        return positions;
    }
}
