package com.sellalia.widgetmodle.scorllpicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.widgetmodle.scorllpicker.provider.ADefaultItemViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a ScrollPickerView: the items, with blank rows before and after them so that the
 * first and the last item can stand in the middle row. Made with ScrollPickerAdapterBuilder.
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<ScrollPickerAdapter.ViewHolder> {

    public interface OnScrollListener<T> {
        void onScrolled(View itemView, T data, int position);
    }

    public interface OnClickListener<T> {
        void onClick(View itemView, T data);
    }

    private final List<T> rows = new ArrayList<>();
    private int selectedPosition;
    private int visibleItemCount = 3;
    private int dividerColor = Color.LTGRAY;
    private boolean loopEnabled;
    private ADefaultItemViewProvider<T> itemViewProvider;
    private OnScrollListener<T> onScrollListener;
    private OnClickListener<T> onClickListener;

    private ScrollPickerAdapter() {
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * The number of blank rows before the first item.
     */
    public int getBlankCount() {
        return visibleItemCount / 2;
    }

    /**
     * Called by the picker when the row at adapterPosition settles in the middle.
     */
    public void onSelected(View itemView, int adapterPosition) {
        int position = adapterPosition - getBlankCount();
        T data = rows.get(adapterPosition);
        if (data == null) {
            return;
        }
        selectedPosition = position;
        if (onScrollListener != null) {
            onScrollListener.onScrolled(itemView, data, position);
        }
    }

    public void updateView(View itemView, boolean isSelected) {
        itemViewProvider.updateView(itemView, isSelected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(itemViewProvider.onCreateView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T data = rows.get(position);
        itemViewProvider.onBindView(holder.itemView, data);
        holder.itemView.setOnClickListener(data == null || onClickListener == null ? null
                : v -> onClickListener.onClick(v, data));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ScrollPickerAdapterBuilder<T> {
        private final ScrollPickerAdapter<T> adapter = new ScrollPickerAdapter<>();
        private List<T> dataList = new ArrayList<>();

        public ScrollPickerAdapterBuilder(Context context) {
        }

        public ScrollPickerAdapterBuilder<T> setDataList(List<T> dataList) {
            this.dataList = dataList;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setSelectedPosition(int selectedPosition) {
            adapter.selectedPosition = selectedPosition;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setVisibleItemCount(int visibleItemCount) {
            adapter.visibleItemCount = visibleItemCount;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setDividerColor(String color) {
            adapter.dividerColor = Color.parseColor(color);
            return this;
        }

        /**
         * Kept for pickers that wrap around; the rows here always end at the last item.
         */
        public ScrollPickerAdapterBuilder<T> setLoopEnabled(boolean loopEnabled) {
            adapter.loopEnabled = loopEnabled;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setItemViewProvider(ADefaultItemViewProvider<T> provider) {
            adapter.itemViewProvider = provider;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setOnScrollListener(OnScrollListener<T> listener) {
            adapter.onScrollListener = listener;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setOnClickListener(OnClickListener<T> listener) {
            adapter.onClickListener = listener;
            return this;
        }

        public ScrollPickerAdapter<T> build() {
            adapter.rows.clear();
            for (int i = 0; i < adapter.getBlankCount(); i++) {
                adapter.rows.add(null);
            }
            adapter.rows.addAll(dataList);
            for (int i = 0; i < adapter.getBlankCount(); i++) {
                adapter.rows.add(null);
            }
            adapter.selectedPosition = Math.max(0, Math.min(adapter.selectedPosition, dataList.size() - 1));
            return adapter;
        }
    }
}
