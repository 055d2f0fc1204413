package com.sellalia.moni.bzj;

/**
 * Option pricing and margin rules for the calculator; all methods are static.
 */
public class BzjCalculatorUtils {

    /**
     * 标准正态分布累积分布函数
     */
    public static double normalCdf(double value) {
        double a1 = 0.31938153;
        double a2 = -0.356563782;
        double a3 = 1.781477937;
        double a4 = -1.821255978;
        double a5 = 1.330274429;
        double x = (value - 0.0) / 1.0;
        // Returns the exact midpoint value for zero.
        if (x == 0.0) {
            return 0.5;
        }
        double l = Math.abs(x);
        double k = 1.0 / (1.0 + 0.2316419 * l);

        // Polynomial tail estimate for |x|; positive x is mirrored using N(x) = 1 − N(−x).
        double ret = k * (a1 +
                k * (a2 + k * (a3 + k * (a4 + k * a5)))) * 1.0 /
                Math.sqrt(2 * Math.PI) *
                Math.exp(-(0.5) * (l * l));
        if (x > 0) {
            ret = 1.0 - ret;
        }
        return ret;
    }


    /**
     * 期权定价
     *
     * @param volatility  波动率
     * @param diYuanJia 执行价
     * @param daysToDate 到期天数
     * @param volUnit 无风险利率
     * @param optionType 期权类型（0认购，其他认沽）
     * @return
     */
    public static double optionPrice(double volatility,
                                     double futuresPriceCurrent,
                                     double futuresPricePre,
                                     double optionPricePre,
                                     double diYuanJia,
                                     double underlyingPrice,
                                     int daysToDate,
                                     double volUnit,
                                     int optionType,
                                     double optionPremiumPre,
                                     double optionPremiumCurrent
    ) {
        // With no volatility, no days left or a non-positive price, returns intrinsic value at the entered price
        // plus premiumAt. E.g. call, bid 0.10, ask 0.12, titleNow 3.05, strike 3.00 gives premium
        // 0.06; an intrinsic value of 0.10 then gives 0.16.
        if (volatility <= 0 || daysToDate <= 0 || futuresPriceCurrent <= 0 || futuresPricePre <= 0 || diYuanJia <= 0) {
            double premium = premiumAt(futuresPricePre,diYuanJia, optionType,optionPremiumPre,optionPremiumCurrent);
            double value = optionType == 0 ? Math.max(optionPricePre - underlyingPrice, 0) : Math.max((underlyingPrice - optionPricePre), 0);

            //期权理论价格
            double ret = value + premium;

            return ret;
        }
        // Calendar days over 365, e.g. 30 days gives 0.0822. Zero days never reaches here, so T
        // stays positive.
        double T = daysToDate / 365.0;
        double sqrtT = Math.sqrt(T);

        // Here volUnit carries the interest rate (0.045 from marginRequired).
        double d1 = (Math.log(futuresPricePre / diYuanJia) + (volUnit + ((volatility * volatility) / 2)) * T) / (volatility * sqrtT);
        double d2 = d1 - volatility * sqrtT;
        double nd1 = normalCdf(d1);

        double nd2 = normalCdf(d2);

        double temp = - volUnit * T;
        // Returns 0 once −rT drops below −600.
        if (temp < -600) {
            return 0;
        }
        double ret = futuresPricePre * nd1 - Math.exp(temp) * diYuanJia * nd2;

        if(optionType != 0)
        {
            // Put from the same d1 and d2: K·e^(−rT)·N(−d2) − S·N(−d1).
            ret = (Math.exp(temp) * diYuanJia * (1 - nd2)) - futuresPricePre * (1 - nd1);
        }

        return ret;
    }

    /**
     * 期权保证金计算
     * volatility: 波动率
     * diYuanJia: 期权执行价
     * daysToDate：到期天数
     * volUnit：合约单位
     * optionType： 期权类型（0认购，其他认沽）
     * rateFactor：保证金系数
     */
    public static double marginRequired(double volatility, double futuresPriceCurrent,
                                        double futuresPricePre, double optionPricePre, double diYuanJia, double underlyingPrice, int daysToDate,
                                        int volUnit, int optionType, double rateFactor, double optionPremiumPre, double optionPremiumCurrent) {

        // Priced at a fixed 4.5% rate.
        double volatility1 = optionPrice(volatility, futuresPriceCurrent, futuresPricePre, optionPricePre, diYuanJia, underlyingPrice, daysToDate, 0.045, optionType, optionPremiumPre , optionPremiumCurrent);

        double value = intrinsicValue(diYuanJia, optionPricePre, optionType);

        double ret;
        if (optionType == 0) {
            // 认购 = 期权价格 + Max(optionPricePre * 12% - 虚值额, optionPricePre * 7%)
            ret = volatility1 + Math.max((optionPricePre * 0.12) - value, (optionPricePre * 0.07));
        } else {
            // 认沽 = Min(期权价格 + Max(optionPricePre * 12% - 虚值额, 执行价 * 7%), 执行价)
            ret = Math.min(volatility1 + Math.max((optionPricePre * 0.12) - value, (diYuanJia * 0.07)), diYuanJia);
        }
        // E.g. call priced 0.10, entered price 3.00, strike 3.10: out-of-the-money amount 0.10,
        // max(0.36 − 0.10, 0.21) = 0.26, and 0.36 × 10000 × 1.2 = 4320.
        return ret * volUnit * rateFactor;
    }

    /**
     * 虚值实值额
     * @param target
     * @param price
     * @param optionType
     * @return
     */
    public static double intrinsicValue(double target, double price, int optionType) {
        // With (strike, underlying) as marginRequired passes them, this is the out-of-the-money
        // amount.
        return optionType == 0 ? Math.max(target - price, 0) : Math.max((price - target), 0);
    }


    /**
     * 盘口中间价减去实值额或虚值额
     * @param optionType 期权类型
     * @param optionPremiumPre 买价
     * @param optionPremiumCurrent 卖价
     **/
    public static double premiumAt(double target, double diYuanJia, int optionType, double optionPremiumPre, double optionPremiumCurrent) {

        // A missing quote or strike gives no premium. Otherwise the premium is the mid price less
        // intrinsic value at target, which can be negative.
        if (diYuanJia <= 0 || optionPremiumPre <= 0 || optionPremiumCurrent <= 0) {
            return 0.0;
        } else {
            return (optionPremiumPre + optionPremiumCurrent)/2 - (optionType == 0 ? Math.max(target - diYuanJia, 0) : Math.max((diYuanJia - target), 0));
        }
    }
}
