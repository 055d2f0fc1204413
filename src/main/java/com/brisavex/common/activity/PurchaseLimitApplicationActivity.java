/*
 * Lets the user request a buy quota for the Shanghai or Shenzhen market and shows the current
 * maximum and buy limits. setContentLayout binds views, initView sets the title and takes the app
 * instance, and initData calls refreshLimits, which blanks both limit labels and sends a max-quota
 * request for marketCode. Replies come back through onReceiveMessage: one kind fills the labels
 * and stores maxAmount, which submitAmount checks the entered amount against before sending the
 * buy-quota request, and the other shows the order number and refreshes the limits. Choosing a
 * market in the popup changes marketCode and refreshes the same way.
 */
package com.brisavex.common.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.ConvertUpMoney;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

public class PurchaseLimitApplicationActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    private TextView backButton, titleText, marketText, submitButton, maxLimitText, buyLimitText;
    private EditText amountInput;
    private QlMobileApp qlApp;
    /**
     * Market sent with each request; the popup sets it to 1 or 2, and getMarketName labels only
     * those two.
     */
    private int marketCode = 1;
    private PopupWindow marketPopup;
    /**
     * Upper bound for submitAmount, replaced by field 2123 of each max-quota reply; until one
     * arrives any positive input exceeds "0" and is rejected.
     */
    private String maxAmount = "0";

    private void bindViews() {
        backButton = findViewById(R.id.tv_back);
        titleText = findViewById(R.id.tv_title);
        marketText = findViewById(R.id.tv_market);
        amountInput = findViewById(R.id.edt_inputamount);
        submitButton = findViewById(R.id.text_submit);
        maxLimitText = findViewById(R.id.text_MaximumLimit);
        buyLimitText = findViewById(R.id.text_BuyinLimit);
        // Submit starts disabled; the text watcher in initListener enables it only for a positive
        // numeric amount.
        submitButton.setEnabled(false);
    }

    private void requestBuyQuota() {
        QuotaBean quotaBean = new QuotaBean();
        AccountInfo.BasicInfo basicInfo = qlApp.qqAccountInfo.mBasicInfo;
        quotaBean.zjzh = basicInfo.ZJZH;
        quotaBean.tradePwd = basicInfo.PassWord;
        // A code matching neither branch leaves quotaBean.market unset here.
        if (marketCode == 1 || marketCode == 2) {
            quotaBean.market = marketCode;
        } else if (marketCode == 18 || marketCode == 19) {
            // 18 and 19 map to markets 1 and 2
            if (marketCode == 18) {
                quotaBean.market = 1;
            } else if (marketCode == 19) {
                quotaBean.market = 2;
            }
        }
        // The amount is sent as the raw input text that submitAmount has already checked.
        quotaBean.buyQuotaAmount = amountInput.getText().toString();
        if (qlApp != null && qlApp.mTradeqqNet != null) {
            // The net object gets this screen's handler before every send so the reply reaches
            // onReceiveMessage.
            qlApp.mTradeqqNet.setHandler(mainHandler);
            qlApp.mTradeqqNet.sendQuota84(quotaBean);
        }
    }

    private void requestMaxQuota() {
        QuotaBean quotaBean = new QuotaBean();
        AccountInfo.BasicInfo basicInfo = qlApp.qqAccountInfo.mBasicInfo;
        quotaBean.zjzh = basicInfo.ZJZH;
        quotaBean.tradePwd = basicInfo.PassWord;
        // Unlike requestBuyQuota, the pass-through case here is decided by HqUtil.isgp rather than
        // a fixed 1 or 2.
        if (HqUtil.isgp(marketCode)) {
            quotaBean.market = marketCode;
        } else if (marketCode == 18 || marketCode == 19) {
            // 18 and 19 map to markets 1 and 2
            if (marketCode == 18) {
                quotaBean.market = 1;
            } else if (marketCode == 19) {
                quotaBean.market = 2;
            }
        }
        if (qlApp != null && qlApp.mTradeqqNet != null) {
            qlApp.mTradeqqNet.setHandler(mainHandler);
            qlApp.mTradeqqNet.sendQuota6(quotaBean);
        }
    }

    private void submitAmount() {
        try {
            String inputAmount = amountInput.getText().toString();
            // Any parse failure, including a non-numeric maxAmount from the reply, goes to the
            // catch, is logged and is reported to the user.
            if (Double.parseDouble(inputAmount) > Double.parseDouble(maxAmount)) {
                showErrorMessage("申请额度不能超过最大可申请额度");
                return;
            }
            // Must be an exact multiple of 10000: for example 30000 passes, while 25000 leaves
            // 5000 and is rejected; the amount must also be at most maxAmount, checked above.
            if (!(Double.parseDouble(inputAmount) % 10000 == 0)) {
                showErrorMessage("申请额度必须是1万的整数倍");
                return;
            }
            requestBuyQuota();
        } catch (Exception e) {
            L.e(e.getMessage());
            showErrorMessage("最大可申请额度获取失败，请稍后重试");
        }
    }

    private void bindPopupViews(View popupView) {
        TextView shMarketText = popupView.findViewById(R.id.tv_market_shanghai);
        TextView szMarketText = popupView.findViewById(R.id.tv_market_shegnzheng);
        TextView cancelText = popupView.findViewById(R.id.tv_cancel);
        shMarketText.setOnClickListener(this);
        szMarketText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshLimits();
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.text_submit) {
            submitAmount();
        } else if (v.getId() == R.id.tv_market) {
            showMarketPopup(v);
        } else if (v.getId() == R.id.tv_market_shanghai) {
            marketCode = 1;
            marketText.setText("上证");
            refreshLimits();
            if (marketPopup != null) {
                marketPopup.dismiss();
            }
        } else if (v.getId() == R.id.tv_market_shegnzheng) {
            marketCode = 2;
            marketText.setText("深证");
            refreshLimits();
            if (marketPopup != null) {
                marketPopup.dismiss();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            if (marketPopup != null) {
                marketPopup.dismiss();
            }
        }
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1.0f);
    }

    @Override
    protected void initView() {
        // titleText is bound in bindViews, which setContentLayout calls, so this needs setContentLayout to
        // have run first.
        titleText.setText("买入额度申请");
        qlApp = QlMobileApp.getInstance();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        marketText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputAmount = s.toString();
                // An empty, non-numeric or zero amount disables submit; the && order means
                // parseDouble only runs after isNumeric has passed.
                if (!StringUtils.isEmpty(inputAmount) && StringUtils.isNumeric(inputAmount) && Double.parseDouble(inputAmount) > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    public void refreshLimits() {
        // Both labels are formatted with empty arguments while the new max-quota reply is pending,
        // so figures from the previous market are not left on screen.
        maxLimitText.setText(String.format(this.context.getResources().getString(R.string.mred_maximum_applicable_limit), "", ""));
        buyLimitText.setText(String.format(this.context.getResources().getString(R.string.mred_buying_applicable_limit), "", ""));
        marketText.setText(getMarketName(marketCode));
        requestMaxQuota();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only message type 100 is handled; the arg2/arg1 pair 18/6 leads to showQuotaInfo, 16/84
        // to the order-number message plus a refresh, and other messages are ignored.
        if (msg.what == 100) {
            if (msg.arg2 == 18 && msg.arg1 == 6) {
                if (msg.obj instanceof MDBFNew) {
                    showQuotaInfo((MDBFNew) msg.obj);
                }
            } else if (msg.arg2 == 16 && msg.arg1 == 84) {
                if (msg.obj instanceof MDBFNew) {
                    // The limits are requested again after this reply so both labels are reloaded.
                    showErrorMessage("委托编号:" + ((MDBFNew) msg.obj).getString(193));
                    refreshLimits();
                }
            }
        }
    }

    private void showQuotaInfo(MDBFNew mdbfNew) {
        // maxAmount keeps the raw field text whether or not it is numeric.
        maxAmount = mdbfNew.getString(2123);
        String maxQuota = mdbfNew.getString(2123);
        String buyQuota = mdbfNew.getString(2124);
        String maxLimitStr;
        String buyLimitStr;
        // Numeric values fill the two-argument format with the figure and its
        // ConvertUpMoney.toChinese form; anything else, including empty, uses the one-argument
        // resource ending in 1 with the raw text.
        if (!StringUtils.isEmpty(maxQuota) && StringUtils.isNumeric(maxQuota)) {
            maxLimitStr = String.format(this.context.getResources().getString(R.string.mred_maximum_applicable_limit), maxQuota, ConvertUpMoney.toChinese(maxQuota));
        } else {
            maxLimitStr = String.format(this.context.getResources().getString(R.string.mred_maximum_applicable_limit1), maxQuota);
        }
        if (!StringUtils.isEmpty(buyQuota) && StringUtils.isNumeric(buyQuota)) {
            buyLimitStr = String.format(this.context.getResources().getString(R.string.mred_buying_applicable_limit), buyQuota, ConvertUpMoney.toChinese(buyQuota));
        } else {
            buyLimitStr = String.format(this.context.getResources().getString(R.string.mred_buying_applicable_limit1), buyQuota);
        }
        maxLimitText.setText(maxLimitStr);
        buyLimitText.setText(buyLimitStr);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_purchaselimitapplication);
        // Views are bound right after inflation so later init steps and listeners can use them.
        bindViews();
    }

    private void showMarketPopup(View v) {
        // A popup already showing is not recreated, so repeated taps on the market label don't
        // stack windows.
        if (marketPopup != null && marketPopup.isShowing()) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.view_marketpopupwindow, null);
        marketPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a tap outside or back
        // dismiss the popup, which then calls onDismiss to restore alpha.
        marketPopup.setBackgroundDrawable(new BitmapDrawable());
        marketPopup.setFocusable(true);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setAnimationStyle(R.style.PopupWindow);
        marketPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        marketPopup.setOnDismissListener(this);
        // The popup's three options are wired to this activity's onClick.
        bindPopupViews(popupView);
        setWindowAlpha(0.5f);
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // FLAG_DIM_BEHIND is added on every call; only alpha changes, 0.5 while the popup shows
        // and 1.0 after.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    /**
     * Labels only codes 1 and 2; any other code gets an empty label.
     */
    public String getMarketName(int code) {
        if (code == 1) {
            return "上证";
        } else if (code == 2) {
            return "深证";
        }
        return "";
    }
}
