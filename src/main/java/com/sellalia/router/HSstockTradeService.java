/*
 * ARouter provider contract for a stock trading module, fetched through
 * ARouterUtils.getHSstockTradeService, which returns null before ARouter is initialized. It opens
 * the trade screen as a fragment or an activity, optionally with a named parameter and one extra
 * value. It also exposes per-fragment bank selection, visibility and refresh, along with the trade
 * account.
 */
package com.sellalia.router;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.bean.BankDataInfo;

import java.util.List;

public interface HSstockTradeService extends IProvider {

    void openTradeFragment(Fragment context, int closeQuestionId);

    void openTradeActivity(Activity context,int closeQuestionId);

    void openTradeFragmentWithParams(Fragment context, int closeQuestionId,String paramName, String param,String extraParam1);

    void openTradeActivityWithParams(Activity context, int closeQuestionId,String paramName, String param,String extraParam1);


    void setTradeFragmentVisible(Fragment xxxFragment, boolean visible);

    String getTradeAccount();


    void refreshTradeFragment(Fragment xxxFragment);

    List<BankDataInfo> getBankList(Fragment fragment);

    void setSelectedBank(Fragment fragment, BankDataInfo bankInfo);

    BankDataInfo getSelectedBank(Fragment fragment);


}
