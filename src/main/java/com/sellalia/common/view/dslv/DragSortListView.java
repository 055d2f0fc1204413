package com.sellalia.common.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to another place. While a row is dragged its picture follows
 * the finger; letting go over another row tells the drop listener to move the item from its old
 * position to the new one. The controller given as float view manager starts the drags.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;
    private final Paint floatPaint = new Paint();
    private Bitmap floatBitmap;
    private int dragFrom = INVALID_POSITION;
    private float floatTop;
    private float touchOffset;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    /**
     * Lifts the row at position, held at touchY (in list coordinates).
     */
    boolean startDrag(int position, float touchY) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!dragEnabled || row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        row.setVisibility(INVISIBLE);
        dragFrom = position;
        touchOffset = touchY - row.getTop();
        floatTop = row.getTop();
        invalidate();
        return true;
    }

    void dragTo(float touchY) {
        floatTop = touchY - touchOffset;
        invalidate();
    }

    /**
     * Puts the dragged row down at touchY and reports the move when it lands on another row.
     */
    void stopDrag(float touchY, boolean sortEnabled) {
        if (!isDragging()) {
            return;
        }
        int to = pointToPosition(getWidth() / 2, (int) touchY);
        if (to == INVALID_POSITION) {
            to = touchY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            for (int i = 0; touchY >= 0 && i < getChildCount(); i++) {
                if (getChildAt(i).getBottom() > touchY) {
                    to = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        View row = getChildAt(dragFrom - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(VISIBLE);
        }
        int from = dragFrom;
        dragFrom = INVALID_POSITION;
        floatBitmap = null;
        invalidate();
        if (sortEnabled && dropListener != null && to != from) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
