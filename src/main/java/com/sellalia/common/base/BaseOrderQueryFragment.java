/*
 * Base list fragment for order query screens. It picks one of two layouts from checkMode, binds
 * each OrderQueryInfo row through a QuickAdapter, and keeps the header's horizontal scroller and
 * any registered row scrollers moving together. initData looks up the views and registers the
 * header scroller, and initView builds the adapter on the ListView found there, so initData has to
 * run first. Tapping a row, when canToggleItem allows it, updates selectedPosition and the item's
 * isCheckBox flag and invalidates the adapter, whose rebind then highlights or resets each row.
 * Subclasses supply bindItem and may override isItemEnabled and onClick, and may call setCheckMode
 * before the layout is chosen.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {

    protected List<Integer> columnIndexes = new ArrayList<>();//列的索引
    protected TextView headerText;
    protected LinearLayout headerGroup;
    protected List<OrderQueryInfo> queryInfos = new ArrayList<>();
    protected ListView listView;
    protected QuickAdapter<OrderQueryInfo> adapter;
    protected RelativeLayout bufferLayout;
    protected ProgressBar progressBar;
    protected TextView resultText;
    private int whiteColor;
    protected LinkageHScrollView linkageScrollView;
    protected Button confirmButton;
    private final ArrayList<BaseAdapterHelper> helpers = new ArrayList<BaseAdapterHelper>();
    /**
     * Position of the highlighted row, or -1 when none is selected; the adapter reads it on every
     * bind.
     */
    protected int selectedPosition = -1;
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * -1 means the plain list; any other value switches to the checkbox layouts and wires the two
     * action buttons.
     */
    protected int checkMode = -1;
    protected boolean showAllLayout = false;
    private final View.OnClickListener clickListener = this::onClick;

    @Override
    public int getLayoutId() {
        int layoutId;
        // Also records the chosen layout in showAllLayout, so checkMode must be set before this
        // call for the two to agree.
        if (checkMode != -1) {
            layoutId = R.layout.ql_fragment_base_orderquery_all;
            showAllLayout = true;
        } else {
            layoutId = R.layout.ql_fragment_base_orderquery;
            showAllLayout = false;
        }
        return layoutId;
    }

    private boolean canToggleItem(View view, OrderQueryInfo info) {
        // isItemEnabled returns false in this class, so rows never toggle unless a subclass
        // overrides it.
        return isItemEnabled(view, info) && app.mConfigInfo.isSwitchOfAlterPrice() && app.mConfigInfo.isSwitchOfAlterPrice();
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public void initView() {
        int layoutId = 0;
        // The row layout uses the same checkMode test as getLayoutId; a checkMode changed in
        // between would pair a checkbox row with the plain page, or the plain row with the
        // checkbox page.
        if (checkMode != -1) {
            layoutId = R.layout.ql_item_listview_base_orderquery_checkbox;
        } else {
            layoutId = R.layout.ql_item_listview_base_orderquery;
        }
        adapter = new QuickAdapter<OrderQueryInfo>(getActivity(), layoutId, queryInfos) {
            @Override
            protected void onItemBound(BaseAdapterHelper helper, OrderQueryInfo item, int position) {
                // Falls back to hydm when hyName is empty.
                helper.setText(R.id.tv_name, TextUtils.isEmpty(item.hyName) ? item.hydm : item.hyName);
                helper.setTextColor(R.id.tv_name, SkinManager.getInstance().getColor(R.color.ql_text_main));

                TextView textView = helper.getView(R.id.tv_name);
                HqUtil.showBDMarketDrawableLeft(context, textView, item.market);

                // Both the content area and the column group get a listener, so a tap on either
                // part of the row toggles it.
                helper.getView(R.id.llItemContent).setOnClickListener(new InnerItemClickListener(item, helper, position));
                helper.getView(R.id.ll_group).setOnClickListener(new InnerItemClickListener(item, helper, position));

                // Every bind either highlights or resets the row, so a reused row view never keeps
                // another row's selection look.
                if (position == selectedPosition) {
                    listView.setSelection(position);
                    setItemSelected(helper, position, item);
                } else {
                    resetItemState(helper, position);
                }

                if (checkMode != -1) {
                    final CheckBox checkBox = helper.getView(R.id.checkbox);
                    checkBox.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(item.isCheckBox);
                } else {
                    helper.getView(R.id.rl_show).setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                }

                // bindItem runs before adjustGroupHeight, so subclass content is in place when the
                // heights are compared.
                bindItem(helper, item);
                adjustGroupHeight(helper, item);
            }

            @Override
            public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
            }
        };
        // listView is assigned in initData, so this throws a null pointer if initData has not run.
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        whiteColor = SkinManager.getInstance().getColor(R.color.ql_white);
        RadioGroup radioGroup = rootView.findViewById(R.id.rg_main);
        headerText = rootView.findViewById(R.id.tv_name);
        headerText.setBackgroundColor(whiteColor);
        headerGroup = rootView.findViewById(R.id.ll_group);
        headerGroup.setBackgroundColor(whiteColor);
        linkageScrollView = rootView.findViewById(R.id.lhsv);
        // The header scroller is registered first, so it becomes the offset that later scrollers
        // copy.
        addScrollView(linkageScrollView);
        listView = rootView.findViewById(R.id.lv_query);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        progressBar = rootView.findViewById(R.id.pb);
        resultText = rootView.findViewById(R.id.tv_result);
        // The action buttons exist only in the checkbox layout, so they are looked up only when
        // checkMode is set; both route to onClick.
        if (checkMode != -1) {
            Button allchedanBtn = rootView.findViewById(R.id.btn_all_chedan);
            confirmButton = rootView.findViewById(R.id.btn_confirm_chedan);
            allchedanBtn.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
        }
        TextSizeUtils.setTextSize(headerText, context, R.dimen.dimen_15);//设置字体大小
        helpers.clear();
    }

    protected void setLoadingState(boolean isLoading, boolean hasResult) {
        // Three states: while loading, the buffer shows with the spinner; finished without a
        // result, the buffer is hidden; finished with a result, the buffer shows resultText and no
        // spinner.
        if (isLoading) {
            bufferLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else {
            if (!hasResult) {
                bufferLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
            } else {
                bufferLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * There is no duplicate check, so adding the same view twice registers it twice. Each added
     * view is moved to the offset of the first registered view.
     */
    protected void addScrollView(LinkageHScrollView linkageScrollView) {
        linkageScrollView.setOnScrollViewListener(this);
        scrollViews.add(linkageScrollView);
        // For the first view added, it is its own reference, so the posted scroll keeps its
        // current offset.
        final LinkageHScrollView firstScrollView = scrollViews.get(0);
        // Deferred through the view's message queue, so the reference offset is read when the
        // runnable runs, not at registration.
        linkageScrollView.post(() -> linkageScrollView.scrollTo(firstScrollView.getScrollX(), firstScrollView.getScrollY()));
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        //传递滚动事件
        for (LinkageHScrollView linkageScrollView1 : scrollViews) {
            // The source view is skipped; every other registered view is smooth-scrolled to the
            // same offset.
            if (scrollView != linkageScrollView1) {
                linkageScrollView1.smoothScrollTo(scrollX, scrollY);
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Only a message whose arg1 is 243 and whose payload is an MDBF is handled, by showing the
        // risk tip; all others are ignored.
        if (msg.arg1 == 243) {
            if (msg.obj instanceof MDBF) {
                MDBF mdbf = (MDBF) msg.obj;
                RiskView.getInstance().showRiskTip(getActivity(), mdbf);
            }
        }
    }

    /**
     * Evens out the row's column group and its scroller by raising the smaller height to the
     * larger one. Example: a group of 120 and a scroller of 96 give the scroller a height of 120.
     * A height of 0 on either side skips the change, but only 0 is excluded, so WRAP_CONTENT (-2)
     * against 96 counts as smaller and is replaced by 96.
     */
    protected void adjustGroupHeight(BaseAdapterHelper helper, OrderQueryInfo info) {
        ViewGroup group = helper.getView(R.id.ll_group);
        View lhsv = helper.getView(R.id.lhsv);
        if (group == null || lhsv == null) {
            return;
        }
        ViewGroup.LayoutParams groupParams = group.getLayoutParams();
        int startGroupHeight = groupParams.height;
        // groupParams now holds the scroller's params, so both branches use the scroller's width.
        groupParams = lhsv.getLayoutParams();
        int endGroupHeight = groupParams.height;

        if (startGroupHeight != endGroupHeight && startGroupHeight != 0 && endGroupHeight != 0) {
            L.e(TAG, "startGroupHeight: " + startGroupHeight + "  ,endGroupHeight: " + endGroupHeight);
            if (startGroupHeight > endGroupHeight) {
                // New base LayoutParams replace the old ones, so only width and height carry over.
                lhsv.setLayoutParams(new ViewGroup.LayoutParams(groupParams.width, startGroupHeight));
            } else {
                group.setLayoutParams(new ViewGroup.LayoutParams(groupParams.width, endGroupHeight));
            }
        }
    }


    public abstract void bindItem(BaseAdapterHelper helper, OrderQueryInfo itemBean);

    /**
     * Does nothing by default; the two check-mode buttons call it.
     */
    public void onClick(View view) {

    }

    //重置item状态
    private void resetItemState(BaseAdapterHelper helper, int position) {
        View llItemContent = helper.getView(R.id.llItemContent);
        View llOfCancelAndChange = helper.getView(R.id.llOfCancelAndChange);

        // Unselected rows get the page background, and llOfCancelAndChange is hidden.
        llItemContent.setBackgroundColor(getResources().getColor(R.color.ql_page_bg));
        llOfCancelAndChange.setVisibility(View.GONE);
    }

    /**
     * 设置选中条目
     */
    private void setItemSelected(BaseAdapterHelper helper, int position, OrderQueryInfo info) {
        View llItemContent = helper.getView(R.id.llItemContent);
        View llOfCancelAndChange = helper.getView(R.id.llOfCancelAndChange);

        llItemContent.setBackgroundColor(getResources().getColor(R.color.ql_positions_item_selected_color));
        // The action row shows only for items whose isShowBtn is false; items with isShowBtn true
        // show the checkbox or rl_show instead.
        if (info.isShowBtn) {
            llOfCancelAndChange.setVisibility(View.GONE);
        } else {
            llOfCancelAndChange.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isItemEnabled(View view, OrderQueryInfo info) {
        // Defaults to false, which turns off row toggling entirely through canToggleItem.
        return false;
    }


    private class InnerItemClickListener implements View.OnClickListener {
        /**
         * Item, row helper and position are captured at bind time; each rebind creates new
         * listeners.
         */
        private final OrderQueryInfo info;
        BaseAdapterHelper helper;
        private final int position;

        public InnerItemClickListener(OrderQueryInfo info, BaseAdapterHelper helper, int position) {
            this.info = info;
            this.helper = helper;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (canToggleItem(v, info)) {
                // The current visibility of the action row decides the new selection: hidden
                // selects this position, shown clears it. Example: tapping row 3 with the row
                // hidden sets selectedPosition to 3, and tapping again after the rebind has shown
                // the row sets it back to -1. For an item with isShowBtn true the row stays hidden
                // while selected, so repeated taps keep it selected.
                int visibility = helper.getView(R.id.llOfCancelAndChange).getVisibility();
                if (visibility == View.GONE) {
                    selectedPosition = position;
                } else {
                    selectedPosition = -1;
                }
                // isCheckBox flips on every accepted tap, whether or not the selection changed.
                info.isCheckBox = !info.isCheckBox;

                // Invalidating makes the list rebind, so onItemBound applies the new highlight and
                // checkbox state to each visible row.
                adapter.notifyDataSetInvalidated();//重绘
            }
        }
    }

}
