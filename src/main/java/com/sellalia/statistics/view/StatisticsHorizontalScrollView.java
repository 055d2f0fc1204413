/*
 * A horizontally scrolling row of seven text tabs, with exactly one highlighted in red. initItems
 * builds the tabs, tags them with their index 0–6 and highlights the first. Every tap goes through
 * the internal listener, which recolors the previous and new tabs and then forwards the tapped
 * view to the listener passed to setOnClickListener, whose caller can read the index from the
 * view's tag.
 */
package com.sellalia.statistics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHorizontalScrollView extends HorizontalScrollView {

    /**
     * Maps each tag to its tab, so a click finds its tab through the clicked view's tag.
     */
    private Map<Integer, TextView> itemViews = new HashMap<>();
    /**
     * Receives every tab click. It must be set before the first tap, because the internal listener
     * calls it directly.
     */
    private OnClickListener onClickListener;
    private TextView selectedView;

    private View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The tag is the boxed Integer set in initItems, so it matches the map's Integer keys.
            TextView vi = itemViews.get(v.getTag());
            // Tapping the tab that is already selected skips the reset, so it stays red.
            if(StatisticsHorizontalScrollView.this.selectedView != vi){
                StatisticsHorizontalScrollView.this.selectedView.setTextColor(ContextCompat.getColor(StatisticsHorizontalScrollView.this.getContext(), R.color.ql_text_main));
            }
            if (vi != null){
                vi.setTextColor(ContextCompat.getColor(StatisticsHorizontalScrollView.this.getContext(), R.color.text_red));
            }
            StatisticsHorizontalScrollView.this.selectedView = vi;
            // The tapped tab view itself is passed on, so its tag gives the receiver the tab
            // index.
            StatisticsHorizontalScrollView.this.onClickListener.onClick(v);
        }
    };

    public StatisticsHorizontalScrollView(Context context) {
        super(context);
        initItems(context);
    }

    public StatisticsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems(context);
    }

    public StatisticsHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems(context);
    }

    private void initItems(Context context) {
        String[] titles = new String[]{"总成交量","总成交额","总净买量","总持仓量","持仓量变化","隐含波动率","最疼点位"};
        int[] tags = new int[]{0, 1, 2, 3, 4, 5, 6};
        LinearLayout linear = new LinearLayout(context);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linear.setOrientation(LinearLayout.HORIZONTAL);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int itemWidth = width / titles.length;

        int padding10 = (int) DensityUtils.dp2px(context, 10);
        int i = 0;
        for (String title : titles) {
            TextView item = new TextView(context);
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            item.setGravity(Gravity.CENTER);
            TextSizeUtils.setTextSize(item, this.getContext(), R.dimen.page_center_list_control_size);
            item.setPadding(padding10, 0, padding10, 0);
            item.setTextColor(ContextCompat.getColor(context, R.color.ql_text_main));
            item.setText(title);
            // The tag is the tab's index, which is both the map key and what the outer listener
            // reads back.
            item.setTag(tags[i]);
            item.setOnClickListener(this.listener);
            linear.addView(item);
            itemViews.put(tags[i], item);
            // The first tab starts selected, so selectedView is never null when a click arrives.
            if (i == 0) {
                StatisticsHorizontalScrollView.this.selectedView = item;
                item.setTextColor(ContextCompat.getColor(context, R.color.text_red));
            }
            i++;
        }
        this.addView(linear);
    }

    /**
     * Stores the listener without passing it to the superclass, so clicks on the scroll view
     * itself are not reported; only tab taps reach it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
