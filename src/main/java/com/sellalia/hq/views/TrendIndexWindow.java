/*
 * A bottom-anchored popup that lists a string array and reports either the tapped row or a cancel
 * tap to a callback. getInstance hands out one shared window, building a new one only when none is
 * held or the held one belongs to another context. The constructor inflates the layout, sets the
 * popup behaviour and wires the list adapter. toggle shows or hides the window; the cancel button
 * and row clicks both dismiss it and drop the shared reference, so the next getInstance builds a
 * new window with fresh items and listener.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.hq.R;
import com.sellalia.utils.DensityUtils;

public class TrendIndexWindow extends PopupWindow implements View.OnClickListener {

    private final Context context;
    private final IOnClickListener listener;
    private final String[] items;
    private MyAdapter adapter;
    /**
     * Shared single window. Only the cancel button or a row click clears it, so a window closed
     * any other way is reused as it is while the same context asks for it.
     */
    private static TrendIndexWindow instance;

    final private ListView listView;

    private TrendIndexWindow(Context context, String[] items, IOnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.technicaindex_picker, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        TextView tvClose = view.findViewById(R.id.tv_cancel);
        listView = view.findViewById(R.id.list);

        tvClose.setOnClickListener(this);
        initListView();// listview的设置
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            if (listener != null) listener.onClickCancel();
            dismiss();
            // Dropping the static reference makes the next getInstance call build a new window
            // instead of returning this dismissed one.
            instance = null;
        }
    }

    /**
     * The arguments are used only when no window exists for this context. While one exists for the
     * same context they are ignored and the old items and listener stay.
     */
    public static TrendIndexWindow getInstance(Context context, String[] items, IOnClickListener listener) {
        // The contexts are compared by reference, so a new context instance always gets a new
        // window, while the same context gets the held window even if other items are passed.
        if (instance == null || instance.context != context) {
            instance = new TrendIndexWindow(context, items, listener);
        }
        return instance;
    }

    // listview的设置
    private void initListView() {
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (listener != null) {
                // The adapter maps rows one-to-one onto the array, so the list position indexes
                // items directly.
                listener.onItemClick(items[position], position);
            }
            dismiss();
            instance = null;
        });
    }

    public void toggle(View parent) {
        if (!this.isShowing()) {
            // Only on API level 21 is the popup raised by the navigation bar height as its y
            // offset; every other version anchors it at offset 0 from the bottom.
            if (Build.VERSION.SDK_INT == 21) {
                this.showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            // Dismissing through toggle keeps the static reference, so a later getInstance with
            // the same context returns this window with its old items and listener.
            this.dismiss();
        }
    }

    public interface IOnClickListener {
        void onItemClick(String item, int position);

        void onClickCancel();
    }
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the array.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A fresh row inflates the item layout and caches its TextView in the tag; a recycled
            // row reads the cached TextView back from its tag and only changes the text.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.technical_item, null);
                viewHolder.textView = view.findViewById(R.id.text1);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(items[position]);
            return view;
        }
    }
    public static final class ViewHolder {
        public TextView textView;
    }

}
