/*
 * Computes an option margin estimate for the contract saved as JSON under the "hyinfo" preference
 * and sends the rounded result to an IBzjView. refresh() reloads that contract and requests its
 * quote with id 0x04. The first non-refresh onStockInfo callback then finds the matching menu
 * entry and requests the contract list with id 0x05, which onStockListData stores. calculate()
 * needs the stored quote and list: it picks the list row nearest a shifted price, fills the shared
 * BzjInfo, runs BzjCalculatorUtils.marginRequired and shows the result. If the list has not
 * arrived yet, calculate shows nothing.
 */
package com.sellalia.moni.bzj;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq27Presenter;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.hq.viewipl.IHq27View;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BzjCalculatorPresenter extends BasePresenterNew<IBzjView> implements IHq10View, IHq27View {

    private final Hq10Presenter hq10Presenter;
    private final Hq27Presenter hq27Presenter;
    private final BzjInfo bzjInfo;
    private StockInfo stockInfo;
    private StockListData stockListData;
    private final List<TypeTmenu> menuList;
    private ZxStockInfo zxStockInfo;


    /**
     * Both quote presenters get this object as their callback. menuList is the application's own
     * list, so the date, startPos and num values written in onStockInfo change the app's menu
     * items.
     */
    public BzjCalculatorPresenter(IBzjView view) {
        super(null);
        setView(view);
        bzjInfo = new BzjInfo();
        hq10Presenter = new Hq10Presenter(BzjCalculatorPresenter.this, null);
        hq27Presenter = new Hq27Presenter(BzjCalculatorPresenter.this, null);
        menuList = app.mTMenu.menuList;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * A missing or empty preference gives null. A Gson parse error is not caught here, so it
     * reaches the caller.
     */
    public ZxStockInfo loadZxStockInfo() {
        String hyJson = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(hyJson)) {
            return new Gson().fromJson(hyJson, ZxStockInfo.class);
        } else {
            return  null;
        }
    }
    /**
     * The contract is re-read on each call, so a newly saved contract is used on the next open.
     * Both buses are registered before the null check, even when no contract is saved.
     */
    public void refresh() {
        zxStockInfo = loadZxStockInfo();
        hq10Presenter.registerBus();
        hq27Presenter.registerBus();
        if (zxStockInfo == null) {
            return;
        }
        // Id 0x04 is the value onStockInfo checks before it stores the quote.
        hq10Presenter.requestData(zxStockInfo.market, zxStockInfo.zqdm, 0x04);

    }

    @Override
    public void onStockInfo(StockInfo stockInfo, int id, boolean isRefresh) {
        try {
               if (id == 0x04) {
                   this.stockInfo = stockInfo;
                   // Refresh pushes only replace stockInfo. The list request below is made only
                   // from a non-refresh callback.
                   if (!isRefresh) {
                       // 找到名称所属的菜单
                       TypeTmenu tmenu = null;
                       // The first menu whose trimmed name occurs inside the trimmed zqmc_qq wins,
                       // so the order of menuList decides ties.
                       for (TypeTmenu item : menuList) {
                           if (stockInfo.zqmc_qq.trim().contains(item.name.trim())) {
                               // 找到对应板块使用
                               tmenu = item;
                               break;
                           }
                       }

                       // With no matching menu no list is requested, stockListData keeps its old
                       // value, and calculate shows nothing until a list exists.
                       if(tmenu == null) {
                           return;
                       }

                       // These values are written onto the shared menu item before it is passed as
                       // the list request. Id 0x05 is matched in onStockListData.
                       tmenu.date = stockInfo.dqDate;
                       tmenu.startPos = 0;
                       tmenu.num = -1;

                       hq27Presenter.requestStockList(tmenu, 0x05);
                   }
               }
        } catch (Exception e) {
            // A null name or menu field, for example, ends here with only a log line.
            L.e(e.getMessage());
        }
    }


    @Override
    public void onStockListData(StockListData stockListData, int id, boolean isRefresh) {
        // Each callback with id 0x05, including refresh pushes, replaces the stored list.
        if (id == 0x05) {
            this.stockListData = stockListData;
        }
    }



    public void calculate(String price) {
            // Empty input returns without touching BzjInfo or the view.
            if(TextUtils.isEmpty(price)) {
                return;
            }
        try {
            zxStockInfo = loadZxStockInfo();

            if(zxStockInfo == null) {
                return;
            }

            // If the quote is missing, or parsing the price fails, inputPrice and titleNowPrice
            // keep their previous values, which start at 0. A parse failure throws before
            // titleNowPrice is assigned.
            if (stockInfo != null) {
                try {
                    bzjInfo.inputPrice = Double.parseDouble(price);
                    bzjInfo.titleNowPrice = stockInfo.titleNow;
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }

            if (stockListData != null) {
                List<StockInfo> mStockInfos = stockListData.mStockInfos;

                // Only the first row whose zqdm equals the saved contract's zqdm is used. If none
                // matches, stockType and latestPrice keep earlier values.
                for (StockInfo item : mStockInfos) {

                    if (!item.zqdm.equals(zxStockInfo.zqdm)) {
                        continue;
                    }

                    // 期权类型
                    bzjInfo.stockType = item.stockType;
                    try {
                        int zxj = item.zxj;
                        int priceTimes = item.priceTimes;
                        String val = NumConverter.Int2Decimal(zxj, priceTimes, priceTimes);
                        bzjInfo.latestPrice = Double.parseDouble(val);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                    break;


                }


                if (stockInfo != null) {
                    bzjInfo.volUnit = stockInfo.VOLUNIT.shortValue();
                }

                // The row price is shifted by the gap between the quoted and the entered price.
                // Example: titleNow 3.05, input 3.00, latestPrice 2.90 gives 2.95.
                float curPrice = (float) (bzjInfo.titleNowPrice - bzjInfo.inputPrice + bzjInfo.latestPrice);
                // This sets targetPrice, nowPrice, yieldRate, buy and sell prices, daysToDate and
                // rateFactor, either from the chosen row or through the reset.
                updateHighlight(app.getContext(), mStockInfos, curPrice);


                // The arguments map as follows: yieldRate becomes volatility, nowPrice becomes
                // futuresPriceCurrent, titleNowPrice becomes futuresPricePre, inputPrice becomes
                // optionPricePre, targetPrice becomes diYuanJia, and latestPrice becomes
                // underlyingPrice.
                double value = BzjCalculatorUtils.marginRequired(bzjInfo.yieldRate,
                        bzjInfo.nowPrice,
                        bzjInfo.titleNowPrice,
                        bzjInfo.inputPrice,
                        bzjInfo.targetPrice,
                        bzjInfo.latestPrice,
                        bzjInfo.daysToDate,
                        bzjInfo.volUnit,
                        bzjInfo.stockType,
                        bzjInfo.rateFactor,
                        bzjInfo.buyPrice,
                        bzjInfo.sellPrice);



                try {
                    // UP rounds away from zero, so 1234.561 becomes 1234.57.
                    BigDecimal result = BigDecimal.valueOf(value).setScale(2, RoundingMode.UP);
                    getView().showPrice(String.valueOf(result));
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * The longer of the type-0 and other-type lists is scanned as integers scaled by a power of
     * ten. A row equal to curPrice, or the neighbour nearer it by half a step, is marked 'H' and
     * fills BzjInfo. A non-positive curPrice resets it instead.
     */
    public void updateHighlight(Context context, List<StockInfo> mStockInfos, float curPrice){

        if(curPrice <= 0) {
            resetBzjInfo(curPrice);
            return;
        }
        CopyOnWriteArrayList<StockItemData> zfdsData = new CopyOnWriteArrayList<>();
        List<StockInfo> stockOfCal = new ArrayList<StockInfo>();
        List<StockInfo> stockOfPut = new ArrayList<StockInfo>();
        for(StockInfo item:mStockInfos){
            if(item.stockType == 0)
                stockOfCal.add(item);
            else
                stockOfPut.add(item);;
        }

        // On equal sizes the non-zero-type list is scanned.
        List<StockInfo> zfdsTempList = stockOfCal.size() > stockOfPut.size() ? stockOfCal : stockOfPut;

        float preZxj = 0;
        boolean isFind = false;


        int begin = 0;
        int j=begin;
        for (StockInfo item: zfdsTempList) {

            StockItemData itemData = new StockItemData();
            int zxj = item.zxj;
            int priceTimes = item.priceTimes;
            item.isHighlightShow = 0;
            itemData.stockItem = NumConverter.Int2Decimal(zxj, priceTimes, priceTimes);
            String zxjValue  = NumConverter.Int2Decimal(zxj, priceTimes, priceTimes);
            int newPriceTimes = priceTimes;

            // priceTimes values 1 to 4 become 10 to 10000, and any other value is used as is.
            // Example: priceTimes 3 with "2.950" gives 2950.
            if(priceTimes == 1) {
                newPriceTimes = 10;
            } else if(priceTimes == 2) {
                newPriceTimes = 100;
            } else if(priceTimes == 3) {
                newPriceTimes = 1000;
            } else if(priceTimes == 4) {
                newPriceTimes = 10000;
            }

            float priceValue = 0;
            try {

                priceValue = newPriceTimes * Float.parseFloat(zxjValue);

            }catch (NumberFormatException e) {
            }
            // The cast truncates toward zero, and the result is compared with the float row value.
            int newCurPrice = (int) (curPrice * newPriceTimes);
            if(isFind == false) {
                if(j == begin && priceValue == newCurPrice) {
                    item.isHighlightShow = 'H';
                } else {

                    try {
                        if(j == zfdsTempList.size() -1 && newCurPrice == priceValue) {
                            item.isHighlightShow = 'H';
                        } else if(priceValue == newCurPrice) {
                            item.isHighlightShow = 'H';
                        } else if(j == zfdsTempList.size() -1 && newCurPrice > priceValue) {
                            // A single-row list throws on get(-1) here; the catch below logs it.
                            StockInfo stockInfo1 = zfdsTempList.get(zfdsTempList.size() -2);
                            StockInfo stockInfo2 = zfdsTempList.get(zfdsTempList.size() -1);

                            String zxjVal1 = NumConverter.Int2Decimal(stockInfo1.zxj, stockInfo1.priceTimes, stockInfo1.priceTimes);
                            String zxjVal2 = NumConverter.Int2Decimal(stockInfo2.zxj, stockInfo2.priceTimes, stockInfo2.priceTimes);

                            float laseZsjValue1 = Float.parseFloat(zxjVal1) * newPriceTimes;
                            float lastZsjValue2 = Float.parseFloat(zxjVal2) * newPriceTimes;


                            float diffZsjValue = lastZsjValue2 - laseZsjValue1;


                            if (newCurPrice - lastZsjValue2 > diffZsjValue) {
                                resetBzjInfo(curPrice);
                                break;
                            } else if (newCurPrice > lastZsjValue2 + (diffZsjValue / 2)) {
                                resetBzjInfo(curPrice);
                                break;
                            } else {
                                stockInfo2.isHighlightShow = 'H';
                                fillBzjInfo(stockOfCal, stockOfPut, j, itemData);
                                break;
                            }
                        }else if(j == 0 && priceValue > newCurPrice) {
                            StockInfo stockInfo1 = zfdsTempList.get(0);
                            StockInfo stockInfo2 = zfdsTempList.get(1);

                            String zxjVal1 = NumConverter.Int2Decimal(stockInfo1.zxj, stockInfo1.priceTimes, stockInfo1.priceTimes);
                            String zxjVal2 = NumConverter.Int2Decimal(stockInfo2.zxj, stockInfo2.priceTimes, stockInfo2.priceTimes);

                            float laseZsjValue1 = Float.parseFloat(zxjVal1) * newPriceTimes;
                            float lastZsjValue2 = Float.parseFloat(zxjVal2) * newPriceTimes;


                            float diffZsjValue = lastZsjValue2 - laseZsjValue1;


                            if (laseZsjValue1 - newCurPrice > diffZsjValue) {
                                resetBzjInfo(curPrice);
                                break;
                            } else if (newCurPrice > laseZsjValue1 - (diffZsjValue / 2)) {
                                stockInfo1.isHighlightShow = 'H';
                                fillBzjInfo(stockOfCal, stockOfPut, j, itemData);
                                break;
                            } else {
                                resetBzjInfo(curPrice);
                                break;
                            }


                        }else if(priceValue > newCurPrice) {

                            if(newCurPrice > priceValue - ((priceValue - preZxj)/2)) {
                                item.isHighlightShow = 'H';
                                fillBzjInfo(stockOfCal, stockOfPut, j, itemData);
                                break;
                            } else {
                                if (zfdsTempList.size() <= j - 1) {
                                    break;
                                }
                                isFind = true;
                                // zfdsData holds one entry per row already passed, so index j-1 is
                                // the previous row.
                                StockItemData itemData1 = zfdsData.get(j - 1);
                                fillBzjInfo(stockOfCal, stockOfPut, j - 1, itemData1);

                                break;
                            }
                        }else {
                            // Rows still below curPrice only record their value for the midpoint
                            // test.
                            preZxj = priceValue;
                        }

                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                // The equality branches mark the row but do not fill, so filling happens here
                // before the scan stops.
                if(item.isHighlightShow == 'H') {
                    fillBzjInfo(stockOfCal, stockOfPut, j, itemData);
                    break;
                }

            }

            // Only rows passed without a match reach this point, and j is incremented only here,
            // which keeps zfdsData indexes equal to row indexes.
            itemData.isLight = false;
            itemData.colorId = context.getResources().getColor(R.color.ql_txbj_zxj_filed_text);
            itemData.bgColorId =context.getResources().getColor(R.color.ql_txbj_zxj_default_bg);
            itemData.isDefaultSelection = false;
            j++;
            zfdsData.add(itemData);
        }
    }

    /**
     * targetPrice keeps curPrice and the contract fields are zeroed, so rateFactor always ends at
     * 1.2.
     */
    private void resetBzjInfo(float curPrice) {
        bzjInfo.targetPrice = curPrice;
        bzjInfo.nowPrice = 0;
        bzjInfo.yieldRate = 0;
        bzjInfo.buyPrice = 0;
        bzjInfo.sellPrice = 0;
        bzjInfo.daysToDate = 0;
        if(bzjInfo.daysToDate > 0) {
            bzjInfo.rateFactor = bzjInfo.daysToDate > 2 ? 1.2 : 1.6;
        } else {
            bzjInfo.rateFactor = 1.2;
        }
    }

    /**
     * 用选中的期权填充保证金计算参数
     */
    private void fillBzjInfo(List<StockInfo> stockOfCal, List<StockInfo> stockOfPut, int j, StockItemData itemData) {

        // Index j counts rows of the scanned list but is applied to the list for
        // bzjInfo.stockType. If that list is shorter, get throws and the fields set so far stay.
        try {
            bzjInfo.targetPrice = Double.parseDouble(itemData.stockItem);

            StockInfo curStockInfo;
            if(bzjInfo.stockType  == 0) {
                curStockInfo = stockOfCal.get(j);
            }else {
                curStockInfo = stockOfPut.get(j);

            }
            bzjInfo.nowPrice = Double.parseDouble(NumConverter.Int2Decimal(curStockInfo.now, curStockInfo.priceTimes, curStockInfo.priceTimes));
            StockItemData yb = STD.getStockItemByPrice_QQ(curStockInfo.yb, 2, 2, false);
            // The yb item string is divided by 100, so "25.00" gives 0.25.
            bzjInfo.yieldRate = Double.parseDouble(yb.stockItem)/100;
            // 买入价
            try {
                // Buy and sell prices have their own try blocks, so a bad quote keeps the earlier
                // value without skipping the date step.
                bzjInfo.buyPrice = Double.parseDouble(NumConverter.Int2Decimal(curStockInfo.buy, curStockInfo.priceTimes, curStockInfo.priceTimes));
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            // 卖出价
            try {
                bzjInfo.sellPrice = Double.parseDouble(NumConverter.Int2Decimal(curStockInfo.sell, curStockInfo.priceTimes, curStockInfo.priceTimes));
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            bzjInfo.daysToDate = DateUtils.daysBetweenCurDate(String.valueOf(curStockInfo.dqDate));
            // More than 2 days to expiry gives 1.2. Example: 2 days, 0 days or negative days give
            // 1.6.
            bzjInfo.rateFactor = bzjInfo.daysToDate > 2 ?1.2: 1.6;

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Holds the inputs carried between calculate calls. Fields are overwritten only by calculate,
     * resetBzjInfo and fillBzjInfo, so stale values survive when a step is skipped.
     */
    public class BzjInfo {

        /**
         * 用户输入标的价格
         */
        public double inputPrice;

        /**
         * 标的最新价
         */
        public double titleNowPrice;

        /**
         * 期权最新价
         */
        public double nowPrice;
        /**
         * 期权的类型
         */
        public int stockType;

        /**
         *期权到期天数
         */
        public int daysToDate;

        /**
         * 期权合约单位
         */
        public int volUnit;
        /**
         * 波动率
         */
        public double yieldRate;

        /**
         * Margin multiplier, 1.2 or 1.6, chosen from daysToDate.
         */
        public double rateFactor;

        /**
         * 目标价格
         */
        public double targetPrice;

        /**
         * Parsed from the matching row's zxj and passed to marginRequired as underlyingPrice.
         */
        public double latestPrice;

        /**
         * 买
         */
        double buyPrice;

        /**
         * 卖
         */
        double sellPrice;
    }
}
