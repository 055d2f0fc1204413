/*
 * Concrete quick adapter that uses BaseAdapterHelper as its row helper, so subclasses only supply
 * convert. It picks between a single layout and per-item layouts.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public QuickAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    public QuickAdapter(Context context, ArrayList<T> typeTitleModels, MultiItemTypeSupport<T> multiItemTypeSupports) {
        super(context, typeTitleModels, multiItemTypeSupports);
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // Starts with no items; rows come later through replaceData or addData.
        super(context, null, multiItemTypeSupport);
    }

    @Override
    protected BaseAdapterHelper createViewHolder(int position, View convertView, ViewGroup parent) {
        // The single-layout case uses layoutId. With a support object, the layout comes from the
        // item, and obtain inflates a new helper when the recycled view's helper has a different
        // layout id.
        if (multiItemSupport == null) {
            return BaseAdapterHelper.obtain(context, convertView, parent, layoutId, position);
        } else {
            // Assumes position is an item row; getView only calls this for non-zero types.
            T item = data.get(position);
            int layout = multiItemSupport.getItemLayoutId(position, item);
            return BaseAdapterHelper.obtain(context, convertView, parent, layout, position);
        }
    }
}
