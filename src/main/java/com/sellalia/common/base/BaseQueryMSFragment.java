/*
 * Shows a list of OrderQueryInfo rows whose cells sit inside horizontal scroll views that move
 * together with a header row. initData finds the header scroll view, the header layout and the
 * list view. initView then builds the adapter and sets it on listView, so initData must have run
 * first. Each scroll view, the header's first, goes into scrollViews through bindScrollView, and
 * onScrolled copies every scroll to the others. Subclasses add per-row binding in convertItem and
 * may override onRowClick, which both click targets of a row call with that row's position.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.RiskView;
import com.sellalia.utils.L;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseQueryMSFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    protected LinearLayout headerLayout;
    protected ListView listView;
    protected QuickAdapter<OrderQueryInfo> adapter;
    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Positions into each item's FiledList, one cell per entry in this order; an index at or
     * beyond an item's FiledList size makes List.get throw while binding that row.
     */
    protected List<Integer> columnIndexes = new ArrayList<>();// FiledList indexes shown in each row

    /**
     * Linked scroll views; the first entry is the reference whose offset newly linked views copy.
     * Nothing in this class removes entries.
     */
    protected final List<LinkageHScrollView> scrollViews = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_query_ms;
    }

    @Override
    public void initView() {
        adapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_base_query_ms, orderList) {
            @Override
            public void convert(final BaseAdapterHelper helper, OrderQueryInfo item) {
                LinearLayout linearLayoutMain = helper.getView(R.id.ll_main);
                LinkageHScrollView linkageHScrollView = helper.getView(R.id.lhsv);
                linkageHScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // Runs on every bind, but bindScrollView ignores a view that is already linked, so
                // a recycled row's scroll view is registered only once.
                bindScrollView(linkageHScrollView);
                LinearLayout linearLayoutGroup = helper.getView(R.id.ll_group);
                // Cells are rebuilt on each bind because the row view may be recycled from another
                // item.
                linearLayoutGroup.removeAllViews();
                for (int idx : columnIndexes) {
                    TextView textView = new TextView(BaseQueryMSFragment.this.context);
                    // Each cell is a quarter of the screen width, so more than four columns make
                    // the row scroll; e.g. a 1080-pixel screen gives 270-pixel cells, and six
                    // columns span 1620 pixels.
                    textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(item.isSelected ? Color.WHITE : getActivity().getResources().getColor(R.color.auburn));
                    textView.setText(item.FiledList.get(idx));
                    linearLayoutGroup.addView(textView);
                }
                helper.getView(R.id.rl_show).setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                // Selected rows get the theme color behind their cells; others get 0x0, which is
                // fully transparent.
                linearLayoutGroup.setBackgroundColor(item.isSelected ? getActivity().getResources().getColor(R.color.ql_page_theme_color) : 0x0);
                // The position is captured when the row is bound, and both the row and its cell
                // strip report that same value to onRowClick.
                linearLayoutMain.setOnClickListener(new MyItemClickListener(helper.getPosition()));
                linearLayoutGroup.setOnClickListener(new MyItemClickListener(helper.getPosition()));
                convertItem(helper, item);
            }

        };
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        int themePrimaryDeputyColor = SkinManager.getInstance().getColor(R.color.ql_divider);

        // When this runs before any row is bound, the header's scroll view becomes the first entry
        // of scrollViews and therefore the offset source for every row.
        LinkageHScrollView scrollView = rootView.findViewById(R.id.lhsv);
        bindScrollView(scrollView);
        headerLayout = rootView.findViewById(R.id.ll_group);
        headerLayout.setBackgroundColor(themePrimaryDeputyColor);

        listView = rootView.findViewById(R.id.lv_query);
    }

    @SuppressLint("CheckResult")
    public void bindScrollView(final LinkageHScrollView scrollView) {
        // A mutable holder, because the lambdas below can only capture effectively final locals.
        final AtomicBoolean exists = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            scrollView.setOnScrollViewListener(this);
            scrollViews.add(scrollView);
            return;
        }

        // Only link a scroll view that is not linked yet, starting at the shared offset
        Flowable.fromIterable(scrollViews)
                .map(scrollView::equals)
                .subscribe(exist -> {
                    if (exist) {
                        exists.set(true);
                    }
                }, throwable -> L.e(throwable.getMessage()), () -> {
                    if (!exists.get()) {
                        final LinkageHScrollView linked = scrollViews.get(0);
                        // Deferred with post, so the offset is applied on a later pass of the UI
                        // thread rather than during row binding.
                        scrollView.post(() -> scrollView.scrollTo(linked.getScrollX(), linked.getScrollY()));
                        scrollView.setOnScrollViewListener(BaseQueryMSFragment.this);
                        scrollViews.add(scrollView);
                    }
                });
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY) {
        scrollView.scrollX = x;
        scrollView.scrollY = y;
        for (LinkageHScrollView iScrollView : scrollViews) {
            if (scrollView != iScrollView) {
                iScrollView.scrollTo(x, y);
            }
        }
    }

    /**
     * Called at the end of each row bind, after the cells, the rl_show visibility, the background
     * and the click listeners are set.
     */
    public abstract void convertItem(BaseAdapterHelper helper, OrderQueryInfo item);

    @Override
    public void dispatchMessage(Message msg) {
        // Only arg1 243 is handled: RiskView shows a tip for obj when obj is an MDBF. Any other
        // value is ignored.
        switch (msg.arg1) {
            case 243:
                if (msg.obj instanceof MDBF) {
                    RiskView.getInstance().showRiskTip(getActivity(), (MDBF) msg.obj);
                }
                break;
        }
    }

    /**
     * Does nothing by default; receives the adapter position captured when the row was bound.
     */
    protected void onRowClick(int position) {
    }

    private class MyItemClickListener implements View.OnClickListener {
        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onRowClick(position);
        }
    }
}
