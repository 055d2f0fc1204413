/*
 * Keeps several ListViews scrolling together. A touch on any registered list is replayed on every
 * other registered list, and only the touched list keeps this object as its scroll listener. The
 * last first-visible position and top offset are stored so that a list added later starts at the
 * same place. When scrolling returns to idle, the optional update listener is notified.
 */
package com.sellalia.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class ListScrollSyncer implements AbsListView.OnScrollListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {

    /**
     * True while the touched list is not idle; onDown returns its negation, so a replayed gesture
     * is not claimed mid-scroll.
     */
    private boolean scrolling;
    private Set<ListView> listSet = new HashSet<ListView>();
    /**
     * Non-null only while onTouch forwards an event, which marks the nested onTouch calls from the
     * other lists as replays.
     */
    private ListView currentTouchSource;
    private GestureDetector gestureDetector;  
    
    private OnUpdateDataListener mListener;
    private int currentOffset = 0;
    private int currentPosition = 0;
    
    public void addList(ListView list) {
        listSet.add(list);
        list.setOnTouchListener(this);
        // Aligns the new list with the position recorded from the last scroll.
        list.setSelectionFromTop(currentPosition, currentOffset);
        
        // The detector is built once, from the first list's context, and is then shared by all
        // lists.
        if (gestureDetector == null)
            gestureDetector = new GestureDetector(list.getContext(), this);
    }
    
    public boolean onDown(MotionEvent arg0) {
        return !scrolling;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
            float velocityY) {
        return false;  
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;  
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return true;  
    }

    public void onScroll(AbsListView v, int first, int vCount, int tCount) {
        if (v.getChildCount() > 0) {
            currentPosition = v.getFirstVisiblePosition();
            currentOffset = v.getChildAt(0).getTop();
        }
    }

    public void onScrollStateChanged(AbsListView v, int state) {
        // 0 is AbsListView.SCROLL_STATE_IDLE, so any other state counts as scrolling.
        scrolling = state != 0;
        if (!scrolling) {
            if (mListener != null)
                mListener.onUpdate();
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        ListView parent = (ListView) v;
        // This is the reentrant call made by dispatchTouchEvent below. The follower list drops its
        // scroll listener so that only the source records the position, and the detector decides
        // whether the event is consumed.
        if (currentTouchSource != null) {
            parent.setOnScrollListener(null);
            return gestureDetector.onTouchEvent(event);
        } else {
            parent.setOnScrollListener(this);
            currentTouchSource = parent;
            for (ListView item : listSet) {
                if (item != currentTouchSource) {
                    item.dispatchTouchEvent(event);
                }
            }
            // Cleared after forwarding so that the next real touch on any list becomes the new
            // source.
            currentTouchSource = null;
        }
        return false;  
    }
    
    public void removeList(ListView list) {
        listSet.remove(list);
    }
    
    public void setOnUpdateDataListener(OnUpdateDataListener listener) {
        mListener = listener;
    }
    
    public interface OnUpdateDataListener {
        public void onUpdate();
    }
}
