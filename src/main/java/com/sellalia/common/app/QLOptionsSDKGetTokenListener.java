/*
 * Host-supplied token source; the token comes back through the given callback.
 */
package com.sellalia.common.app;

import android.content.Context;

public interface QLOptionsSDKGetTokenListener {
    //获取token，通过callBack回传
    void getToken(Context mContext, boolean needLogin, GetTokenCallBack callBack);
}
