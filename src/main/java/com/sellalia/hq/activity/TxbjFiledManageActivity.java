/*
 * Lets the user reorder the T-quote field list, a list of integer field ids, by dragging rows. The
 * list is loaded from spUtils in initData and reordered in memory by the drop listener. It is
 * saved, with "txbj_is_save" set to true, when the activity is destroyed. initData uses listView,
 * so initView must run before it.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.FiledManageAdapter;

import java.util.List;

public class TxbjFiledManageActivity extends BaseActivity {

    private TextView titleView;
    private DragSortListView listView;
    private List<Integer> filedList;
    private FiledManageAdapter adapter;

    private DragSortController dragController;
    public boolean dragEnabled = true;
    public boolean sortEnabled = true;
    public int dragInitMode = 0;

    /**
     * The item is removed first and then inserted at to, so to refers to the shortened list. For
     * example, [a,b,c,d] with from 0 and to 2 becomes [b,c,a,d]. Dropping an item back on its own
     * row changes nothing.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                int item = filedList.get(from);
                filedList.remove(from);
                filedList.add(to, item);
                // The reordered list is passed to the adapter again so the rows show the new
                // order.
                adapter.setData(filedList);
            }
        }
    };

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        filedList = app.spUtils.loadTxbjFiledArray();
        adapter = new FiledManageAdapter(this);
        adapter.setData(filedList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The current order is saved on every destroy, whether or not it changed.
        super.onDestroy();
        app.spUtils.saveTxbjFiledArray(filedList);
        app.spUtils.putBoolean("txbj_is_save",true);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("T型报价字段管理");
        listView = findViewById(R.id.dslv);
        // One controller serves as both the float-view manager and the touch listener, so dragging
        // is started only from the iv_handle view inside each row.
        dragController = createDragController(listView);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);
        listView.setDropListener(dropListener);

    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragInitMode);
        return controller;
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
