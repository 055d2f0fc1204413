/*
 * Relays to a routed account management screen for result only when the configured id is 45, then
 * copies that screen's result code back and finishes.
 */
package com.sellalia.sdx;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.router.ARouterUtils;

/**
 * 功能:账户管理
 */
public final class SDXManageActivity extends FragmentActivity {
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
        int dfInfo = QlMobileApp.getInstance().mConfigInfo.getQsid();
        // For any other id nothing is launched, so the activity sets no result and stays open.
        if (dfInfo == 45) {
            ARouterUtils.navigateWithIntentRequest("/options/activity/XiNanSDXManageActivity",startIntent, this, 1);
        }
    }
}
