/*
 * Reads the fund display layout from the trade config, sends an account funds query, and formats
 * one result record into label-plus-value strings. loadConfigLabels must run before
 * formatRecordValues: it fills labels and keys side by side, and formatting reads both at the same
 * index. Risk values are shown as percents, and when there are more than three lines the output
 * keeps the first two plus the higher of the two risk lines.
 */
package com.sellalia.options.qqtrade.model;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class OrderMoneyModel {

    private static final String logTag = OrderMoneyModel.class.getSimpleName();
    /**
     * labels and keys grow at matching indices and are never cleared, so a second loadConfigLabels
     * call appends a second copy.
     */
    private List<String> labels = new ArrayList<>();
    private List<Integer> keys = new ArrayList<>();

    public void loadConfigLabels(ICallback callback) {
        QlMobileApp app = QlMobileApp.getInstance();
        // 读取下单资金配置
        MIniFile mIniFile = app.getTradeCfg();
        // A missing "cn" count reads as 0, which gives no labels and an empty callback list.
        int num = mIniFile.ReadInt("opt_期权下单资金", "cn", 0);
        for (int i = 0; i < num; i++) {
            String fundInfo = mIniFile.ReadString("opt_期权下单资金", "c" + (i + 1), "");
            // Index 1 of the comma-separated entry is the label; index 3 holds a colon-separated
            // part whose first piece is the record column number.
            String label = STD.getValue(fundInfo, 1, ',');
            labels.add(label);
            String key = STD.getValue(fundInfo, 3, ',');
            int fieldKey = STD.getValueInt(key, 1, ':');
            keys.add(fieldKey);
        }
        callback.onLabelsLoaded(labels);
    }

    public void queryAccountFunds() {
        QlMobileApp app = QlMobileApp.getInstance();
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.sendAccountQuery217(baseBean);
    }

    public List<String> formatRecordValues(MDBF mdbf) {
        List<String> fundLines = new ArrayList<>();
        int index = 0;
        int riskIndex = 0;
        int realTimeRiskIndex = 0;
        for (int key : keys) {
            String tempTitle = labels.get(index);
            String tempValue = mdbf.getString(key);
            L.i(logTag, "key:" + key + "  " + tempTitle + tempValue);
            // Any title containing 风险度 records its index, split into the real-time one and the
            // plain one; if neither appears, both stay 0.
            if (tempTitle.contains("风险度")) {
                if (tempTitle.contains("实时风险度")) {
                    realTimeRiskIndex = index;
                } else {
                    riskIndex = index;
                }
            }
            if (tempTitle.contains("风险度")) {//风险度
                // A plain ratio becomes a percent, e.g. "0.5" gives 0.5 * 100 = 50.0 and then
                // "50.0%"; text that fails to parse is left as it was.
                if (!tempValue.contains("%")) {//百分比
                    float riskRatio;
                    try {
                        riskRatio = Float.parseFloat(tempValue);
                        riskRatio *= 100;
                        tempValue = riskRatio + "%";
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
            }
            // An empty value is shown as "0.0".
            if (TextUtils.isEmpty(tempValue)) tempValue = "0.0";
            fundLines.add(tempValue);
            index++;
        }

        List<String> fundString = new ArrayList<>();

        //拼接标签与数值
        int position = 0;
        // With more than three lines, the first two are added and then, at position 2, one risk
        // line, after which the loop stops. E.g. risk "35.0%" against real-time "40.0%": 35 <= 40,
        // so the real-time line is shown; a tie also picks the real-time line.
        if (fundLines.size() > 3) {
            for (String fundLine : fundLines) {
                if (position == 2) {
                    float orderRiskRatio = parseRiskRatio(fundLines.get(riskIndex));
                    float realTimeRiskRatio = parseRiskRatio(fundLines.get(realTimeRiskIndex));
                    if (orderRiskRatio <= realTimeRiskRatio) {
                        fundString.add(labels.get(realTimeRiskIndex) + fundLines.get(realTimeRiskIndex));
                    } else {
                        fundString.add(labels.get(riskIndex) + fundLines.get(riskIndex));
                    }
                    break;
                }
                fundString.add(labels.get(position) + fundLine);
                position++;
            }
        } else {
            for (String fundLine : fundLines) {
                fundString.add(labels.get(position) + fundLine);
                position++;
            }
        }
        return fundString;
    }

    // A value that cannot be parsed ranks below any parsed value.
    private static float parseRiskRatio(String value) {
        try {
            // Only the text before the first % is parsed, so "40.0%" gives 40.0.
            return Float.parseFloat(value.split("%")[0]);
        } catch (Exception e) {
            L.e(logTag, e.toString());
            return Float.NEGATIVE_INFINITY;
        }
    }

    public interface ICallback {
        void onLabelsLoaded(List<String> fundValue);
    }
}
