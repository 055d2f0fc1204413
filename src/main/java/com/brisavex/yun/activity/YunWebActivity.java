/*
 * Hosts a WebView page, whose address is read from the INI settings, and answers the page's
 * JavaScript requests for positions and quotes. The page calls jsCallNative with JSON whose type
 * selects a position query, close, quote subscribe or unsubscribe. Replies go back by loading
 * javascript: URLs that call the page-supplied function names held in positionCallback and
 * quoteCallback. Trade and quote network replies arrive through mainHandler at onReceiveMessage. A
 * quote reply stores pendingStock and triggers a fresh position query with an empty callback name;
 * parseHoldPositions then combines the price with the matching position and answers the quote
 * callback.
 */
package com.brisavex.yun.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.brisavex.yun.bean.HoldPostionBean;
import com.brisavex.yun.bean.JsParams;
import com.brisavex.yun.bean.YunAccountBean;
import com.brisavex.yun.bean.YunHqBean;
import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.update.http.IRequestCallback;
import com.sellalia.update.http.OkHttpRequestManager;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.WebviewUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class YunWebActivity extends BaseActivity {
    private static final String TAG = YunWebActivity.class.getSimpleName();

    private WebView webView;
    private boolean isNotice;
    /**
     * The page function that receives quote results. Each type 3 request sets it, and it stays in
     * place after an unsubscribe.
     */
    private String quoteCallback;

    /**
     * The page function for position lists. An empty value makes parseHoldPositions take the quote
     * path instead of sending the list.
     */
    private String positionCallback;
    /**
     * Gates every quote reply to the page: type 3 sets it and type 4 clears it, after which quote
     * results are dropped.
     */
    private boolean quoteSubscribed;
    /**
     * The latest quote with page id 30, held until the follow-up position query completes.
     */
    private StockInfo pendingStock;
    private JsParams.DataBean pendingParams;
    /**
     * The last parsed position list, searched by findMatchingHold.
     */
    private List<HoldPostionBean> holdList;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_yun_webview);
    }

    @Override
    protected void initView(){
        webView = (WebView) findViewById(R.id.webview);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
        setting.setBuiltInZoomControls(true); //设置内置的缩放控件。
        setting.setDisplayZoomControls(false);
        setting.setAllowFileAccess(true);//设置可以访问文件
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLoadsImagesAutomatically(true); //支持自动加载图片
        setting.setDefaultTextEncodingName("utf-8");
        setting.setDomStorageEnabled(true);//开启DOM storage 功能
        setting.setTextZoom(100);//WebView提供了一个接口方法来设置其文字相对于默认值的显示百分比。

        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//取消缓存，每次都重新加载网络数据

        webView.setWebViewClient(new WebViewClient());

        // Exposes this object's @JavascriptInterface methods to the page as window.android, which
        // is how the page reaches jsCallNative.
        webView.addJavascriptInterface(this, "android");

        isNotice = getIntent().getBooleanExtra("isNotice", false);

        // When isNotice is set the weburlset key is used, otherwise weburlHome; an empty setting
        // leaves the WebView blank.
        String urlPath = "";
        if(isNotice){
            urlPath = app.getMIniFile().ReadString("期权云单","weburlset","");
        }else{
            urlPath = app.getMIniFile().ReadString("期权云单","weburlHome","");
        }

        if(!TextUtils.isEmpty(urlPath)){
            webView.loadUrl(urlPath);
        }

        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }

    /**
     * webview与js交互回调
     */
    @JavascriptInterface
    public void jsCallNative(String jsonStr) {
        // Type 1 queries positions, 2 closes the activity, 3 starts a quote subscription for the
        // given code and market, and 4 stops delivering quote results; other types are ignored.
        Gson gson = new Gson();
        JsParams jsParams = gson.fromJson(jsonStr, JsParams.class);
        if(jsParams.getType() == 1){
            setCallbackAndQuery(jsParams.getData().getMethodName());
        }else if(jsParams.getType() == 2){
            finish();//关闭webview
        }else if(jsParams.getType() == 3){
            // The request data is kept so findMatchingHold can match code, position kind and
            // covered flag when the quote reply arrives.
            pendingParams = jsParams.getData();
            quoteSubscribed = true;
            requestQuote(pendingParams.getMethodName() , pendingParams.getExchangeNum() ,pendingParams.getZqdm());
        }else if(jsParams.getType() == 4){
            // 取消订阅行情
            quoteSubscribed = false;
        }
    }

    /**
     *  查持仓，结果回调给JS方法
     */
    public void setCallbackAndQuery(String methodName) {
        // The name is stored first because parseHoldPositions reads it when the asynchronous reply
        // arrives; an empty name routes that reply to the quote path.
        positionCallback = methodName;
        queryStockPosition();
    }

    /**
     * 查行情，结果回调给JS方法
     * @param methodName
     * @param marketId
     * @param zqdm
     */
    public void requestQuote(String methodName, int marketId, String zqdm) {
        // An empty code sends no request and leaves quoteCallback unchanged, although jsCallNative
        // has already set quoteSubscribed.
        if(TextUtils.isEmpty(zqdm)){
            return;
        }
        quoteCallback = methodName;
        subscribeHq(zqdm, marketId);
    }

    @Override
    protected void initParams() {
        // Posts the account as JSON to javaUrl only when an account bean exists and support is 1
        // in the settings. Both callbacks are empty, so the response and any failure are ignored.
        YunAccountBean accountBean = PushManager.getInstance().accountBean;
        if(accountBean != null){
            MIniFile iniFile = QlMobileApp.getInstance().getMIniFile();
            int support = iniFile.ReadInt("期权云单", "support", 0);
            String javaUrl = iniFile.ReadString("期权云单", "javaUrl", "");
            if(support == 1){
                Gson gson = new Gson();
                String jsonStr = gson.toJson(accountBean);
                OkHttpRequestManager.getInstance().post(javaUrl, jsonStr, new IRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }
                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
            }
        }
    }

    public void queryStockPosition() {
        L.i(TAG,"[146,218] 个股持仓查询");
        TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // Nothing is sent, so no reply reaches parseHoldPositions, unless the trade login flag is
        // set and the trade connection exists. Setting mainHandler first routes the reply to
        // onReceiveMessage.
        if (app.isTradeLogin && app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(position);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // what 100 with arg1 218 and an MDBF result feeds parseHoldPositions. arg1 10 under what
        // 100 or 101 passes the object to handleHqResult. what 102 with arg1 10 sends the failure
        // payload through handleHqResult(null).
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218){
                    if(msg.obj instanceof MDBF){
                        MDBF set = (MDBF) msg.obj;
                        parseHoldPositions(set);
                    }
                }else if (msg.arg1 == 10) {
                    handleHqResult(msg.obj);
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    handleHqResult(msg.obj);
                }
                break;
            case 102:
                if (msg.arg1 == 10) {
                    handleHqResult(null);
                }
                break;
        }
    }

    /**
     * 解析持仓列表
     * @param set
     */
    private void parseHoldPositions(final MDBF set) {
        L.d(TAG, "开始加载持仓列表");
        int recordCount = set.getRecordCount();
        L.i(TAG, "recNum:" + recordCount);

        List<HoldPostionBean> holdPostionBeans = new ArrayList<>(recordCount);
        for (int i = 0; i < recordCount; i++) {
            // seek moves the set to record i so the column reads below refer to that record.
            set.seek(i);
            HoldPostionBean holdBean = new HoldPostionBean();
            holdBean.fundAccount = set.getString(1);
            holdBean.stockAccount = set.getString(5);
            holdBean.exchange = set.getInt(7);
            holdBean.commodityCode = set.getString(20);
            String commodityName = set.getString(22);
            // Splits the name at the first 购 or, if there is none, the first 沽, keeping that
            // character at the start of commoditySubName; a name with neither leaves both fields
            // unassigned.
            if (!TextUtils.isEmpty(commodityName)) {
                if(commodityName.contains("购")){
                    int indexOf = commodityName.indexOf("购");
                    holdBean.commodityName = commodityName.substring(0, indexOf);
                    holdBean.commoditySubName = commodityName.substring(indexOf);
                }else if(commodityName.contains("沽")){
                    int indexOf = commodityName.indexOf("沽");
                    holdBean.commodityName = commodityName.substring(0, indexOf);
                    holdBean.commoditySubName = commodityName.substring(indexOf);
                }
            }
            holdBean.holdCount = set.getInt(34);
            holdBean.available = set.getInt(31);

            /**
             * 持仓类别2统一为类别1，并标记为备兑
             */
            int iPosiKind = set.getInt(26);
            // Kind 2 is reported as kind 1 with isCovered 1, so a kind 2 record with column 28 of
            // 0 still comes out covered. Other kinds take their covered flag from column 28.
            if(iPosiKind == 2){
                holdBean.positionKind = 1;
                holdBean.isCovered = 1;
            }else{
                holdBean.positionKind = iPosiKind;
                holdBean.isCovered = set.getInt(28);
            }
            holdPostionBeans.add(holdBean);
        }
        // An empty result becomes one placeholder carrying only the fund account, so the list sent
        // to the page is never empty.
        if(holdPostionBeans.isEmpty()){
            HoldPostionBean module = new HoldPostionBean();
            module.fundAccount = app.qqAccountInfo.mBasicInfo.ZJZH;
            holdPostionBeans.add(module);
        }
        holdList = holdPostionBeans;
        // The quote path runs for notice launches or when no position callback is pending, as with
        // the follow-up query from handleHqResult; otherwise the whole list goes to
        // positionCallback.
        if(isNotice || TextUtils.isEmpty(positionCallback)){
            if(quoteSubscribed &&  pendingStock != null){
                // Matches against the stored type 3 request; a result that has a commodity code
                // means some position holds the requested code.
                HoldPostionBean hold = findMatchingHold(pendingParams);
                if(hold != null && !TextUtils.isEmpty(hold.commodityCode)){
                    YunHqBean bean = new YunHqBean();
                    // NumConverter.Int2Decimal turns the integer price into a string using the
                    // quote's priceTimes.
                    String now =  NumConverter.Int2Decimal(pendingStock.now, pendingStock.priceTimes, pendingStock.priceTimes);
                    bean.holdCount = hold.holdCount;
                    bean.available = hold.available;
                    bean.now = now;
                    Gson gson = new Gson();
                    String result = gson.toJson(bean);
                    // Answers the quote callback with holdCount, available and now in one JSON
                    // object passed as the function's argument.
                    webView.loadUrl("javascript:" + quoteCallback + "(" + result + ")");
                }else{
                    handleHqResult(null);//没有找到该合约的持仓
                }
            }
        }else {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(holdPostionBeans);
            webView.loadUrl("javascript:" + positionCallback + "(" + jsonStr + ")");
        }
    }

    /**
     * TYPE: 接收返回的最新价
     * @param obj
     */
    private void handleHqResult(Object obj) {
        // Only quotes with page id 30, the id subscribeHq requests, trigger the position refresh;
        // other objects are ignored.
        if (obj instanceof StockInfo) {
            StockInfo stockInfo = (StockInfo) obj;
            if (stockInfo.pageId == 30) {
                pendingStock = stockInfo;
                //重新调用持仓查询接口 [146,218] 个股持仓查询
                setCallbackAndQuery("");
            }
        } else if (null == obj) {
            //如果走接口失败，或是返回持仓本地找不到该股票的持仓
            YunHqBean bean = new YunHqBean();
            // A value of -1 in every field tells the page that no price or position was found; it
            // is sent only while subscribed.
            bean.now = "-1";
            bean.holdCount = -1;
            bean.available = -1;
            Gson gson = new Gson();
            String result = gson.toJson(bean);
            if(quoteSubscribed){
                webView.loadUrl("javascript:" + quoteCallback + "(" + result + ")");
            }
        }
    }

    /**
     * 查找匹配的持仓
     */
    private HoldPostionBean findMatchingHold(JsParams.DataBean jsParams) {
        if (holdList == null || jsParams == null) return null;
        // Returns a new bean, not a list entry. commodityCode is set when any code matches, but
        // holdCount and available are copied only from the first entry that also matches position
        // kind and covered flag, otherwise keeping the bean's defaults. For example, holding the
        // code only as uncovered while a covered position is requested yields the code with
        // default counts.
        HoldPostionBean result = new HoldPostionBean();
        for (HoldPostionBean hold : holdList) {
            if(hold.commodityCode != null && hold.commodityCode.equals(jsParams.getZqdm())){
                result.commodityCode = hold.commodityCode;
                if(hold.positionKind == jsParams.getPositionKind() &&
                        hold.isCovered == jsParams.getIsCovered()){
                    result.holdCount = hold.holdCount;
                    result.available = hold.available;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    /**
     * 订阅合约行情
     */
    public void subscribeHq(String code, int marketId) {
        // Returns without a request when the code is empty or the quote connection is missing, so
        // no quote callback follows.
        if(TextUtils.isEmpty(code) || app == null || app.mHqNet == null) return;
        app.mHqNet.setHandler(mainHandler);
        L.i(TAG,"交易市场：" + marketId + " " + "合约代码:" + code);
        // The market id is offset by 17 before sending, and 30 is the page id that handleHqResult
        // filters on.
        HqNetProcess.requestStockPage(app.mHqNet, marketId + 17, code, 30);
    }

}
