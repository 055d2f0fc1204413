/*
 * Shows an "about" screen whose text lines are built at runtime, with a hidden debug path behind
 * the version line. initView must run before initData, because initData writes into the views that
 * initView looks up. Tapping the version line six times opens an entry dialog and shows two config
 * flags in messageView. A matching entry in a debug build opens a server dialog. That dialog
 * replaces the stored trade addresses for both QQ and GP and restarts both trade connections.
 */
package com.sellalia.main.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 关于我们
 */
public final class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private LinearLayout contentLayout;
    private int textColor;

    /** debug模式 **/
    private long firstClickTime = 0;
    /**
     * Number of version-line taps in the current 100000 ms window. Together with firstClickTime,
     * it is reset to zero after the debug dialog opens.
     */
    private long clickCount = 0;
    private TextView messageView;
    private StringBuilder debugInfoBuilder = new StringBuilder();

    /** debug */
    private void showDebugEntryDialog() {
        // The numeric theme value 5 is passed as given. The dialog's positive button closes it in
        // every case.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        View view = getLayoutInflater().inflate(R.layout.ql_activity_debug_first_view, null);
        EditText editText = (EditText) view.findViewById(R.id.txt_debug_tip_name);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.ql_ok) , (dialog, which) -> {
            String name = editText.getText().toString();
            if(TextUtils.isEmpty(name)){
                return;
            }
            // Only an exact match of the typed text with this fixed value, in a debug environment,
            // opens the server dialog. Any other non-empty text shows the thanks dialog, and empty
            // text just closes the dialog.
            if(name.equals("*50461218*") && app.getIsDebug()){
                showDebugServerDialog();
            }else{
                showDebugThanksDialog();
            }
        });

        builder.create().show();
    }

    private void showDebugThanksDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        TextView textView = new TextView(this);
        // Bottom padding is zero, so the message sits close to the OK button.
        textView.setPadding(30, 30, 30, 00);
        textView.setText(getString(R.string.txt_debug_thanks));
        textView.setTextColor(getResources().getColor(R.color.notice_black));
        textView.setGravity(Gravity.CENTER);
        builder.setView(textView);
        builder.setPositiveButton(getString(R.string.ql_ok), null);
        builder.create().show();
    }

    private void showDebugInfo() {
        try {
            // The builder is reused, so it is emptied first. Repeated opens then show only the
            // current two flags instead of adding to the old ones.
            debugInfoBuilder.setLength(0);
            debugInfoBuilder.append("isRegistration: ").append(app.mConfigInfo.isFeatureEnabled()).append("\n");
            debugInfoBuilder.append("isSHBestprice: ").append(app.mConfigInfo.isFundRequired()).append("\n");
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(debugInfoBuilder.toString());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void showDebugServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.ql_activity_debug_secred_view, null);
        EditText editTextIp = (EditText) view.findViewById(R.id.txt_debug_address);
        EditText editTxtPort = (EditText) view.findViewById(R.id.txt_debug_port);
        // OK is a button inside the layout rather than a dialog button, so the dialog stays open
        // on bad input and closes only through dismiss on success.
        Button okView = (Button) view.findViewById(R.id.btn_debug_ok);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        okView.setOnClickListener(v -> {
            String ip = editTextIp.getText().toString();
            String port = editTxtPort.getText().toString();
            // The IP must match the Android IP address pattern. The port is only checked for
            // emptiness, so non-numeric text is accepted.
            if(TextUtils.isEmpty(ip) || !Patterns.IP_ADDRESS.matcher(ip).matches()){
                Toast.makeText(this, getString(R.string.txt_debug_ip_tip), Toast.LENGTH_SHORT).show();
                editTextIp.requestFocus();
                return;
            }
            if(TextUtils.isEmpty(port)){
                Toast.makeText(this, getString(R.string.txt_debug_port_tip), Toast.LENGTH_SHORT).show();
                editTxtPort.requestFocus();
                return;
            }
            try {
                /** 清空原来的地址，重新设置 */
                app.spUtils.clearArray("addr_trade_qq");
                app.spUtils.clearArray("addr_trade_gp");
                List<String> tmpList = new ArrayList<>();
                String newAddress = ip + ":" + port;
                String content = newAddress + "|" + "您输入的IP:" + ip + "Port:" + port;
                tmpList.add(content);
                app.spUtils.putArray(tmpList, "addr_trade_qq");
                app.spUtils.putArray(tmpList, "addr_trade_gp");
                app.initQqTradeNet(tmpList);
                app.initGpTradeNet(tmpList);
                Toast.makeText(this, getString(R.string.txt_debug_trade_tip), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } catch (Exception e) {
                L.e(e.getMessage());
            }

        });

        dialog.show();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_about_us);
    }

    @Override
    protected void initData() {
        titleView.setText("关于我们");
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        // The broker code is read from the login section and defaults to 0. Only codes 64 and 220
        // add hotline lines below.
        int qsdm = iniFile.ReadInt("login", "qsdm", 0);
        ArrayList<String> list = new ArrayList<String>();
        // The alternative app name is used only when environment switching is supported and
        // environmentName is 1. It falls back to the normal name if that string is empty.
        if(app.mConfigInfo.isChangeEnvironmentSupported() && app.environmentName == 1) {
            String aboutNameFz = getString(R.string.ql_about_name_fz);
            list.add(TextUtils.isEmpty(aboutNameFz) ? getString(R.string.ql_about_name) : aboutNameFz);
        } else {
            list.add(getString(R.string.ql_about_name));
        }
        list.add(app.ql_about_version);
        // Keeps the company text up to and including the last ©, then appends a space and the
        // current year. For example, "Foo (C) 2010" becomes "Foo ©" plus " " plus the year. If
        // there is no ©, lastIndexOf gives -1, so only " " and the year remain.
        String company = getString(R.string.ql_company).replace("(C)", "©");
        list.add(company.substring(0, TextUtils.lastIndexOf(company, '©') + 1) + " " + DateUtils.getCurYear());
        if(qsdm == 64){
            list.add("服务热线：00000");
            list.add("示例券商官网：wap.broker.example");
        }
        if(qsdm == 220){
            list.add("服务热线：400-000-0000");
        }
        // Each entry becomes its own TextView, added to contentLayout in list order.
        for (String str : list) {
            TextView tv = new TextView(this);
            tv.setText(str);
            tv.setTextSize(16f);
            tv.setTextColor(textColor);
            tv.setPadding(20, 20, 0, 0);
            contentLayout.addView(tv);
            // The tap counter is attached by text equality with the version string, not by
            // position.
            if(str.equals(app.ql_about_version)){
                tv.setOnClickListener(v -> {
                    Date currDate = new Date();
                    // A new 100000 ms window starts on the first tap or once the old window has
                    // expired. For example, taps at 0, 1, 2, 3, 4 and 5 seconds give counts 1
                    // through 6, and the sixth tap opens the dialog.
                    if(firstClickTime == 0 || currDate.getTime() - firstClickTime >= 100000){
                        firstClickTime = currDate.getTime();
                        clickCount = 0;
                    }
                    long delta = currDate.getTime() - firstClickTime;
                    if(delta < 100000){
                        clickCount++;
                        if(clickCount >= 6){
                            showDebugEntryDialog();
                            firstClickTime = 0;
                            clickCount = 0;
                            showDebugInfo();
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        messageView = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
