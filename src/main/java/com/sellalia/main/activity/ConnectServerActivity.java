/*
 * Shows which servers the app is currently connected to, reading the shared ConnectAddress held by
 * the application object. initData builds one text block per connection (market quotes, options
 * trading, stock trading) and one line for each of the two trading server versions. It hides any
 * view whose source string is empty, and hides a trading row whose login flag is false. Each
 * address row passes its host through maskAddress, so only the outer parts are displayed. The back
 * view is the only listener and closes the screen.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

public final class ConnectServerActivity extends BaseActivity implements View.OnClickListener {
    private TextView backView;
    private TextView titleView;
    private TextView hqView;
    private TextView qqView;
    private TextView gpView;
    private TextView gpServerView;
    private TextView qqServerView;

    /** Hides the middle parts of a server address before it is shown. */
    private String maskAddress(String origin) {
        // The builder starts as a copy of the input, so text that matches none of the branches
        // below is returned unchanged.
        StringBuilder builder = new StringBuilder(origin);
        if (!TextUtils.isEmpty(origin)) {
            try {
                // A dotted host without a scheme keeps its first and fourth segments and replaces
                // the second and third, so a.b.c.d becomes a.**.**.d and a.b.c.d.e also becomes
                // a.**.**.d. With fewer than four segments strs[3] throws, and the catch returns
                // the original text.
                if (origin.contains(".") && !origin.contains("http")) {
                    builder.setLength(0);
                    String[] strs = origin.split("\\.");
                    strs[1] = "**";
                    strs[2] = "**";
                    builder.append(strs[0]).append(".").append(strs[1]).append(".").append(strs[2]).append(".").append(strs[3]);
                } else if (origin.contains("http")) {
                    // For a value with a scheme, only the text between "//" and the first dot is
                    // kept, followed by ".****".
                    builder.setLength(0);
                    builder.append(origin.substring(origin.indexOf("//") + 2, origin.indexOf("."))).append(".").append("****");
                } else if (origin.contains(":")) {
                    // Reached only when the value has neither a dot nor "http". The first and last
                    // colon-separated parts are kept, so a:b:c becomes a:****:c and a:b becomes
                    // a:****:b.
                    builder.setLength(0);
                    String[] strs = origin.split(":");
                    builder.append(strs[0]).append(":").append("****").append(":").append(strs[strs.length - 1]);
                }
            } catch (Exception e) {
                // Any failure while masking falls back to showing the unmasked input.
                L.e(e.getMessage());
                builder.setLength(0);
                builder.append(origin);
            }
        }
        return builder.toString();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_connect_server);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("当前连接服务器");

        hqView = findViewById(R.id.tv_hq);
        qqView = findViewById(R.id.tv_qq);
        gpView = findViewById(R.id.tv_gp);
        gpServerView = findViewById(R.id.tv_gp_server);
        qqServerView = findViewById(R.id.tv_qq_server);
        backView = findViewById(R.id.tv_back);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ConnectAddress connectAddress = app.mConnectAddress;
        String hqAddr = connectAddress.hqAddress;
        String qqAddr = connectAddress.qqAddress;
        String gpAddr = connectAddress.gpAddress;
        String gpVersion = connectAddress.gpserverVersion;
        String qqserverVersion = connectAddress.qqserverVersion;

        // One builder is reused for every row; each later section clears it with setLength(0)
        // before appending, while the first section starts from the fresh builder.
        StringBuilder strBuild = new StringBuilder();
        if (TextUtils.isEmpty(hqAddr)) {
            hqView.setVisibility(View.GONE);
        } else {
            // The record is read through STD.getValue with '|' as separator. Position 1 holds the
            // host and port pair that STD.getIpOrPort splits (index 0 host, index 1 port), and
            // position 2 holds a description appended after the port.
            String value = STD.getValue(hqAddr, 1, '|');
            String ip = STD.getIpOrPort(value, 0);
            String port = STD.getIpOrPort(value, 1);
            String desc = STD.getValue(hqAddr, 2, '|');
            strBuild.append("行情").append("\n")
                    .append(maskAddress(ip)).append(" 端口: ").append(port).append(" ").append(desc);
            hqView.setText(strBuild.toString());
        }
        if (TextUtils.isEmpty(qqAddr)) {
            qqView.setVisibility(View.GONE);
        } else {
            // The options trading row is shown only while app.isTradeLogin is set; an address
            // without that login is hidden just like an empty one.
            if (app.isTradeLogin) {
                strBuild.setLength(0);
                String value = STD.getValue(qqAddr, 1, '|');
                String ip = STD.getIpOrPort(value, 0);
                String port = STD.getIpOrPort(value, 1);
                String desc = STD.getValue(qqAddr, 2, '|');
                strBuild.append("期权交易").append("\n")
                        .append(maskAddress(ip)).append(" 端口: ").append(port).append(" ").append(desc);
                qqView.setText(strBuild.toString());
            } else {
                qqView.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(gpAddr)) {
            gpView.setVisibility(View.GONE);
        } else {
            // Same rule for stock trading, gated on app.isGpLogin instead.
            if (app.isGpLogin) {
                strBuild.setLength(0);
                String value = STD.getValue(gpAddr, 1, '|');
                String ip = STD.getIpOrPort(value, 0);
                String port = STD.getIpOrPort(value, 1);
                String desc = STD.getValue(gpAddr, 2, '|');
                strBuild.append("股票交易").append("\n")
                        .append(maskAddress(ip)).append(" 端口: ").append(port).append(" ").append(desc);
                gpView.setText(strBuild.toString());
            } else {
                gpView.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(gpVersion)) {
            gpServerView.setVisibility(View.GONE);
        } else {
            // Keeps the version text up to and including the first ")", so "V(x) extra" shows as
            // "V(x)". Without a ")" indexOf gives -1, the cut is empty, and only the heading line
            // is shown.
            String substring = gpVersion.substring(0, gpVersion.indexOf(")") + 1);
            strBuild.setLength(0);
            strBuild.append("股票交易服务器版本信息:").append("\n").append(substring);
            gpServerView.setText(strBuild.toString());
        }

        if (TextUtils.isEmpty(qqserverVersion)) {
            qqServerView.setVisibility(View.GONE);
        } else {
            // Same cut as the stock server version, applied to the options server version.
            String substring = qqserverVersion.substring(0, qqserverVersion.indexOf(")") + 1);
            strBuild.setLength(0);
            strBuild.append("期权交易服务器版本信息:").append("\n").append(substring);
            qqServerView.setText(strBuild.toString());
        }
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // The back view is the only view given this listener, so any click closes the screen.
        finish();
    }
}
