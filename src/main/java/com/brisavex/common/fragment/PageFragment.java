/*
 * Runs a funds-transfer screen that shows the selected bank, an amount field and up to two
 * password rows, then hands the entered values either to a QQTransferActivity host or to a
 * router-provided trade service. initData finds the views and then wires the click handlers. The
 * host activity, cast to BaseTransferActivity, supplies the bank list and the chosen bank.
 * refreshBankInfo sets the transfer button's text, and that text later picks the transfer
 * direction. onBankDataSelected shows or hides the password rows, and that visibility decides both
 * what onClick checks and what doTransfer sends.
 */
package com.brisavex.common.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.views.BankPickerWindow;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;

import java.util.List;

/**
 * Handles clicks for its own views, and its onBankDataSelected override adjusts the password rows
 * for the chosen bank.
 */
public class PageFragment extends BaseFragment implements View.OnClickListener, BaseTransferActivity.PasswordType {
    private static final String TAG = PageFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private TextView bankNameText;
    protected TextView bankBalanceText;
    protected EditText amountEdit;
    protected TextView searchAmountText;
    protected EditText bankPwd1Edit;
    protected TextView bankPwd1Text;
    /**
     * The visibility of rootPwd1 and rootPwd2 is the state that onBankDataSelected sets and that
     * onClick and doTransfer read: a hidden row is neither checked nor sent.
     */
    protected View rootPwd1;
    protected EditText customPwd2Edit;
    protected TextView customPwd2Text;
    protected View rootPwd2;
    protected Button transferButton;
    protected TextView transferAllText;


    @Override
    public void dispatchMessage(Message msg) {

    }

    /**
     * Opens the bank picker over the current bank list and writes the user's choice back to both
     * the label and the host activity.
     */
    private void initBase() {
        List<BankDataInfo> bankinfoZJZH = ((BaseTransferActivity) getActivity()).bankDataList;
        // With a null or empty list, only a dialog is shown and no picker opens.
        if (bankinfoZJZH == null || bankinfoZJZH.size() == 0) {
            showDialogConfirm("提示", "无银行信息!");
            return;
        }
        BankPickerWindow.release();
        final BankPickerWindow dailyPlanPopup = BankPickerWindow.getInstance(getActivity(), bankinfoZJZH, "请选择存管银行");
        // Passes the bank name currently shown, so the picker can mark the last choice.
        dailyPlanPopup.selectItem(bankNameText.getText().toString());
        dailyPlanPopup.setOnSelectStockListener(new BankPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelected(BankDataInfo bankNode) {
                // The label set here is the text that the next selectItem call receives.
                bankNameText.setText(bankNode.yhname);
                if (getActivity() instanceof BaseTransferActivity) {
                    ((BaseTransferActivity) getActivity()).setBankInfo(bankNode);
                }
            }
        });
        // Only this listener undoes the dimming, so it is registered before the window is dimmed
        // and the popup is shown.
        dailyPlanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDimmed(false);
            }
        });
        setWindowDimmed(true);
        dailyPlanPopup.togglePopup(rootLayout);
    }

    /**
     * Emptying the amount also fires the text watcher, which turns the transfer button gray and
     * disables it.
     */
    private void clearInputs() {
        amountEdit.setText("");
        bankPwd1Edit.setText("");
        customPwd2Edit.setText("");
    }

    /**
     * Assigns every view field; it must run before bindClickListeners, which uses searchAmountText
     * and transferButton.
     */
    private void initViews(View root) {
        rootLayout = root.findViewById(R.id.line_root);
        bankNameText = root.findViewById(R.id.txt_bank_name);
        bankBalanceText = root.findViewById(R.id.txt_bank_balance);
        amountEdit = root.findViewById(R.id.etxt_transfer_amount);
        // The watcher keeps the transfer button enabled only while the amount is non-empty.
        amountEdit.addTextChangedListener(new MyTextChangedListener());
        bankPwd1Edit = root.findViewById(R.id.etxt_bank_pwd1);
        //密码显示适配
        if (configMode == 9) {
            bankPwd1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            bankPwd1Edit.setTypeface(Typeface.DEFAULT);
        }
        bankPwd1Text = root.findViewById(R.id.txt_bank_pwd_text1);
        customPwd2Edit = root.findViewById(R.id.etxt_custom_pwd2);
        customPwd2Text = root.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = root.findViewById(R.id.btn_transfer_account);
        transferAllText = root.findViewById(R.id.txt_transfer_all);
        searchAmountText = root.findViewById(R.id.txt_search_amount);
        TextView qq = root.findViewById(R.id.txt_transfer_time);
        qq.setText(Html.fromHtml("可转账时间一般为交易日的<font color='#FEA31F'>8:30 - 16:00</font>,不同银行有所区别."));

        rootPwd1 = root.findViewById(R.id.root_pwd1);
        rootPwd2 = root.findViewById(R.id.root_pwd2);

        BankPickerWindow.setReuseEnabled(true);
    }

    private void bindClickListeners(View root) {
        searchAmountText.setOnClickListener(this);
        root.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        transferAllText.setOnClickListener(this);
    }

    /**
     * Ignores a null or empty label and does nothing before initViews has set the button, so an
     * empty argument keeps the current text.
     */
    private void setTransferButtonText(String txtTransferButton) {
        if (transferButton != null && !TextUtils.isEmpty(txtTransferButton)) {
            transferButton.setText(txtTransferButton);
        }
    }

    /**
     * Shows the activity's chosen bank. If none is chosen, it falls back to the first entry of
     * bankDataList when the list is non-empty, and a null first entry leaves the label unchanged.
     * The label passed in becomes the button text, which onClick compares with 转出到银行 to choose the
     * direction.
     */
    public void refreshBankInfo(String txtTransferButton) {
        if (((BaseTransferActivity) requireActivity()).bankData != null) {
            BankDataInfo data = ((BaseTransferActivity) requireActivity()).bankData;
            bankNameText.setText(data.yhname);
        } else {
            if (((BaseTransferActivity) requireActivity()).bankDataList.size() > 0) {
                BankDataInfo bankinfoZJZH = ((BaseTransferActivity) requireActivity()).bankDataList.get(0);
                if (bankinfoZJZH != null) {
                    bankNameText.setText(bankinfoZJZH.yhname);
                }
            }

        }
        setTransferButtonText(txtTransferButton);


    }

    /**
     * Splits on the host type. Both branches check the inputs and start the transfer the same way,
     * but they differ in what the search-amount link does and in the extra password format check.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof QQTransferActivity) {
            String txtTransferButton = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                // The link does nothing while the button reads 转出到银行; otherwise it calls
                // verifyAndTransfer with 0.
                if (!"转出到银行".equals(txtTransferButton)) {
                    ((QQTransferActivity) getActivity()).verifyAndTransfer(0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                initBase();
            } else if (v.getId() == R.id.btn_transfer_account) {
                // Checks run in the order amount, first password, second password, and stop at the
                // first empty field, using that field's hint as the toast. For example, with an
                // amount typed, row 1 hidden and row 2 visible but empty, only row 2's hint
                // appears.
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                } else if (rootPwd1.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(bankPwd1Edit.getText())) {
                        Toast.makeText(getActivity(), bankPwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (9 == configMode) {
                        // A non-empty first password must also pass StringUtils.isValidPassword
                        // here, or an error toast appears and nothing is sent.
                        if (!StringUtils.isValidPassword(bankPwd1Edit.getText().toString())) {
                            showToast("资金" + getResources().getString(R.string.login_pwd_error));
                            return;
                        }
                    }
                }
                if (rootPwd2.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(customPwd2Edit.getText())) {
                        Toast.makeText(getActivity(), customPwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // 转出到银行 maps to 0 and any other button text maps to 1, matching doTransfer's
                // parameter.
                if ("转出到银行".equals(txtTransferButton)) {
                    doTransfer(0);
                } else {
                    doTransfer(1);
                }
                // Inputs are cleared as soon as doTransfer returns, whatever the request's
                // outcome.
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                // Copies the displayed amount into the field, and the watcher then enables the
                // button if that text is non-empty.
                amountEdit.setText(searchAmountText.getText());
            }
        } else {
            String txtTransferButton = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                if (!"转出到银行".equals(txtTransferButton)) {
                    // Without the router service, the link does nothing.
                    if (ARouterUtils.getHSstockTradeService() != null) {
                        ARouterUtils.getHSstockTradeService().openTradeActivity(getActivity(), 0);
                    }
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                initBase();
            } else if (v.getId() == R.id.btn_transfer_account) {
                // Same order of checks as the branch above, but without the configMode 9 format
                // check.
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                } else if (rootPwd1.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(bankPwd1Edit.getText())) {
                        Toast.makeText(getActivity(), bankPwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (rootPwd2.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(customPwd2Edit.getText())) {
                        Toast.makeText(getActivity(), customPwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if ("转出到银行".equals(txtTransferButton)) {
                    doTransfer(0);
                } else {
                    doTransfer(1);
                }
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                amountEdit.setText(searchAmountText.getText());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int page = getArguments().getInt("page");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_buy;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // initViews must come first because bindClickListeners reads the fields it assigns.
        initViews(rootView);
        bindClickListeners(rootView);
    }

    /**
     * Maps the bank's two flags to the two password rows: yzqzjbz drives rootPwd1 and yzqyhbz
     * drives rootPwd2. A value of 0 hides the row, 1 and 2 show it with different hint and label
     * texts, and any other value leaves it as it was. For example, yzqzjbz 2 with yzqyhbz 0 shows
     * only the first row, asking for the trading password.
     */
    @Override
    public void onBankDataSelected(BankDataInfo bankDataInfo) {
        L.d(TAG, "setCurrentPasswordType: 11111");
        //0:未设置;1:使用资金密码;2:使用交易密码
        switch (bankDataInfo.yzqzjbz) {
            case 0:
                if (rootPwd1 != null && rootPwd1.getVisibility() == View.VISIBLE) {
                    rootPwd1.setVisibility(View.GONE);
                }

                break;
            case 1:
                if (rootPwd1 != null && rootPwd1.getVisibility() == View.GONE) {
                    rootPwd1.setVisibility(View.VISIBLE);
                }
                bankPwd1Edit.setHint("请输入资金密码");
                bankPwd1Text.setText("资金密码");
                break;
            case 2:
                if (rootPwd1 != null && rootPwd1.getVisibility() == View.GONE) {
                    rootPwd1.setVisibility(View.VISIBLE);
                }
                bankPwd1Edit.setHint("请输入交易密码");

                bankPwd1Text.setText("交易密码");
                break;
            default:
                break;
        }

        //0:未设置;1:使用银行查询密码;2:使用银行资金密码
        switch (bankDataInfo.yzqyhbz) {
            case 0:
                if (rootPwd2 != null && rootPwd2.getVisibility() == View.VISIBLE) {
                    rootPwd2.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (rootPwd2 != null && rootPwd2.getVisibility() == View.GONE) {
                    rootPwd2.setVisibility(View.VISIBLE);
                }
                customPwd2Edit.setHint("请输入银行查询密码");
                customPwd2Text.setText("银行查询密码");
                break;
            case 2:
                if (rootPwd2 != null && rootPwd2.getVisibility() == View.GONE) {
                    rootPwd2.setVisibility(View.VISIBLE);
                }
                customPwd2Edit.setHint("请输入银行资金密码");

                customPwd2Text.setText("银行资金密码");
                // Case 2 also hides txt_placeholder5, which is looked up through getView, so this
                // step is skipped while the fragment has no view.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        L.d(TAG, "setCurrentPasswordType: " + bankPwd1Edit.getHint() + customPwd2Edit.getHint());
    }

    /**
     * 转账请求
     *
     * @param tranType 0:转出到银行;1:转入
     */
    protected void doTransfer(int tranType) {
        // Hidden password rows contribute empty strings, so only the text of visible rows is sent.
        String money = amountEdit.getText().toString();
        String bankPwd = "";
        String customPwd = "";
        if (rootPwd1.getVisibility() == View.VISIBLE) {
            bankPwd = bankPwd1Edit.getText().toString();
        }
        if (rootPwd2.getVisibility() == View.VISIBLE) {
            customPwd = customPwd2Edit.getText().toString();
        }
        // A QQTransferActivity host receives the values directly. Otherwise they go to the
        // router's trade service, and if that service is null, nothing is sent and the user is not
        // told.
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transferFunds(tranType, money, bankPwd, customPwd);
        } else {
            if (ARouterUtils.getHSstockTradeService() != null) {
                ARouterUtils.getHSstockTradeService().openTradeActivityWithParams(getActivity(), tranType, money, bankPwd, customPwd);
            }
        }
    }

    /**
     * Changes the alpha of the whole activity window, 0.7 when dimmed and 1.0 otherwise. The
     * attributes object must be written back with setAttributes for the change to take effect.
     */
    private void setWindowDimmed(boolean isDimmed) {
        WindowManager.LayoutParams wl = getActivity().getWindow().getAttributes();
        if (isDimmed) {
            wl.alpha = 0.7f;
        } else {
            wl.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(wl);
    }


    // 监听输入框内容变化
    private class MyTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty amount gives the gray, disabled button, and any text, even non-numeric
            // text, gives the red, enabled one.
            if (TextUtils.isEmpty(editable)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }

}
