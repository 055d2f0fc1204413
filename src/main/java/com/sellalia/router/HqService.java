/*
 * ARouter provider contract for the market-data module, obtained through
 * ARouterUtils.getHqService. It opens the quote screen, attaches policy listeners to a fragment,
 * and reports a name and a session id.
 */
package com.sellalia.router;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;

public interface HqService extends IProvider {

    void openHqFragment(Fragment fragment, int entryType, int marketExt);

    void openHqActivity(Activity activity);

    void setPolicyListener(Fragment fragment, OnPolicyDataListener listener);

    void setLegPolicyListener(Fragment fragment, OnLegPolicyDataListener listener);

    String getHqName();

    String getHqSessionId();
}
