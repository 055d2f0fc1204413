/*
 * Lets the user look up stocks by typed code and shows either the matches or a saved browsing
 * history as rows; each row can open the order flow or toggle its stock in the app-wide list
 * mainApp.mZxStockInfos. Each text change sends a request through HqNetProcess. A matching
 * ResponseEvent is repackaged as a Message and handled by dispatchMessage, which feeds
 * setStockList and then refreshList. History is stored as Gson JSON under the "add_history" key in
 * SPUtils; loadHistory reads it, and addToHistory and initBase rewrite it. The field stockList
 * drives rendering, and the row listeners look entries up in it by position.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.util.KeyboardUtil;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Rows currently on screen. refreshList renders this list and MyClickListener reads it by
     * index, so every change must be followed by refreshList to keep the positions in step.
     */
    private List<StockInfo> stockList = new ArrayList<>();
    /**
     * Set in initView. refreshList and toggleSelfSelect read its mZxStockInfos, so both need
     * initView to have run first.
     */
    private QlMobileApp mainApp;
    RelativeLayout rootView2;
    private EditText searchEdit;
    private ImageView clearIcon;
    private ImageView searchIcon;
    private LinearLayout itemContainer;
    private TextView clearHistoryView;
    private KeyboardUtil keyboardUtil;

    /**
     * Empties the saved history but keeps the rest of the stored StockListData: it loads the data,
     * clears the list, and writes the JSON back under the same key.
     */
    private void initBase() {
        StockListData stocks = loadHistory();
        stocks.mStockInfos.clear();
        Gson gson = new Gson();
        SPUtils.getInstance(getContext()).putString("add_history", gson.toJson(stocks));
    }

    /**
     * When nothing is stored (null or an empty string), returns a new StockListData with a
     * non-null empty list. Otherwise returns what Gson parses from the stored JSON, which is a new
     * object on each call, so a caller can change it without affecting others.
     */
    private StockListData loadHistory() {
        String stockData = SPUtils.getInstance(getContext()).getString("add_history");
        StockListData stocks;
        if (stockData == null || "".equals(stockData)) {
            stocks = new StockListData();
            ArrayList<StockInfo> stockInfos = new ArrayList<>();
            stocks.mStockInfos = stockInfos;
        } else {
            Gson gson = new Gson();
            stocks = gson.fromJson(stockData, StockListData.class);
        }
        return stocks;
    }

    /**
     * Rebuilds all rows from stockList: it removes every child view, then inflates one item per
     * entry. For each row it scans mainApp.mZxStockInfos for an entry with the same zqdm and
     * market. A match shows the sub icon; no match shows the plus icon. The match flag and the row
     * index are captured in a MyClickListener, so the flag is only as current as the last rebuild.
     */
    private void refreshList() {
        if (stockList == null || stockList.size() == 0) {
            itemContainer.removeAllViews();
            return;
        }

        // This single-entry branch does the same work that the loop below does for index 0.
        if (stockList.size() == 1) {
            itemContainer.removeAllViews();

            View view = LayoutInflater.from(getContext()).inflate(R.layout.ql_item_search_list_item, null);
            ViewHoder viewHolder = new ViewHoder();
            viewHolder.codeView = view.findViewById(R.id.code);
            viewHolder.nameView = view.findViewById(R.id.name);
            viewHolder.operatorButton = view.findViewById(R.id.btn_operator);
            viewHolder.codeView.setText(stockList.get(0).zqmc);
            HqUtil.showBDMarketDrawableLeft(context, viewHolder.codeView, stockList.get(0).market);
            viewHolder.nameView.setText(stockList.get(0).zqdm);

            //检查stock是否已添加
            ZxStockInfo zxStockInfo;
            boolean isOptional = false;
            for (Iterator<ZxStockInfo> iterator = mainApp.mZxStockInfos.iterator(); iterator.hasNext(); ) {
                zxStockInfo = iterator.next();
                if (TextUtils.equals(zxStockInfo.zqdm, stockList.get(0).zqdm) && zxStockInfo.market == stockList.get(0).market) {
                    isOptional = true;
                    break;
                }
            }

            viewHolder.operatorButton.setImageResource(isOptional ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);

            itemContainer.addView(view);
            MyClickListener myClickListener = new MyClickListener(0, isOptional);
            viewHolder.codeView.setOnClickListener(myClickListener);
            viewHolder.nameView.setOnClickListener(myClickListener);
            viewHolder.operatorButton.setOnClickListener(myClickListener);
        } else {
            itemContainer.removeAllViews();
            for (int i = 0; i < stockList.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.ql_item_search_list_item, null);
                ViewHoder viewHolder = new ViewHoder();
                viewHolder.codeView = view.findViewById(R.id.code);
                HqUtil.showBDMarketDrawableLeft(context, viewHolder.codeView, stockList.get(i).market);
                viewHolder.nameView = view.findViewById(R.id.name);
                viewHolder.operatorButton = view.findViewById(R.id.btn_operator);
                viewHolder.codeView.setText(stockList.get(i).zqmc);
                viewHolder.nameView.setText(stockList.get(i).zqdm);

                //检查stock是否已添加
                ZxStockInfo zxStockInfo;
                boolean isOptional = false;
                for (Iterator<ZxStockInfo> iterator = mainApp.mZxStockInfos.iterator(); iterator.hasNext(); ) {
                    zxStockInfo = iterator.next();
                    if (TextUtils.equals(zxStockInfo.zqdm, stockList.get(i).zqdm) && zxStockInfo.market == stockList.get(i).market) {
                        isOptional = true;
                        break;
                    }
                }

                viewHolder.operatorButton.setImageResource(isOptional ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);
                itemContainer.addView(view);
                MyClickListener myClickListener = new MyClickListener(i, isOptional);
                viewHolder.codeView.setOnClickListener(myClickListener);
                viewHolder.nameView.setOnClickListener(myClickListener);
                viewHolder.operatorButton.setOnClickListener(myClickListener);
            }
        }
    }

    /**
     * Binds the views, switches the edit box to the custom keyboard from KeyboardUtil, and wires
     * the listeners. initView later uses clearHistoryView and itemContainer, so this must run
     * before it.
     */
    @Override
    public void initData() {
        rootView2 = (RelativeLayout) rootView.findViewById(R.id.rl_rootview);

        searchIcon = rootView.findViewById(R.id.img_serch);
        searchEdit = rootView.findViewById(R.id.edt_search);
        clearIcon = rootView.findViewById(R.id.img_clear);
        itemContainer = rootView.findViewById(R.id.lv_item);
        clearHistoryView = rootView.findViewById(R.id.tv_clearhistory);
        LinearLayout existedView = rootView.findViewById(R.id.existed_view);

        keyboardUtil = new KeyboardUtil(this, searchEdit, rootView2);
        keyboardUtil.hideSystemKeyboard();
        keyboardUtil.showKeyboardView();
        searchEdit.setCursorVisible(true);
        searchEdit.setLongClickable(false);
        keyboardUtil.showKeyboardView();

        // Reopens the custom keyboard on every touch, recreating KeyboardUtil if the field is
        // null. Returning false leaves the touch to the EditText, so cursor placement still works.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(SearchFragment.this, searchEdit, rootView2);
                    keyboardUtil.hideSystemKeyboard();
                    keyboardUtil.showKeyboardView();
                } else {
                    keyboardUtil.showKeyboardView();
                }
                return false;
            }
        });
        keyboardUtil.setOnConfirmClickListener(new KeyboardUtil.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
            }
        });

        searchIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including setText("") from the clear icon. Shows the clear icon
            // only when the text is non-empty. It then sends a lookup with the whole current text,
            // even when that text is empty, after pointing the network object's handler at
            // mainHandler. Nothing is sent while mainApp or its mHqNet is null, and mainApp stays
            // null until initView sets it.
            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(s.toString())) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }

                if (mainApp != null && mainApp.mHqNet != null) {
                    mainApp.mHqNet.setHandler(mainHandler);
                    HqNetProcess.requestCodeMarket(mainApp.mHqNet, s.toString(), SM_Define.SPECIAL_TYPES);
                }
            }
        });
    }

    /**
     * Acts only on what == 100 with arg1 == 11, the shape that onEvent builds. A non-empty result
     * replaces the rows and hides the clear-history label. An empty or null list falls back to the
     * saved history, and the label is shown only if that history has entries. A null obj leaves
     * the screen unchanged.
     */
    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 11) {
                    StockListData mStockInfos = (StockListData) msg.obj;
                    if (mStockInfos != null) {
                        List<StockInfo> list = mStockInfos.mStockInfos;
                        if (list == null || list.size() == 0) {
                            list = loadHistory().mStockInfos;
                            if (list == null || list.size() == 0) {
                                setStockList(new ArrayList<>());
                                clearHistoryView.setVisibility(View.GONE);
                            } else {
                                setStockList(list);
                                clearHistoryView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            setStockList(list);
                            clearHistoryView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_search;
    }

    /**
     * On open, shows the saved history, with the clear-history label visible only when there are
     * entries. mainApp must be assigned before refreshList, because refreshList reads
     * mainApp.mZxStockInfos.
     */
    @Override
    public void initView() {
        stockList = loadHistory().mStockInfos;
        if (stockList != null && stockList.size() > 0) {
            clearHistoryView.setVisibility(View.VISIBLE);
        }
        mainApp = QlMobileApp.getInstance();
        refreshList();

        // Any touch on the rows area hides the custom keyboard. Returning false leaves the event
        // unconsumed.
        itemContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.hideKeyboardView();
                return false;
            }
        });
    }

    /**
     * Copies the entries into the existing stockList instead of replacing the object, then
     * re-renders.
     */
    private void setStockList(List<StockInfo> mStockInfos) {
        stockList.clear();
        stockList.addAll(mStockInfos);
        refreshList();
    }

    /**
     * The clear icon empties the text, which also fires the text watcher, and empties the rows.
     * The clear-history label empties the rows and, through initBase, the stored history. Any
     * other id, including the search icon, falls through with no action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_clear) {
            searchEdit.setText("");
            stockList.clear();
            refreshList();
            clearIcon.setVisibility(View.INVISIBLE);
        } else if (id == R.id.tv_clearhistory) {
            clearHistoryView.setVisibility(View.GONE);
            stockList.clear();
            refreshList();
            initBase();
        }
    }

    /**
     * Row listener that holds the row's index into stockList and whether the row's stock was in
     * mainApp.mZxStockInfos at render time. Tapping the code or name records the stock in history
     * and opens the order flow. Tapping the button toggles membership, using the captured flag.
     */
    private class MyClickListener implements View.OnClickListener {
        private int position;
        private boolean selected;

        private MyClickListener(int position, boolean selected) {
            this.position = position;
            this.selected = selected;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.code || id == R.id.name) {
                addToHistory(stockList.get(position));
                //进入下单界面
                placeOrder(position, 2);
            } else if (id == R.id.btn_operator) {
                toggleSelfSelect(selected, stockList.get(position));
            }
        }
    }

    /**
     * Forwards only events with arg2 == 11 and arg1 == 145. The two values are swapped into
     * Message.arg1 and arg2, so dispatchMessage sees arg1 == 11. The event result becomes what,
     * which dispatchMessage then requires to be 100.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int result = event.getResult();
        int arg2 = event.getArg2();
        int arg1 = event.getArg1();
        if (arg2 == 11) {
            if (arg1 == 145) {
                Message message = new Message();
                message.arg1 = arg2;
                message.arg2 = arg1;
                message.obj = event.getObj();
                message.what = result;
                dispatchMessage(message);
            }
        }
    }

    /**
     * 下单
     */
    private void placeOrder(int stockPosition, int buySellFlag) {
        // Stops with a dialog when HqUtil.isgp accepts the market. Otherwise it copies the
        // selected entry into a ZxStockInfo, mapping stockType 0 to "C" and any other value to
        // "P", and stores it as JSON under "hyinfo".
        StockInfo zxStockInfo = new StockInfo();
        zxStockInfo = stockList.get(stockPosition);
        if (HqUtil.isgp(zxStockInfo.market)) {
            showMessageDialog("不能选择非期权合约下单");
            return;
        }
        ZxStockInfo tmpInfo = new ZxStockInfo();
        tmpInfo.name = zxStockInfo.zqmc;
        tmpInfo.market = zxStockInfo.market;
        tmpInfo.zqdm = zxStockInfo.zqdm;
        tmpInfo.hytype = zxStockInfo.stockType == 0 ? "C" : "P";
        tmpInfo.priceTimes = zxStockInfo.priceTimes;
        tmpInfo.zqlb = zxStockInfo.zqlb;
        Gson gson = new Gson();
        SPUtils.getInstance(getContext()).putString("hyinfo", gson.toJson(tmpInfo));

        // When mConfigInfo.isNewHq() is true, starts OrderActivity directly; otherwise it only
        // sets result 989 on the host activity. In both cases the host is finished unless
        // configMode is 9.
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            Intent intent = new Intent(context, OrderActivity.class);
            intent = HqUtil.getIntent(intent);
            context.startActivity(intent);
        } else {
            requireActivity().setResult(989);
        }
        if (configMode != 9) {
            requireActivity().finish();
        }
    }

    /**
     * If selected is true, removes the first entry in mainApp.mZxStockInfos that matches on zqdm
     * and market. If it is false, adds a new entry with zqdm, market and name, unless one already
     * matches, so this path never adds a duplicate. The loop breaks right after remove, so
     * iteration never continues past the change. Null input does nothing. Afterwards the rows are
     * rebuilt so each listener gets the new flag, and the whole list is saved as JSON under
     * "zx_data".
     */
    public void toggleSelfSelect(boolean selected, StockInfo zxStockInfo) {
        L.d(TAG, "是否已加入自选:" + selected);
        if (zxStockInfo == null) return;
        if (selected) {
            //已加入 从自选中移除
            for (ZxStockInfo zxStockInfo2 : mainApp.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo2.zqdm, zxStockInfo.zqdm) && zxStockInfo2.market == zxStockInfo.market) {
                    mainApp.mZxStockInfos.remove(zxStockInfo2);
                    break;
                }
            }

        } else {
            //未加入 添加到自选
            boolean isOptional = false;
            for (ZxStockInfo zxStockInfo2 : mainApp.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo2.zqdm, zxStockInfo.zqdm) && zxStockInfo2.market == zxStockInfo.market) {
                    isOptional = true;
                    break;
                }
            }
            if (isOptional == false) {
                ZxStockInfo zxStockInfo1 = new ZxStockInfo();
                zxStockInfo1.zqdm = zxStockInfo.zqdm;
                zxStockInfo1.market = zxStockInfo.market;
                zxStockInfo1.name = zxStockInfo.zqmc;
                mainApp.mZxStockInfos.add(zxStockInfo1);
            }
        }

        // While the clear-history label is visible the rows are showing history, so they are
        // reloaded from storage. This replaces the stockList object rather than refilling it.
        if (clearHistoryView.isShown()) {
            stockList = loadHistory().mStockInfos;
        }
        refreshList();

        Gson gson = new Gson();
        mainApp.spUtils.putString("zx_data", gson.toJson(mainApp.mZxStockInfos));
    }

    /**
     * Holds one row's views; one is created for each inflated row and never reused.
     */
    private class ViewHoder {
        TextView codeView;
        TextView nameView;
        ImageButton operatorButton;
    }

    /**
     * Puts the stock at the front of the saved history, unless an entry with the same zqdm and
     * market already exists; in that case the history is left unchanged, order included. The list
     * is capped at 20 by dropping entries from the end. For example, with 20 saved, adding one
     * gives 21, and the loop removes the last entry to return to 20.
     */
    private void addToHistory(StockInfo info) {
        StockListData historyData = loadHistory();
        List<StockInfo> infos = historyData.mStockInfos;

        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).zqdm.equals(info.zqdm) && infos.get(i).market == info.market) {
                return;
            }
        }
        // Copies the old entries first, so that after clearing infos and adding the new stock the
        // old ones can follow it in their previous order.
        ArrayList<StockInfo> tempInfos = new ArrayList<>(infos);
        infos.clear();
        infos.add(info);
        if (!tempInfos.isEmpty()) {
            infos.addAll(tempInfos);
        }

        int size = infos.size();
        if (size > 20) {
            while (size > 20) {
                infos.remove(size - 1);
                --size;
            }
        }
        historyData.mStockInfos = infos;
        SPUtils.getInstance(getContext()).putString("add_history", new Gson().toJson(historyData));
    }
}
