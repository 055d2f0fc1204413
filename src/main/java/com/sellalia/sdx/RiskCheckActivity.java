/*
 * Works as an invisible relay. onCreate reads the configured id from the app-wide config. It then
 * starts one routed risk-check screen for result with request code 1 and passes along the intent
 * this activity was started with. When that screen returns, onActivityResult copies its result
 * code onto this activity and finishes. The caller therefore receives the target screen's outcome
 * as if it came from here.
 */
package com.sellalia.sdx;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.router.ARouterUtils;

/**
 * 功能:根据券商配置跳转对应的风险测评页面
 */
public final class RiskCheckActivity extends FragmentActivity {

    /**
     * Runs for whatever request code comes back. Only the result code is relayed to the caller;
     * the returned Intent is not passed on, and the activity closes right after.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = this.getIntent();
        // Falls back to an empty Intent so the router is never handed null when no start intent is
        // present.
        if (startIntent == null) startIntent = new Intent();
        // The id is read on every creation. Each matching branch below starts its route and
        // returns at once, so only one screen is launched per creation.
        int dfInfo = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if (dfInfo == 50) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/MinShengRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 75) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/HuaRongRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 64) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/GuangZhouRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 99) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/WuKuangRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 9) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/ZhongXinJianTouRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 214) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/XiBuEtfRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 49) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/HuaAnRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 78) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/LianXunRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 34) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/DongXingRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 45) {
            // Unlike the other branches, id 45 is routed under the pdf path group instead of the
            // options group.
            ARouterUtils.navigateWithIntentRequest("/pdf/activity/XinNanRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 59) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/WanLianRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 85) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/HuaBaoRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 35) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/DongHaiRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 205) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/FangZhengRiskCheckActivity", startIntent, this, 1);
            return;
        }
        // Id 220 maps to the same route that the fallback at the end uses, so removing this branch
        // would not change where 220 goes.
        if (dfInfo == 220) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/LianChuRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 43) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/ZhongYuanRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 13) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/AnXinRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 72) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/ZhongShanRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 61) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/CaiFuRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 3001) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/HuaFuRiskCheckActivity", startIntent, this, 1);
            return;
        }
        if (dfInfo == 3003) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/DongFangCaiFuRiskCheckActivity", startIntent, this, 1);
            return;
        }
        // Any id not matched above, including zero or unknown values, lands on this default route,
        // so this activity always launches some screen.
        ARouterUtils.navigateWithIntentRequest("/options/activity/LianChuRiskCheckActivity", startIntent, this, 1);
    }
}
