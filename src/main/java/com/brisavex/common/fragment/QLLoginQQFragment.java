/*
 * Acts as a container that inflates a plain layout and, once its view exists, swaps in one login
 * fragment chosen by the broker id from the app config (getQsid). The choice is a chain of exact
 * id matches, each id appearing once, with a default fragment for any id not listed. The
 * container's arguments are passed on to whichever fragment is chosen.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.ui.anxin.login.AnXinQLLoginQQFragment;
import com.brisavex.ui.caifu.login.CaiFuQLLoginQQFragment;
import com.brisavex.ui.datong.login.DaTongQLLoginQQFragment;
import com.brisavex.ui.dongfangcaifu.login.DongFangCaiFuQLLoginQQFragment;
import com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanQLLoginQQFragment;
import com.brisavex.ui.donghai.login.DongHaiQLLoginQQFragment;
import com.brisavex.ui.dongwu.DongWuQLLoginQQFragment;
import com.brisavex.ui.dongxing.login.DongXingQLLoginQQFragment;
import com.brisavex.ui.fangzheng.login.FangZhengQLLoginQQFragment;
import com.brisavex.ui.guangzhou.login.GuangZhouQLLoginQQFragment;
import com.brisavex.ui.guojin.login.GuoJinQLLoginQQFragment;
import com.brisavex.ui.huaan.login.HuaAnQLLoginQQFragment;
import com.brisavex.ui.huabao.login.HuaBaoQLLoginQQFragment;
import com.brisavex.ui.huafu.login.HuaFuQLLoginQQFragment;
import com.brisavex.ui.huarong.login.HuaRongQLLoginQQFragment;
import com.brisavex.ui.lianchu.login.LianChuQLLoginQQFragment;
import com.brisavex.ui.lianxun.login.LianXunQLLoginQQFragment;
import com.brisavex.ui.luzheng.login.LuZhengQLLoginQQFragment;
import com.brisavex.ui.minsheng.login.MinShengQLLoginQQFragment;
import com.brisavex.ui.pingan.login.PingAnQLLoginQQFragment;
import com.brisavex.ui.qlmoni.login.QlMoNiQLLoginQQFragment;
import com.brisavex.ui.wanlian.login.WanLianQLLoginQQFragment;
import com.brisavex.ui.wukuang.login.WuKuangQLLoginQQFragment;
import com.brisavex.ui.xibuetf.login.XiBuEtfQLLoginQQFragment;
import com.brisavex.ui.xinan.login.XiNanQLLoginQQFragment;
import com.brisavex.ui.zhongshan.login.ZhongShanQLLoginQQFragment;
import com.brisavex.ui.zhongtai.login.ZhongTaiQLLoginQQFragment;
import com.brisavex.ui.zhongxin.login.ZhongXingQLLoginQQFragment;
import com.brisavex.ui.zhongxinjiantou.login.ZhongXinJianTouQLLoginQQFragment;
import com.brisavex.ui.zhongyuang.login.ZhongYuanQLLoginQQFragment;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;

import java.util.Objects;

public class QLLoginQQFragment extends Fragment {

    /**
     * Gives the new fragment this fragment's arguments Bundle when one exists, then replaces
     * whatever is in R.id.frameLayout.
     */
    public void replaceFragment(Fragment fragment) {
        Bundle bundle = getArguments();
        if (bundle != null)
            fragment.setArguments(bundle);
        // getFragmentManager is the manager holding this fragment, not its child manager;
        // requireNonNull throws NullPointerException when the fragment is not attached.
        FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        // commit is asynchronous, so the swap runs later on the main thread; a commit after the
        // state has been saved throws IllegalStateException.
        transaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id is read each time the view is created, so a recreated view runs the selection
        // again.
        int brokerId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        // Each branch matches one exact id; e.g. qsid 50 takes the first branch, and an id such as
        // 1 that matches none reaches the final else.
        if (brokerId == 50) {
            replaceFragment(new MinShengQLLoginQQFragment());
        } else if (brokerId == 75) {
            replaceFragment(new HuaRongQLLoginQQFragment());
        } else if (brokerId == 52) {
            replaceFragment(new GuoJinQLLoginQQFragment());
        } else if (brokerId == 64) {
            replaceFragment(new GuangZhouQLLoginQQFragment());
        } else if (brokerId == 99) {
            replaceFragment(new WuKuangQLLoginQQFragment());
        }  else if (brokerId == 9) {
            replaceFragment(new ZhongXinJianTouQLLoginQQFragment());
        } else if (brokerId == 11) {
            replaceFragment(new ZhongTaiQLLoginQQFragment());
        } else if (brokerId == 214) {
            replaceFragment(new XiBuEtfQLLoginQQFragment());
        } else if (brokerId == 49) {
            replaceFragment(new HuaAnQLLoginQQFragment());
        } else if (brokerId == 78) {
            replaceFragment(new LianXunQLLoginQQFragment());
        } else if (brokerId == 34) {
            replaceFragment(new DongXingQLLoginQQFragment());
        } else if (brokerId == 45) {
            replaceFragment(new XiNanQLLoginQQFragment());
        } else if (brokerId == 59) {
            replaceFragment(new WanLianQLLoginQQFragment());
        } else if (brokerId == 85) {
            replaceFragment(new HuaBaoQLLoginQQFragment());
        } else if (brokerId == 35) {
            replaceFragment(new DongHaiQLLoginQQFragment());
        }  else if (brokerId == 205) {
            replaceFragment(new FangZhengQLLoginQQFragment());
        }  else if (brokerId == 220) {
            replaceFragment(new LianChuQLLoginQQFragment());
        } else if (brokerId == 43) {
            replaceFragment(new ZhongYuanQLLoginQQFragment());
        } else if (brokerId == 13) {
            replaceFragment(new AnXinQLLoginQQFragment());
        } else if (brokerId == 72) {
            replaceFragment(new ZhongShanQLLoginQQFragment());
        } else if (brokerId == 61) {
            replaceFragment(new CaiFuQLLoginQQFragment());
        } else if (brokerId == 218) {
            replaceFragment(new QlMoNiQLLoginQQFragment());
        } else if (brokerId == 217) {
            replaceFragment(new LuZhengQLLoginQQFragment());
        } else if (brokerId == 219) {
            replaceFragment(new DongFangCaiFuZhengQuanQLLoginQQFragment());

        } else if (brokerId == 63) {
            replaceFragment(new DaTongQLLoginQQFragment());

        } else if (brokerId == 3001) {
            replaceFragment(new HuaFuQLLoginQQFragment());

        } else if (brokerId == 3003) {
            replaceFragment(new DongFangCaiFuQLLoginQQFragment());

        } else if (brokerId == 3002) {
            replaceFragment(new ZhongXingQLLoginQQFragment());

        } else if (brokerId == 31) {
            replaceFragment(new PingAnQLLoginQQFragment());
        }  else {
            // Fallback for every id not listed above, including 0 and negative values.
            replaceFragment(new DongWuQLLoginQQFragment());
        }
    }
}
