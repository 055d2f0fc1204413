/*
 * Shows an investor agreement text taken from the qq account's basic info and lets the user
 * confirm or cancel it. Confirming submits the MutualBJ value through the qq trade connection, but
 * only when the "from_where" extra read in initParams is 1, then closes with RESULT_OK.
 * Cancelling, pressing back or tapping the title back view all show a toast and close with result
 * code 621. The SMS verification area is shown only when CACheckInfo equals "1".
 */
package com.brisavex.ui.huaan.sdx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.options.R;

public class HuaAnAgreementSignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Copied from the "from_where" extra; submitSign sends a request only when it is 1, otherwise
     * confirming just closes the screen.
     */
    private int fromWhere;

    private Button okButton, cancelButton, obtainCodeButton;
    private LinearLayout smsParentView;

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        Bundle extras;
        if (null != intent) {
            extras = intent.getExtras();
            fromWhere = extras.getInt("from_where");
        }
    }

    /**
     * Back presses go through cancelSign, so the caller receives 621 instead of the default
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        cancelSign();
    }

    @Override
    public void onClick(View v) {
        // Only the OK and cancel ids have cases; a click on any other view this listener is
        // registered on falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancelSign();
                break;
            case R.id.btn_ok:
                confirmSign();
                break;
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSign();
            }
        });
        TextView titleView = findViewById(R.id.tv_title);
        Intent intent = getIntent();
        Bundle extras;
        if (null != intent) {
            extras = intent.getExtras();
            titleView.setText(extras.getString("title_name"));
        }
        TextView signContentView = findViewById(R.id.tv_agreement_content);
        // The agreement body is the InvestorConfirmBook text from the qq account's basic info, not
        // text passed in the intent.
        signContentView.setText(app.qqAccountInfo.mBasicInfo.InvestorConfirmBook);
        obtainCodeButton = findViewById(R.id.btn_obtain_code);
        obtainCodeButton.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        smsParentView = findViewById(R.id.ll_sms_parent_view);
        // SMS verification area is only shown when CA check is required
        if ("1".equals(app.qqAccountInfo.mBasicInfo.CACheckInfo)) {
            smsParentView.setVisibility(View.VISIBLE);
        } else {
            smsParentView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initListener() {

    }

    /**
     * The result is set and the activity finished right after sending, without waiting for a
     * reply; this screen's onReceiveMessage handles no messages.
     */
    private void confirmSign() {
        submitSign(app.qqAccountInfo.mBasicInfo.MutualBJ);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 621 is a custom result code that lets the caller tell cancellation apart from RESULT_OK.
     */
    private void cancelSign() {
        Toast.makeText(context, "取消协议签署", Toast.LENGTH_SHORT).show();
        setResult(621);
        finish();
    }

    /**
     * The argument is stored as mutualValue alongside the account's ZJZH and password; when
     * fromWhere is not 1 nothing is sent.
     */
    private void submitSign(String sincereConfirmPrompt) {
        if (fromWhere == 1) {
            // The listener is set before sending so the reply to this request is delivered to this
            // screen's mainHandler.
            app.mTradeqqNet.setHandler(mainHandler);
            SdxInfo mSdxInfo = new SdxInfo();
            mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            mSdxInfo.mutualValue = sincereConfirmPrompt;
            app.mTradeqqNet.sendSdxQuery4(mSdxInfo);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement_sign);
    }

    @Override
    protected void initData() {

    }

}
