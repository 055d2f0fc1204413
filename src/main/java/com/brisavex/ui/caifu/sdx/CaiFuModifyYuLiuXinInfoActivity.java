/*
 * Lets the user replace the account's reserved info. Ticking the checkbox enables the modify
 * button. Tapping the button opens a dialog that shows the current value and takes a new one.
 * Confirming sends the trimmed text with the qq account's ZJZH and PassWord over mTradeqqNet. The
 * reply reaches onReceiveMessage, which copies the same input into mBasicInfo.ReserveInfo, closes
 * the dialog and finishes with RESULT_OK.
 */
package com.brisavex.ui.caifu.sdx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;

/**
 * 修改预留信息信息
 */
public class CaiFuModifyYuLiuXinInfoActivity extends BaseActivity {

    /**
     * Built on the first tap of the modify button and reused after that, so text typed in an
     * earlier opening is still there.
     */
    private Dialog dialog;
    /**
     * Null until the dialog is first built; onReceiveMessage reads it to store the value that was
     * sent.
     */
    private EditText reserveInfoInput;

    @Override
    protected void initParams() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.caifu_ql_activity_modify_yuliu_info);
    }

    @Override
    protected void initView() {
        // Only the checkbox listener below changes whether this button is enabled; its starting
        // state comes from the layout.
        Button b = findViewById(R.id.btn_modify);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("修改预留信息");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also returns RESULT_OK, the same code as a successful change.
                setResult(RESULT_OK);
                finish();
            }
        });
        CheckBox cb = findViewById(R.id.checkbox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    b.setBackgroundResource(R.color.ql_page_theme_color);
                    b.setEnabled(true);
                } else {
                    b.setBackgroundResource(R.color.color_79000000);
                    b.setEnabled(false);
                }
            }
        });
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog== null){
                    dialog = new Dialog(CaiFuModifyYuLiuXinInfoActivity.this, R.style.dialog_transparent);
                    dialog.setContentView(R.layout.caifu_ql_dialog_modify_yuliu_info);
                    // Not cancelable, so the back key does not close it; only the cancel button or
                    // a successful reply does.
                    dialog.setCancelable(false);
                    TextView tvInfo = dialog.findViewById(R.id.tv_info);
                    // Set only while the dialog is being built, so later openings show the value
                    // read at that first build.
                    tvInfo.setText(app.qqAccountInfo.mBasicInfo.ReserveInfo);
                    reserveInfoInput = dialog.findViewById(R.id.et_info);
                    dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Text that is only whitespace counts as empty; the same trimmed text
                            // is what gets sent and later stored.
                            if(TextUtils.isEmpty(reserveInfoInput.getText().toString().trim())) {
                                showToast("新预留信息不能为空！");
                                return;
                            }
                            // Point replies at this page's onReceiveMessage before sending.
                            app.mTradeqqNet.setHandler(mainHandler);
                            TradeNetProcess.sendTransferQuery(app.mTradeqqNet, reserveInfoInput.getText().toString().trim(), app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord);
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only a message with what 100 and arg1 60 is handled; any other leaves the dialog open.
        if (msg.what == 100 && msg.arg1 == 60) {
            // Reads the input field again rather than a saved copy, so text edited after sending
            // is what gets stored.
            app.qqAccountInfo.mBasicInfo.ReserveInfo = reserveInfoInput.getText().toString().trim();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            setResult(RESULT_OK);
            finish();
        }
    }

}
