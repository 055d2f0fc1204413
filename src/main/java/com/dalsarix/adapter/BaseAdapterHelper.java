/*
 * Base for row helpers that look up child views of the view from getRootView and cache them by id
 * in views, so repeated binds skip findViewById. T is the subclass type that setText returns for
 * chaining. Subclasses must assign views before any lookup, since it is never set here.
 */
package com.dalsarix.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public abstract class BaseAdapterHelper<T> {
    protected SparseArray<View> views;

    public abstract View getRootView();

    @SuppressWarnings("unchecked")
    private <V extends View> V findViewCached(int viewId) {
        View view = views.get(viewId);
        // An id that is not found is stored as null, so it is searched again on the next call.
        if (view == null) {
            view = getRootView().findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public <V extends View> V findView(int viewId) {
        return findViewCached(viewId);
    }


    public T setText(int viewId, CharSequence text) {
        TextView view = findViewCached(viewId);
        view.setText(text);
        return (T)this;
    }

}
