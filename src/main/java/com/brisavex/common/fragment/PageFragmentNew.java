/*
 * Shows a transfer form (bank name, balance, amount, up to two password rows, and transfer and
 * transfer-all controls) and hands every action to a sibling fragment found in the hosting
 * activity's fragment manager. The pageType read in onCreate picks that sibling. For 1 it is a
 * QQTransferFragment called directly. For 2 it is a fragment matching the
 * "/hsstock/fragment/GPTransferFragment" route, driven through the trade service from
 * ARouterUtils. Views are bound in onCreateView, so onClick, refreshBankName and
 * onBankDataSelected need the view to exist first. onBankDataSelected sets which password rows are
 * visible, and both validation in onClick and submitTransfer read that visibility.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.BankNameActivity;
import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentNew extends Fragment implements View.OnClickListener, BaseTransferFragment.PasswordType {

    private static final String TAG = PageFragmentNew.class.getSimpleName();

    /**
     * 银行名称
     */
    private TextView bankNameView;

    /**
     * 资金余额
     */
    protected TextView bankBalanceView;

    /**
     * 转账金额
     */
    protected EditText transferAmountInput;

    /**
     * 一级密码输入框
     */
    protected EditText fundPwdInput;

    /**
     * 一级密码标签
     */
    protected TextView fundPwdLabel;

    /**
     * 二级密码输入框
     */
    protected EditText bankPwdInput;

    /**
     * 二级密码标签
     */
    protected TextView bankPwdLabel;

    /**
     * 转账按钮
     */
    protected Button transferButton;

    /**
     * 全部转账按钮
     */
    protected TextView transferAllView;

    /**
     * 查询/余额
     */
    protected TextView searchAmountView;

    /**
     * 资金密码
     */
    protected View fundPwdRoot;

    /**
     * 银行密码
     */
    protected View bankPwdRoot;

    /**
     * Stays -1 until onCreate reads it; only 1 and 2 are handled, so any other value makes
     * onClick, refreshBankName, onActivityResult and submitTransfer do nothing.
     */
    public int pageType = -1;

    public PageFragmentNew() {}

    /**
     * Caches the views of the ql_fragment_buy layout in fields; the watcher added here keeps the
     * transfer button's enabled state in step with the amount field from then on.
     */
    private void bindViews(View rootView) {
        bankNameView = rootView.findViewById(R.id.txt_bank_name);
        bankBalanceView = rootView.findViewById(R.id.txt_bank_balance);
        transferAmountInput = rootView.findViewById(R.id.etxt_transfer_amount);
        transferAmountInput.addTextChangedListener(new MyTextChangedListener());
        fundPwdInput = rootView.findViewById(R.id.etxt_bank_pwd1);
        fundPwdLabel = rootView.findViewById(R.id.txt_bank_pwd_text1);
        bankPwdInput = rootView.findViewById(R.id.etxt_custom_pwd2);
        bankPwdLabel = rootView.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = rootView.findViewById(R.id.btn_transfer_account);
        transferAllView = rootView.findViewById(R.id.txt_transfer_all);
        searchAmountView = rootView.findViewById(R.id.txt_search_amount);
        TextView transferTimeView = rootView.findViewById(R.id.txt_transfer_time);
        // The trading-hours hint is built as HTML so the time range can carry its own colour
        // through the font tag.
        transferTimeView.setText(Html.fromHtml("可转账时间一般为交易日的"
                + "<font color='#FEA31F'>8:30 - 16:00</font>,不同银行有所区别."));
        fundPwdRoot = rootView.findViewById(R.id.root_pwd1);
        bankPwdRoot = rootView.findViewById(R.id.root_pwd2);
    }

    /**
     * All four clickable views route to this fragment's onClick, which tells them apart by view
     * id; the bank chooser icon is looked up here because it is not kept in a field.
     */
    private void bindListeners(View rootView) {
        searchAmountView.setOnClickListener(this);
        rootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        transferAllView.setOnClickListener(this);
    }

    /**
     * 清空输入框
     */
    private void clearInputs() {
        // Setting the amount to empty also fires MyTextChangedListener, so the transfer button
        // turns gray and disabled again.
        transferAmountInput.setText("");
        fundPwdInput.setText("");
        bankPwdInput.setText("");
    }

    /**
     * Shows the bank name held by the sibling: for page type 1 the first entry of
     * QQTransferFragment.bankDataList, for page type 2 the bank the trade service reports as
     * selected. Only the first matching sibling is used, then the method returns; if none matches,
     * or the bank is null, the label keeps its current text.
     */
    public void refreshBankName() {
        if (pageType == 1) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof QQTransferFragment) {
                    QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                    BankDataInfo bankDataInfo = qqTransferFragment.bankDataList.get(0);
                    if (bankDataInfo != null) {
                        bankNameView.setText(bankDataInfo.yhname);
                    }
                    return;
                }
            }
        } else if (pageType == 2) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // Each fragment is compared, via ARouterUtils.isSameComponentType, with the object
                // ARouter's navigation() returns for the route path; that navigation runs again
                // for every fragment in the list.
                if (fragment != null && ARouterUtils.isSameComponentType(fragment,
                        ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").navigation())) {
                    // A missing trade service still ends the search, leaving the label unchanged.
                    if (ARouterUtils.getHSstockTradeService() != null) {
                        BankDataInfo bankDataInfo = ARouterUtils.getHSstockTradeService().getSelectedBank(fragment);
                        if (bankDataInfo != null) {
                            bankNameView.setText(bankDataInfo.yhname);
                        }
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying data for request code 1, the one the bank chooser in onClick is
        // started with, are handled. The returned "Bank_Name" extra is matched against each bank's
        // yhname, and the first equal entry sets the label and is pushed back to the sibling as
        // the selected bank. For example, with banks A, B, C and "B" returned, index 1 is chosen;
        // a name not in the list changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1) {
                String bankName = data.getStringExtra("Bank_Name");
                if (pageType == 1) {
                    List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                    // Unlike refreshBankName, this outer loop has no break, so every matching
                    // sibling in the manager gets its list searched.
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment instanceof QQTransferFragment) {
                            QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                            List<BankDataInfo> bankDataList = qqTransferFragment.bankDataList;
                            for (int i = 0; i < bankDataList.size(); i++) {
                                if (bankName.equals(bankDataList.get(i).yhname)) {
                                    bankNameView.setText(bankName);
                                    qqTransferFragment.setBankInfo(bankDataList.get(i));
                                    break;
                                }
                            }
                        }
                    }
                } else if (pageType == 2) {
                    List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment != null && ARouterUtils.isSameComponentType(fragment,
                                ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").navigation())) {
                            // Page type 2 uses the same name matching, but it reads the list and
                            // stores the choice through the trade service, not through fields of
                            // the sibling.
                            if (ARouterUtils.getHSstockTradeService() != null) {
                                List<BankDataInfo> bankDataList = ARouterUtils.getHSstockTradeService().getBankList(fragment);
                                for (int i = 0; i < bankDataList.size(); i++) {
                                    if (bankName.equals(bankDataList.get(i).yhname)) {
                                        bankNameView.setText(bankName);
                                        ARouterUtils.getHSstockTradeService().setSelectedBank(fragment, bankDataList.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both page-type branches run the same steps and differ only in how the sibling is
        // reached. The button text decides the direction: exactly "转出到银行" (transfer out to bank)
        // means direction 0, and any other text means 1.
        if (pageType == 1) {
            final String tag = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                //调用显示余额的接口
                if (!"转出到银行".equals(tag)) {
                    List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment instanceof QQTransferFragment) {
                            QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                            qqTransferFragment.queryWithPwdDialog(0);
                            break;
                        }
                    }
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                //跳到选择银行界面
                List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof QQTransferFragment) {
                        QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                        List<BankDataInfo> bankDataList = qqTransferFragment.bankDataList;
                        // The chooser opens only when there are banks to pick from. The list is
                        // passed as a Serializable under "Bank_Lst", so it must really be an
                        // ArrayList or the cast throws ClassCastException. Request code 1 ties the
                        // answer to onActivityResult.
                        if (bankDataList.size() > 0) {
                            Intent intent = new Intent(getActivity(), BankNameActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Bank_Lst", (ArrayList<BankDataInfo>) bankDataList);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            } else if (v.getId() == R.id.btn_transfer_account) {
                //判断转账金额是否为空
                if (TextUtils.isEmpty(transferAmountInput.getText().toString())) {
                    Toast.makeText(getActivity(), transferAmountInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断第1个密码是否为空
                if (fundPwdRoot.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(fundPwdInput.getText())) {
                        Toast.makeText(getActivity(), fundPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //判断第2个密码是否为空
                if (bankPwdRoot.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(bankPwdInput.getText())) {
                        Toast.makeText(getActivity(), bankPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //调用转账
                if ("转出到银行".equals(tag)) {
                    submitTransfer(0);
                } else {
                    submitTransfer(1);
                }
                // Inputs are cleared as soon as submitTransfer returns, so the amount and
                // passwords do not stay on screen after a submit.
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                //设置为全部余额
                transferAmountInput.setText(searchAmountView.getText());
            }
        } else if (pageType == 2) {
            final String tag = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                //调用显示余额的接口
                if (!"转出到银行".equals(tag)) {
                    List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment != null && ARouterUtils.isSameComponentType(fragment,
                                ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").navigation())) {
                            if (ARouterUtils.getHSstockTradeService() != null) {
                                // For page type 2 the balance query is passed to the trade
                                // service's openTradeFragment with 0 for the first matching
                                // fragment; a missing service still ends the search.
                                ARouterUtils.getHSstockTradeService().openTradeFragment(fragment, 0);
                            }
                            break;
                        }
                    }
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                //跳到选择银行界面
                List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && ARouterUtils.isSameComponentType(fragment,
                            ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").navigation())) {
                        if (ARouterUtils.getHSstockTradeService() != null) {
                            // Same chooser launch as page type 1, with the bank list taken from
                            // the trade service instead of a sibling's field.
                            List<BankDataInfo> bankDataList = ARouterUtils.getHSstockTradeService().getBankList(fragment);
                            if (bankDataList.size() > 0) {
                                Intent intent = new Intent(getActivity(), BankNameActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Bank_Lst", (ArrayList<BankDataInfo>) bankDataList);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.btn_transfer_account) {
                //判断转账金额是否为空
                if (TextUtils.isEmpty(transferAmountInput.getText().toString())) {
                    Toast.makeText(getActivity(), transferAmountInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断第1个密码是否为空
                if (fundPwdRoot.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(fundPwdInput.getText())) {
                        Toast.makeText(getActivity(), fundPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //判断第2个密码是否为空
                if (bankPwdRoot.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(bankPwdInput.getText())) {
                        Toast.makeText(getActivity(), bankPwdInput.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //调用转账
                if ("转出到银行".equals(tag)) {
                    submitTransfer(0);
                } else {
                    submitTransfer(1);
                }
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                //设置为全部余额
                transferAmountInput.setText(searchAmountView.getText());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page_arg");
        // The arguments bundle must be set before creation; a missing "page_type" key reads as 0,
        // which no handler acts on.
        pageType = getArguments().getInt("page_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ql_fragment_buy, container, false);
        bindViews(view);
        bindListeners(view);
        return view;
    }

    /**
     * 提交转账
     */
    protected void submitTransfer(int type) {
        // Hidden password rows contribute an empty string, so text left in a hidden field is never
        // sent. For example, with yzqzjbz 0 and yzqyhbz 2 the call gets fundPwd "" and the typed
        // bank password. The first matching sibling receives the direction, amount and both
        // passwords in that order: transferToBank for page type 1, openTradeFragmentWithParams for
        // page type 2.
        String fundsAmount = transferAmountInput.getText().toString();
        String fundPwd = "";
        String bankPwd = "";
        if (fundPwdRoot.getVisibility() == View.VISIBLE) {
            fundPwd = fundPwdInput.getText().toString();
        }
        if (bankPwdRoot.getVisibility() == View.VISIBLE) {
            bankPwd = bankPwdInput.getText().toString();
        }
        if (pageType == 1) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof QQTransferFragment) {
                    QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                    qqTransferFragment.transferToBank(type, fundsAmount, fundPwd, bankPwd);
                    break;
                }
            }
        } else if (pageType == 2) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && ARouterUtils.isSameComponentType(fragment,
                        ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").navigation())) {
                    if (ARouterUtils.getHSstockTradeService() != null) {
                        ARouterUtils.getHSstockTradeService().openTradeFragmentWithParams(fragment, type, fundsAmount, fundPwd, bankPwd);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBankDataSelected(BankDataInfo currentBankInfo) {
        L.d(TAG, "setCurrentPasswordType: 11111");
        // 0:不需要密码;1、2:需要不同类型的密码
        int yzqzjbz = currentBankInfo.yzqzjbz;
        switch (yzqzjbz) {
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
        int yzqyhbz = currentBankInfo.yzqyhbz;
        // The second switch works like the first, except that case 2 also hides the
        // txt_placeholder5 view. Nothing in this class shows that view again.
        switch (yzqyhbz) {
            case 0:
                bankPwdRoot.setVisibility(View.GONE);
                break;
            case 1:
                bankPwdRoot.setVisibility(View.VISIBLE);
                bankPwdInput.setHint("请输入银行查询密码");
                bankPwdLabel.setText("银行查询密码");
                break;
            case 2:
                bankPwdRoot.setVisibility(View.VISIBLE);
                bankPwdInput.setHint("请输入银行资金密码");
                bankPwdLabel.setText("银行资金密码");
                // getView() is null before onCreateView or after the view is destroyed, so the
                // placeholder is only hidden when a view exists.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
        }
        L.d(TAG, "setCurrentPasswordType: " + fundPwdInput.getHint() + bankPwdInput.getHint());
    }

    /**
     * 转账金额为空时禁用转账按钮
     */
    private class MyTextChangedListener implements TextWatcher {

        public MyTextChangedListener() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked here, so any non-empty text, numeric or not, enables the
            // button and switches it to the red background.
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }
}
