/*
 * ARouter provider contract for the options trading module, obtained through
 * ARouterUtils.getOptionsTradeService, which yields null until ARouter is initialized. Most
 * methods take a host fragment: opening screens with a response bean, bank info, an MDBFNew record
 * or a name; resetting, refreshing, showing or closing it; and binding or unbinding a bank. The
 * others create a trade fragment from a Context, report the trade status, mode, token, account and
 * server address, and clear cached trade data.
 */
package com.sellalia.router;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;

public interface OptionsTradeService extends IProvider {

    void openOptionsFragment(Fragment fragment);

    void openNextTradeFragment(Fragment fragment, NextTradeResponseBean mInfo);

    void openBankFragment(Fragment fragment, BankDataInfo bankInfo);

    void openMdbfFragment(Fragment fragment, MDBFNew mdbf);

    void openFragmentByName(Fragment fragment, String name);

    BaseFragment createTradeFragment(Context context);

    int getTradeStatus();

    void resetFragment(Fragment fragment);

    void refreshFragment(Fragment fragment);

    void showFragment(Fragment fragment);

    void closeTradeFragment(Fragment fragment);

    void bindBank(Fragment fragment, BankDataInfo bankInfo);

    void unbindBank(Fragment fragment, BankDataInfo bankInfo);

    int getTradeMode();

    String getTradeToken();

    String getTradeAccountNo();

    String getTradeServerUrl();

    void clearTradeCache();
}
