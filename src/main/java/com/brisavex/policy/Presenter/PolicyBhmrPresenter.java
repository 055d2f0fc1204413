/*
 * Builds chart data for one option position bought at a cost price plus premium, reading its
 * inputs from an IPolicyQxView. calculate clears the shared PolicyResult and takes a break-even
 * price. It mirrors the latest price around that price to get two strike points and a wider price
 * range. It turns profit or loss at the latest price and at the upper bound into display units.
 * The signs of those two values pick one of three layouts for the y-axis labels, polygons and
 * price labels, and the result then goes to updateResult. An exception thrown inside the try block
 * is caught and passed to L.e, and the view is then not updated.
 */
package com.brisavex.policy.Presenter;

import android.text.TextUtils;

import com.brisavex.policy.view.IPolicyQxView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyBhmrPresenter {
    private static final String TAG = "PolicyBhmrPresenter";

    private final IPolicyQxView view;
    /**
     * The same instance is reused on every call and handed to the view, so a later calculate
     * mutates the object the view already holds.
     */
    private final PolicyResult result;

    public PolicyBhmrPresenter(IPolicyQxView view) {
        this.view = view;
        this.result = new PolicyResult();
    }

    public void calculate() {
        // Only the four lists and currentPriceText are reset here; numeric fields and the
        // profit/loss strings keep the previous run's values until they are reassigned below.
        result.clear();

        // An empty cost price, or a missing stock just below, ends the call before updateResult,
        // so the view keeps what it last received.
        if (TextUtils.isEmpty(view.getCbj())) {
            return;
        }

        //获取期权合约信息
        StockInfo mStockInfo = view.getStock();
        if (mStockInfo == null) {
            return;
        }

        byte b_PriceTimes = mStockInfo.priceTimes;
        try {
            int mBuynum = view.getHandNum();
            // The cost price arrives as text, is parsed with Float.parseFloat and combined with
            // priceTimes, so it can be added to the integer prices from getPrice and zxj; a
            // malformed string throws NumberFormatException, which the catch below handles.
            int nK_CBJ = NumConverter.multiply(Float.parseFloat(view.getCbj()), mStockInfo.priceTimes);
            int nK_P = view.getPrice();
            int nK_Z = mStockInfo.zxj;//获取最新价

            L.i(TAG, "CBJ:" + nK_CBJ + " P:" + nK_P);
            // Break-even is cost plus premium: a cost of 1000 and a premium of 50 give
            // currentPrice 1050.
            result.currentPrice = nK_CBJ + nK_P; //成本价+权利金

            int nK_UpStrikePrice, nK_DownStrikePrice;
            // The latest price and its mirror image around break-even become the two strike
            // points, the smaller one going down: with break-even 1050, a latest price of 1000 or
            // of 1100 gives down 1000 and up 1100 either way.
            if (nK_Z < result.currentPrice) {//最新价比保本价小
                nK_UpStrikePrice = (result.currentPrice * 2 - nK_Z);
                nK_DownStrikePrice = nK_Z;
            } else {
                nK_DownStrikePrice = (result.currentPrice * 2 - nK_Z);
                nK_UpStrikePrice = nK_Z;
            }
            // Each bound lies one more strike distance past its strike: down 1000, up 1100 and
            // break-even 1050 give lowerPrice 950 and upperPrice 1150.
            result.lowerPrice = nK_DownStrikePrice * 2 - result.currentPrice;
            result.upperPrice = nK_UpStrikePrice * 2 - result.currentPrice;

            // Per-unit profit at the latest price is multiplied by VOLUNIT and the hand count in
            // long arithmetic, then passed with 10^priceTimes to NumConverter.divide; 1000 - 1000
            // - 50 gives -50 per unit.
            int nK_Syz1 = (nK_Z - nK_CBJ - nK_P);
            int syzK = NumConverter.divide((long) nK_Syz1 * mStockInfo.VOLUNIT.shortValue() * mBuynum, Math.pow(10, mStockInfo.priceTimes));
            // The same conversion at upperPrice: 1150 - 1000 - 50 gives 100 per unit.
            int nK_Syz2 = (result.upperPrice - nK_CBJ - nK_P);
            int syzMax = NumConverter.divide((long) nK_Syz2 * mStockInfo.VOLUNIT.shortValue() * mBuynum, Math.pow(10, mStockInfo.priceTimes));

            result.maxProfit = "无限";

            long nLoss = (long) nK_Syz1 * mStockInfo.VOLUNIT.shortValue() * mBuynum;
            // A strictly positive total at the latest price shows as "0.00"; zero or a loss is
            // formatted from the raw product with priceTimes and two decimals.
            result.maxLoss = nLoss > 0 ? "0.00" : NumConverter.Long2Decimal(nLoss, mStockInfo.priceTimes, 2);
            L.e(TAG, "mShowResult bigLoss: " + result.maxLoss);
            // y轴刻度范围计算
            L.i(TAG, "syzK:" + syzK + " syzMax:" + syzMax);

            float spacing;
            result.labels.add("损益值");
            // Loss at the latest price and profit at the upper bound: the axis crosses zero, so
            // rows are split between the negative and positive sides.
            if (syzK < 0 && syzMax > 0) {
                L.i(TAG, "----左下绿 右上红---");

                spacing = NumConverter.FloatDecimal(Math.abs(syzK) + Math.abs(syzMax), 8, 1);
                L.i(TAG, "spacing:" + spacing);

                // mForm is the number of rows below zero, rounded from the loss's share of the
                // span and clamped to 1..7, so each side keeps at least one of the eight rows.
                int mForm = Math.round(Math.abs(syzK) / spacing);
                mForm = mForm == 8 ? 7 : mForm;
                mForm = mForm == 0 ? 1 : mForm;
                int mDown = 8 - mForm;

                float downSpacing = NumConverter.FloatDecimal(syzMax, mDown, 1);
                float upSpacing = NumConverter.FloatDecimal(Math.abs(syzK), mForm, 1);
                // Each side's step is recomputed for its own row count, and the larger one is kept
                // so both extremes fit inside their rows.
                spacing = Math.max(upSpacing, downSpacing);

                // This writes mDown + mForm + 1 = 9 labels after the title, from +mDown steps down
                // to -mForm steps, each rounded half up to an integer.
                for (int i = mDown; i >= -mForm; i--) {
                    String val = BigDecimal.valueOf(i * spacing).setScale(0, RoundingMode.HALF_UP).toString();
                    result.labels.add(val);
                }
                // The top sits one step above the highest label, (mDown + 1) steps.
                result.yAxisTop = BigDecimal.valueOf(spacing * (9 - mForm)).setScale(0, RoundingMode.HALF_UP).intValue();
                // In this branch profitPoints outlines the area below zero, from lowerPrice across
                // to the latest price and back to zero at break-even; lossPoints outlines the
                // triangle above zero, peaking at upperPrice.
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, syzK));

                result.profitPoints.add(new PolicyValue(nK_Z, syzK));
                result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));

                result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
                result.lossPoints.add(new PolicyValue(result.upperPrice, syzMax));
                result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
                result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
            } else if (syzK < 0 && syzMax <= 0) {
                spacing = NumConverter.FloatDecimal(Math.abs(syzK), 8, 1);

                for (int i = 0; i >= -7; i--) {
                    String val = BigDecimal.valueOf(i * spacing).setScale(0, RoundingMode.HALF_UP).toString();
                    result.labels.add(val);
                }
                result.labels.add(String.valueOf(syzK));
                result.yAxisTop = BigDecimal.valueOf(spacing).setScale(0, RoundingMode.HALF_UP).intValue();
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, syzK));
                result.profitPoints.add(new PolicyValue(nK_Z, syzK));

                result.profitPoints.add(new PolicyValue(result.upperPrice, syzMax));
                result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            } else if (syzK >= 0 && syzMax > 0) {
                spacing = NumConverter.FloatDecimal(syzMax, 8, 1);

                result.labels.add(String.valueOf(syzMax));
                for (int i = 7; i >= 0; i--) {
                    String val = BigDecimal.valueOf(i * spacing).setScale(0, RoundingMode.HALF_UP).toString();
                    result.labels.add(val);
                }
                result.yAxisTop = BigDecimal.valueOf(spacing * 9).setScale(0, RoundingMode.HALF_UP).intValue();
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, syzK));
                result.lossPoints.add(new PolicyValue(nK_Z, syzK));

                result.lossPoints.add(new PolicyValue(result.upperPrice, syzMax));
                result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            } else {
                L.i(TAG, "策略图不成立");
                return;
            }

            result.stepValue = BigDecimal.valueOf(spacing * 10).setScale(0, RoundingMode.HALF_UP).intValue();
            // Break-even text is only filled when break-even is above the latest price; otherwise
            // an empty string still fills the middle slot, so priceLabels always has four entries.
            result.currentPriceText = result.currentPrice > nK_Z ? NumConverter.Int2Decimal(result.currentPrice, b_PriceTimes, b_PriceTimes) : "";
            result.priceLabels.clear();
            result.priceLabels.add(NumConverter.Int2Decimal(nK_DownStrikePrice, b_PriceTimes, b_PriceTimes));
            result.priceLabels.add(result.currentPriceText);
            result.priceLabels.add(NumConverter.Int2Decimal(nK_UpStrikePrice, b_PriceTimes, b_PriceTimes));
            result.priceLabels.add("股价");
            view.updateResult(result);
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }
}
