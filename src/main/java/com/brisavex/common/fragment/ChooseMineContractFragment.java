/*
 * Shows the user's watch-list contracts in a list under a horizontally scrolling header of
 * sortable columns, and keeps the list in step with the server through a two-step refresh chain.
 * The chain starts with uploadZxStocks, which sends the local code list. Replies come in through
 * onEvent and dispatchMessage. Upload confirmation (arg1 53) triggers requestZxStockList, and the
 * list reply (arg1 17) carrying StockListData goes into the adapter. SortListener changes the
 * shared rankBean's sortType and asks for the list again. initView dereferences the views that
 * initData looks up and fills filedIds, which every list request sends.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.adapter.ChooseMineContractFragmentAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseMineContractFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ChooseMineContractFragment.class.getSimpleName();
    /**
     * Column field ids filled in initView; the same list goes to the adapter and to every list
     * request, so header columns and row cells share one order.
     */
    private List<Integer> filedIds;

    private LinearLayout mainLayout;

    private ListView zxListView;

    private HScrollViewZx headerScrollView;

    private ChooseMineContractFragmentAdapter adapter;
    private LinearLayout groupLayout;
    private TextView nameTextView;
    /**
     * Read only in initView, so setCompactMode must be called before the view is built to have any
     * effect.
     */
    private boolean compactMode = false;
    /**
     * Passed to the adapter in initView; setting it later does not reach the adapter.
     */
    private ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener onChooseListener;

    public static ChooseMineContractFragment newInstance() {
        return new ChooseMineContractFragment();
    }

    /**
     * Second step of the refresh chain, run after the upload is confirmed. It clears
     * app.mStockInfos and creates rankBean only if missing, so a sort chosen earlier is kept. It
     * then sends request 17 with all filedIds.
     */
    private void requestZxStockList() {
        if (app.mHqNet1 == null) {
            app.mHqNet1 = NettyManager.getInstance().getHqNet1();
        }
        L.d(TAG, "请求自选股列表");
        app.mStockInfos.clear();
        if (rankBean == null) {
            rankBean = new RankBean();
        }
        if (mainHandler == null) {
            initHandler();
        }
        if (app != null && app.mHqNet1 != null) {
            // The handler is attached just before each send so the reply reaches this fragment's
            // mainHandler; initHandler rebuilds it after onHiddenChanged has nulled it.
            app.mHqNet1.setHandler(mainHandler);
            HqNetProcess.requestRank17(app.mHqNet1, rankBean, filedIds);
        }
    }

    /**
     * First step of the refresh chain: wraps app.getZxCodeList() in a ZxStockBean and sends it;
     * the confirmation reply leads dispatchMessage into requestZxStockList.
     */
    private void uploadZxStocks() {
        if (app.mHqNet1 == null) {
            app.mHqNet1 = NettyManager.getInstance().getHqNet1();
        }
        L.d(TAG, "上传自选股");
        if (mainHandler == null) {
            initHandler();
        }
        ZxStockBean zxStockBean = new ZxStockBean();
        zxStockBean.codeList = app.getZxCodeList();
        //发送上传自选股请求
        if (app != null && app.mHqNet1 != null) {
            app.mHqNet1.setHandler(mainHandler);
            HqNetProcess.requestZxStock(app.mHqNet1, zxStockBean);
        }
    }

    /**
     * Entry point for the full upload-then-list refresh; onMultiEvent calls it for code 4.
     */
    public void initBase() {
        uploadZxStocks();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the tv_right view is handled; it opens the watch-list management screen by route
        // path.
        if (viewId == R.id.tv_right) {
            ARouterUtils.startActivityByPath("/hq/activity/ManageZxActivity", context);
        }
    }


    /**
     * One instance per header column. Each keeps its own ascending flag, so repeated clicks on a
     * column toggle its direction. The lastSort fields are shared across instances and let a click
     * on a new column clear the previous column's arrow.
     */
    private class SortListener implements View.OnClickListener {
        private final int fieldId;
        private final TextView textView;
        /**
         * Starts true, so the first click flips it to false and shows sort_down; a second click
         * gives true and sort_up.
         */
        private boolean ascending = true;

        public SortListener(int fieldId, TextView textView) {
            this.fieldId = fieldId;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            v.setBackgroundColor(getResources().getColor(R.color.ql_divider));
            // The previous column's arrow is removed only when a different column is clicked. That
            // column keeps its own ascending flag, so going back to it continues its toggle.
            if (lastSortFieldId != -1 && lastSortFieldId != fieldId) {
                if (lastSortTextView != null) {
                    lastSortTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (lastSortView != null) {
                    lastSortView.setBackgroundColor(getResources().getColor(R.color.ql_divider));
                }
            }
            if (ascending) {
                ascending = false;
                DrawableUtils.setAroundDrawable(context, textView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                ascending = true;
                DrawableUtils.setAroundDrawable(context, textView, 0, 0, R.mipmap.sort_up, 0);
            }
            if (rankBean == null) {
                rankBean = new RankBean();
            }
            // The server sort code comes from the field id and direction via FiledToName and is
            // narrowed to a byte for RankBean.
            rankBean.sortType = (byte) (FiledToName.byFiledIdGetSortType(fieldId, ascending));
            if (mainHandler == null) {
                initHandler();
            }
            if (app != null && app.mHqNet1 != null) {
                app.mHqNet1.setHandler(mainHandler);
                HqNetProcess.requestRank17(app.mHqNet1, rankBean, filedIds);
            }
            // Recorded after the request so the next click on another column knows which arrow and
            // background to reset.
            lastSortFieldId = fieldId;
            lastSortTextView = textView;
            lastSortView = v;
        }
    }

    /**
     * Shared by SortListener and requestZxStockList, so the chosen sort survives later refreshes.
     */
    private RankBean rankBean;
    /**
     * -1 means no column has been sorted yet, so the first click has no earlier arrow to clear.
     */
    private int lastSortFieldId = -1;
    private TextView lastSortTextView;
    private View lastSortView;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int responseType = event.getType();
        int key = event.getResult();
        int value = event.getArg1();
        Object obj = event.getObj();
        // Repackages the event as a Message: what is the result code, and both arg1 and arg2 carry
        // the event's arg1. dispatchMessage branches on these.
        Message msg = new Message();
        msg.arg1=value;
        msg.arg2=event.getArg1();
        msg.obj = obj;
        msg.what=key;
        L.i(TAG, "onEvent--->type:" + responseType + "--->[" + key + "," + value + "]");
        // Only type 0 events with arg2 145 and arg1 17 or 53 are forwarded; every other event is
        // only logged.
        switch (responseType) {
            case 0:
                switch (event.getArg2()) {
                    case 145:
                        switch (event.getArg1()) {
                            case 17:
                            case 53:
                                dispatchMessage(msg);
                                break;
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Linked horizontal scroll views; addScrollView appends each new one and hands it the whole
     * list.
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible restarts the full refresh chain. Hiding nulls mainHandler, and the next
        // send recreates it.
        if (!hidden) {
            uploadZxStocks();
        } else {
            mainHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh while hidden; onHiddenChanged covers the moment the fragment is shown.
        if (!isHidden())
            uploadZxStocks();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_mine_contract;
    }

    @Override
    public void initView() {
        addScrollView(headerScrollView);
        nameTextView.setTextColor(getResources().getColor(R.color.ql_text_main));
        if (compactMode) {
            mainLayout.setMinimumHeight(100);
        }
        nameTextView.setBackgroundColor(getResources().getColor(R.color.ql_divider));
        //Header
        filedIds = new ArrayList<>();
        filedIds.add(5);
        filedIds.add(17);
        filedIds.add(23);
        filedIds.add(6);
        filedIds.add(160);
        filedIds.add(72);
        filedIds.add(73);
        filedIds.add(182);
        filedIds.add(178);
        filedIds.add(179);
        filedIds.add(177);
        filedIds.add(180);
        filedIds.add(181);
        filedIds.add(171);
        filedIds.add(183);
        filedIds.add(172);
        filedIds.add(173);
        filedIds.add(174);
        filedIds.add(175);
        filedIds.add(176);

        //构造列表header
        for (Integer id : filedIds) {
            LinearLayout linearLayout = new LinearLayout(context);
            // Each column is a fifth of the screen width, so five show at once and the rest
            // scroll. For example, a 1080 px screen gives 216 px columns and 20 columns span 4320
            // px.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));

            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.ql_divider));

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FiledToName.byFiledIdGetName(id));
            textView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));

            linearLayout.setOnClickListener(new SortListener(id, textView));
            linearLayout.addView(textView);
            groupLayout.addView(linearLayout);
        }
        // The adapter gets the same filedIds and screenWidth so its row cells line up under the
        // header columns.
        adapter = new ChooseMineContractFragmentAdapter(getActivity(), getActivity(), screenWidth, filedIds, this, compactMode, onChooseListener);
        // Rows become selectable only when config HaveStock/isHave reads 1; a missing key defaults
        // to 0 and leaves them unselectable.
        if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1) {
            adapter.setSelectable(true);
        }
        zxListView.setAdapter(adapter);
        zxListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void initData() {
        // Looks up every view initView uses; initView would fail on null views if this had not run
        // first.
        mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        zxListView = (ListView) rootView.findViewById(R.id.lv_zx);
        headerScrollView = (HScrollViewZx) rootView.findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        nameTextView = (TextView) rootView.findViewById(R.id.tv_name);
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setOnChooseListener(ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    @Override
    public void dispatchMessage(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // what 100 with arg1 17, and what 101 with arg1 17, both replace the adapter rows when obj
        // is StockListData. what 100 with arg1 53 is the upload confirmation and starts the list
        // request. Anything else is ignored.
        switch (message.what) {
            case 100:
                switch (message.arg1) {
                    case 17:
                        if (message.obj instanceof StockListData) {
                            StockListData sldata = (StockListData) message.obj;
                            adapter.setStocks(sldata.mStockInfos);
                        }
                        break;
                    case 53:
                        L.d(TAG, "成功上传自选股");
                        //请求自选股列表
                        requestZxStockList();
                        break;
                }
                break;
            case 101:
                if (message.arg1 == 17) {
                    if (message.obj instanceof StockListData) {
                        StockListData sldata = (StockListData) message.obj;
                        adapter.setStocks(sldata.mStockInfos);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends before calling setViews so the new view receives a list that includes itself.
     */
    public void addScrollView(HScrollViewZx scrollView) {
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews);
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        int what = event.getCode();
        // Code 4 restarts the upload-then-list chain; other codes are left to the base class.
        switch (what) {
            case 4:
                initBase();
                break;
        }
    }
}
