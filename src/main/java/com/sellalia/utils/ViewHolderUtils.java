/*
 * Caches child views found by id in a SparseArray kept as the parent view's tag, so each id is
 * looked up with findViewById only once per parent.
 */
package com.sellalia.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 以 View 的 tag 缓存子控件，避免重复 findViewById
 */
public class ViewHolderUtils {

    public static <T extends View> T get(View view, int id) {
        // The parent's tag must be unset or already this SparseArray, since any other tag object
        // fails the cast.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
