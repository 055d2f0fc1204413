package com.sellalia.common.view.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Starts, moves and ends the drags of a DragSortListView from the touches on its rows' drag
 * handles (the view with the drag handle id, or the whole row when that id is 0). In drag init
 * mode ON_DOWN a drag starts as soon as a handle is touched, in the other modes once the finger
 * moves. The remove settings are kept for lists that remove rows; these lists only sort.
 */
public class DragSortController implements View.OnTouchListener {

    public static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private final int touchSlop;
    private int dragHandleId;
    private int dragInitMode = ON_DOWN;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int removeMode;
    private int touchedPosition = AdapterView.INVALID_POSITION;
    private float downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                touchedPosition = handlePosition((int) event.getX(), (int) event.getY());
                if (touchedPosition != AdapterView.INVALID_POSITION && dragInitMode == ON_DOWN) {
                    return listView.startDrag(touchedPosition, event.getY());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!listView.isDragging() && touchedPosition != AdapterView.INVALID_POSITION
                        && Math.abs(event.getY() - downY) > touchSlop) {
                    listView.startDrag(touchedPosition, downY);
                }
                if (listView.isDragging()) {
                    listView.dragTo(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedPosition = AdapterView.INVALID_POSITION;
                if (listView.isDragging()) {
                    listView.stopDrag(event.getY(), sortEnabled && event.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                return false;
            default:
                return listView.isDragging();
        }
    }

    /**
     * The position of the row whose drag handle is at (x, y), or INVALID_POSITION.
     */
    private int handlePosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        for (View view = handle; view != listView; view = (View) view.getParent()) {
            rect.offset(view.getLeft(), view.getTop());
        }
        return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }
}
