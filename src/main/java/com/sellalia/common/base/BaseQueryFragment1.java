/*
 * Base list fragment for a query table. Each OrderQueryInfo row has a name column and a
 * horizontally scrolling set of cells, one per entry in columnIndexes, coloured by the sign of
 * fdyk and highlighted when the item is selected. The header scroller and each distinct row
 * scroller are registered once in scrollViews, and a scroll on any of them is copied at once to
 * the others. initData finds the views and loads the colours the adapter reads, and initView
 * attaches the adapter to that ListView, so initData has to run first. Row taps go to onItemClick,
 * and calculateProfit returns a two-decimal option profit string.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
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
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

import io.reactivex.Flowable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseQueryFragment1 extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    protected TextView headerText;
    protected LinearLayout headerGroup;
    protected ListView listView;
    /**
     * Read on every bind, so they stay 0 until initData loads them.
     */
    private int negativeColor, positiveColor;
    protected QuickAdapter<OrderQueryInfo> adapter;
    private static final String logTag = BaseQueryFragment1.class.getSimpleName();
    protected int leftColumnWidth;
    protected int centerColumnWidth;
    protected int rightColumnWidth;
    protected int columnCount;
    protected List<OrderQueryInfo> queryInfos = new ArrayList<>();
    /**
     * Indexes into each item's FiledList; one cell is shown per entry, in this order.
     */
    protected List<Integer> columnIndexes = new ArrayList<>();
    /**
     * Each distinct scroller passed to addScrollView; none are ever removed, so the list grows
     * with each new row view.
     */
    protected final List<LinkageHScrollView> scrollViews = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_query1;
    }

    @Override
    public void initView() {
        adapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_basequery1, queryInfos) {
            @Override
            public void convert(BaseAdapterHelper helper, final OrderQueryInfo item) {
                LinearLayout llMain = helper.getView(R.id.ll_main);
                TextView tvName = helper.getView(R.id.tv_name);
                tvName.setText(item.hyName);
                HqUtil.showBDMarketDrawableLeft(context, tvName, item.market);
                // An fdyk containing a minus sign picks negativeColor and any other value picks
                // positiveColor, while a selected row uses white; fdyk must not be null here.
                if (!item.fdyk.contains("-")) {
                    tvName.setTextColor(item.isSelected ? Color.WHITE : positiveColor);
                } else {
                    tvName.setTextColor(item.isSelected ? Color.WHITE : negativeColor);
                }

                LinkageHScrollView lhsv = helper.getView(R.id.lhsv);
                lhsv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // Called on every bind; a view already registered is found by addScrollView and
                // not added again.
                addScrollView(lhsv);

                LinearLayout llContainer = helper.getView(R.id.ll_group);
                // Cells are rebuilt from scratch on every bind, so a reused row never keeps old
                // cells.
                llContainer.removeAllViews();

                for (Integer index : columnIndexes) {
                    TextView tv = new TextView(context);
                    // Each cell is a quarter of the screen width; with a width of 1080 that is 270
                    // px, so six columns need 1620 px and scroll horizontally.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(params);
                    tv.setGravity(Gravity.CENTER);
                    if (!item.fdyk.contains("-")) {
                        tv.setTextColor(item.isSelected ? Color.WHITE : positiveColor);
                    } else {
                        tv.setTextColor(item.isSelected ? Color.WHITE : negativeColor);
                    }
                    // index must be below the size of FiledList, or this throws.
                    tv.setText(item.FiledList.get(index));
                    llContainer.addView(tv);
                }
                helper.getView(R.id.rl_show).setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);

                // A background of 0 is transparent for unselected rows.
                tvName.setBackgroundColor(item.isSelected ? getActivity().getResources().getColor(R.color.ql_page_theme_color) : 0);
                llContainer.setBackgroundColor(item.isSelected ? getActivity().getResources().getColor(R.color.ql_page_theme_color) : 0);

                // helper.getPosition is read at bind time and stored in the listener.
                llMain.setOnClickListener(new MyItemClickListener(helper.getPosition()));
                llContainer.setOnClickListener(new MyItemClickListener(helper.getPosition()));

                bindItem(helper, item);
            }
        };
        // listView is assigned in initData.
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        int color = SkinManager.getInstance().getColor(R.color.ql_divider);
        // The header scroller is registered first, so later rows copy its offset.
        addScrollView((LinkageHScrollView) rootView.findViewById(R.id.lhsv));

        headerText = rootView.findViewById(R.id.tv_name);
        headerText.setBackgroundColor(color);
        headerGroup = rootView.findViewById(R.id.ll_group);
        headerGroup.setBackgroundColor(color);
        listView = rootView.findViewById(R.id.lv_query);
        negativeColor = SkinManager.getInstance().getColor(R.color.green_blue);
        positiveColor = SkinManager.getInstance().getColor(R.color.auburn);

    }

    @SuppressLint("CheckResult")
    public void addScrollView(LinkageHScrollView linkageScrollView) {
        final AtomicBoolean isExist = new AtomicBoolean(false);
        // The first view is added directly, because there is no earlier view whose offset it could
        // copy.
        if (scrollViews.isEmpty()) {
            linkageScrollView.setOnScrollViewListener(this);
            scrollViews.add(linkageScrollView);
        } else {
            // Flowable.fromIterable with no scheduler runs synchronously, so the equality scan and
            // the completion step both finish before this method returns. Example: a reused row
            // view already in the list maps to one true value, and completion then skips it.
            Flowable.fromIterable(scrollViews)
                    .map(linkageScrollView::equals)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            isExist.set(true);
                        }
                    }, throwable -> L.e(throwable.getMessage()), () -> {
                        if (!isExist.get()) {
                            // Queued on the view, so it scrolls to the current offset of the first
                            // registered view after the current pass.
                            final LinkageHScrollView firstScrollView = scrollViews.get(0);
                            linkageScrollView.post(() -> linkageScrollView.scrollTo(firstScrollView.getScrollX(), firstScrollView.getScrollY()));
                            linkageScrollView.setOnScrollViewListener(BaseQueryFragment1.this);
                            scrollViews.add(linkageScrollView);
                        }
                    });
        }
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The offset is stored on the source view's own fields before it is copied to the others.
        scrollView.scrollX = scrollX;
        scrollView.scrollY = scrollY;
        //传递滚动事件
        for (LinkageHScrollView linkageScrollView1 : scrollViews) {
            if (scrollView != linkageScrollView1) {
                // scrollTo moves the other views at once, without animation.
                linkageScrollView1.scrollTo(scrollX, scrollY);
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Only arg1 equal to 243 with an MDBF payload is handled, by showing the risk tip.
        if (msg.arg1 == 243) {
            if (msg.obj instanceof MDBF) {
                MDBF mdbf = (MDBF) msg.obj;
                RiskView.getInstance().showRiskTip(getActivity(), mdbf);
            }
        }
    }

    public abstract void bindItem(BaseAdapterHelper helper, OrderQueryInfo itemBean);

    private class MyItemClickListener implements View.OnClickListener {

        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClick(position);
        }
    }

    /**
     * Does nothing by default; subclasses receive the row position captured at bind time.
     */
    protected void onItemClick(int position) {

    }

    /**
     * Per contract, a call is worth max(contractPrice - targetPrice, 0) and a put is worth
     * max(targetPrice - contractPrice, 0); the log line labels targetPrice as the strike and
     * contractPrice as the underlying price. posType 0 subtracts the absolute cjjPrice from that
     * value, posType 1 reverses the sign, and any other hyType or posType leaves 0. Example: a
     * call with contractPrice 3.2, targetPrice 3.0, cjjPrice 0.15, hynum 2, unit 10000 and posType
     * 0 gives about 0.05 times 20000, which rounds to "1000.00"; posType 1 gives "-1000.00".
     */
    protected String calculateProfit(OrderQueryInfo info, float targetPrice, float contractPrice, int unit) {
        L.d(logTag, "标的现价：" + contractPrice + "  成交均价:" + info.cjjPrice + " 行权价：" + targetPrice + " 张数:" + info.hynum + " 合约单位:" + unit);
        float earnProfit = 0;
        String result = "0.0";
        if (TextUtils.equals(info.hyType, "C")) {//看涨
            if (info.posType == 0) {
                earnProfit = Math.max(contractPrice - targetPrice, 0) - Math.abs(info.cjjPrice);//买多
            } else if (info.posType == 1) {
                earnProfit = -Math.max(contractPrice - targetPrice, 0) + Math.abs(info.cjjPrice);//卖空
            }
        } else if (TextUtils.equals(info.hyType, "P")) {//看跌
            if (info.posType == 0) {
                earnProfit = Math.max(targetPrice - contractPrice, 0) - Math.abs(info.cjjPrice);//买多
            } else if (info.posType == 1) {
                earnProfit = -Math.max(targetPrice - contractPrice, 0) + Math.abs(info.cjjPrice);//卖空
            }
        }
        // The float result is rounded half-up to two decimals, so the string always has two digits
        // after the point, for example "0.00" when no case applies.
        result = BigDecimal.valueOf(earnProfit * info.hynum * unit).setScale(2, RoundingMode.HALF_UP).toString();
        return result;
    }

}
