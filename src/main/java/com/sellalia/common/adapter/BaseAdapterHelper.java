package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one inflated row, its layout id and a per-id view cache. The helper is stored as the row's
 * plain tag.
 */
public class BaseAdapterHelper {
    private int position;
    private final SparseArray<View> views;
    private final View convertView;
    public int layoutId;

    /**
     * Inflated against parent for layout params but not attached; the list attaches the returned
     * view.
     */
    protected BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.layoutId = layoutId;

        this.views = new SparseArray<View>();
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Stored as the untagged value, which obtain() reads back with getTag().
        this.convertView.setTag(this);
    }

    /**
     * This method is the only entry point to get a BaseAdapterHelper.
     *
     * @param context   The current context.
     * @param convertView The convertView arg passed to the getView() method.
     * @param parent    The parent arg passed to the getView() method.
     * @param layoutId  The layout id of the item.
     * @param position  The position of the item in the list.
     * @return A new or recycled BaseAdapterHelper for the item.
     */
    static BaseAdapterHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        } else {
            // convertView must come from this class so that its plain tag is a BaseAdapterHelper.
            BaseAdapterHelper holder = (BaseAdapterHelper) convertView.getTag();
            // A recycled row built for another layout cannot show this item. Example: a helper
            // built with layout A is offered for a position needing layout B, so a new row for B
            // is inflated.
            if (holder.layoutId != layoutId) {
                return new BaseAdapterHelper(context, parent, layoutId, position);
            }
            holder.position = position;
            return holder;
        }
    }

    /**
     * The method should be called for each bind view of the item in the adapter getView method
     *
     * @param item The current item.
     */
    public void setItem(Object item) {

    }


    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param text   The text to put in the text view.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setText(int viewId, String text) {
        TextView view = findViewCached(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Will set the text and the text size of a TextView.
     *
     * @param viewId The view id.
     * @param text   The text to put in the text view.
     * @param size   The text size in dip.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTextAndSize(int viewId, String text, int size) {
        TextView view = findViewCached(viewId);
        view.setText(text);
        // Size is in dip, so it scales with screen density. Example: 14 on a density 2.0 screen
        // renders at 28 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    /**
     * Will set the text of a TextView with a text size of 10dip.
     *
     * @param viewId The view id.
     * @param text   The text to put in the text view.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTextWithSize(int viewId, String text) {
        TextView view = findViewCached(viewId);
        view.setText(text);
        // Fixed at 10 dip. Because the unit is DIP, not SP, the user's font scale is not applied.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
        return this;
    }

    /**
     * Will set the color of a TextView.
     *
     * @param viewId    The view id.
     * @param textColor The text color (not a resource id).
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = findViewCached(viewId);
        // textColor is an ARGB value; a resource id passed here would be read as a color.
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The BaseAdapterHelper for chaining.
     */
    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = findViewCached(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Set the visibility of a view.
     *
     * @param viewId  A View id.
     * @param visible True for VISIBLE, false for GONE.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = findViewCached(viewId);
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Retrieve the current index of the item in the adapter.
     *
     * @return The index of the item.
     */
    public int getPosition() {
        // position is set only by the constructor and obtain(), so -1 appears only when a caller
        // passes it.
        if (position == -1)
            throw new IllegalStateException("Use BaseAdapterHelper constructor " +
                    "with position if you need to retrieve the position.");
        return position;
    }

    /**
     * Retrieve the convertView
     *
     * @return The convertView of the item
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * Retrieves the view with the given id inside the item layout.
     *
     * @param viewId The view id.
     * @param <T>    The type of the retrieved View.
     * @return The view corresponding to the id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Unchecked cast. Requesting the wrong View subtype throws ClassCastException at the
        // caller's assignment.
        return (T) findViewCached(viewId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewCached(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Searches this row only. An id absent from the layout caches null, and get() then
            // returns null again, so the search repeats.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

}
