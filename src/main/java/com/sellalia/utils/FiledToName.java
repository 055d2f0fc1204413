/*
 * Maps numeric field ids through fixed switch tables, either to a sort code or to display labels.
 * byFiledIdGetSortType turns a quote field id into a sort code and can set a flag bit on it. The
 * three name methods each cover their own id table: bank records, trade history and quote fields.
 * byQueryFiledIdGetName also uses a type code to choose between two labels. Unlisted ids give 0 or
 * an empty string, and the same id can map differently from table to table.
 */
package com.sellalia.utils;

public class FiledToName {
    /**
     * 根据字段ID 获取排序类型
     *
     * @param fieldId 字段ID
     * @param isBuy   为 true 且排序类型非 0 时加上 0x80 标志
     * @return 排序类型，未知字段返回 0
     */
    public static int byFiledIdGetSortType(int fieldId, boolean isBuy) {
        // Stays 0 for any unlisted id, which a caller cannot tell apart from case 9, whose result
        // is also 0.
        int sortType = 0;
        switch (fieldId) {
            case 1:
                //昨收
                sortType = 15;
                break;
            case 2:
                //今开
                sortType = 24;
                break;
            case 3:
                //最高
                sortType = 16;
                break;
            case 4:
                //最低
                sortType = 17;
                break;
            case 5:
                //最新
                sortType = 3;
                break;
            case 6:
                //总量
                sortType = 6;
                break;
            // Ids 7 to 16 have no label in byFiledIdGetName, so they get a sort code but an empty
            // name.
            case 7:
                sortType = 7;
                break;
            case 8:
                sortType = 45;
                break;
            case 9:
                sortType = 0;
                break;
            case 10:
                sortType = 35;
                break;
            case 14:
                sortType = 19;
                break;
            case 15:
                sortType = 4;
                break;
            case 16:
                sortType = 5;
                break;
            case 17:
                //涨跌
                sortType = 2;
                break;
            case 23:
                sortType = 1;//涨幅
                break;
            case 24:
                //振幅
                sortType = 18;
                break;
            // Ids 60, 61 and 62 likewise sort but have no label in byFiledIdGetName.
            case 60:
                sortType = 30;
                break;
            case 61:
                sortType = 32;
                break;
            case 62:
                sortType = 33;
                break;
            case 160:
                // 持仓
                sortType = 38;
                break;
            case 171:
                // 理论价
                sortType = 52;
                break;
            case 172:
                // Delta
                sortType = 54;
                break;
            case 173:
                // Gamma
                sortType = 55;
                break;
            case 174:
                // Vega
                sortType = 56;
                break;
            case 175:
                // Theta
                sortType = 57;
                break;
            case 176:
                // Rho
                sortType = 58;
                break;
            case 177:
                // 溢价率
                sortType = 49;
                break;
            case 178:
                // 内在价值
                sortType = 47;
                break;
            case 179:
                // 时间价值
                sortType = 48;
                break;
            case 180:
                // 杠杆
                sortType = 50;
                break;
            case 181:
                // 真实杠杆
                sortType = 51;
                break;
            case 182:
                // 虚实度
                sortType = 46;
                break;
            case 183:
                // 隐波
                sortType = 53;
                break;
            case 72:
                // 买入
                sortType = 29;
                break;
            case 73:
                // 卖出
                sortType = 31;
                break;
            // 188 is the only id above 183 with a sort code, and it also has no label in
            // byFiledIdGetName.
            case 188:
                sortType = 59;
                break;
        }
        // Example: id 1 with isBuy gives 15 | 0x80 = 143. Id 9 or an unknown id stays 0 even with
        // isBuy, so 0 never carries the flag. Every base value here is below 0x80, so the OR
        // simply adds 128.
        if (isBuy && sortType != 0) {
            sortType = sortType | 0x80;
        }
        // The value passed here is the final one, with the flag bit already applied.
        L.i(fieldId + "--->sortType:" + sortType);
        return sortType;
    }

    /**
     * Covers only ids 0 to 4; any other id, including negative ones, gives an empty string.
     */
    public static String BankbyQueryFiledIdGetName(int id) {
        switch (id) {
            case 0:
                return "银行";
            case 1:
                return "类别";
            case 2:
                return "发生金额";
            case 3:
                return "状态";
            case 4:
                return "日期";
        }
        return "";
    }

    /**
     * Ids are sparse, running from 5 to 42 and then from 101 to 103; any id not listed gives an
     * empty string.
     */
    public static String HistoryQueryFiledIdGetName(int id) {
        switch (id) {
            case 5:
                return "股东账号";
            case 7:
                return "交易市场";
            case 10:
                return "委托编号";
            case 20:
                return "买卖类别";
            case 22:
                return "成交数量";
            case 23:
                return "成交价格";
            case 24:
                return "成交金额";
            case 25:
                return "成交时间";
            case 26:
                return "成交编号";
            case 33:
                return "成交日期";
            case 34:
                return "本次余额";
            case 35:
                return "委托日期";
            case 36:
                return "委托时间";
            case 38:
                return "委托数量";
            case 39:
                return "委托价格";
            case 40:
                return "委托状态";
            case 42:
                return "撤单数量";
            case 101:
                return "合同编号";
            case 102:
                return "本次金额";
            case 103:
                return "合同号";
        }
        return "";
    }

    /**
     * Every id labelled here also has a non-zero code in byFiledIdGetSortType, but not the other
     * way round.
     */
    public static String byFiledIdGetName(int filedId) {
        switch (filedId) {
            //昨收
            case 1:
                return "昨收";
            //今开
            case 2:
                return "开盘";
            //最高
            case 3:
                return "最高";
            case 4:
                return "最低";
            //最新
            case 5:
                return "最新";
            //总量
            case 6:
                return "总量";
            case 17:
                return "涨跌";
            case 23:
                // Ratio fields such as 23, 24, 177, 182 and 183 carry the percent sign inside the
                // label itself.
                return "涨幅%";
            //振幅
            case 24:
                return "振幅%";
            case 72:
                return "买入";
            case 73:
                return "卖出";
            case 160:
                return "持仓";
            case 171:
                return "理论价";
            case 172:
                return "Delta";
            case 173:
                return "Gamma";
            case 174:
                return "Vega";
            case 175:
                return "Theta";
            case 176:
                return "Rho";
            case 177:
                return "溢价率%";
            case 178:
                return "内在价值";
            case 179:
                return "时间价值";
            case 180:
                return "杠杆";
            case 181:
                return "真实杠杆";
            case 182:
                return "虚实度%";
            case 183:
                return "隐波%";
        }
        return "";
    }

    /**
     * type matters only for ids 43 and 46: 221 picks the filled and cancelled labels, and any
     * other value picks the traded and pending quantity labels. Example: id 23 gives the
     * order-time label here, the percent-change label in byFiledIdGetName and the trade-price
     * label in HistoryQueryFiledIdGetName, so callers must use the table that matches their data.
     */
    public static String byQueryFiledIdGetName(int fieldId, int type) {
        switch (fieldId) {
            case 23:
                return "委托时间";
            case 27:
                // 标的代码
                return "标的代码";
            case 26:
                // 合约名称
                return "合约名称";
            case 30:
                // 业务类别
                return "业务类别";
            case 38:
                // 委托量
                return "委托量";
            case 39:
                // 委托价
                return "委托价";
            case 69:
                return "成交日期";
            case 71:
                return "成交时间";
            case 42:
                return "状态";
            case 43:
                // 成交数量|已成交
                return type == 221 ? "已成交" : "成交数量";
            case 44:
                // 成交价
                return "成交价";
            // Id 45 returns, for every type, the label that id 43 returns only when type is 221.
            case 45:
                return "已成交";
            case 46:
                return type == 221 ? "已撤单" : "挂单数量";
            default:
                return "";
        }
    }
}
