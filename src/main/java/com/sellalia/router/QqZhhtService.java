/*
 * ARouter provider contract obtained through ARouterUtils.getQqZhhtService, which returns null
 * until ARouter is initialized. It covers login with a user id and password, and logout. It has
 * getters for account, customer id and ticket, and lookups between market codes and names. It also
 * provides banner addresses by index and opens a batch web page with an optional title.
 */
package com.sellalia.router;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.bean.UserInfo;

public interface QqZhhtService extends IProvider {

    void openZhhtActivity(Activity context, UserInfo userInfo);

    void startZhhtLogin(Context ctx,String userId, String pwd, boolean isOptionTrade);

    void logoutZhht();

    String getZhhtCustomerId();

    String getZhhtName(int marketCode);

    String getZhhtCode(String marketName);

    String getZhhtTicket();

    String getZhhtAccount();

    // 学院页面地址
    String getUrl();

    // 打开股票详情页
    void openStockPage(Context context, String code, String stockType, boolean isStockHK);

    String getBannerUrl(int index);

    void enteQQBatchPage(Context context, String title, String url, boolean isShowTitle);
}
