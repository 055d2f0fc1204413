/*
 * Routes the common HqService calls to concrete screens in this module. Each method takes a
 * generic Activity or Fragment and only acts when it is the expected subclass; any other type is
 * ignored without error. The two name getters return class names, so callers can resolve those
 * screens by name.
 */
package com.sellalia.hq.router;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.fragment.KLineFragment;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.router.HqService;

public class HqServiceImp implements HqService {

    @Override
    public void openHqActivity(Activity activity) {
        // Only QLTrendKlineActivity reacts; here the call closes its menu rather than opening a
        // screen.
        if (activity instanceof QLTrendKlineActivity) {
            ((QLTrendKlineActivity)activity).closeMenu();
        }
    }

    @Override
    public void openHqFragment(Fragment fragment, int market, int code) {
        // Passes the market and code straight on, so KLineFragment can change its period and
        // reload.
        if (fragment instanceof KLineFragment) {
            ((KLineFragment) fragment).setPeriodAndRefresh(market,code);
        }
    }


    @Override
    public void setLegPolicyListener(Fragment fragment, OnLegPolicyDataListener listener) {
        // Both listener setters attach to the same QLMTxbjFragment type, one for leg policy data
        // and one for policy data.
        if (fragment instanceof QLMTxbjFragment) {
            ((QLMTxbjFragment) fragment).setLegPolicyDataListener(listener);
        }
    }

    @Override
    public void setPolicyListener(Fragment fragment, OnPolicyDataListener listener) {
        if (fragment instanceof QLMTxbjFragment) {
            ((QLMTxbjFragment) fragment).setPolicyDataListener(listener);
        }
    }

    @Override
    public String getHqName() {
        // Returns the fully qualified class name, not a display name.
        return QLTrendKlineActivity.class.getName();
    }

    @Override
    public String getHqSessionId() {
        return LandscapeActivity.class.getName();
    }

    @Override
    public void init(Context context) {

    }
}
