/*
 * Shows a one-time risk tip dialog based on the options account's real-time risk ratio.
 * checkRiskTip reads the ratio from field 53 of the data and compares it with 85% and 100%. It
 * keeps flags as JSON in shared preferences under risk_tip, with keys FXDJ and FXDJ1, so each
 * tier's message shows only while its stored flag is not yet true. It then saves the flags and
 * starts DialogActivity with the message; loadRiskTips and saveRiskTips read and write that stored
 * map.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.DialogActivity;
import com.sellalia.common.net.MDBF;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class FengXianView {

    private static FengXianView instance;
    /**
     * Replaced by the loaded map on each checkRiskTip call; its runtime class is also the type
     * Gson decodes into in loadRiskTips.
     */
    Map<String,Boolean> riskTips = new HashMap<>();
    QlMobileApp app = QlMobileApp.getInstance();
    //已提示
    boolean warningShown = false;
    boolean limitShown = false;


    private FengXianView(){}

    public static FengXianView getInstance(){
        if(instance == null)
            instance = new FengXianView();
        return instance;
    }


    public void checkRiskTip(Activity activity, MDBF data){

        try{
            if(!app.IsShowRiskTip)return;

            //获取历史提示记录
            riskTips = loadRiskTips(activity);
            if(riskTips == null) return;

            // 尚无记录时视为未提示
            warningShown = Boolean.TRUE.equals(riskTips.get("FXDJ"));
            limitShown = Boolean.TRUE.equals(riskTips.get("FXDJ1"));

            String rateStr = data.getString(53);
            String messageStr = "";
            // The percent sign is stripped, so "92.5%" parses to 92.5; an empty string makes
            // parseDouble throw, which the catch below logs, and no tip shows.
            double rate = Double.parseDouble(StringUtils.isEmpty(rateStr)?"":rateStr.replace("%",""));
            if(rate<85){
                return;
            }

            else if(rate>=85 && rate<100){

                // Example: 92.5 takes this branch; if FXDJ is already true it returns before
                // saving or showing anything, otherwise it builds the warning text and sets FXDJ.
                if(warningShown)return;

                messageStr="你当前期权账户的实时风险度为"+rateStr + "。若实时风险度高于或因卖出开仓委托（含在途）计算后高于100% 时，讲限制买入开仓与卖出开仓。";

                riskTips.put("FXDJ",true);
            }
            // Checked apart from the branch above, so a ratio of 100 or more uses FXDJ1 and the
            // over-limit message can still appear after the warning was shown.
            if(rate>=100){

                if(limitShown)return;

                messageStr="你当前期权账户的实时风险度为"+rateStr + "。已超过100%，高于盘中追保线，将被限制买入开仓与卖出开仓。";

                riskTips.put("FXDJ1",true);
            }
            //保存历史提示记录
            saveRiskTips(activity,riskTips);

            if(!TextUtils.isEmpty(messageStr)){
                //弹出提示框
                Intent intent = new Intent(activity,DialogActivity.class);
                intent.putExtra("message",messageStr);
                activity.startActivity(intent);
            }
        }catch (Exception e){
            // Any thrown exception, such as one from an unparsable rate, is only logged, and no
            // dialog starts.
            L.e(e.getMessage());
        }
    }


    public Map<String,Boolean> loadRiskTips(Context context){
        String json = SPUtils.getInstance(context).getString("risk_tip");
        if(!StringUtils.isEmpty(json)){
            Gson gson = new Gson();
            // Decodes into the runtime class of riskTips, a HashMap; with no stored JSON an empty
            // map is returned, so both flags read as false.
            Map<String,Boolean> map = gson.fromJson(json,riskTips.getClass());
            return map;
        }
        return new HashMap<>();
    }


    public void saveRiskTips(Context context,Map<String,Boolean> map){
        Gson gson = new Gson();
        String  json = gson.toJson(map);
        SPUtils.getInstance(context).putString("risk_tip",json);

    }

}
