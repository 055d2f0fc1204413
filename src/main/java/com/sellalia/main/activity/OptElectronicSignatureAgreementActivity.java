/*
 * Displays the electronic signature agreement as an image in a WebView, shows whether the account
 * has signed it, and lets the user sign. Every onResume sends a status query, and replies reach
 * onReceiveMessage either from mainHandler or as EventBus events. onReceiveMessage records
 * signStatus and updates the status text, or it reports a successful signing. Ticking the checkbox
 * enables the confirm button, which submits a signature unless a known status already reads as
 * signed. getTradeNetty chooses the stock or option account and connection from the is_stock extra
 * for both requests.
 */
package com.sellalia.main.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电子签名约定书
 */
public final class OptElectronicSignatureAgreementActivity extends BaseActivity {

    private WebView webView;
    private TextView statusText;
    private CheckBox signCheckBox;
    private Button confirmButton;
    private ProgressBar progressBar;

    /**
     * Set once in initParams; false, the default, selects the option account and connection.
     */
    private boolean isStock;
    /**
     * Starts at 0 and is only read as a status once the first status reply has set it.
     */
    private int signStatus;
    /**
     * Whether a status reply has set signStatus.
     */
    private boolean signStatusKnown;

    @Override
    protected void initParams() {
        //是否为股票账户 true 股票 false 期权
        try {
            // A missing extra gives false; an exception is logged and leaves the option account
            // selected.
            isStock = getIntent().getBooleanExtra("is_stock", false);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {
        initWebView();
    }

    /**
     * Events run on the main thread and go down the same onReceiveMessage path as handler
     * messages; events without a Message are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        if (event.getMessage() != null) {
            onReceiveMessage(event.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the status text each time the screen returns to the
        // foreground.
        querySignStatus();
    }

    /*
     * 查询当前的签名状态
     */
    private void querySignStatus() {
        //查询客户签名状态
        TradeBaseBean data = new TradeBaseBean();
        IOptTradeNetty mTradeNet = getTradeNetty(data);
        // The reply arrives on mainHandler and reaches onReceiveMessage.
        mTradeNet.setHandler(mainHandler);
        TradeNetProcess.sendTradeBaseRequest(mTradeNet, data);
    }


    /*
     * 提交签名
     */
    private void submitSign() {
        //提交客户签名
        TradeBaseBean data = new TradeBaseBean();
        // The account and handler are set up the same way as for the status query; only the
        // TradeNetProcess call differs.
        IOptTradeNetty mTradeNet = getTradeNetty(data);
        mTradeNet.setHandler(mainHandler);
        TradeNetProcess.sendTradeBaseQuery(mTradeNet, data);
    }

    private void showDialog(String title) {
        // OK closes the whole activity, while cancel dismisses only the dialog.
        final DialogUtils dialog = new DialogUtils(context, "提示", title, null, true);
        dialog.show();
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void onClickOk() {
                finish();
            }
        });
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only what 100 is handled; arg1 and arg2 together then pick the reply type.
        if (msg.what != 100)
            return;
        if (msg.arg1 == 24 && msg.arg2 == 16) {
            //查询客户签名状态
            MDBFNew mdbfNew = (MDBFNew) msg.obj;
            // The status is read from field 1725 of the reply; 0 shows as signed and any other
            // value as unsigned.
            signStatus = mdbfNew.getInt(1725);
            signStatusKnown = true;
            String statusStr = signStatus == 0 ? "已签署" : "未签署";
            statusText.setText(statusStr);
        } else if (msg.arg1 == 53 && msg.arg2 == 1) {
            //提交客户签名
            showDialog("电子签名约定书签署成功");
        }
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("电子签名约定书");

        webView = (WebView) findViewById(R.id.webview);
        statusText = (TextView) findViewById(R.id.tv_qianshu_type);
        signCheckBox = (CheckBox) findViewById(R.id.checkbox_qianshu);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's look and enabled state follow the checkbox after each click.
                if (signCheckBox.isChecked()) {
                    confirmButton.setBackgroundResource(R.drawable.btn_blue_pressed_shape);
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.btn_darkgray_full);
                    confirmButton.setEnabled(false);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a known status is 0 no request is sent and only the dialog shows.
                if (signStatusKnown && signStatus == 0) {
                    showDialog("电子签名约定书已经签署成功,无需重复签署!");
                } else {
                    submitSign();   // 提交客户签名
                }
            }
        });
    }

    private void initWebView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true);  //设置可以支持缩放
        settings.setBuiltInZoomControls(true); //设置出现缩放工具 是否显示缩放按钮，默认false
        settings.setDisplayZoomControls(false);    // 设置是隐藏
        String url = "http://download.broker.example/dzht/dzcmyds.jpg";
        // The agreement comes from a fixed address, not from the Intent.
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this WebView, and true stops the default handling.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar shows on each page start until finish or an error hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

        });
    }


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.opt_activity_electronic_signature_agreement);
    }


    private IOptTradeNetty getTradeNetty(TradeBaseBean data) {
        IOptTradeNetty mTradeNet;
        // Both branches fill the bean's account number and password from the chosen account's
        // BasicInfo and return that account's trade connection; callers then set the handler and
        // send.
        if (isStock) {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            data.zjzh = mBasicInfo.ZJZH;
            data.tradePwd = mBasicInfo.PassWord;
            mTradeNet = app.mTradegpNet;
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            data.zjzh = mBasicInfo.ZJZH;
            data.tradePwd = mBasicInfo.PassWord;
            mTradeNet = app.mTradeqqNet;
        }
        return mTradeNet;
    }

}
