/*
 * A horizontal tab strip. setTitles builds one equal-weight autofit TextView per title, with thin
 * dividers between them, selects the first tab and sizes an underline to the view width divided by
 * the title count. dispatchDraw draws that underline at indicatorOffset along the bottom edge, and
 * updateIndicatorOffset moves it with a pager position plus fractional offset. A tap reports the
 * tab index through OnItemClickListener unless that tab is already selected; the highlight only
 * moves through setSelected. shouldShowTab decides from the title text and market type whether a
 * tab applies.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import me.grantland.widget.AutofitTextView;
import com.sellalia.hq.R;
import com.sellalia.utils.AttrsTool;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class StockSubIndicator extends LinearLayout {
    
    private static final String TAG = StockSubIndicator.class.getSimpleName();
    private Paint paint = new Paint();
    private Context context;
    private List<TextView> tabs = new ArrayList<>();
    private String[] titles;
    /**
     * Horizontal pixel position of the underline's left end.
     */
    private float indicatorOffset;
    private int indicatorWidth;//tab宽度
    private int defaultIndex;//默认位置标记
    private int selectedIndex;//当前所在位置标记
    private int titleCount;
    private OnItemClickListener itemClickListener;
    /**
     * Width from the last onSizeChanged. It is 0 before the first layout, so titles set earlier
     * give a 0-wide underline until onSizeChanged recomputes it.
     */
    private int viewWidth;
    private int textColor;
    private int selectedTextColor;
    private int indicatorColor;

    /**
     * Delegates with null attrs, so initAttrs runs with null and the colours come from whatever
     * AttrsTool returns for that case.
     */
    public StockSubIndicator(Context context) {
        this(context, null);
        this.context = context;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        L.i(TAG, "dispatchDraw");
        canvas.save();
        // With stroke width 4 and y at height - 2, the line covers the bottom 4 pixels of the
        // view.
        canvas.translate(indicatorOffset, getHeight() - 2); //把当前画布的原点移到(indicatorOffset,getHeight - 2 )的位置
        canvas.drawLine(0, 0, indicatorWidth, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        if (titleCount != 0) {
            // Example: w = 900 with 3 titles gives a 300 px underline.
            indicatorWidth = w / titleCount;//动态获取顶部文字标题数，并计算出滑块的长度
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        paint.setColor(indicatorColor);
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * position must index tabs. The old tab is cleared before the new one is set, so passing the
     * current index leaves that tab selected with the selected colour.
     */
    public void setSelected(int position) {

        tabs.get(selectedIndex).setSelected(false);
        tabs.get(position).setSelected(true);
        tabs.get(selectedIndex).setTextColor(textColor);
        tabs.get(position).setTextColor(selectedTextColor);

        selectedIndex = position;

    }

    /**
     * Needs a non-null array with at least one title, because addTabs selects index 0.
     */
    public void setTitles(String[] titles) {
        tabs.clear();
        this.titles = titles;
        titleCount = titles.length;
        if (titleCount != 0) {
            indicatorOffset = 0;
            indicatorWidth = viewWidth / titleCount;
            invalidate();
        }
        defaultIndex = 0;
        addTabs();
    }

    /**
     * Each colour is an attribute resource id with a default, resolved through SkinManager so the
     * current skin applies.
     */
    private void initAttrs(AttributeSet attrs) {
        int bgColorId = AttrsTool.getResId(attrs, "bg_color", R.color.gray_4);
        setBackgroundColor(SkinManager.getInstance().getColor(bgColorId));

        int textColorId = AttrsTool.getResId(attrs, "text_color", R.color.ql_text_main);
        int selectedTextColorId = AttrsTool.getResId(attrs, "text_selected_color", R.color.ql_orange);
        int indicatorColorId = AttrsTool.getResId(attrs, "indicator_line_color", R.color.ql_orange);

        textColor = SkinManager.getInstance().getColor(textColorId);
        selectedTextColor = SkinManager.getInstance().getColor(selectedTextColorId);
        indicatorColor = SkinManager.getInstance().getColor(indicatorColorId);

        paint.setColor(indicatorColor);
        paint.setStrokeWidth(4);
    }

    public StockSubIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(attrs);
    }

    public void updateIndicatorOffset(int position, float positionOffset) {
        if (titleCount == 0) {
            return;
        }
        // The integer division comes first. Example: width 1000, 3 titles, position 1, offset 0.5
        // gives 333 * 1.5 = 499.5.
        indicatorOffset = getWidth() / titleCount * (position + positionOffset);//指示器地跟随
        invalidate();
    }

    /**
     * Dividers are also children, so child indexes differ from tab indexes; tabs holds only the
     * TextViews, in title order. The dividers are a fixed 1dp wide with no weight, so the weight
     * sum equals the title count.
     */
    private void addTabs() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        int count = titles.length;
        setWeightSum(count);
        for (int i = 0; i < count; i++) {
            TextView tv = new AutofitTextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.leftMargin = DensityUtils.dip2px(context, 2);
            lp.rightMargin = DensityUtils.dip2px(context, 2);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(textColor);
            tv.setText(titles[i]);
            tv.setMaxLines(1);
            TextSizeUtils.setTextSize(tv, context, com.sellalia.R.dimen.page_center_default_size);
            tv.setLayoutParams(lp);
            tv.setOnClickListener(new ItemClickListener(i));

            addView(tv);

            if (i < count - 1) {
                View verticalLineView = new View(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 1f), LayoutParams.MATCH_PARENT);
                layoutParams.topMargin= DensityUtils.dip2px(context, 12f);
                layoutParams.bottomMargin=DensityUtils.dip2px(context, 12f);
                verticalLineView.setLayoutParams(layoutParams);
                verticalLineView.setBackgroundColor(getResources().getColor(R.color.divider_gray));
                addView(verticalLineView);
            }

            tabs.add(tv);
        }

        tabs.get(defaultIndex).setSelected(true);
        tabs.get(defaultIndex).setTextColor(selectedTextColor);
        selectedIndex = defaultIndex;
    }

    /**
     * 根据股票类型和Tab位置索引 判断某Tab是否应该展示
     */
    public boolean shouldShowTab(int index,int market_type){

        // Out-of-range indexes and missing titles give false.
        if(titles==null || index > (titles.length-1) || index < 0){
            return false;
        }
        // Stocks show 互动 and 研报, and market 16 shows 新闻, 简况 and 财务. Any other title or market
        // gives false; a stock's 新闻 tab, for example, is shown only if its market is also 16.
        if(HqUtil.isgp(market_type)){//股票
            if(TextUtils.equals(titles[index],"互动")){
                return true;
            }else if(TextUtils.equals(titles[index],"研报")){
                return true;
            }
        }
        if(market_type==16){
            if(TextUtils.equals(titles[index],"新闻")){
                return true;
            }else if(TextUtils.equals(titles[index],"简况")){
                return true;
            }else if(TextUtils.equals(titles[index],"财务")){
                return true;
            }
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Captures the tab index at build time. A tap on the already selected tab is ignored.
     */
    private class ItemClickListener implements OnClickListener {
        public int position;

        public ItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            if (selectedIndex == position) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

}
