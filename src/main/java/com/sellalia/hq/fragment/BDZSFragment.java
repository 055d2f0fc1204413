/*
 * Shows a ranked list of index quotes: a row of sortable column titles sits above a ListView fed
 * by BDZSAdapter. The header scroller and each row scroller are linked through the shared
 * scrollViews list. initView uses the views that initData finds, so initData must run first.
 * Requests go through HqNetProcess.requestRankPage with this fragment's mainHandler, and replies
 * reach dispatchMessage, which passes matching pages to the adapter. The pageFlag argument from
 * newInstance picks the page. A header click requests again with a new sort type, and resuming or
 * a code-4 event repeats the default request.
 */
package com.sellalia.hq.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.BDZSAdapter;
import com.sellalia.hq.views.HScrollViewBDZS;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public final class BDZSFragment extends BaseFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private HScrollViewBDZS headerScroll; // 列表表头的水平滚动条
    public HScrollViewBDZS bdzsScroll;
    private LinearLayout headerGroup;
    private ListView listView;
    private BDZSAdapter adapter;

    /**
     * All scrollers that move together: the header first, then each row added by bindScrollView.
     * setViews receives this same list.
     */
    private List<HScrollViewBDZS> scrollViews = new ArrayList<>();
    /**
     * Holds the field id, not a position, of the last sorted column; -1 before any sort.
     */
    private int lastSortIndex = -1;
    private TextView lastSortView;
    /**
     * Parameters of the latest requestIndex. Sort clicks reuse this object and change only
     * sortType.
     */
    private RankBean rankBean;
    /**
     * Column order shared by the header, the adapter and every request.
     */
    private List<Integer> fieldIds;
    /**
     * Defaults to -1 until the arguments are read. It is sent as the request's stockType and as
     * the page flag, and replies whose pageID differs are dropped.
     */
    int pageFlag = -1;

    public BDZSFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_bdzs;
    }

    @Override
    public void initView() {
        // Added first, so the header is the scroller bindScrollView copies from until a row is
        // bound.
        scrollViews.add(headerScroll); // 将表头滚动条加进来
        headerScroll.setViews(scrollViews, this); // 初始化滚动条

        // 动态增加表头的列
        fieldIds = new ArrayList<>();
        // Nine columns. FiledToName gives each one's title and sort type.
        fieldIds.add(5);
        fieldIds.add(23);

        fieldIds.add(17);
        fieldIds.add(6);
        fieldIds.add(24);
        fieldIds.add(2);
        fieldIds.add(3);
        fieldIds.add(4);
        fieldIds.add(1);



         // 动态添加列表头的列
        for(Integer fieldId : fieldIds){
            LinearLayout linearLayout = new LinearLayout(context);
            // Each header cell is one fifth of the screen width; for example, 1080 px gives 216
            // px.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(llParams);
            linearLayout.setGravity(Gravity.CENTER);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(tvParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(FiledToName.byFiledIdGetName(fieldId));
            TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
            textView.setTextColor(this.getResources().getColor(R.color.text_keyboard));
            // The listener is on the cell container, and each column's SortListener keeps its own
            // direction state.
            linearLayout.setOnClickListener( new SortListener(fieldId, textView));
            linearLayout.addView(textView);
            headerGroup.addView(linearLayout);
        }

        adapter = new BDZSAdapter(context, screenWidth, fieldIds,BDZSFragment.this);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // Starts with market 200; dispatchMessage may fall back to 18.
        requestIndex(200);

    }




    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            pageFlag = args.getInt("pageFlag", -1);
        }
        LinearLayout mainLayout = rootView.findViewById(R.id.ll_main);
        headerScroll = rootView.findViewById(R.id.hsvc);
        headerGroup = rootView.findViewById(R.id.ll_group);
        listView = rootView.findViewById(R.id.lv_bdzs);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Builds a fresh RankBean, so a sort chosen by a header click is not carried into this
        // request.
        requestIndex(200);
    }

    public static BDZSFragment newInstance(int pageFlag) {
        Bundle args = new Bundle();
        args.putInt("pageFlag", pageFlag);
        BDZSFragment fragment = new BDZSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Because ascending starts true, the first click on a column shows the down arrow and sorts
     * descending, and the next click switches to ascending.
     */
    private class SortListener implements View.OnClickListener {
        private boolean ascending = true; // 当前是否为升序
        private int fieldId;
        private TextView sortView;

        public SortListener(int fieldId, TextView sortView) {
            this.fieldId = fieldId;
            this.sortView = sortView;
        }

        @Override
        public void onClick(View view) {
            // Clears the arrow from a different, previously sorted column. That column keeps its
            // own direction, so returning to it continues its toggle.
            if(lastSortIndex != -1 && lastSortIndex != fieldId && lastSortView != null){
                lastSortView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
            }
            if(ascending){
                ascending = false;
                DrawableUtils.setAroundDrawable(context, sortView, 0,0, R.mipmap.sort_down, 0);
            }else{
                ascending = true;
                DrawableUtils.setAroundDrawable(context, sortView, 0,0, R.mipmap.sort_up, 0);
            }
            // 发送请求
            if (rankBean != null && app != null && app.mHqNet != null) {
                rankBean.sortType = (byte) FiledToName.byFiledIdGetSortType(fieldId, ascending);
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestRankPage(app.mHqNet, rankBean, fieldIds, pageFlag);
            }
            lastSortIndex = fieldId; // 记录上次排序的id
            lastSortView = sortView;
        }
    }



    /**
     * Each call replaces rankBean, with pageID as market and pageFlag as stockType. When mHqNet is
     * missing it returns before touching rankBean.
     */
    private void requestIndex(int pageID) {
        if(app.mHqNet == null){
            return;
        }
        L.d(TAG, "请求波动指数");
        rankBean = new RankBean();
        // Cast to byte: 200 is stored as -56 and 18 as 18. The fallback check in dispatchMessage
        // depends on this stored value.
        rankBean.market = (byte) pageID;
        rankBean.stockType = (byte) pageFlag;
        if (app == null || app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        HqNetProcess.requestRankPage(app.mHqNet, rankBean, fieldIds, pageFlag);
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
            // Codes 100 and 101 are handled alike, but only when arg1 is 17 and the payload is a
            // StockListData.
            case 101: {
                if (msg.arg1 == 17 && msg.obj instanceof StockListData) {
                    StockListData stockListData = (StockListData) msg.obj;
                    if(stockListData.pageID != pageFlag){
                        return;
                    }
                    List<StockInfo> infoList = stockListData.mStockInfos;
                    // A non-empty list replaces the rows. An empty reply for market 200 (-56)
                    // retries once with 18. An empty reply for 18 stops there and leaves the old
                    // rows.
                    if (infoList != null && infoList.size() > 0) {
                        adapter.setData(stockListData.mStockInfos);
                    }else if (rankBean != null && rankBean.market != (byte) 18) {
                        // An empty reply for another market repeats the request with 18.
                        requestIndex(18); // 无数据时改用市场18重新请求
                    }
                }
                break;
            }
        }
    }

    /**
     * 将滚动条加入联动列表，并沿用已有的滚动位置
     */
    public void bindScrollView(final HScrollViewBDZS associatedScrollView) {
        // Copies the scroll offset of the most recently added scroller so a newly bound row lines
        // up with the others. For example, if the header sits at x = 300, the new row is also
        // scrolled to 300.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size(); //有几个滚动条
            final int scrollX = scrollViews.get(size -1).getScrollX(); // 获取滚动条滚动坐标
            if (scrollX != 0) { // 沿用滚动坐标
                // Posted through listView, so the scroll runs later on the UI thread rather than
                // during the current bind.
                listView.post(() -> associatedScrollView.scrollTo(scrollX, 0));
            }
        }
        scrollViews.add(associatedScrollView);
        // Each scroller gets the same shared list, so they all see every scroller added so far.
        associatedScrollView.setViews(scrollViews,this);
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        switch (event.getCode()) {
            // Code 4 triggers the same refresh as resuming by calling onResume directly, which
            // also runs the base class's onResume.
            case 4:
                onResume();
                break;
        }
    }
}
