/*
 * Specializes the generic base adapter so each row helper is an AdapterHelper from
 * AdapterHelper.obtain, which inflates a new row for a null convertView and otherwise reuses the
 * helper tagged on it.
 */
package com.dalsarix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class Adapter<T> extends BaseAdapter<T, AdapterHelper> {

    public Adapter(Context context,int... layoutIds) {
        super(context, layoutIds);
    }

    public Adapter(Context context, List<T> data,int... layoutIds) {
        super(context, data,layoutIds);
    }

    @Override
    protected AdapterHelper createHelper(int position, View convertView, ViewGroup parent, int layoutId) {
        return AdapterHelper.obtain(context, convertView, parent, layoutId, position);
    }
}
