package com.sellalia.widgetmodle.scorllpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.widgetmodle.scorllpicker.adapter.ScrollPickerAdapter;

/**
 * A vertical picker list as tall as the adapter's visible row count. Scrolling settles on whole
 * rows; the row in the middle, between the two divider lines, is the selected one, and the
 * adapter hears it each time the list comes to rest (and once when it is first shown).
 */
public class ScrollPickerView extends RecyclerView {

    private static final int ITEM_HEIGHT_DP = 44;

    private final Paint dividerPaint = new Paint();
    private ScrollPickerAdapter<?> pickerAdapter;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateSelected();
                }
            }
        });
    }

    public static int itemHeight(Context context) {
        return (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        pickerAdapter = adapter instanceof ScrollPickerAdapter ? (ScrollPickerAdapter<?>) adapter : null;
        if (pickerAdapter != null) {
            dividerPaint.setColor(pickerAdapter.getDividerColor());
            post(() -> {
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(pickerAdapter.getSelectedPosition(), 0);
                }
                post(this::updateSelected);
            });
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (pickerAdapter != null) {
            heightSpec = MeasureSpec.makeMeasureSpec(itemHeight(getContext()) * pickerAdapter.getVisibleItemCount(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    private void updateSelected() {
        if (pickerAdapter == null) {
            return;
        }
        View middle = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < getChildCount(); i++) {
            pickerAdapter.updateView(getChildAt(i), getChildAt(i) == middle);
        }
        if (middle != null && getChildAdapterPosition(middle) != NO_POSITION) {
            pickerAdapter.onSelected(middle, getChildAdapterPosition(middle));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pickerAdapter != null) {
            int itemHeight = itemHeight(getContext());
            float top = itemHeight * pickerAdapter.getBlankCount();
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
        }
    }
}
