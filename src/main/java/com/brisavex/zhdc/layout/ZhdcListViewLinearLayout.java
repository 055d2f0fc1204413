/*
 * Shows a list of price items as inflated rows stacked in this layout, reusing row views from the
 * previous call rather than rebuilding them. Each setZXJleftContent call compares the new item
 * count with the rows kept in itemViews, removes or adds rows to match, and then binds text,
 * colours and two checkboxes per row. The checkboxes are also collected in row order into
 * buyCheckBoxes and sellCheckBoxes, and each one reports to the given listener with its row index
 * as tag.
 */
package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockItemData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZhdcListViewLinearLayout extends LinearLayout {
	static final String TAG = ZhdcListViewLinearLayout.class.getSimpleName();

	private Context context;
	/**
	 * Rebuilt in row order on each call, so index n matches the checkbox tag n.
	 */
	private List<CheckBox> buyCheckBoxes = new ArrayList<CheckBox>();
	private List<CheckBox> sellCheckBoxes = new ArrayList<CheckBox>();
	/**
	 * Row views bound on the last call; the next call reuses them by position.
	 */
	private List<View> itemViews = new ArrayList<View>();

	public ZhdcListViewLinearLayout(Context context) {
		super(context);
		setContext(context);
	}

	public ZhdcListViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public ZhdcListViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public void setZXJleftContent(CopyOnWriteArrayList<StockItemData> mZxjDatas, OnClickListener clickListener, int viewMode, int selectZXJIndex) {
		try {
			// Snapshots the previous rows before the lists are cleared, so they can still be
			// reused.
			ArrayList<View> tempViews = new ArrayList<View>();
			tempViews.addAll(itemViews);
			buyCheckBoxes.clear();
			sellCheckBoxes.clear();
			itemViews.clear();
			Iterator<StockItemData> it = mZxjDatas.iterator();
			View view;
			int nIndex = 0;
			while(it.hasNext()){
				StockItemData item = it.next();
				// A fresh row is inflated on every pass and dropped when an old row is reused
				// instead.
				view = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_zxj_item, null, false);
				// Same count reuses row n. More old rows reuses row n and, on the first (old −
				// new) passes, removes old rows from the end, e.g. 5 old and 3 new removes rows 4
				// and 3. Fewer old rows reuses them, then inflated rows fill the rest.
				if(tempViews.size() == mZxjDatas.size()){
					view = tempViews.get(nIndex);
				}else if(tempViews.size() > mZxjDatas.size()){
					view = tempViews.get(nIndex);
					if(tempViews.size() - mZxjDatas.size()> nIndex)
						removeView(tempViews.get(tempViews.size() - (nIndex + 1)));
				}else if(tempViews.size() < mZxjDatas.size()){
					if(nIndex < tempViews.size()){
						view = tempViews.get(nIndex);
					}
				}
				LinearLayout lltZxj = (LinearLayout) view.findViewById(R.id.lt_zxj);
				TextView tvZxj = (TextView) view.findViewById(R.id.tv_zxj);
				lltZxj.setBackgroundColor(item.bgColorId);
				tvZxj.setText(item.stockItem);
				tvZxj.setTextColor(item.colorId);
				L.i(TAG, item.stockItem);
				CheckBox cbClickSell = (CheckBox) view.findViewById(R.id.cb_click_sell);
				CheckBox cbClickBuy = (CheckBox) view.findViewById(R.id.cb_rg_click_buy);
				// Here mode 1 hides the sell box and mode 2 shows both; other values leave
				// whatever visibility a reused row had.
				if(viewMode == 1 ){
					cbClickSell.setVisibility(View.GONE);
				}else if(viewMode == 2){
					cbClickSell.setVisibility(View.VISIBLE);
					cbClickBuy.setVisibility(View.VISIBLE);
				}
				sellCheckBoxes.add(cbClickSell);
				buyCheckBoxes.add(cbClickBuy);
				// -1 keeps each item's own flag; any other index checks only that row, and an
				// index past the end checks none.
				if(selectZXJIndex == -1){
					boolean defa = item.isDefaultSelection;
					cbClickSell.setChecked(item.isDefaultSelection);
					cbClickBuy.setChecked(item.isDefaultSelection);
				}else{
					if(nIndex == selectZXJIndex){
						cbClickSell.setChecked(true);
						cbClickBuy.setChecked(true);
					}else{
						cbClickSell.setChecked(false);
						cbClickBuy.setChecked(false);
					}
				}
				cbClickSell.setTag(nIndex);
				cbClickBuy.setTag(nIndex);
				cbClickSell.setOnClickListener(clickListener);
				cbClickBuy.setOnClickListener(clickListener);
				// Only newly inflated rows are attached, since reused rows are already children of
				// this layout.
				if(tempViews.size() == 0){
					addView(view);
				}else if(tempViews.size() < mZxjDatas.size()){
					if(nIndex >= tempViews.size())
						addView(view);
				}
				itemViews.add(view);
				nIndex++;
			}
		} catch (Exception e) {
			L.e(e.getMessage());
		}

	}

}
