package com.dalsarix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AdapterHelper extends BaseAdapterHelper<AdapterHelper>{

    protected View rootView;

    protected int position;

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Inflated against parent so the row gets layout params, but not attached; the list attaches
     * the returned view.
     */
    private AdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        views = new SparseArray<View>();
        this.position = position;
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag is how obtain() finds the helper again when the list hands the view back for
        // reuse.
        rootView.setTag(R$id.tag_adapter_helper, this);
    }

    /**
     * This method is the only entry point to get an AdapterHelper.
     *
     * @param context   The current context.
     * @param convertView The convertView arg passed to the getView() method.
     * @param parent    The parent arg passed to the getView() method.
     * @param layoutId  The layout id of the item.
     * @param position  The position of the item in the list.
     * @return A new or recycled AdapterHelper for the item.
     */
    static AdapterHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterHelper(context, parent, layoutId, position);
        } else {
            // convertView must have been built by this class, so the tag holds an AdapterHelper.
            AdapterHelper cached = (AdapterHelper) convertView.getTag(R$id.tag_adapter_helper);
            cached.position = position;
            return cached;
        }
    }
}
