/*
 * Lets the user reorder the saved contract quote field ids by dragging rows. initData loads the
 * list from spUtils into FiledManageAdapter, the drop listener moves an id within that same list
 * and refreshes the adapter, and onDestroy writes the order back and sets the hybj_is_save flag.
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

/**
 * 合约报价--字段管理
 */

public class HybjFiledManageActivity extends BaseActivity {
    private TextView titleView;
    private DragSortListView dragListView;
    private FiledManageAdapter adapter;
    private List<Integer> filedIds;

    private DragSortController dragController;
    /**
     * Read by initView and createDragController when they set up the list, so changing these later
     * has no effect on the current screen.
     */
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    public int removeMode = 0;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initParams() {

    }


    @Override
    protected void initData() {
        // This one list object is edited by drops and saved in onDestroy.
        filedIds = app.spUtils.loadHybjFiledArray();
        adapter = new FiledManageAdapter(this);
        adapter.setData(filedIds);
        dragListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving in onDestroy keeps the new order however the screen is closed.
        app.spUtils.saveHybjFiledArray(filedIds);
        app.spUtils.putBoolean("hybj_is_save", true);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("\u5408\u7ea6\u62a5\u4ef7\u5b57\u6bb5\u7ba1\u7406");
        dragListView = (DragSortListView) findViewById(R.id.dslv);
        // One controller serves as both float view manager and touch listener; dragging starts
        // only from a row's iv_handle view.
        dragController = createDragController(dragListView);
        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);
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

    public DragSortController createDragController(DragSortListView listView) {
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setSortEnabled(sortEnabled);
        controller.setRemoveMode(removeMode);
        return controller;
    }


    @Override
    public void onReceiveMessage(Message msg) {

    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping in place changes nothing; otherwise the id is removed and inserted at to,
            // so ids [a, b, c] with from 0 and to 2 become [b, c, a].
            if (from != to) {
                int filedId = filedIds.get(from);
                filedIds.remove(from);
                filedIds.add(to, filedId);
                adapter.setData(filedIds);
            }
        }
    };
}
