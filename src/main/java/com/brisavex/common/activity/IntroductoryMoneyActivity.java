/*
 * Lets the user move funds between the options account and a futures account. The user types the
 * options fund password, the futures account, the futures password and an amount, and picks a
 * direction from a spinner. Submit validates the four fields, disables the button and sends one
 * request that combines the logged-in options account with those inputs. onEvent filters each
 * ResponseEvent down to request type 1, category 8, subtype 1 and hands it to onReceiveMessage.
 * That method re-enables the button and then either confirms and clears the form or shows the
 * error text.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.statistics.adapter.SpinnerArraryAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资金内转
 */
@Deprecated
public class IntroductoryMoneyActivity extends BaseActivity {
    private TextView titleView;
    private EditText qqPwdInput;
    private EditText qhAccountInput;
    private EditText qhPwdInput;
    private EditText amountInput;
    private Button submitButton;
    private Spinner directionSpinner;
    /**
     * Spinner labels: position 0 maps to direction 2 and position 1 maps to direction 3.
     */
    private final String[] directionItems = {"期权入金,期货出金", "期权出金,期货入金"};
    /**
     * Direction code sent with the request. It starts at 2, which matches the first spinner item
     * selected in initData.
     */
    private int direction = 2;

    private String fundPwd;
    private String qhAccount;
    private String qhPwd;
    private String transferAmount;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_introductory_money);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        qqPwdInput = findViewById(R.id.et_qq_pwd);
        qhAccountInput = findViewById(R.id.et_qh_account);
        qhPwdInput = findViewById(R.id.et_qh_pwd);
        amountInput = findViewById(R.id.et_amount);
        submitButton = findViewById(R.id.btn_zx);
        directionSpinner = findViewById(R.id.sp_direction);
    }

    @Override
    protected void initData() {
        titleView.setText("资金内转");

        setupSpinner(directionItems, directionSpinner, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by 2 to give the request code, so the second item (position
                // 1) gives direction 3.
                direction = position+2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }, 0);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());

        submitButton.setOnClickListener(view -> {
            if(!validateInputs()){
                return;
            }
            // With no trade connection the click does nothing and the button stays clickable.
            if(app.mTradeqqNet != null){
                // Blocks repeat submissions until a routed reply reaches onReceiveMessage.
                submitButton.setClickable(false);

                BankDataInfo bankDataInfo = new BankDataInfo();
                // The account and login password come from the app-wide options account; only the
                // remaining fields come from this form.
                bankDataInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                bankDataInfo.Pwd = app.qqAccountInfo.mBasicInfo.PassWord;
                bankDataInfo.zjpwd = fundPwd;
                bankDataInfo.yhzh = qhAccount;
                bankDataInfo.yhpwd = qhPwd;
                bankDataInfo.fsje = transferAmount;
                bankDataInfo.direction = direction;

                TradeNetProcess.sendBankInfoRequest(app.mTradeqqNet, bankDataInfo);
            }
        });
    }

    private boolean validateInputs(){
        // Reads every field into the member strings before checking, so the submit handler sends
        // exactly what was validated. Checking stops at the first empty field, in form order.
        fundPwd = qqPwdInput.getText().toString();
        qhAccount = qhAccountInput.getText().toString();
        qhPwd = qhPwdInput.getText().toString();
        transferAmount = amountInput.getText().toString();

        if(TextUtils.isEmpty(fundPwd)){
            showErrorMessage("请输入期权资金密码");
            return false;
        }
        if(TextUtils.isEmpty(qhAccount)){
            showErrorMessage("请输入期货账号");
            return false;
        }
        if(TextUtils.isEmpty(qhPwd)){
            showErrorMessage("请输入期货资金密码");
            return false;
        }
        if(TextUtils.isEmpty(transferAmount)){
            showErrorMessage("请输入转账金额");
            return false;
        }

        return true;
    }

    private void clearInputs(){
        qqPwdInput.setText("");
        qhAccountInput.setText("");
        qhPwdInput.setText("");
        amountInput.setText("");
        directionSpinner.setSelection(0);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int requestType = event.getType();
        int what = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();
        Message msg = new Message();
        // arg1 and arg2 are swapped relative to the event: msg.arg1 carries the event's arg2
        // subtype and msg.arg2 carries its arg1 category.
        msg.arg1 = arg2;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = what;
        if(requestType == 1){
            switch (event.getArg1()){
                case 8:
                    switch (arg2){
                        case 1:
                            onReceiveMessage(msg);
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
    public void onReceiveMessage(Message msg) {
        // Any routed reply, success or failure, makes submit clickable again.
        submitButton.setClickable(true);
        switch(msg.what){
            // what 100 is the success reply; 102 carries an error string in obj.
            case 100:
                if(msg.obj instanceof MDBFNew){
                    MDBFNew mdbf = (MDBFNew)msg.obj;
                    mdbf.moveToFirst();
                    mdbf.getString(391);
                    showTipDialog("提示", "转账请求已发送");
                    // Clearing also resets the spinner to its first item.
                    clearInputs();
                }
                break;
            case 102:
                if(msg.obj instanceof String){
                    showErrorMessage((String)msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新spinner内容
     */
    private void setupSpinner(String[] array, Spinner spinner, AdapterView.OnItemSelectedListener listener, int position) {
        // A null or empty array leaves the spinner with no adapter and no listener.
        if (array == null || array.length == 0)
            return;
        SpinnerArraryAdapter spinnerAadpter = new SpinnerArraryAdapter(this, array, R.layout.ql_spinner_item, R.layout.ql_spinner_drop_down_item);
        spinner.setAdapter(spinnerAadpter);
        spinner.setSelection(position, true);
        spinner.setOnItemSelectedListener(listener);
    }
}
