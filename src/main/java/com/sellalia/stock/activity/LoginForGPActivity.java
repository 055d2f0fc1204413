/*
 * Opens the login screen that matches the configured id and passes its outcome back to the caller.
 * onCreate reads the id from the shared app config and forwards the incoming intent to one of
 * several login activities through startTargetActivity. onActivityResult then returns that
 * screen's result code to the caller and closes this activity. onResume and onPause add and remove
 * the activity in a shared foreground collection and report to AtyModule under the app name
 * string.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stock.ui.anxin.login.AnXinLoginForGPActivity;
import com.sellalia.stock.ui.caifu.login.CaiFuLoginForGPActivity;
import com.sellalia.stock.ui.datong.login.DaTongLoginForGPActivity;
import com.sellalia.stock.ui.dongfangcaifu.login.DongFangCaiFuLoginForGPActivity;
import com.sellalia.stock.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForGPActivity;
import com.sellalia.stock.ui.donghai.login.DongHaiLoginForGPActivity;
import com.sellalia.stock.ui.dongwu.DongWuLoginForGPActivity;
import com.sellalia.stock.ui.dongxing.login.DongXingLoginForGPActivity;
import com.sellalia.stock.ui.fangzheng.login.FangZhengLoginForGPActivity;
import com.sellalia.stock.ui.guangzhou.login.GuangZhouLoginForGPActivity;
import com.sellalia.stock.ui.guojin.login.GuoJinLoginForGPActivity;
import com.sellalia.stock.ui.huaan.login.HuaAnLoginForGPActivity;
import com.sellalia.stock.ui.huabao.login.HuaBaoLoginForGPActivity;
import com.sellalia.stock.ui.huafu.login.HuaFuLoginForGPActivity;
import com.sellalia.stock.ui.huarong.login.HuaRongLoginForGPActivity;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;
import com.sellalia.stock.ui.lianxun.login.LianXunLoginForGPActivity;
import com.sellalia.stock.ui.luzheng.login.LuZhengLoginForGPActivity;
import com.sellalia.stock.ui.minsheng.login.MinShengLoginForGPActivity;
import com.sellalia.stock.ui.pingan.login.PingAnLoginForGPActivity;
import com.sellalia.stock.ui.qlmoni.login.QlMoNiLoginForGPActivity;
import com.sellalia.stock.ui.wanlian.login.WanLianLoginForGPActivity;
import com.sellalia.stock.ui.wukuang.login.WuKuangLoginForGPActivity;
import com.sellalia.stock.ui.xibuetf.login.XiBuEtfLoginForGPActivity;
import com.sellalia.stock.ui.xinan.login.XiNanLoginForGPActivity;
import com.sellalia.stock.ui.zhongshan.login.ZhongShanLoginForGPActivity;
import com.sellalia.stock.ui.zhongtai.login.ZhongTaiLoginForGPActivity;
import com.sellalia.stock.ui.zhongxin.login.ZhongXingLoginForGPActivity;
import com.sellalia.stock.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForGPActivity;
import com.sellalia.stock.ui.zhongyuang.login.ZhongYuanLoginForGPActivity;
import com.sellalia.utils.AtyModule;

/**
 * @描述: 登录每个证券都用单独的界面，按配置启动对应的登录界面并回传结果。
 */
public final class LoginForGPActivity extends FragmentActivity {

    /**
     * The caller's intent is reused, so its extras reach the target, and setClass replaces
     * whatever component it named. Request code 1 is fixed, and onActivityResult does not check
     * it.
     */
    private void startTargetActivity(Intent intent, Class<?> target) {
        intent.setClass(this, target);
        startActivityForResult(intent, 1);
    }

    /**
     * Any result from the launched login screen ends this activity. Only resultCode is forwarded
     * and the returned data intent is dropped, so extras set by the login screen never reach this
     * activity's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setResult has to come before finish so that the caller receives the code.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from an empty intent and replaces it with getIntent() only when that is non-null,
        // so startTargetActivity always has an intent to retarget.
        Intent intent = new Intent();
        Intent passedIntent = getIntent();
        if (passedIntent != null) {
            intent = passedIntent;
        }

        // Each branch compares the configured id with one literal and launches one target, for
        // example 3002 starts ZhongXingLoginForGPActivity. Any id not listed, including 0 or a
        // negative value, reaches the final else.
        int companyId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if (companyId == 50) {
            startTargetActivity(intent, MinShengLoginForGPActivity.class);
        } else if (companyId == 75) {
            startTargetActivity(intent, HuaRongLoginForGPActivity.class);
        } else if (companyId == 52) {
            startTargetActivity(intent, GuoJinLoginForGPActivity.class);
        } else if (companyId == 64) {
            startTargetActivity(intent, GuangZhouLoginForGPActivity.class);
        } else if (companyId == 99) {
            startTargetActivity(intent, WuKuangLoginForGPActivity.class);
        } else if (companyId == 9) {
            startTargetActivity(intent, ZhongXinJianTouLoginForGPActivity.class);
        } else if (companyId == 11) {
            startTargetActivity(intent, ZhongTaiLoginForGPActivity.class);
        } else if (companyId == 214) {
            startTargetActivity(intent, XiBuEtfLoginForGPActivity.class);
        } else if (companyId == 49) {
            startTargetActivity(intent, HuaAnLoginForGPActivity.class);
        } else if (companyId == 78) {
            startTargetActivity(intent, LianXunLoginForGPActivity.class);
        } else if (companyId == 34) {
            startTargetActivity(intent, DongXingLoginForGPActivity.class);
        } else if (companyId == 45) {
            startTargetActivity(intent, XiNanLoginForGPActivity.class);
        } else if (companyId == 59) {
            startTargetActivity(intent, WanLianLoginForGPActivity.class);
        } else if (companyId == 85) {
            startTargetActivity(intent, HuaBaoLoginForGPActivity.class);
        } else if (companyId == 35) {
            startTargetActivity(intent, DongHaiLoginForGPActivity.class);
        } else if (companyId == 205) {
            startTargetActivity(intent, FangZhengLoginForGPActivity.class);
        } else if (companyId == 220) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (companyId == 43) {
            startTargetActivity(intent, ZhongYuanLoginForGPActivity.class);
        } else if (companyId == 13) {
            startTargetActivity(intent, AnXinLoginForGPActivity.class);
        } else if (companyId == 72) {
            startTargetActivity(intent, ZhongShanLoginForGPActivity.class);
        } else if (companyId == 61) {
            startTargetActivity(intent, CaiFuLoginForGPActivity.class);
        } else if (companyId == 218) {
            startTargetActivity(intent, QlMoNiLoginForGPActivity.class);
        } else if (companyId == 217) {
            startTargetActivity(intent, LuZhengLoginForGPActivity.class);
        } else if (companyId == 219) {
            startTargetActivity(intent, DongFangCaiFuZhengQuanLoginForGPActivity.class);
        } else if (companyId == 63) {
            startTargetActivity(intent, DaTongLoginForGPActivity.class);
        } else if (companyId == 3001) {
            startTargetActivity(intent, HuaFuLoginForGPActivity.class);
        } else if (companyId == 3003) {
            startTargetActivity(intent, DongFangCaiFuLoginForGPActivity.class);
        } else if (companyId == 3002) {
            startTargetActivity(intent, ZhongXingLoginForGPActivity.class);
        } else if (companyId == 31) {
            startTargetActivity(intent, PingAnLoginForGPActivity.class);
        } else {
            startTargetActivity(intent, DongWuLoginForGPActivity.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This class does not extend SkinBaseFragmentActivity, so it maintains that shared
        // collection itself. It is added in onResume and removed here, which keeps it in the
        // collection only while resumed.
        SkinBaseFragmentActivity.foregroundActivities.remove(this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.foregroundActivities.add(this);
        // The app name comes from the R.string resource, so both lifecycle calls pass the same
        // label.
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }
}
