/*
 * Lets rows choose their view type and layout from position and item.
 */
package com.sellalia.common.adapter;

public interface MultiItemTypeSupport<T> {
    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getItemLayoutId(int position, T t);
}
