/*
 * Shows the withdraw-to-bank page. It reveals password rows according to the selected bank's flags
 * and shows the available amount. onStart sets the withdraw labels again and restores the saved
 * amount.
 */
package com.brisavex.common.fragment;

import android.view.View;

import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

public class BankTransferFragment extends PageFragment implements BaseTransferActivity.AvailableMoney, BaseTransferActivity.PasswordType {
    private static final String TAG3 = BankTransferFragment.class.getSimpleName();
    private String money;

    @Override
    public void onBankDataSelected(BankDataInfo bankDataInfo) {
        L.d(TAG3, "setCurrentPasswordType: " + "22222");
        // qzzjbz 0 hides the first password row, 1 asks for the fund password and 2 asks for the
        // trade password. Other values leave the row unchanged.
        switch (bankDataInfo.qzzjbz) {
            case 0:
                rootPwd1.setVisibility(View.GONE);
                break;
            case 1:
                rootPwd1.setVisibility(View.VISIBLE);
                bankPwd1Edit.setHint("请输入资金密码");
                bankPwd1Text.setText("资金密码");
                break;
            case 2:
                rootPwd1.setVisibility(View.VISIBLE);
                bankPwd1Edit.setHint("请输入交易密码");
                bankPwd1Text.setText("交易密码");
                break;
        }

        // qzyhbz works the same way for the second row. Value 2 also hides placeholder5, but only
        // when the view exists.
        switch (bankDataInfo.qzyhbz) {
            case 0:
                rootPwd2.setVisibility(View.GONE);
                break;
            case 1:
                rootPwd2.setVisibility(View.VISIBLE);
                customPwd2Edit.setHint("请输入查询密码");
                customPwd2Text.setText("查询密码");
                break;
            case 2:
                rootPwd2.setVisibility(View.VISIBLE);
                customPwd2Edit.setHint("请输入银行资金密码");
                customPwd2Text.setText("银行资金密码");
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
        }
        L.d(TAG3, "setCurrentPasswordType: " + bankPwd1Edit.getHint() + this.customPwd2Edit.getHint());
    }

    @Override
    public void onMoneyAvailable(String money) {
        // The amount is shown exactly as passed in, and kept for onStart: the pager rebuilds this
        // page's view from the layout after the user has been two tabs away.
        this.money = money;
        searchAmountText.setText(money);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each view is null-checked because onStart can run before the page's views have been
        // created.
        if (transferButton != null) {
            transferButton.setText("转出到银行");
        }
        if (bankBalanceText != null) {
            bankBalanceText.setText("可取金额");
        }
        if (transferAllText != null) {
            transferAllText.setVisibility(View.VISIBLE);
        }
        // The saved amount is shown again only if onMoneyAvailable has already supplied one.
        if (searchAmountText != null && money != null) {
            searchAmountText.setText(money);
        }
    }
}
