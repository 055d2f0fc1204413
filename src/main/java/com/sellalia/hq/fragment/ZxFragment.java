/*
 * Shows the user's watchlist as a table whose twenty data columns sit in a horizontally scrolled
 * header and can each be clicked to sort. On resume, or when shown again, it uploads the watchlist
 * codes. When that upload's reply reaches dispatchMessage, it requests a quote list for the
 * header's field ids. The returned list fills the adapter, trims app.mZxStockInfos to the codes
 * the reply contains, refreshes names and saves the list as JSON. Header clicks change the sort
 * type in the shared rankBean and request the list again, and initData must run before initView,
 * which uses the views it looks up.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.ManageZxActivity;
import com.sellalia.hq.activity.SearchActivity;
import com.sellalia.hq.adapter.ZxAdapter;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
    自选
 */
public class ZxFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZxFragment.class.getSimpleName();

    private TextView rightText; // 管理
    private ListView zxListView;
    private HScrollViewZx headerScrollView;
    private LinearLayout groupLayout;

    private List<Integer> fieldIds;
    private ZxAdapter zxAdapter;
    private RankBean rankBean;

    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    /**
     * -1 means no column has been sorted yet; otherwise it holds the field id of the last clicked
     * header, used to clear that header's arrow when another header is clicked.
     */
    private int lastSortFieldId = -1;
    private TextView lastSortView; // 最后点击的排序view
    private View lastSortClickView; // 最后点击的排序点击的view
    private ImageView searchImage;
    private TextView nameView;
    /**
     * Holds the fragment returned by newInstance, so repeated calls on the same object return the
     * same fragment.
     */
    private ZxFragment instance = null;
    /**
     * Read from the arguments here and passed to HqUtil.judgeIsNeedCloseHq_HuaRong when the back
     * button is pressed.
     */
    boolean fromHuaRongTradePage = false;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_zx;
    }

    @Override
    public void initView() {
        // Uses views looked up in initData (headerScrollView, searchImage, nameView, groupLayout,
        // zxListView), so initData must have run first; getArguments must also be non-null, which
        // newInstance ensures.
        fromHuaRongTradePage = getArguments().getBoolean("isFromHuaRongTradePage");
        // On first creation scrollViews is still empty, so the header becomes the first registered
        // view and is added directly.
        registerScrollView(headerScrollView);

        searchImage.setVisibility(View.VISIBLE);
        searchImage.setImageResource(R.mipmap.qqbd_search);

        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        nameView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        // 表头字段id
        fieldIds = new ArrayList<>();
        // The order of these ids is the order of the header columns, and the same list goes to the
        // adapter and to every rank request.
        fieldIds.add(Integer.valueOf(5));
        fieldIds.add(Integer.valueOf(17));
        fieldIds.add(Integer.valueOf(23));
        fieldIds.add(Integer.valueOf(6));
        fieldIds.add(Integer.valueOf(160));
        fieldIds.add(Integer.valueOf(72));
        fieldIds.add(Integer.valueOf(73));
        fieldIds.add(Integer.valueOf(182));
        fieldIds.add(Integer.valueOf(178));
        fieldIds.add(Integer.valueOf(179));
        fieldIds.add(Integer.valueOf(177));
        fieldIds.add(Integer.valueOf(180));
        fieldIds.add(Integer.valueOf(181));
        fieldIds.add(Integer.valueOf(171));
        fieldIds.add(Integer.valueOf(183));
        fieldIds.add(Integer.valueOf(172));
        fieldIds.add(Integer.valueOf(173));
        fieldIds.add(Integer.valueOf(174));
        fieldIds.add(Integer.valueOf(175));
        fieldIds.add(Integer.valueOf(176));
        for (Integer filed : fieldIds) {
            LinearLayout groupItemLayout = new LinearLayout(context);
            // Each column is one fifth of the screen width, so twenty columns need four screens;
            // at a width of 1080 px each column is 216 px and the row is 4320 px wide.
            LinearLayout.LayoutParams groupItemParams = new LinearLayout.LayoutParams(screenWidth / 5
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            groupItemLayout.setLayoutParams(groupItemParams);
            groupItemLayout.setGravity(Gravity.CENTER);
            groupItemLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray));

            TextView groupItemText = new TextView(context);
            LinearLayout.LayoutParams groupItemTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            groupItemText.setLayoutParams(groupItemTextParams);
            groupItemText.setGravity(Gravity.CENTER);
            groupItemText.setText(FiledToName.byFiledIdGetName(filed));
            groupItemText.setTextColor(getResources().getColor(R.color.ql_zx_list_text));

            // Each header gets its own SortListener, so each column keeps its own ascending flag
            // across clicks.
            groupItemLayout.setOnClickListener(new SortListener(filed, groupItemText));
            groupItemLayout.addView(groupItemText);
            groupLayout.addView(groupItemLayout);
        }

        zxAdapter = new ZxAdapter(getActivity(), screenWidth, fieldIds, this);
        if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1) {
            // Trade is hidden only when the HaveStock/isHave value read is 1.
            zxAdapter.setHideTrade(true);
        }
        zxListView.setAdapter(zxAdapter);
        zxListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public void initData() {
        // Looks up the views that initView later uses, and sets title and back button visibility
        // from the arguments.
        TextView title = rootView.findViewById(R.id.tv_title);
        title.setText(R.string.ql_title_zx);
        searchImage = rootView.findViewById(R.id.iv_search);
        searchImage.setOnClickListener(this);
        TextView backText = rootView.findViewById(R.id.tv_back);
        if (getArguments().getBoolean("isshowtitle")) {
            rootView.findViewById(R.id.re_titele).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.re_titele).setVisibility(View.GONE);
        }
        // The back button shows in SDK mode even when isshowback is false.
        if (app.isSdk || getArguments().getBoolean("isshowback")) {
            backText.setVisibility(View.VISIBLE);
            backText.setOnClickListener(view -> {
                // On back, the close check runs first, then the Hq SDK is uninitialised only when
                // hosted by QLMainActivity in SDK mode, and the activity finishes last.
                HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRongTradePage);
                if (getActivity() instanceof QLMainActivity && app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                requireActivity().finish();
            });
        } else {
            backText.setVisibility(View.GONE);
        }
        rightText = rootView.findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        zxListView = rootView.findViewById(R.id.lv_zx);
        headerScrollView = rootView.findViewById(R.id.hsvc);
        groupLayout = rootView.findViewById(R.id.ll_group);
        nameView = rootView.findViewById(R.id.tv_name);
    }

    /**
     * Requests the watchlist quote list with the current rankBean sort type after clearing
     * app.mStockInfos, creating rankBean or the handler if first use or hiding left them null.
     */
    private void initBase() {
        L.d(TAG, "请求自选股列表");
        app.mStockInfos.clear();
        if (rankBean == null) {
            rankBean = new RankBean();
        }
        if (mainHandler == null) {
            initHandler();
        }
        if (app != null) {
            // Without a network object no request is sent and the list is not refreshed.
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestRank17(app.mHqNet, rankBean, fieldIds);
            }
        }
    }

    /**
     * Sends the codes from app.getZxCodeList to the server; dispatchMessage calls initBase when
     * the reply with arg1 53 arrives, so the quote list is requested after the upload.
     */
    private void uploadZxStocks() {
        L.d(TAG, "上传自选股");
        if (mainHandler == null) {
            initHandler();
        }
        ZxStockBean bean = new ZxStockBean();
        bean.codeList = app.getZxCodeList();
        if (app != null) {
            if (app.mHqNet != null) {
                // The current handler is set on mHqNet before each request, since onHiddenChanged
                // nulls it when hidden and a new one may have been created.
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestZxStock(app.mHqNet, bean);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_right) {
            Intent intent_ = new Intent(getActivity(), ManageZxActivity.class);
            startActivity(intent_);
        } else if (view.getId() == R.id.iv_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Toggles one column's sort direction, shows the matching arrow and requests the list again in
     * that order.
     */
    private class SortListener implements View.OnClickListener {
        private int fieldId;
        private boolean ascending = true;
        private TextView textView;

        public SortListener(int fieldId, TextView textView) {
            this.fieldId = fieldId;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            // The previous column's arrow is cleared only when a different column was sorted
            // before; clicking the same column again just flips its arrow.
            if (lastSortFieldId != -1) {
                // 不同一个view,恢复最后一个点击的view
                if (lastSortFieldId != fieldId && lastSortView != null) {
                    lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            // The flag starts true, so the first click sets it false and shows sort_down, and the
            // second sets it true and shows sort_up.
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
            // The sort type is stored in the shared rankBean, so later initBase requests keep this
            // order too.
            rankBean.sortType = (byte) FiledToName.byFiledIdGetSortType(fieldId, ascending);

            if (mainHandler == null) {
                initHandler();
            }
            if (app != null) {
                if (app.mHqNet != null) {
                    app.mHqNet.setHandler(mainHandler);
                    HqNetProcess.requestRank17(app.mHqNet, rankBean, fieldIds);
                }
            }
            // Recorded after the request, so the next click on any column can clear this column's
            // arrow.
            lastSortFieldId = fieldId;
            lastSortView = textView;
            lastSortClickView = view;
        }
    }

    /**
     * Keeps, in their existing order, only watchlist entries whose non-empty code matches a
     * returned stock's code (market is not compared), filling a missing name from zqmc. Example:
     * watchlist A, B, C with reply A, C leaves A, C; an empty reply empties the watchlist, and
     * null entries are dropped.
     */
    private void filterZxStocks(List<StockInfo> stockInfos) {
        List<ZxStockInfo> zxs = new ArrayList<>();
        for (ZxStockInfo info : app.mZxStockInfos) {
            for (StockInfo stockInfo : stockInfos) {
                if (info != null && stockInfo != null) {
                    if (!TextUtils.isEmpty(info.zqdm) && !TextUtils.isEmpty(stockInfo.zqdm)) {
                        if (TextUtils.equals(info.zqdm, stockInfo.zqdm)) {
                            if (TextUtils.isEmpty(info.name)) {
                                info.name = TextUtils.isEmpty(stockInfo.zqmc) ? "" : stockInfo.zqmc;
                            }
                            zxs.add(info);
                            // Stops at the first match, so each watchlist entry is added at most
                            // once.
                            break;
                        }
                    }
                }
            }
        }
        // The shared list is cleared and refilled in place, so the same list object stays in use.
        app.mZxStockInfos.clear();
        app.mZxStockInfos.addAll(zxs);
    }

    /**
     * Unlike filterZxStocks, a match needs both code and market, and the name is overwritten with
     * zqmc_qq even when one is already set; the whole list is then saved as JSON under zx_data. A
     * null or empty reply returns before anything is saved.
     */
    private void updateZxStockNames(List<StockInfo> names) {
        if (names == null || names.isEmpty()) return;
        for (ZxStockInfo info : app.mZxStockInfos) {
            for (StockInfo stockInfo : names) {
                if (TextUtils.equals(info.zqdm, stockInfo.zqdm)) {
                    if (info.market == stockInfo.market) {
                        info.name = stockInfo.zqmc_qq;
                        break;
                    }
                }
            }
        }
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int arg1 = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();

        Message message = new Message();
        message.arg1 = arg2;
        message.arg2 = event.getArg2();
        message.obj = obj;
        message.what = arg1;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + arg1 + "," + arg2 + "]");
        if (type == 0 && event.getArg1() == 0x91 && event.getArg2() != 53) {
            event.getArg2();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        // Showing re-registers for events and restarts the upload-then-request chain; hiding
        // unregisters and drops mainHandler, which the request methods recreate on next use.
        if (!hidden) {
            registerEventBus();
            uploadZxStocks();
        } else {
            unregisterEventBus();
            mainHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        // A hidden fragment still registers for events on resume, but it does not upload until it
        // is shown.
        if (!isHidden()) {
            uploadZxStocks();
        }
    }

    /**
     * Each call replaces the arguments with a new Bundle holding the three flags read by initData
     * and initView.
     */
    public ZxFragment newInstance(boolean isBack, boolean isTitle, boolean isFromHuaRongTradePage) {
        if (instance == null) {
            instance = new ZxFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isshowback", isBack);
        args.putBoolean("isshowtitle", isTitle);
        args.putBoolean("isFromHuaRongTradePage", isFromHuaRongTradePage);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // For what 100, arg1 17 with pageID 17 fills the adapter and then trims and renames the
        // watchlist, while arg1 53 follows the upload and starts the list request; for what 101
        // only the adapter is refreshed, and other pageIDs are ignored.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 17:
                        Object obj_17 = msg.obj;
                        if (obj_17 instanceof StockListData) {
                            StockListData stockListData = (StockListData) obj_17;
                            int retId = stockListData.pageID;
                            if (retId == 17) {
                                zxAdapter.setData(stockListData.mStockInfos);
                                // filterZxStocks runs before updateZxStockNames, so names are set
                                // and saved only for entries that survived the filter.
                                filterZxStocks(stockListData.mStockInfos);
                                updateZxStockNames(stockListData.mStockInfos);
                            }
                        }
                        break;
                    case 53:
                        L.d(TAG, "成功上传自选股");
                        initBase();
                        break;
                }
                break;
            case 101:
                switch (msg.arg1) {
                    case 17:
                        Object obj_17 = msg.obj;
                        if (obj_17 instanceof StockListData) {
                            StockListData stockListData = (StockListData) obj_17;
                            int retId = stockListData.pageID;
                            if (retId == 17) {
                                zxAdapter.setData(stockListData.mStockInfos);
                            }
                        }
                        break;
                }
                break;
        }
    }


    /**
     * 添加观察点
     */
    @SuppressLint("CheckResult")
    public void registerScrollView(HScrollViewZx scrollView) {
        // Adds scrollView to the shared list unless an equal one is already there, and hands each
        // added view that list.
        AtomicBoolean isSuc = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            scrollViews.add(scrollView);
            scrollView.setViews(scrollViews);
        } else {
            // Flowable.fromIterable with no scheduler runs synchronously, so the check and any add
            // finish before this method returns.
            Flowable.fromIterable(scrollViews)
                    .map(scrollView::equals)
                    .subscribe(aBoolean -> {
                        if (aBoolean) isSuc.set(true);
                    }, throwable -> L.e(throwable.getMessage()), () -> {
                        if (!isSuc.get()) {
                            // The scroll is posted, so it runs later and lines the new view up
                            // with the header's current offset.
                            scrollView.post(() -> scrollView.scrollTo(headerScrollView.scrollX,
                                    headerScrollView.scrollY));
                            scrollViews.add(scrollView);
                            scrollView.setViews(scrollViews);
                        }
                    });
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Event code 4 reruns onResume, which re-registers for events and uploads the watchlist
        // again.
        if (event.getCode() == 4) {
            onResume();
        }
    }
}
