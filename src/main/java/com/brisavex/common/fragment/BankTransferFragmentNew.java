/*
 * Shows or hides the fund and bank password inputs and sets their labels according to the selected
 * bank data, and shows the available amount. It also relabels the transfer controls when the page
 * starts. The views it touches are inherited from PageFragmentNew.
 */
package com.brisavex.common.fragment;

import android.view.View;

import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.utils.L;

public class BankTransferFragmentNew extends PageFragmentNew implements BaseTransferFragment.AvailableMoney, BaseTransferFragment.PasswordType {
    private static final String TAG4 = BankTransferFragmentNew.class.getSimpleName();

    @Override
    public void onBankDataSelected(BankDataInfo bankDataInfo) {
        L.d(TAG4, "setCurrentPasswordType: 22222");
        //设置默认资金密码的显示隐藏
        switch (bankDataInfo.qzzjbz) {
            // qzzjbz -1 leaves the fund password row exactly as it was, and any value outside
            // -1..2 matches no case, so it changes nothing either; 1 and 2 show the same row with
            // different hint and label text.
            case -1:
                break;
            case 0:
                fundPwdRoot.setVisibility(View.GONE);
                break;
            case 1:
                fundPwdRoot.setVisibility(View.VISIBLE);
                fundPwdInput.setHint("请输入资金密码");
                fundPwdLabel.setText("资金密码");
                break;
            case 2:
                fundPwdRoot.setVisibility(View.VISIBLE);
                fundPwdInput.setHint("请输入交易密码");
                fundPwdLabel.setText("交易密码");
                break;
        }

        //设置默认银行密码的显示隐藏
        switch (bankDataInfo.qzyhbz) {
            // qzyhbz follows the same pattern for the bank password row: -1 or an unmatched value
            // leaves it untouched, 0 hides it, and 1 and 2 show it with different wording.
            case -1:
                break;
            case 0:
                bankPwdRoot.setVisibility(View.GONE);
                break;
            case 1:
                bankPwdRoot.setVisibility(View.VISIBLE);
                bankPwdInput.setHint("请输入查询密码");
                bankPwdLabel.setText("查询密码");
                break;
            case 2:
                bankPwdRoot.setVisibility(View.VISIBLE);
                bankPwdInput.setHint("请输入资金密码");
                bankPwdLabel.setText("资金密码");
                break;
        }

        // Logs both hints after the switches run, so it shows the final state even when -1 left a
        // field unchanged.
        L.d(TAG4, "setCurrentPasswordType: "+ fundPwdInput.getHint()+bankPwdInput.getHint());
    }

    @Override
    public void onMoneyAvailable(String ableMoney) {
        searchAmountView.setText(ableMoney);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each view is null-checked before use, so onStart does not throw when one of these
        // inherited views is absent.
        if (transferButton != null) transferButton.setText("转出到银行");
        if (bankBalanceView != null) bankBalanceView.setText("可取金额");
        if (transferAllView != null) transferAllView.setVisibility(View.VISIBLE);
    }

}
