/*
 * Acts as a router and never shows a screen of its own. On creation it reads the qsid from the
 * app-wide config and picks one login activity for that value. It launches that activity for a
 * result with the intent it was started with, so any extras passed in travel on to the chosen
 * screen. When that screen returns, its result code goes back to this activity's caller and this
 * activity finishes, so it stays on the back stack only while the chosen login is open.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.ui.anxin.login.AnXinLoginForQQActivity;
import com.brisavex.ui.caifu.login.CaiFuLoginForQQActivity;
import com.brisavex.ui.datong.login.DaTongLoginForQQActivity;
import com.brisavex.ui.dongfangcaifu.login.DongFangCaiFuLoginForQQActivity;
import com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity;
import com.brisavex.ui.donghai.login.DongHaiLoginForQQActivity;
import com.brisavex.ui.dongwu.DongWuLoginForQQActivity;
import com.brisavex.ui.dongxing.login.DongXingLoginForQQActivity;
import com.brisavex.ui.fangzheng.login.FangZhengLoginForQQActivity;
import com.brisavex.ui.guangzhou.login.GuangZhouLoginForQQActivity;
import com.brisavex.ui.guojin.login.GuoJinLoginForQQActivity;
import com.brisavex.ui.huaan.login.HuaAnLoginForQQActivity;
import com.brisavex.ui.huabao.login.HuaBaoLoginForQQActivity;
import com.brisavex.ui.huafu.login.HuaFuLoginForQQActivity;
import com.brisavex.ui.huarong.login.HuaRongLoginForQQActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.brisavex.ui.lianxun.login.LianXunLoginForQQActivity;
import com.brisavex.ui.luzheng.login.LuZhengLoginForQQActivity;
import com.brisavex.ui.minsheng.login.MinShengLoginForQQActivity;
import com.brisavex.ui.pingan.login.PingAnLoginForQQActivity;
import com.brisavex.ui.qlmoni.login.QlMoNiLoginForQQActivity;
import com.brisavex.ui.wanlian.login.WanLianLoginForQQActivity;
import com.brisavex.ui.wukuang.login.WuKuangLoginForQQActivity;
import com.brisavex.ui.xibuetf.login.XiBuEtfLoginForQQActivity;
import com.brisavex.ui.xinan.login.XiNanLoginForQQActivity;
import com.brisavex.ui.zhongshan.login.ZhongShanLoginForQQActivity;
import com.brisavex.ui.zhongtai.login.ZhongTaiLoginForQQActivity;
import com.brisavex.ui.zhongxin.login.ZhongXingLoginForQQActivity;
import com.brisavex.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForQQActivity;
import com.brisavex.ui.zhongyuang.login.ZhongYuanLoginForQQActivity;
import com.sellalia.common.app.QlMobileApp;

/**
 * 选择对应的证券做期权登录接口
 */
public class LoginForQQActivity extends FragmentActivity {

    /**
     * Retargets the given intent at the chosen class instead of building a new one, which keeps
     * the caller's extras. Request code 1 is the only one used, and onActivityResult does not
     * check it.
     */
    private void startLoginActivity(Intent intent, Class<?> cls){
        intent.setClass(this, cls);
        startActivityForResult(intent, 1);
    }

    /**
     * Runs when the launched login screen closes. Only the result code is forwarded, so RESULT_OK
     * from the login becomes this activity's result; the returned data intent is not passed on.
     * Finishing here removes this invisible hop so the caller sees the result directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first keeps FragmentActivity's own result dispatch to its fragments
        // working.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty intent so that setClass in startLoginActivity has something to
        // retarget; in that case no extras reach the login screen.
        Intent intent = getIntent();
        if(intent == null)
            intent = new Intent();
        // The qsid is read once, then compared against each value in turn, and exactly one branch
        // launches a login screen.
        int qsid = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if(qsid == 50){
            startLoginActivity(intent, MinShengLoginForQQActivity.class);
        }else if(qsid == 75){
            startLoginActivity(intent, HuaRongLoginForQQActivity.class);
        }else if(qsid == 52){
            startLoginActivity(intent, GuoJinLoginForQQActivity.class);
        }else if(qsid == 64){
            startLoginActivity(intent, GuangZhouLoginForQQActivity.class);
        }else if(qsid == 99){
            startLoginActivity(intent, WuKuangLoginForQQActivity.class);
        }else if(qsid == 9){
            startLoginActivity(intent, ZhongXinJianTouLoginForQQActivity.class);
        }else if(qsid == 11){
            startLoginActivity(intent, ZhongTaiLoginForQQActivity.class);
        }else if(qsid == 214){
            startLoginActivity(intent, XiBuEtfLoginForQQActivity.class);
        }else if(qsid == 49){
            startLoginActivity(intent, HuaAnLoginForQQActivity.class);
        }else if(qsid == 78){
            startLoginActivity(intent, LianXunLoginForQQActivity.class);
        }else if(qsid == 34){
            startLoginActivity(intent, DongXingLoginForQQActivity.class);
        }else if(qsid == 45){
            startLoginActivity(intent, XiNanLoginForQQActivity.class);
        }else if(qsid == 59){
            startLoginActivity(intent, WanLianLoginForQQActivity.class);
        }else if(qsid == 85){
            startLoginActivity(intent, HuaBaoLoginForQQActivity.class);
        }else if(qsid == 35){
            startLoginActivity(intent, DongHaiLoginForQQActivity.class);
        }else if(qsid == 205){
            startLoginActivity(intent, FangZhengLoginForQQActivity.class);
        }else if(qsid == 220){
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        }else if(qsid == 43){
            startLoginActivity(intent, ZhongYuanLoginForQQActivity.class);
        }else if(qsid == 13){
            startLoginActivity(intent, AnXinLoginForQQActivity.class);
        }else if(qsid == 72){
            startLoginActivity(intent, ZhongShanLoginForQQActivity.class);
        }else if(qsid == 61){
            startLoginActivity(intent, CaiFuLoginForQQActivity.class);
        }else if(qsid == 218){
            startLoginActivity(intent, QlMoNiLoginForQQActivity.class);
        }else if (qsid == 217) {
            startLoginActivity(intent, LuZhengLoginForQQActivity.class);
        } else if (qsid == 219) {
            startLoginActivity(intent, DongFangCaiFuZhengQuanLoginForQQActivity.class);
        } else if (qsid == 63) {
            startLoginActivity(intent, DaTongLoginForQQActivity.class);
        }else if (qsid == 3001) {
            startLoginActivity(intent, HuaFuLoginForQQActivity.class);
        }else if (qsid == 3003) {
            startLoginActivity(intent, DongFangCaiFuLoginForQQActivity.class);
        } else if (qsid == 3002) {
            startLoginActivity(intent, ZhongXingLoginForQQActivity.class);
        } else if (qsid == 31) {
            startLoginActivity(intent, PingAnLoginForQQActivity.class);
        } else{
            startLoginActivity(intent, DongWuLoginForQQActivity.class);
        }
    }
}
