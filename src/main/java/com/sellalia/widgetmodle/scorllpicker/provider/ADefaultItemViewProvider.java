package com.sellalia.widgetmodle.scorllpicker.provider;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.widgetmodle.scorllpicker.view.ScrollPickerView;

/**
 * Rows of a scroll picker: one line of text (getText of the row's item), dark and larger in the
 * selected middle row, grey in the others.
 */
public abstract class ADefaultItemViewProvider<T> {

    public abstract String getText(T data);

    public View onCreateView(ViewGroup parent) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScrollPickerView.itemHeight(parent.getContext())));
        return textView;
    }

    public void onBindView(View view, T data) {
        ((TextView) view).setText(getText(data));
        updateView(view, false);
    }

    public void updateView(View itemView, boolean isSelected) {
        TextView textView = (TextView) itemView;
        textView.setTextColor(isSelected ? 0xFF222222 : 0xFF999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 17 : 15);
    }
}
