package com.sellalia.router;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.bean.BankDataInfo;

import java.util.List;

/**
 * Provider for the stock trading module. ARouterUtils.getHSstockTradeService returns null before
 * ARouter is initialised, so callers must check for null.
 */
public interface HSstockTradeService extends IProvider {

    void openHSstockTradeFragment(Fragment context, int closeQuestionId);

    void openHSstockTradeActivity(Activity context,int closeQuestionId);

    void openHSstockTradeFragmentWithParams(Fragment context, int closeQuestionId,String paramName, String param,String extraParam1);

    void openHSstockTradeActivityWithParams(Activity context, int closeQuestionId,String paramName, String param,String extraParam1);


    void setHSstockTradeFragmentVisible(Fragment xxxFragment, boolean visible);

    String getCurrentHSstockTradeAccount();


    void refreshHSstockTradeFragment(Fragment xxxFragment);

    List<BankDataInfo> getBankList(Fragment fragment);

    void selectBank(Fragment fragment, BankDataInfo bankInfo);

    BankDataInfo getSelectedBank(Fragment fragment);


}
