/*
 * Stock search screen: it shows the saved search history until the user types, then shows the
 * stocks that match the text. Each text change sends a code/market query through the shared
 * mHqNet. Matching EventBus responses are repacked into a Message for onReceiveMessage, which
 * replaces searchResults and rebuilds the rows. Tapping a row name or code saves it to the front
 * of the history and opens a detail screen. Tapping the row button adds the stock to
 * app.mZxStockInfos or removes it, then saves that list as JSON under "zx_data".
 */
package com.sellalia.hq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.util.KeyboardUtil;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SearchActivity.class.getSimpleName();

    private TextView backView;
    private ImageView searchButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private LinearLayout itemListLayout;
    private TextView clearHistoryView;
    private KeyboardUtil keyboardUtil;

    /**
     * The rows and each MyClickListener index this list by position, so any change to it must be
     * followed by refreshList before the next click.
     */
    private List<StockInfo> searchResults = new ArrayList<>();//搜索结果/历史记录
    private QlMobileApp mobileApp;
    /**
     * When this is 9, queries use SM_Define.SPECIAL_TYPES instead of SM_Define.EXTENDED_TYPES.
     */
    private int type; // 9: 特殊类型查询

    //读取搜索历史
    private StockListData loadHistory() {
        // A missing or empty preference yields a new StockListData with a non-null empty list.
        // Otherwise the stored JSON is parsed with Gson.
        String history = SPUtils.getInstance(this).getString("add_history");
        StockListData stockListData;
        if (history == null || "".equals(history)) {
            stockListData = new StockListData();
            stockListData.mStockInfos = new ArrayList<>();
        } else {
            stockListData = new Gson().fromJson(history, StockListData.class);
        }
        return stockListData;
    }

    //刷新下面搜索列表
    private void refreshList(){
        // Rows are rebuilt from scratch on every call, so an empty or null list only clears the
        // layout.
        if(searchResults == null || searchResults.size() == 0){
            itemListLayout.removeAllViews();
            return;
        }

        itemListLayout.removeAllViews();
        for (int i = 0; i < searchResults.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.ql_item_search_list_item, null);
            ViewHoder viewHoder = new ViewHoder();
            viewHoder.codeView = view.findViewById(R.id.code);
            viewHoder.nameView = view.findViewById(R.id.name);
            viewHoder.operatorButton = view.findViewById(R.id.btn_operator);

            // The view with id code gets the zqmc field and the view with id name gets zqdm.
            viewHoder.codeView.setText(searchResults.get(i).zqmc);
            StockInfo item = searchResults.get(i);
            HqUtil.showBDMarketDrawableLeft(context, viewHoder.codeView, searchResults.get(i).market);
            viewHoder.nameView.setText(searchResults.get(i).zqdm);
            // A stock counts as in the watchlist only when both zqdm and market match, so the same
            // code in another market is treated as a different stock.
            boolean isInZx = false;
            for (ZxStockInfo zxInfo : app.mZxStockInfos) {
                if (TextUtils.equals(zxInfo.zqdm, searchResults.get(i).zqdm) && zxInfo.market == searchResults.get(i).market) {
                    isInZx = true;
                    break;
                }
            }

            // The minus icon marks stocks already in the watchlist and the plus icon marks the
            // others.
            viewHoder.operatorButton.setImageResource(isInZx ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);
            itemListLayout.addView(view);

            // The listener keeps the row position and the isInZx flag from the moment the row is
            // built. After a toggle, the rows must be rebuilt so the flag and icon match the list
            // again.
            MyClickListener listener = new MyClickListener(i, isInZx);
            viewHoder.codeView.setOnClickListener(listener);
            viewHoder.nameView.setOnClickListener(listener);
            viewHoder.operatorButton.setOnClickListener(listener);
        }
    }

    //清空搜索历史
    private void clearHistory(){
        StockListData stockListData = loadHistory();
        stockListData.mStockInfos.clear();
        SPUtils.getInstance(this).putString("add_history", new Gson().toJson(stockListData));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initData() {
        // The screen starts with the stored history as its list. The clear-history link is shown
        // only when that history is non-empty.
        StockListData stockListData = loadHistory();
        searchResults = stockListData.mStockInfos;
        KcbCybUtil.setKcbCybStockListUWV(searchResults);
        if (searchResults != null && searchResults.size() > 0) {
            clearHistoryView.setVisibility(View.VISIBLE);
        }
        // This must be set before typing starts; afterTextChanged skips the query while it is
        // null.
        mobileApp = QlMobileApp.getInstance();
        refreshList();
        // Touching the result area hides the custom keyboard. Returning false lets the touch still
        // reach the rows.
        itemListLayout.setOnTouchListener((v, event) -> {
            keyboardUtil.hideKeyboardView();
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.img_serch) {
        } else if (v.getId() == R.id.img_clear) {
            // Setting empty text also runs afterTextChanged, which hides this button and sends a
            // query for the empty string.
            searchEdit.setText("");
            searchResults.clear();
            refreshList();
            clearButton.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.tv_clearhistory) { // 清空历史记录
            // This empties both the on-screen list and the stored history.
            clearHistoryView.setVisibility(View.GONE);
            searchResults.clear();
            refreshList();
            // The stored history is reloaded and written back with an empty list, rather than the
            // key being removed.
            clearHistory();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int what = event.getResult();
        int currFlowCode = event.getArg2();
        int arg1 = event.getArg1();

        // Only responses whose arg2 is 11 and whose arg1 is 145 are handled; all others are
        // dropped here.
        if (currFlowCode != 11 || arg1 != 145) {
            return;
        }

        // The fields are swapped on purpose: msg.arg1 carries the flow code (11) that
        // onReceiveMessage checks, and msg.what carries the result code.
        Message msg = new Message();
        msg.arg1 = currFlowCode;
        msg.arg2 = arg1;
        msg.obj = event.getObj();
        msg.what = what;

        onReceiveMessage(msg);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        backView = findViewById(R.id.tv_back);
        searchButton = findViewById(R.id.img_serch);
        searchEdit = findViewById(R.id.edt_search);
        clearButton = findViewById(R.id.img_clear);
        clearHistoryView = findViewById(R.id.tv_clearhistory);
        itemListLayout = findViewById(R.id.lv_item);
        LinearLayout keyboardLayout = findViewById(R.id.existed_view);

        // The custom KeyboardUtil takes over input for searchEdit in place of the system keyboard.
        keyboardUtil = new KeyboardUtil(activity, searchEdit);
        keyboardUtil.hideSystemKeyboard();
        keyboardUtil.showKeyboardView();
        searchEdit.setCursorVisible(true);
        searchEdit.setLongClickable(false);
        keyboardUtil.showKeyboardView();
        // This re-creates the keyboard helper if it is null and shows the keyboard. Returning
        // false leaves the normal EditText touch handling, such as cursor placement, in place.
        searchEdit.setOnTouchListener((v, event) -> {
            if (keyboardUtil == null) {
                keyboardUtil = new KeyboardUtil(activity, searchEdit);
                keyboardUtil.hideSystemKeyboard();
                keyboardUtil.showKeyboardView();
            } else {
                keyboardUtil.showKeyboardView();
            }
            return false;
        });

        keyboardUtil.setOnConfirmClickListener(() -> {});
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text to clear.
                if ("".equals(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // The shared mHqNet is pointed at this activity's mainHandler before each request.
                // A request is sent on every edit, including when the text becomes empty.
                if (mobileApp != null && mobileApp.mHqNet != null) {
                    mobileApp.mHqNet.setHandler(mainHandler);
                    if(type == 9){
                        HqNetProcess.requestCodeMarket(mobileApp.mHqNet, s.toString(), SM_Define.SPECIAL_TYPES);

                    } else { // 普通查询
                        HqNetProcess.requestCodeMarket(mobileApp.mHqNet, s.toString(), SM_Define.EXTENDED_TYPES);
                    }
                }
            }
        });
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_search);
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only result 100 with flow code 11 is handled. A null payload is ignored and leaves the
        // current rows as they are.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 11) {
                    StockListData stockListData = (StockListData) msg.obj;
                    if (stockListData == null) {
                        return;
                    }
                    // An empty or missing result list shows the stored history again, with the
                    // clear link. If there is no history, an empty list is shown and the link is
                    // hidden.
                    if(stockListData.mStockInfos == null || stockListData.mStockInfos.size() == 0){
                        List<StockInfo> history = loadHistory().mStockInfos;
                        if(history != null && history.size() != 0){
                            replaceStocks(history);
                            clearHistoryView.setVisibility(View.VISIBLE);
                        }else{
                            replaceStocks(new ArrayList<>());
                            clearHistoryView.setVisibility(View.GONE);
                        }
                    }else{
                        // Real matches replace the rows, and the clear link is hidden because
                        // these rows are not history.
                        replaceStocks(stockListData.mStockInfos);
                        clearHistoryView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * The list is copied into the existing searchResults instance rather than replacing the
     * reference, then the rows are rebuilt.
     */
    private void replaceStocks(List<StockInfo> stockListData) {
        KcbCybUtil.setKcbCybStockListUWV(stockListData);
        searchResults.clear();
        searchResults.addAll(stockListData);
        refreshList();
    }

    //打开股票详情页面
    private void openStockDetail(int position, int indexPager){
        StockInfo stockInfo = new StockInfo();
        stockInfo = searchResults.get(position);
        // The selected row is turned into a ZxStockInfo. hytype is "C" when stockType is 0 and "P"
        // otherwise. The result is stored as JSON under "hyinfo" before the next screen starts.
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = stockInfo.zqmc;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
        zxStockInfo.priceTimes = stockInfo.priceTimes;
        zxStockInfo.zqlb = stockInfo.zqlb;

        Gson gson = new Gson();
        String zxJson = gson.toJson(zxStockInfo);
        SPUtils.getInstance(this).putString("hyinfo", zxJson);

        Intent intent;
        // On the new quote setting, indexPager 4 opens OrderActivity through HqUtil.getIntent and
        // any other value opens QLTrendKlineActivity. Otherwise SubMainActivity opens with
        // indexPager as "sub_index". Row taps pass 2.
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (indexPager != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                intent = new Intent(context, OrderActivity.class);
                intent = HqUtil.getIntent(intent);
            }

        } else {
            intent = new Intent(this, SubMainActivity.class);
            intent.putExtra("sub_index", indexPager);
        }
        startActivity(intent);
    }

    //修改自选
    public void updateZxStock(boolean isInZx, StockInfo stockInfo) {
        L.d(TAG, "是否已加入自选:" + isInZx);
        if (stockInfo == null) {
            return;
        }
        // isInZx is the value captured when the row was built. Removal stops at the first match,
        // and the break also avoids modifying the list while the for-each loop is still iterating
        // it.
        if (isInZx) {
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, stockInfo.zqdm) && info.market == stockInfo.market) {
                    app.mZxStockInfos.remove(info);
                    break;
                }
            }
        } else {
            // A stock is added only when no entry has the same zqdm and market, so repeated taps
            // do not create duplicates.
            boolean isExisted = false;
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, stockInfo.zqdm) && info.market == stockInfo.market) {
                    isExisted = true;
                }
            }
            if (!isExisted) {
                ZxStockInfo info = new ZxStockInfo();
                info.zqdm = stockInfo.zqdm;
                info.market = stockInfo.market;
                info.name = stockInfo.zqmc;
                app.mZxStockInfos.add(info);
            }
        }
        // A visible clear-history link means the rows are showing history, so the history is
        // reloaded into a new searchResults list before the rebuild.
        if (clearHistoryView.isShown()) {
            StockListData stockListData = loadHistory();
            searchResults = stockListData.mStockInfos;
            KcbCybUtil.setKcbCybStockListUWV(searchResults);
        }
        // Rebuilding updates the icons and gives each listener a fresh isInZx flag. The watchlist
        // is then saved as JSON under "zx_data".
        refreshList();
        // SharedPreferences存储自选股列表
        mobileApp.spUtils.putString("zx_data", new Gson().toJson(mobileApp.mZxStockInfos));
    }

    //保存搜索历史
    private void saveHistory(StockInfo added) {
        StockListData stockListData = loadHistory();
        List<StockInfo> historys = stockListData.mStockInfos;
        // A stock already in the history, with the same zqdm and market, leaves the history
        // unchanged and does not move it to the front.
        for(int i = 0; i < historys.size(); i++){
            if(historys.get(i).zqdm.equals(added.zqdm) && historys.get(i).market == added.market){
                return;
            }
        }
        // The new stock goes to the front, followed by the older entries in their previous order.
        List<StockInfo> temp = new ArrayList<>(historys);
        historys.clear();
        historys.add(added);
        if(!temp.isEmpty()){
            historys.addAll(temp);
        }
        // The history is capped at 20 entries by trimming from the end. For example, 21 entries
        // after an insert lead to removing index 20, the oldest one.
        int count = historys.size();
        if(count > 20){
            while(count > 20){
                historys.remove(--count);
            }
        }
        stockListData.mStockInfos= historys;
        SPUtils.getInstance(this).putString("add_history", new Gson().toJson(stockListData));
    }

    /**
     * This holds the views of one row. A new holder is made for every row on each rebuild.
     */
    private class ViewHoder {
        TextView codeView;
        TextView nameView;
        ImageButton operatorButton;
    }

    /**
     * Tapping a row's code or name saves it to history, opens the detail screen with page index 2,
     * and closes the search screen. The row button toggles the watchlist.
     */
    private class MyClickListener implements View.OnClickListener {
        private int position;
        private boolean isInZx;

        private MyClickListener(int positon, boolean isInZx) {
            this.position = positon;
            this.isInZx = isInZx;
        }

        @Override
        public void onClick(View v) {
            // 跳转
            if (v.getId() == R.id.code) {
                saveHistory(searchResults.get(position));
                openStockDetail(position, 2);
                finish();
            } else if (v.getId() == R.id.name) {
                saveHistory(searchResults.get(position));
                openStockDetail(position, 2);
                finish();
            } else if (v.getId() == R.id.btn_operator) {
                // 更改自选
                updateZxStock(isInZx, searchResults.get(position));
            }
        }
    }

}
