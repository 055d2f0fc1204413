/*
 * Lets the user reorder the shared watchlist app.mZxStockInfos by dragging rows in a
 * DragSortListView. The drop listener changes the shared list in place and refreshes the adapter.
 * onPause writes the whole list as JSON under "zx_data".
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.ZxManageAdapter;

public class ManageZxActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private DragSortListView dragListView;
    private DragSortController dragController;

    private ZxManageAdapter adapter;

    /**
     * These flags are read only in createDragController during initView, so changing them later
     * has no effect on the controller.
     */
    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    public int dragStartMode = 0;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_manage_zx);
    }

    @Override
    protected void initView() {
        titleView = this.findViewById(R.id.tv_title);
        dragListView = this.findViewById(R.id.dslv);

        dragController = createDragController(dragListView);

        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(onDrop);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.ql_title_manage_zx);

        adapter = new ZxManageAdapter(this);
        adapter.setData(app.mZxStockInfos);
        dragListView.setAdapter(adapter);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * Moves the item with remove then add. The target index therefore applies to the shortened
     * list. For example, dragging from 0 to 2 in [A, B, C] gives [B, C, A].
     */
    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                ZxStockInfo item = app.mZxStockInfos.get(from);
                app.mZxStockInfos.remove(from);
                app.mZxStockInfos.add(to, item);
                adapter.setData(app.mZxStockInfos);
            }
        }
    };

    /**
     * Drags start only from the row view with id iv_handle. Removal and the drag start mode come
     * from the public flags above.
     */
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setRemoveEnabled(removeEnabled);
        controller.setDragInitMode(dragStartMode);
        return controller;
    }

    @Override
    public void onClick(View v) {
        // The back view is the only view given this listener, so any click closes the screen.
        finish();
    }
}
