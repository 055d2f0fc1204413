/*
 * Acts as a host for the login screen. It inflates a container layout and, once its view exists,
 * reads the configured qsid number and places the login fragment mapped to that number into the
 * frameLayout container as a child fragment. Any arguments given to this fragment are passed on to
 * the chosen child. A qsid that no branch matches gets a default login fragment.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hstrade.R;
import com.sellalia.stock.ui.anxin.login.AnXinQLLoginGpFragment;
import com.sellalia.stock.ui.caifu.login.CaiFuQLLoginGpFragment;
import com.sellalia.stock.ui.datong.login.DaTongQLLoginGpFragment;
import com.sellalia.stock.ui.dongfangcaifu.login.DongFangCaiFuQLLoginGpFragment;
import com.sellalia.stock.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanQLLoginGpFragment;
import com.sellalia.stock.ui.donghai.login.DongHaiQLLoginGpFragment;
import com.sellalia.stock.ui.dongwu.DongWuQLLoginGpFragment;
import com.sellalia.stock.ui.dongxing.login.DongXingQLLoginGpFragment;
import com.sellalia.stock.ui.fangzheng.login.FangZhengQLLoginGpFragment;
import com.sellalia.stock.ui.guangzhou.login.GuangZhouQLLoginGpFragment;
import com.sellalia.stock.ui.guojin.login.GuoJinQLLoginGpFragment;
import com.sellalia.stock.ui.huaan.login.HuaAnQLLoginGpFragment;
import com.sellalia.stock.ui.huabao.login.HuaBaoQLLoginGpFragment;
import com.sellalia.stock.ui.huafu.login.HuaFuQLLoginGpFragment;
import com.sellalia.stock.ui.huarong.login.HuaRongQLLoginGpFragment;
import com.sellalia.stock.ui.lianchu.login.LianChuQLLoginGpFragment;
import com.sellalia.stock.ui.lianxun.login.LianXunQLLoginGpFragment;
import com.sellalia.stock.ui.luzheng.login.LuZhengQLLoginGpFragment;
import com.sellalia.stock.ui.minsheng.login.MinShengQLLoginGpFragment;
import com.sellalia.stock.ui.pingan.login.PingAnQLLoginGpFragment;
import com.sellalia.stock.ui.qlmoni.login.QlMoNiQLLoginGpFragment;
import com.sellalia.stock.ui.wanlian.login.WanLianQLLoginGpFragment;
import com.sellalia.stock.ui.wukuang.login.WuKuangQLLoginGpFragment;
import com.sellalia.stock.ui.xibuetf.login.XiBuEtfQLLoginGpFragment;
import com.sellalia.stock.ui.xinan.login.XiNanQLLoginGpFragment;
import com.sellalia.stock.ui.zhongshan.login.ZhongShanQLLoginGpFragment;
import com.sellalia.stock.ui.zhongtai.login.ZhongTaiQLLoginGpFragment;
import com.sellalia.stock.ui.zhongxin.login.ZhongXingQLLoginGpFragment;
import com.sellalia.stock.ui.zhongxinjiantou.login.ZhongXinJianTouQLLoginGpFragment;
import com.sellalia.stock.ui.zhongyuang.login.ZhongYuanQLLoginGpFragment;

import java.util.Objects;

public class QLLoginGpFragment extends Fragment {

    /**
     * Puts the given fragment in place of whatever frameLayout holds, using the child fragment
     * manager so that the child lives inside this fragment. The child gets this fragment's
     * arguments only when there are some; otherwise it keeps its own. commit schedules the change
     * rather than applying it at once.
     */
    public void replaceFragment(Fragment fragment) {
        Bundle args = getArguments();
        if (args != null) {
            fragment.setArguments(args);
        }
        // getChildFragmentManager throws IllegalStateException when this fragment is not attached.
        FragmentManager fm = Objects.requireNonNull(getChildFragmentManager());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout has to contain the frameLayout id that replaceFragment targets.
        return inflater.inflate(R.layout.fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the frameLayout container exists when the transaction runs.
        // A new view triggers this again, and the child is replaced afresh each time.
        super.onViewCreated(view, savedInstanceState);

        // 按配置的券商编号选择登录界面
        int currentServer = QlMobileApp.getInstance().mConfigInfo.getQsid();
        // Each qsid value matches at most one branch. To support another value, add a branch
        // before the final else, or it will get the default login fragment.
        if (currentServer == 50) {
            replaceFragment(new MinShengQLLoginGpFragment());
        } else if (currentServer == 75) {
            replaceFragment(new HuaRongQLLoginGpFragment());
        } else if (currentServer == 52) {
            replaceFragment(new GuoJinQLLoginGpFragment());
        } else if (currentServer == 64) {
            replaceFragment(new GuangZhouQLLoginGpFragment());
        } else if (currentServer == 99) {
            replaceFragment(new WuKuangQLLoginGpFragment());
        } else if (currentServer == 9) {
            replaceFragment(new ZhongXinJianTouQLLoginGpFragment());
        } else if (currentServer == 11) {
            replaceFragment(new ZhongTaiQLLoginGpFragment());
        } else if (currentServer == 214) {
            replaceFragment(new XiBuEtfQLLoginGpFragment());
        } else if (currentServer == 49) {
            replaceFragment(new HuaAnQLLoginGpFragment());
        } else if (currentServer == 78) {
            replaceFragment(new LianXunQLLoginGpFragment());
        } else if (currentServer == 34) {
            replaceFragment(new DongXingQLLoginGpFragment());
        } else if (currentServer == 45) {
            replaceFragment(new XiNanQLLoginGpFragment());
        } else if (currentServer == 59) {
            replaceFragment(new WanLianQLLoginGpFragment());
        } else if (currentServer == 85) {
            replaceFragment(new HuaBaoQLLoginGpFragment());
        } else if (currentServer == 35) {
            replaceFragment(new DongHaiQLLoginGpFragment());
        } else if (currentServer == 205) {
            replaceFragment(new FangZhengQLLoginGpFragment());
        } else if (currentServer == 220) {
            replaceFragment(new LianChuQLLoginGpFragment());
        } else if (currentServer == 43) {
            replaceFragment(new ZhongYuanQLLoginGpFragment());
        } else if (currentServer == 13) {
            replaceFragment(new AnXinQLLoginGpFragment());
        } else if (currentServer == 72) {
            replaceFragment(new ZhongShanQLLoginGpFragment());
        } else if (currentServer == 61) {
            replaceFragment(new CaiFuQLLoginGpFragment());
        } else if (currentServer == 218) {
            replaceFragment(new QlMoNiQLLoginGpFragment());
        } else if (currentServer == 217) {
            replaceFragment(new LuZhengQLLoginGpFragment());
        } else if (currentServer == 219) {
            replaceFragment(new DongFangCaiFuZhengQuanQLLoginGpFragment());
        } else if (currentServer == 63) {
            replaceFragment(new DaTongQLLoginGpFragment());
        } else if (currentServer == 3001) {
            replaceFragment(new HuaFuQLLoginGpFragment());
        } else if (currentServer == 3003) {
            replaceFragment(new DongFangCaiFuQLLoginGpFragment());
        } else if (currentServer == 3002) {
            replaceFragment(new ZhongXingQLLoginGpFragment());
        } else if (currentServer == 31) {
            replaceFragment(new PingAnQLLoginGpFragment());
        } else {
            // Used for every qsid not listed above.
            replaceFragment(new DongWuQLLoginGpFragment());
        }
    }
}
