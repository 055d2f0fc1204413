/*
 * Implements HSstockTradeService by forwarding each call to the stock-trade fragment or activity
 * passed in, after an instanceof check. When the target is of another type, the call does nothing,
 * or returns null for the two bank getters. init does nothing, and getTradeAccount returns the
 * transfer activity's class name rather than any account data.
 */
package com.sellalia.stock.router;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.router.HSstockTradeService;
import com.sellalia.stock.activity.GPTransferActivity;
import com.sellalia.stock.fragment.GPTransferFragment;
import com.sellalia.stock.fragment.SubjectFragmentNew;
import com.sellalia.stock.fragment.TradeStockFragment;

import java.util.List;

public class HSstockTradeServiceImp implements HSstockTradeService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void openTradeFragment(Fragment fragment, int type) {
        if (fragment instanceof GPTransferFragment) {
            ((GPTransferFragment) fragment).promptBankPassword(type);
        }
    }

    @Override
    public void openTradeFragmentWithParams(Fragment fragment, int type, String accountNo, String bankNo, String transAmount) {
        if (fragment instanceof GPTransferFragment) {
            ((GPTransferFragment) fragment).sendTransferWithAmount(type, accountNo, bankNo, transAmount);
        }

    }

    /**
     * Returns the fragment's bankDataList field itself, so changes made by the caller reach the
     * fragment.
     */
    @Override
    public List<BankDataInfo> getBankList(Fragment fragment) {
        List<BankDataInfo> bankDataInfoList = null;
        if (fragment instanceof GPTransferFragment) {
            bankDataInfoList = ((GPTransferFragment) fragment).bankDataList;
        }
        return bankDataInfoList;
    }

    @Override
    public void refreshTradeFragment(Fragment fragment) {
        if (fragment instanceof SubjectFragmentNew) {
            ((SubjectFragmentNew) fragment).refreshCurrentFragment();
        }
    }

    /**
     * Treats the first entry of bankDataList as the selected bank; an empty list makes get(0)
     * throw IndexOutOfBoundsException.
     */
    @Override
    public BankDataInfo getSelectedBank(Fragment fragment) {
        BankDataInfo selectedBank = null;
        if (fragment instanceof GPTransferFragment) {
            selectedBank = ((GPTransferFragment) fragment).bankDataList.get(0);
        }
        return selectedBank;
    }

    @Override
    public void setSelectedBank(Fragment fragment, BankDataInfo bankDataInfo) {
        if (fragment instanceof GPTransferFragment) {
            ((GPTransferFragment) fragment).setBankInfo(bankDataInfo);
        }
    }

    @Override
    public String getTradeAccount() {
        // Fully qualified class name of GPTransferActivity.
        return GPTransferActivity.class.getName();
    }

    @Override
    public void openTradeActivityWithParams(Activity activity, int type,String account, String bank, String amount) {
        if (activity instanceof GPTransferActivity) {
            ((GPTransferActivity) activity).transferFunds(type,account,bank,amount);
        }
    }

    @Override
    public void openTradeActivity(Activity activity, int type) {
        if (activity instanceof GPTransferActivity) {
            ((GPTransferActivity) activity).requestBankPwd(type);
        }
    }

    /**
     * Passes the visibility flag to TradeStockFragment.queryPositions.
     */
    @Override
    public void setTradeFragmentVisible(Fragment fragment, boolean isVisible) {
        if (fragment instanceof TradeStockFragment) {
            ((TradeStockFragment) fragment).queryPositions(isVisible);
        }

    }
}
