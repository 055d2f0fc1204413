/*
 * Transfer form for one direction, 2 for in and 3 for out, fixed at construction and kept in the
 * arguments. Whenever the fragment becomes visible, through onResume or being un-hidden, it
 * registers for events and queries the account; hiding it unregisters. onEvent passes on only
 * request type 1, category 8, subtypes 1 and 3, to dispatchMessage. Subtype 3 fills in the futures
 * account and the available amount, and subtype 1 confirms a submitted transfer. The futures
 * account is displayed rather than typed, so validation needs it filled in first.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.NumberUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 出入金
 */
public class IntroductoryMoneyFragment extends BaseFragment {
    private EditText qqPwdInput;
    private EditText qhPwdInput;
    private EditText amountInput;
    private Button submitButton;
    private int direction;
    private String fundPwd;
    private TextView qhAccountView;
    private TextView amountView;
    private String futuresAccount;
    private String futuresPwd;
    private String transferAmount;
    private TextView amountTitleView;
    /**
     * Raw balance text from the account query; it is parsed for display only when direction is 2.
     */
    private String balance = "";

    /**
     * Used when the system rebuilds the fragment; initData then reads the direction back from the
     * arguments.
     */
    public IntroductoryMoneyFragment(){
    }

    /**
     * Also stores the direction in the arguments, so a rebuilt fragment restores it in initData.
     */
    public IntroductoryMoneyFragment(int direction){
        this.direction = direction;
        Bundle args = new Bundle();
        args.putInt("direction", direction);
        setArguments(args);
    }

    private boolean validateInputs(){
        fundPwd = qqPwdInput.getText().toString();
        // Read from the display that the account query fills, so it is empty until that reply
        // arrives.
        futuresAccount = qhAccountView.getText().toString();
        futuresPwd = qhPwdInput.getText().toString();
        transferAmount = amountInput.getText().toString();

        if(TextUtils.isEmpty(fundPwd)){
            showMessageDialog("请输入期权资金密码");
            return false;
        }
        if(TextUtils.isEmpty(futuresAccount)){
            showMessageDialog("请输入期货账号");
            return false;
        }
        if(TextUtils.isEmpty(futuresPwd)){
            showMessageDialog("请输入期货资金密码");
            return false;
        }
        if(TextUtils.isEmpty(transferAmount)){
            showMessageDialog("请输入转账金额");
            return false;
        }

        return true;
    }

    private void queryAccount(){
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // Sends only the logged-in account and password, with no transfer fields.
        TradeNetProcess.sendBankInfoNew(app.mTradeqqNet, bankDataInfo);
    }

    private void clearInputs(){
        qqPwdInput.setText("");
        qhPwdInput.setText("");
        amountInput.setText("");
    }

    public static IntroductoryMoneyFragment newInstance(int direction){
        return new IntroductoryMoneyFragment(direction);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_introductory_money;
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            // Keeps the field's current value if the key is missing.
            direction = getArguments().getInt("direction", direction);
        }
        qqPwdInput = rootView.findViewById(R.id.et_qq_pwd);
        qhAccountView = rootView.findViewById(R.id.tv_qh_account);
        qhPwdInput = rootView.findViewById(R.id.et_qh_pwd);
        amountInput = rootView.findViewById(R.id.et_amount);
        submitButton = rootView.findViewById(R.id.btn_zx);

        amountTitleView = rootView.findViewById(R.id.tv_amount_title);
        amountView = rootView.findViewById(R.id.tv_amount);
        // Any direction other than 2 is labelled as an amount to transfer out.
        if(direction == 2){
            amountTitleView.setText("可转入金额:");
        }
        else{
            amountTitleView.setText("可转出金额:");
        }

        initBase();
    }

    protected void initBase(){
        qqPwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        qhPwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        submitButton.setOnClickListener(view -> {
            if(!validateInputs()){
                return;
            }
            if(app.mTradeqqNet != null){
                // Stays disabled until any routed reply reaches dispatchMessage.
                submitButton.setClickable(false);

                BankDataInfo bankDataInfo = new BankDataInfo();
                bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
                bankDataInfo.zjpwd = fundPwd;
                bankDataInfo.yhzh = futuresAccount;
                bankDataInfo.yhpwd = futuresPwd;
                bankDataInfo.fsje = transferAmount;
                bankDataInfo.direction = direction;

                TradeNetProcess.sendBankInfoRequest(app.mTradeqqNet, bankDataInfo);
            }
        });
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Every routed reply re-enables submit, including account-query replies.
        submitButton.setClickable(true);
        switch(msg.what){
            case 100:
                // msg.arg1 holds the event's arg2 subtype because onEvent swaps them: 1 is the
                // transfer reply and 3 is the account query.
                switch (msg.arg1){
                    case 1:
                        MDBFNew mdbf1 = (MDBFNew)msg.obj;
                        mdbf1.moveToFirst();
                        // Field 391, when present, is shown as the amount in the confirmation;
                        // otherwise a plain message is shown.
                        String amount = mdbf1.getString(391);
                        if(!TextUtils.isEmpty(amount)){
                            showDialogConfirm("提示", "转账请求已发送,转账金额:"+amount+",请在转账查询中查询结果");
                        }
                        else {
                            showDialogConfirm("提示", "转账请求已发送");
                        }
                        clearInputs();
                        break;
                    case 3:
                        MDBFNew mdbf2 = (MDBFNew)msg.obj;
                        mdbf2.moveToFirst();
                        // Also overwrites futuresAccount, the value that validateInputs later
                        // reads back from the display.
                        balance = mdbf2.getString(210);
                        futuresAccount = mdbf2.getString(2226);

                        // Direction 2 shows the queried balance and direction 3 shows app.kqzj,
                        // both to two decimals (1234.5 becomes 1234.50). Any other direction
                        // leaves the amount text unchanged.
                        if(direction == 2){
                            amountView.setText(String.format("%.2f", NumberUtil.parseDouble(balance)));
                        }
                        else if(direction == 3){
                            amountView.setText(String.format("%.2f", NumberUtil.parseDouble(app.kqzj)));
                        }
                        qhAccountView.setText(futuresAccount);
                        break;
                }
                break;
            case 102:
                if(msg.obj instanceof String){
                    showMessageDialog((String)msg.obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int requestType = event.getType();
        int what = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = arg2;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = what;
        if(requestType == 1){
            switch (event.getArg1()){
                case 8:
                    switch (arg2){
                        case 1:
                        case 3:
                            dispatchMessage(msg);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view re-registers and refreshes the amounts, because a hidden fragment
        // was unregistered.
        if (!hidden) {
            registerEventBus();
            queryAccount();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also triggers the query, so the first display and returns from other screens
        // refresh the amounts.
        registerEventBus();
        queryAccount();
    }
}
