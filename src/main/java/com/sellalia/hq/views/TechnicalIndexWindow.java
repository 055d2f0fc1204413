package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sellalia.hq.R;

/**
 * Bottom popup listing the technical indicators. A row tap reports the indicator's name and index,
 * the cancel button reports the cancel; either closes the window.
 */
public class TechnicalIndexWindow extends PopupWindow {

    private TechnicalIndexWindow(Context context, final String[] items, final IOnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.technicaindex_picker, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        setAnimationStyle(android.R.style.Animation_Dialog);

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            listener.onClickCancel();
            dismiss();
        });
        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.technical_item, R.id.text1, items));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            listener.onChoice(items[position], position);
            dismiss();
        });
    }

    public static TechnicalIndexWindow create(Context context, String[] items, IOnClickListener listener) {
        return new TechnicalIndexWindow(context, items, listener);
    }

    public void showAt(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface IOnClickListener {
        void onChoice(String msg, int index);

        void onClickCancel();
    }
}
