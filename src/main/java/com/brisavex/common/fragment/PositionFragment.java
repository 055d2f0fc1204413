/*
 * Shows the option positions list and runs two order flows on the selected row: a plain close and
 * a two-step reverse. A PositionPresenter, built in initView, queries positions and calls back
 * through the IPositionView methods. setFieldIds and showTitles set up the columns, showPositions
 * fills the adapter, and showSuccess and showError report order results. Row clicks update
 * selectedIndex and selectedInfo, which the confirmation builders read and getSelectedPosition
 * exposes. Event bus registration follows onResume and onPause, and positions are re-queried on
 * resume, on becoming visible and after a reconnect notice, each only while trade login is set.
 */
package com.brisavex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.brisavex.views.EntrustPoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.options.qqtrade.presenter.PositionPresenter;
import com.sellalia.options.qqtrade.view.IPositionView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionFragment extends BaseFragment implements IPositionView{
    private static final String TAG = PositionFragment.class.getSimpleName();
    /**
     * Header views in column order; showTitles writes into them by position, so they must be
     * looked up before titles are shown.
     */
    private List<TextView> fieldViews = new ArrayList<>();
    private ListView listView;
    /**
     * Adapter index of the highlighted row, or -1 when none; the click listener compares against
     * it to ignore taps on the current row and to clear the old row's flag.
     */
    private int selectedIndex = -1;

    /**
     * Maps each of the six list cells to an index into a row's reponseValues; convert reads
     * entries 0 to 5, so it needs at least six entries.
     */
    protected List<Integer> fieldIndexes = new ArrayList<>();
    private QuickAdapter<PositionInfo> adapter = null;

    private PositionInfo selectedInfo = null; //选中的对象
    /**
     * -1 means idle, 0 a single close and 1 a reverse; showSuccess and showError branch on it and
     * set it back to -1 when a flow ends.
     */
    private int entrustType = -1;
    /**
     * Order price chosen by the last confirmation builder, handed out by getStockCode.
     */
    private String price;
    private int retryCount = 0;//一键反手中已返回结果的委托数
    /**
     * Collects both failure and success lines from the two reverse steps, shown together in one
     * dialog after the second reply.
     */
    private List<String> errorMessages = new ArrayList<>();
    private PositionPresenter presenter = null;

    private int textColor;

    protected RelativeLayout bufferLayout;



    @Override
    public void onEvent(MultiEvent multiEvent) {
        super.onEvent(multiEvent);
        //断开连接后下次连接成功后要更新持仓
        if (multiEvent.getCode() == 3 && (multiEvent.getData() instanceof String)) {
            String msg = (String) multiEvent.getData();
            if (TextUtils.equals("DisconnectQQSucceed", msg)) {
                // Re-queries only while trade-logged-in, visible and resumed, so a hidden or
                // paused screen does not fetch.
                if (app.isTradeLogin && isHidden() == false && resumed) {
                    L.e(TAG, "--->持仓");
                    presenter.queryPositions();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes each time the fragment becomes visible again while logged in.
        if (app.isTradeLogin && hidden == false) {
            presenter.queryPositions();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume; the two calls must stay paired.
        presenter.unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        //注册事件
        presenter.registerEventBus();
        L.d(TAG, "是否隐藏:" + isHidden());
        if (app.isTradeLogin && isHidden() == false) {
            presenter.queryPositions();
        }

    }
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    @Override
    public void initView() {
        // The presenter is created here, and onResume, onPause and onHiddenChanged call it without
        // a null check.
        presenter = new PositionPresenter(this);
        presenter.refreshPositionView();
        initListView();
    }

    @Override
    public void initData() {
        // Main text colour from the active skin, used by convert for unselected cells.
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        TextView tvHydm = (TextView) rootView.findViewById(R.id.tv_filed1);
        fieldViews.add(tvHydm);
        TextView tvHyName = (TextView) rootView.findViewById(R.id.tv_filed2);
        fieldViews.add(tvHyName);
        TextView tvZqjc = (TextView) rootView.findViewById(R.id.tv_filed3);
        fieldViews.add(tvZqjc);
        TextView tvCcsl = (TextView) rootView.findViewById(R.id.tv_filed4);
        fieldViews.add(tvCcsl);

        listView = (ListView) rootView.findViewById(R.id.listview);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        ProgressBar pb = (ProgressBar)rootView.findViewById(R.id.pb);
        TextView tvResult = (TextView) rootView.findViewById(R.id.tv_result);
    }


    @Override
    public void setFieldIds(List<Integer> fieldIndexes) {
        this.fieldIndexes = fieldIndexes;
    }

    @Override
    public void showTitles(List<String> fieldWords) {
        // i indexes fieldViews, so fieldWords may hold at most four entries; a fifth throws
        // IndexOutOfBoundsException.
        int i = 0;
        for (String word:fieldWords) {
            fieldViews.get(i).setText(word);
            i++;
        }
    }

    @Override
    public void finishRefresh() {
        dismissProgress();
    }

    @Override
    public void showLoading() {
        // The buffer layout and the list swap visibility, so only one of them shows at a time.
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPositions(List<PositionInfo> data) {
        // Quote updates pass the same rows again, and a fresh list flags the stored contract's
        // row, so the index follows the flagged row.
        selectedIndex = TradeUtil.getSelectedPosition(data);
        if (selectedIndex != -1) {
            selectedInfo = data.get(selectedIndex);
        }
        adapter.replaceData(data);
    }

    @Override
    public void showError(String msg) {
        // Single close: the message is shown and the flow ends.
        if (entrustType == 0) {//单独平仓
            showMessageDialog(msg);
            entrustType = -1;
        } else if (entrustType == 1) {
            // retryCount is 0 for the first reply of a reverse and 1 for the second, which picks
            // the label; type 0 reads 卖出, any other type 买入.
            String ccTag = (retryCount == 0) ? "平仓" : "开仓";
            String errorTips = ((selectedInfo.type == 0) ? "卖出" : "买入") + ccTag + "委托失败:" + msg;
            // The failure is recorded and the sequence still advances, so a failed first step
            // still leads to the second order.
            errorMessages.add(errorTips);
            retryEntrust();
        }
    }

    @Override
    public void showSuccess(String entrustId) {
        if (entrustType == 0) {//单独平仓
            showMessageDialog("委托成功 委托编号:" + entrustId);
            entrustType = -1;
        } else if (entrustType == 1) {
            String ccTag = (retryCount == 0) ? "平仓" : "开仓";
            String successTisp = ((selectedInfo.type == 0) ? "卖出" : "买入") + ccTag + "  委托编号:" + entrustId;
            errorMessages.add(successTisp);
            retryEntrust();
        }
    }

    @Override
    public void resetInputs() {
        showProgress("委托中，请稍后...");
    }

    @Override
    public String getStockCode() {
        // Returns the order price picked in showCloseConfirm or initBase, not a contract code; it
        // is null before either has run.
        return price;
    }

    @Override
    public PositionInfo getSelectedPosition() {
        return selectedInfo;
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    public PositionFragment() {
        new EntrustPoupWindow.OnEntrustListener() {
            @Override
            public void onEntrust(int type) {
                entrustType = type;
                if (type == 0) {//卖出平仓
                    showCloseConfirm();
                } else if (type == 1) {//一键反手
                    initBase();
                }
            }
        };
    }


    /**
     * Builds a two-block confirmation for a reverse: the first block closes the kysl quantity and
     * the second opens the same quantity on the same contract. Confirming calls
     * submitExerciseOrder, and nothing happens when no row is selected.
     */
    private void initBase() {
        if (null == selectedInfo) return;

        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> contents = new ArrayList<>();
        bundle.putStringArrayList("order_content", contents);
        contents.add("合约名称:" + selectedInfo.hyName);
        contents.add("合约代码:" + selectedInfo.hydm);
        // Type 0 takes buyPrice and other types take sellPrice, falling back to nowPrice and then
        // zrjsjPrice when empty; e.g. type 0 with buyPrice "" and nowPrice "0.235" yields "0.235".
        price = (selectedInfo.type == 0) ? selectedInfo.buyPrice : selectedInfo.sellPrice;
        if (TextUtils.isEmpty(price)) price = selectedInfo.nowPrice;
        if (TextUtils.isEmpty(price)) price = selectedInfo.zrjsjPrice;
        contents.add("委托价格:" + price);
        contents.add("委托数量:" + selectedInfo.kysl);
        contents.add("交易类型:" + ((selectedInfo.type == 0) ? "卖出平仓" : "买入平仓"));
        // Blank line that separates the close block from the open block in the dialog.
        contents.add(" ");
        contents.add("合约名称:" + selectedInfo.hyName);
        contents.add("合约代码:" + selectedInfo.hydm);
        price = (selectedInfo.type == 0) ? selectedInfo.buyPrice : selectedInfo.sellPrice;
        if (TextUtils.isEmpty(price)) price = selectedInfo.nowPrice;
        if (TextUtils.isEmpty(price)) price = selectedInfo.zrjsjPrice;
        contents.add("委托价格:" + price);
        contents.add("委托数量:" + selectedInfo.kysl);
        contents.add("交易类型:" + ((selectedInfo.type == 0) ? "卖出开仓" : "买入开仓"));

        OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);
        orderDialog.setConfirmListener(openConfirmListener);
        orderDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Single-close confirmation using the same price rule as initBase; confirming calls
     * submitOrder.
     */
    private void showCloseConfirm() {
        if (null == selectedInfo) return;

        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> contents = new ArrayList<>();
        bundle.putStringArrayList("order_content", contents);
        contents.add("合约名称:" + selectedInfo.hyName);
        contents.add("合约代码:" + selectedInfo.hydm);
        price = (selectedInfo.type == 0) ? selectedInfo.buyPrice : selectedInfo.sellPrice;
        if (TextUtils.isEmpty(price)) price = selectedInfo.nowPrice;
        if (TextUtils.isEmpty(price)) price = selectedInfo.zrjsjPrice;
        contents.add("委托价格:" + price);
        contents.add("委托数量:" + selectedInfo.kysl);
        contents.add("交易类型:" + ((selectedInfo.type == 0) ? "卖出平仓" : "买入平仓"));

        OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);
        orderDialog.setConfirmListener(closeConfirmListener);
        orderDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private void retryEntrust() {
        try {
            // Counts replies. The first makes it 1 and sends the next order through
            // submitCloseOrder; the second makes it 2, which shows all collected lines, clears
            // them and returns to idle with the counter at 0.
            retryCount++;
            if (retryCount == 2) {
                retryCount = 0;
                DialogUtils dialogUtils = new DialogUtils(context, "提示", "", errorMessages, true);
                dialogUtils.show();
                errorMessages.clear();
                entrustType = -1;
            } else if (retryCount == 1) {//反手第二部
                presenter.submitCloseOrder();
            }
        } catch (Exception e) {
            errorMessages.clear();
            L.e(TAG, e.toString());
        }
    }

    private OrderConfirmDialog.OrderConfirmListerner closeConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            presenter.submitOrder();
        }
    };

    private OrderConfirmDialog.OrderConfirmListerner openConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            presenter.submitExerciseOrder();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the highlighted row does nothing, so no event is posted and nothing is saved
            // again.
            if (selectedIndex == position) {
                return;
            } else {
                PositionInfo info = adapter.getItem(position);
                // Other subscribers learn of the new selection through the default EventBus.
                EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.SELECTED, info));

                ZxStockInfo hyInfo = new ZxStockInfo();
                hyInfo.name = info.hyName;
                // tradeMarket 1 maps to market byte 18, and any other value to 19.
                hyInfo.market = (byte) ((info.tradeMarket == 1) ? 18 : 19);
                hyInfo.zqdm = info.hydm;
                hyInfo.hytype = info.hyType;
                hyInfo.bdFlag = info.bdFlag;
                hyInfo.openType = info.type;
                // The chosen contract is stored as JSON under the "hyinfo" key.
                SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(hyInfo));

                boolean hasZx = false;
                // Scans app.mZxStockInfos for an entry with the same zqdm, so the right menu can
                // be told whether this contract is already there.
                for (ZxStockInfo tmpInfo : app.mZxStockInfos) {
                    if (TextUtils.equals(tmpInfo.zqdm, info.hydm)) {
                        hasZx = true;
                        break;
                    }
                }

                if (getActivity() instanceof SubMainActivity) {
                    SubMainActivity mainActivity = (SubMainActivity) getActivity();
                    if (mainActivity != null) {
                        MenuRightFragment rightMenu = mainActivity.rightMenuFragment;
                        if (rightMenu != null) {
                            rightMenu.updateAddZxItem(hasZx);
                        }
                    }
                }

                // The flag moves from the old row to the new one before notifyDataSetChanged, so
                // convert redraws both rows.
                info.isSelected = true;
                if (selectedIndex != -1) {
                    adapter.getItem(selectedIndex).isSelected = false;
                }
                selectedIndex = position;
                selectedInfo = info;
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initListView() {
        adapter = new QuickAdapter<PositionInfo>(context, R.layout.ql_item_listview_orderopen) {
            @Override
            protected void convert(BaseAdapterHelper helper, PositionInfo item) {
                TextView tvCcfx = (TextView)helper.getView(R.id.tv_ccfx);
                tvCcfx.setVisibility(View.VISIBLE);
                // bdFlag 1 takes precedence over type; otherwise type 0 gives 权利 and any other
                // value 义务. Colour and background follow the same order, with white when selected.
                String value = (item.bdFlag == 1) ? "备兑" : ((item.type == 0) ? "权利" : "义务");
                tvCcfx.setText(value);
                int color = getResources().getColor((item.isSelected) ? android.R.color.white : (item.bdFlag == 1 ? R.color.ql_yellow : (item.type == 0 ? R.color.ql_price_up : R.color.ql_price_down)));
                tvCcfx.setTextColor(color);

                int bgResId = (item.isSelected) ? R.drawable.bg_rectangle_white : (item.bdFlag == 1 ? R.drawable.bg_rectangle_yellow : (item.type == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green));
                tvCcfx.setBackgroundResource(bgResId);


                List<TextView> views = new ArrayList<>();
                views.add((TextView) helper.getView(R.id.tv_filed1));
                views.add((TextView) helper.getView(R.id.tv_filed2));
                views.add((TextView) helper.getView(R.id.tv_filed3));
                views.add((TextView) helper.getView(R.id.tv_filed4));
                views.add((TextView) helper.getView(R.id.tv_filed5));
                views.add((TextView) helper.getView(R.id.tv_filed6));

                int index = 0;
                for (TextView tv : views) {
                    // Cell n shows reponseValues at fieldIndexes[n]; null or empty values show as
                    // blank.
                    value = item.reponseValues.get(fieldIndexes.get(index));
                    tv.setText(TextUtils.isEmpty(value) ? "" : value);
                    // e.g. "-3.20" contains "-" and gets ql_price_down, while "3.20" gets
                    // ql_price_up.
                    if (index == 5 && !TextUtils.isEmpty(value)) {//第六列按正负着色
                        color = (item.isSelected) ? Color.WHITE : getResources().getColor((!value.contains("-") ? R.color.ql_price_up : R.color.ql_price_down));
                        tv.setTextColor(color);
                    } else {
                        color = (item.isSelected) ? Color.WHITE : textColor;
                        tv.setTextColor(color);
                    }
                    index ++;
                }
                // Selected rows get bg_red behind the group; the others get 0, a fully transparent
                // colour.
                int groudColor = (item.isSelected) ? getActivity().getResources().getColor(R.color.bg_red) : 0;
                helper.getView(R.id.ll_group).setBackgroundColor(groudColor);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
}
