/*
 * A single-choice list dialog: setData supplies the items, starting index and listener, setTitle
 * the optional title, and both must be called before the dialog is created because onCreate reads
 * them. Tapping a row moves the radio mark, and the confirm button dismisses the dialog and
 * reports the chosen item and index.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;

import java.util.List;

public class SingleChoiceDialog extends Dialog implements View.OnClickListener {

    private Button confirmButton;
    private ListView listView;
    private TextView titleView;

    private String title;
    private List<String> items;
    private int selectedIndex;
    private String selectedItem;

    private QuickAdapter<String> adapter = null;
    private Context context;

    public SingleChoiceDialog(Context context) {
        super(context);
        // Requested in the constructor, before onCreate sets the content view, which is when
        // Android requires it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    private IOnClickListener listener;

    public interface IOnClickListener {

        void onSelected(String item, int selectedIndex);

    }

    @Override
    public void onClick(View v) {
        // Reports selectedItem and selectedIndex as last set by setData or a row tap.
        this.dismiss();
        listener.onSelected(selectedItem, selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ql_dialog_singlechoice);
        initViews();
        titleView.setText(title);
        // An empty or null title hides the title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else titleView.setVisibility(View.VISIBLE);
        adapter = new QuickAdapter<String>(context, R.layout.ql_dialog_singlechoise_itme) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                // The adapter redraws every row on notifyDataSetChanged, so only the row whose
                // position equals selectedIndex shows the "on" radio image.
                if (selectedIndex == helper.getPosition()) {
                    helper.setImageResource(R.id.iv_choise, R.mipmap.ql_btn_radio_on_pressed);
                } else {
                    helper.setImageResource(R.id.iv_choise, R.mipmap.ql_btn_radio_off_pressed);
                }
                helper.setText(R.id.tv_msg, item);
            }
        };
        listView.setAdapter(adapter);
        adapter.addData(items);
        // Scrolls so the initially selected row is visible.
        listView.setSelection(selectedIndex);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Updates the selection and redraws the list so the radio marks move to the tapped
            // row.
            selectedIndex = position;
            selectedItem = items.get(position);
            adapter.notifyDataSetChanged();
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_chose);
        findViewById(R.id.divider_line);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    public void setData(List<String> items, int selectedIndex, IOnClickListener listener) {
        this.selectedIndex = selectedIndex;
        // selectedIndex must be a valid index into items, since the item is looked up here
        // immediately.
        this.selectedItem = items.get(selectedIndex);
        this.items = items;
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
