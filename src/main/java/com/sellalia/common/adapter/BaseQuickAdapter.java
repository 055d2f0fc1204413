/*
 * Implements a ListView adapter that keeps its own copy of the items and can append one extra
 * loading row with a ProgressBar. getView asks getItemViewType first: type 0 gives the loading
 * view, and any other type gets a helper from createViewHolder, which then runs setItem, convert
 * and onItemBound before its convertView is returned. With a MultiItemTypeSupport, item types come
 * from that object and one more type is counted for the footer; without one, items are type 1 and
 * the footer is type 0. Each mutator changes data and then calls notifyDataSetChanged.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends BaseAdapter {
    /**
     * When true, getCount reports one row more than data holds, and that last position gets view
     * type 0.
     */
    protected boolean showLoadingFooter = false;
    /**
     * Final and set to a new ArrayList in every constructor, so it is never null.
     */
    protected final List<T> data;
    protected final Context context;
    protected int layoutId;
    /**
     * Null in the layoutId constructors; when set, it decides view types and the type count.
     */
    protected MultiItemTypeSupport<T> multiItemSupport;

    public BaseQuickAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseQuickAdapter(Context context, int layoutId, List<T> data) {
        if (data == null) {
            this.data = new ArrayList<T>();
        } else {
            // Copied, so later changes to the caller's list don't alter the rows without a notify.
            this.data = new ArrayList<T>(data);
        }
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * layoutId stays 0 here, so row layouts must come from the support object.
     */
    public BaseQuickAdapter(Context context, ArrayList<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this.multiItemSupport = multiItemTypeSupport;
        if (data == null) {
            this.data = new ArrayList<T>();
        } else {
            this.data = new ArrayList<T>(data);
        }
        this.context = context;
    }

    public List<T> getData() {
        // Returns the live internal list, so edits made through it need a later
        // notifyDataSetChanged.
        return data == null ? new ArrayList<T>() : data;
    }

    public void replaceData(List<T> data) {
        // A null argument throws NullPointerException from addAll after data has already been
        // cleared.
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Clear the items data and update the ListView
     */
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Update the object at the specified position
     *
     * @param position the position to modify
     * @param object   the object to set at the specified position
     */
    public void setItem(int position, T object) {
        // Throws IndexOutOfBoundsException unless position is in 0 to size minus 1.
        data.set(position, object);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    private View createLoadingView(View convertView, ViewGroup parent) {
        // The spinner frame is built only when there is nothing to reuse; a recycled view is
        // returned unchanged, because ListView recycles views by type and hands back only type-0
        // views here.
        if (convertView == null) {
            FrameLayout frame = new FrameLayout(context);
            convertView = frame;
            frame.setForegroundGravity(Gravity.CENTER);
            ProgressBar progress = new ProgressBar(context);
            frame.addView(progress);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        int size = data.size();
        if (showLoadingFooter) {
            // For example, with 10 items and the footer on, 11 rows are reported and position 10
            // is the footer.
            size++;
        }
        return size;
    }

    @Override
    public T getItem(int position) {
        // The footer position lies past the items and gets null.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a support object, for 3 items plus the footer, positions 0 to 2 give 1 and
        // position 3 gives 0. Support types should not use 0 for items, since getView treats 0 as
        // the loading row.
        if (showLoadingFooter) {
            return multiItemSupport != null ? (position < data.size() ? multiItemSupport
                    .getItemViewType(position, data.get(position)) : 0) : (position < data.size() ? 1 : 0);
        } else {
            return multiItemSupport != null ? multiItemSupport.getItemViewType(position, data.get(position))
                    : (position < data.size() ? 1 : 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 returns early, so no helper is built for the footer.
        int type = getItemViewType(position);
        if (type == 0) {
            return createLoadingView(convertView, parent);
        }
        H helper = createViewHolder(position, convertView, parent);
        T item = this.getItem(position);
        helper.setItem(item);
        convert(helper, item);
        onItemBound(helper, item, position);
        return helper.getConvertView();
    }

    protected abstract void convert(H helper, final T item);

    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    @Override
    public int getViewTypeCount() {
        // Adds one slot for the loading row; without support, types 0 and 1 give a count of 2.
        return multiItemSupport != null ? multiItemSupport.getViewTypeCount() + 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only real items are enabled; the footer row can't be clicked.
        return position < data.size();
    }

    /**
     * Empty hook that runs after convert for each item row.
     */
    protected void onItemBound(H helper, T item, int position) {
    }

}
