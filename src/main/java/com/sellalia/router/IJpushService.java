/*
 * ARouter provider contract for push setup, obtained through ARouterUtils.getJpushService and null
 * until ARouter is initialized. The phone number comes back through a listener rather than a
 * return value.
 */
package com.sellalia.router;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.lisenner.GetCurrentPhoneLisenner;

public interface IJpushService extends IProvider {

    void initPush(Context context);

    //请求用户手机号码
    void requestPhoneNumber(Activity context, GetCurrentPhoneLisenner getCurrentPhoneLisenner);

    String getRegistrationId(Context context);

}
