/*
 * Forwards calls from the OptionsTradeService router interface to concrete fragments, activities
 * and static fields in other packages. Every method that takes a fragment, except resetFragment,
 * checks the fragment's runtime type and calls one method on it when the type matches; any other
 * fragment, or null, is silently ignored. The getters return a static int from another class or a
 * class name string, not stored data of their own. The only state is the context saved by init,
 * which clearTradeCache later hands to PushManager.
 */
package com.brisavex.router;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.fragment.AdvanceTransferFragment;
import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.PageFragment;
import com.brisavex.common.fragment.PageFragmentNew;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.brisavex.policy.activity.QLPolicyTradeActivity;
import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.router.OptionsTradeService;

public class OptionsTradeServiceImp implements OptionsTradeService {


    /**
     * Set only by init. clearTradeCache passes on whatever this holds, which is null until
     * init has been called.
     */
    Context context;

    /**
     * Reads the static CombinationFragment.pageIdPosition at call time, so callers see whatever
     * was last assigned there.
     */
    @Override
    public int getTradeMode() {
        return CombinationFragment.pageIdPosition;
    }

    @Override
    public BaseFragment createTradeFragment(Context context) {

        // Any other context, including null, gives null, because instanceof is false for both.
        if (context instanceof QLPolicyTradeActivity) {
            return ((QLPolicyTradeActivity) context).txbjFragment;
        }
        return null;

    }

    @Override
    public String getTradeServerUrl() {
        // Gives the unqualified class name, while getTradeAccountNo and getTradeToken use getName
        // and so return fully qualified names.
        return LoginForQQActivity.class.getSimpleName();

    }

    @Override
    public String getTradeAccountNo() {
        return QQTransferActivity.class.getName();
    }

    @Override
    public void refreshFragment(Fragment baseFragment) {
        // The true argument is passed straight to queryAccount; fragments of other types get no
        // refresh.
        if (baseFragment instanceof TradeOptionsFragment) {
            ((TradeOptionsFragment) baseFragment).queryAccount(true);
        }
    }

    @Override
    public void clearTradeCache() {
        // The only work done here is passing the stored context to PushManager's initJpushId.
        PushManager.getInstance().initJpushId(context);
    }

    @Override
    public String getTradeToken() {
        return QLPolicyTradeActivity.class.getName();
    }

    @Override
    public void openFragmentByName(Fragment baseFragment, String token) {
        // The token string is handed unchanged to refreshBankInfo.
        if (baseFragment instanceof PageFragment) {
            ((PageFragment) baseFragment).refreshBankInfo(token);
        }
    }

    /**
     * Has no effect for any fragment.
     */
    @Override
    public void resetFragment(Fragment baseFragment) {
    }


    @Override
    public void bindBank(Fragment baseFragment, BankDataInfo dataInfo) {
        // bindBank, openBankFragment and unbindBank all deliver the data through
        // onBankDataSelected, each on a different fragment type: AdvanceTransferFragment here,
        // PageFragment and PageFragmentNew below.
        if (baseFragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) baseFragment).onBankDataSelected(dataInfo);
        }

    }

    @Override
    public void showFragment(Fragment baseFragment) {
        if (baseFragment instanceof PageFragmentNew) {
            ((PageFragmentNew) baseFragment).refreshBankName();
        }
    }

    @Override
    public void closeTradeFragment(Fragment baseFragment) {
        if (baseFragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) baseFragment).initBase();
        }
    }

    @Override
    public int getTradeStatus() {
        // Reads the static GroupDepositActivity.requestPageId at call time.
        return GroupDepositActivity.requestPageId;
    }

    @Override
    public void openBankFragment(Fragment baseFragment, BankDataInfo dataInfo) {
        if (baseFragment instanceof PageFragment) {
            ((PageFragment) baseFragment).onBankDataSelected(dataInfo);
        }
    }

    @Override
    public void unbindBank(Fragment baseFragment, BankDataInfo dataInfo) {
        // Despite its name, this hands dataInfo to the same onBankDataSelected method that
        // openBankFragment uses.
        if (baseFragment instanceof PageFragmentNew) {
            ((PageFragmentNew) baseFragment).onBankDataSelected(dataInfo);
        }
    }

    @Override
    public void openOptionsFragment(Fragment baseFragment) {
        if (baseFragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) baseFragment).showDefaultBank();
        }
    }

    @Override
    public void openMdbfFragment(Fragment baseFragment, MDBFNew dataInfo) {
        if (baseFragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) baseFragment).showOrderQuery(dataInfo);
        }
    }

    @Override
    public void openNextTradeFragment(Fragment baseFragment, NextTradeResponseBean dataInfo) {
        if (baseFragment instanceof AdvanceTransferFragment) {
            ((AdvanceTransferFragment) baseFragment).setEntrustDate(dataInfo);
        }
    }

    @Override
    public void init(Context context) {
        // Must run before clearTradeCache for that call to receive a non-null context.
        this.context = context;
    }
}
