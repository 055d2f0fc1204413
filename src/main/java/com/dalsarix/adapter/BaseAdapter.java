package com.dalsarix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Each row is bound through a helper that createHelper makes or
 * recycles; with several layout ids, getLayoutId picks the row's layout (the first by default).
 */
public abstract class BaseAdapter<T, H extends BaseAdapterHelper> extends android.widget.BaseAdapter {

    protected final Context context;

    protected final List<T> data;

    protected final int[] layoutIds;

    public BaseAdapter(Context context, int... layoutIds) {
        this(context, null, layoutIds);
    }

    public BaseAdapter(Context context, List<T> data, int... layoutIds) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.layoutIds = layoutIds;
    }

    protected abstract H createHelper(int position, View convertView, ViewGroup parent, int layoutId);

    protected abstract void convert(H helper, T item);

    protected int getLayoutId(int position, T item) {
        return layoutIds[0];
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        H helper = createHelper(position, convertView, parent, getLayoutId(position, item));
        convert(helper, item);
        return helper.getRootView();
    }

    public void replaceAll(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }
}
