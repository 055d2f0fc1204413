/*
 * Feeds a ListView from one of two data sets, chosen by viewMode. In modes 0 and 1, each row is a
 * SparseArray of cells keyed by column id, paired by position with a StockInfo. In modes 2 and 3,
 * each row is a single StockItemData shown with checkboxes. setRows and setItems replace the held
 * data and trigger a redraw. getView inflates the layout fixed by the constructor and hands the
 * row to the binder for the current mode, and every click goes to the single listener given at
 * construction.
 */
package com.brisavex.zhdc.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.options.R;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZhdcAdapter extends BaseAdapter {
	// 0 and 1 show rows of columns, 2 and 3 show the checkable price list
	public int viewMode;

    /**
     * Row keys for modes 0 and 1; entry i becomes the tag of row i, so it must line up index for
     * index with rowSparseItems.
     */
    private List<StockInfo> stockInfos = new ArrayList<>();
    /**
     * Price list for modes 2 and 3; selectItem writes isDefaultSelection straight onto these
     * elements.
     */
    private CopyOnWriteArrayList<StockItemData> stockItems = new CopyOnWriteArrayList<>();
    /**
     * One SparseArray per row in modes 0 and 1, mapping a column id to its cell; getCount uses the
     * size of this list in those modes.
     */
    private CopyOnWriteArrayList<SparseArray<StockItemData>> rowSparseItems = new CopyOnWriteArrayList<>();
    private int layoutId;
    /**
     * Column ids in display order; only the four-argument constructor sets it, so modes 0 and 1
     * need that constructor.
     */
    private List<Integer> columnIndexes;
    /**
     * Each cell is one fifth of the screen width, e.g. a 1080 px screen gives 216 px cells.
     */
    private int columnWidth;
    private Activity activity;
    private OnClickListener clickListener;


	public ZhdcAdapter(Activity activity, int viewMode,
			List<Integer> columnIndexes, OnClickListener clickListener) {
		super();
		this.viewMode = viewMode;
		this.columnIndexes = columnIndexes;
		this.activity = activity;
		this.layoutId = R.layout.trade_zhdc_trade_content_item;
		this.columnWidth = ScreenUtils.getScreenWidth(activity) / 5;
        this.clickListener = clickListener;
	}

	/**
	 * Uses the price-list row layout and leaves columnIndexes unset, so it suits modes 2 and 3.
	 */
	public ZhdcAdapter(Activity activity, int viewMode,
			OnClickListener clickListener) {
		super();
		this.viewMode = viewMode;
		this.activity = activity;
        this.layoutId = R.layout.trade_zhdc_trade_zxj_item;
		this.columnWidth = ScreenUtils.getScreenWidth(activity) / 5;
        this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// Any viewMode outside 0 to 3 gives an empty list.
		switch (viewMode) {
		case 2:
		case 3:
			return stockItems.size();
		case 0:
		case 1:
			return rowSparseItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		switch (viewMode) {
		case 2:
		case 3:
			return stockItems.get(position);
		case 0:
		case 1:
			// In the row modes the item is the row's StockInfo, not its SparseArray of cells.
			return stockInfos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(layoutId, parent,
					false);
		}
		// Mode 0 lays columns out right to left and mode 1 left to right; modes 2 and 3 share the
		// checkbox binder.
		switch (viewMode) {
		case 2:
		case 3:
			bindCheckRow(position, view);
			break;
		case 0:
			bindRow(position,view);
			break;
		case 1:
			bindAddViewRow(position, view);
			break;
		}
		return view;
	}

	public void setItems(CopyOnWriteArrayList<StockItemData> stockItems) {
		// Clearing first means a null argument leaves an empty list rather than the previous rows.
		this.stockItems.clear();
		if(stockItems!=null)
			this.stockItems.addAll(stockItems);
		this.notifyDataSetChanged();
	}

	public void setRows(List<StockInfo> stockInfos, CopyOnWriteArrayList<SparseArray<StockItemData>> rowItems) {
		// Both lists are replaced together because row i of one pairs with row i of the other.
		this.stockInfos.clear();
		rowSparseItems.clear();
		if (stockInfos != null)
			this.stockInfos.addAll(stockInfos);
		if (rowItems != null)
			rowSparseItems.addAll(rowItems);
		this.notifyDataSetChanged();
	}

	private void bindRow(int position, View view) {
		LinearLayout llytAddView = (LinearLayout) ViewHolderUtils.get(view,
				R.id.llyt_add_view);

		SparseArray<StockItemData> rowItem = rowSparseItems.get(position);
		int count = llytAddView.getChildCount();
		// Recycled views still hold the previous row's cells, so all cells are dropped and rebuilt
		// on each bind.
		llytAddView.removeAllViews();
		// Walks columnIndexes backwards, so ids [5, 7, 9] show the cells for 9, 7 and 5 from left
		// to right; a column the row lacks shows "----".
		for (int i = columnIndexes.size() - 1; i >= 0; --i) {
				addCell(rowItem.get(columnIndexes.get(i)), llytAddView,
						columnWidth);
		}
		// The row's StockInfo rides on the container tag so the shared listener can tell which
		// stock was clicked.
		llytAddView.setTag(stockInfos.get(position));
		llytAddView.setOnClickListener(clickListener);
	}

	private void bindCheckRow(int position, View view) {
		StockItemData item = stockItems.get(position);
		LinearLayout lltZxj = (LinearLayout) ViewHolderUtils.get(view,
				R.id.lt_zxj);
		TextView tvZxj = (TextView) ViewHolderUtils.get(view, R.id.tv_zxj);
		lltZxj.setBackgroundColor(item.bgColorId);
		tvZxj.setText(item.stockItem);
		tvZxj.setTextColor(item.colorId);
		CheckBox cbClickSell = (CheckBox) ViewHolderUtils.get(view,
				R.id.cb_click_sell);
		CheckBox cbClickBuy = (CheckBox) ViewHolderUtils.get(view,
				R.id.cb_rg_click_buy);
		// Mode 2 hides the sell box; mode 3 sets both boxes visible again, which undoes a hide
		// left on a recycled view if viewMode changed.
		if (viewMode == 2) {
			cbClickSell.setVisibility(View.GONE);
		} else if (viewMode == 3) {
			cbClickSell.setVisibility(View.VISIBLE);
			cbClickBuy.setVisibility(View.VISIBLE);
		}

		// Both boxes mirror the item's one selection flag, and the position tag tells the listener
		// which row they belong to.
		cbClickSell.setChecked(item.isDefaultSelection);
		cbClickBuy.setChecked(item.isDefaultSelection);
		cbClickSell.setTag(position);
		cbClickBuy.setTag(position);
		cbClickSell.setOnClickListener(clickListener);
		cbClickBuy.setOnClickListener(clickListener);
	}

	private void bindAddViewRow(int position, View view) {
		LinearLayout llytAddView = (LinearLayout) ViewHolderUtils.get(view,
				R.id.llyt_add_view);
		SparseArray<StockItemData> rowItem = rowSparseItems.get(position);

		llytAddView.removeAllViews();
		int count = llytAddView.getChildCount();
		llytAddView.removeAllViews();
		// Same cell building as bindRow, but in list order, so ids [5, 7, 9] read 5, 7, 9.
		for (Integer i : columnIndexes) {
				addCell(rowItem.get(i), llytAddView, columnWidth);
		}
		llytAddView.setTag(stockInfos.get(position));
		llytAddView.setOnClickListener(clickListener);
	}


	/**
	 * Creates one centred TextView of the given width and appends it; a null item, or a failure
	 * while setting its text or colour, leaves the "----" placeholder.
	 */
	private void addCell(StockItemData stockItemData, LinearLayout llytAddView,
			int windowWidth) {
		TextView item = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		item.setLayoutParams(lp);
		item.setGravity(Gravity.CENTER);
		if (stockItemData != null) {
			try {
				item.setText(stockItemData.stockItem);
				item.setTextColor(stockItemData.colorId);
			} catch (Exception e) {
				item.setText("----");
			}
		} else
			item.setText("----");
		 TextSizeUtils.setTextSize(item, activity, R.dimen.page_center_list_control_size);
		llytAddView.addView(item);
	}


	/**
	 * 选中某一value;
	 * 
	 * @param selectPosition
	 */
	public void selectItem(int selectPosition) {
		// Marks only the item at selectPosition and clears the rest, e.g. position 2 of 4 gives
		// false, false, true, false; an out-of-range position clears them all.
		int i = 0;
		for (StockItemData item : stockItems) {
			if (i == selectPosition) {
				item.isDefaultSelection = true;
			} else
				item.isDefaultSelection = false;
			i++;
		}
		this.notifyDataSetChanged();
	}

}
