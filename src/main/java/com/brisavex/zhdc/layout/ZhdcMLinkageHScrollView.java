/*
 * A HorizontalScrollView that copies its scroll position onto a linked scroll view. It builds its
 * own content: either a header bar of field-name labels or a vertical list of price rows whose
 * cells are keyed by field id. All content goes into one LinearLayout made on first use, so the
 * first builder called fixes its orientation. The row builders keep their rows between calls,
 * rightViews for forward column order and leftViews for reverse, and reuse, add or remove rows to
 * match the new row count. Scroll linking starts once this view has been touched.
 */
package com.brisavex.zhdc.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.options.R;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.zhdc.ui.bean.ViewBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ZhdcMLinkageHScrollView extends HorizontalScrollView {
	/**
	 * Set to this view by its first touch; until then scroll changes are not forwarded.
	 */
	private ZhdcMLinkageHScrollView menuHsv;
	private OnScrollViewListener scrollViewListener;
	/**
	 * Rows from setRenGurightContent in order, kept for reuse on the next call.
	 */
	private final ArrayList<View> rightViews = new ArrayList<View>();
	/**
	 * Rows from setRenGourightContent, kept apart from rightViews so the two builders don't share
	 * rows.
	 */
	private final ArrayList<View> leftViews = new ArrayList<View>();

	/**
	 * Gets this view's scroll position once linking is active, so it has to be set before the view
	 * is first touched.
	 */
	private HorizontalScrollView linkageScrollView;
	private Context context;
	private LinearLayout contentLayout;

	public ZhdcMLinkageHScrollView(Context context) {
		super(context);
		init(context);
	}

	public ZhdcMLinkageHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ZhdcMLinkageHScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		new MyHandler();
		Executors.newSingleThreadExecutor();
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// After a touch, each scroll change is copied to the linked view and reported to the
		// listener instead of being passed to the superclass.
		if (menuHsv != null && this != linkageScrollView) {
			linkageScrollView.scrollTo(x, y);
			if (scrollViewListener != null)
				scrollViewListener.onScrolled(this, x, y);
		} else {
			super.onScrollChanged(x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		menuHsv = this;
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置被联动的布局对象
	 *
	 * @param horizontalScrollView
	 */
	public void setHorizontalScrollView(
			HorizontalScrollView horizontalScrollView) {
		this.linkageScrollView = horizontalScrollView;
	}

	/**
	 * HorizontalScrollView的滑动监听器
	 *
	 * @param scrollViewListener
	 */
	public void setOnScrollViewListener(
			OnScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setRenGurightLabelBar(List<Integer> showFields) {

		ensureContentLayout(context, LinearLayout.HORIZONTAL);
		// The label container consumes the touches that reach it, so the labels don't react to
		// them.
		contentLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Labels in field order, matching the cell order of setRenGurightContent.
		for (int i = 0; i < showFields.size(); i++) {
			addLabelCell(screenWidth, showFields.get(i));
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setRenGourightLabelBar(List<Integer> showFields) {
		ensureContentLayout(context, LinearLayout.HORIZONTAL);
		contentLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Labels in reverse field order, matching setRenGourightContent.
		for (int i = showFields.size() - 1; i >= 0; --i) {
			addLabelCell(screenWidth, showFields.get(i));
		}
	}

	public void setRenGurightContent(
			CopyOnWriteArrayList<SparseArray<StockItemData>> priceRows,
			List<Integer> showFields, List<StockInfo> stocks,
			OnClickListener addClickListener) {
		// Cells are a fifth of the screen width, the same as addLabelCell, so header and rows line
		// up.
		int windowWidth = ScreenUtils.getScreenWidth(context) / 5;
		ensureContentLayout(context, LinearLayout.VERTICAL);

		int nPos = 0;
		View view;
		StockItemData tempItem;
		// Copies the kept rows before clearing so they can be reused by position.
		ArrayList<View> tempViews = new ArrayList<View>(rightViews);
		rightViews.clear();
		for (SparseArray<StockItemData> row : priceRows) {
			// Same count reuses row n. A larger new count reuses old rows and then inflates. A
			// smaller one reuses row n and, on the first (old − new) passes, removes old rows from
			// the end, e.g. 4 old and 2 new removes rows 3 and 2.
			if (tempViews.size() == priceRows.size()) {
				view = tempViews.get(nPos);
			} else if (tempViews.size() < priceRows.size()) {
				if(tempViews.size()>nPos){
					view = tempViews.get(nPos);
				}else{
					view = LayoutInflater.from(context).inflate(
							R.layout.trade_zhdc_trade_content_item, null, false);
				}
			}else if(tempViews.size()>nPos){
				view = tempViews.get(nPos);
				if(tempViews.size() - priceRows.size() > nPos)
					contentLayout.removeView(tempViews.get(tempViews.size()-(nPos+1)));
			}else{
				nPos++;
				continue;
			}
			LinearLayout llytAddView = (LinearLayout) view
					.findViewById(R.id.llyt_add_view);

			// stocks needs an entry for every row index; the StockInfo tag tells the listener
			// which row was clicked.
			llytAddView.setTag(stocks.get(nPos));
			llytAddView.setOnClickListener(addClickListener);

			// A row that already has cells is refilled in place, child i for field i; an empty row
			// gets new cells appended.
			int size = llytAddView.getChildCount();
			for (int i = 0, length = showFields.size(); i < length; i++) {
			    Integer nColumn = showFields.get(i);
				tempItem = row.get(nColumn);
				 if(size>0){
				 TextView item = (TextView) llytAddView.getChildAt(i);
				 fillCell(tempItem, item);
				 }else
					addCell(tempItem, llytAddView,
							windowWidth);

			}

			// Only rows not taken from the old set are attached to contentLayout.
			if(tempViews.size() == 0){
				contentLayout.addView(view);
			}else if(tempViews.size() < priceRows.size()){
				if(nPos >= tempViews.size()){
					contentLayout.addView(view);
				}
			}
			rightViews.add(view);
			nPos++;
		}
	}

	public void setRenGourightContent(
			CopyOnWriteArrayList<SparseArray<StockItemData>> priceRows,
			final List<Integer> showFields, List<StockInfo> stocks,
			OnClickListener addClickListener) {
		int windowWidth = ScreenUtils.getScreenWidth(context) / 5;
		ensureContentLayout(context, LinearLayout.VERTICAL);

		StockItemData tempItem;

		int nPos = 0;
		View view = null;
		ArrayList<View> tempViews = new ArrayList<View>();
		tempViews.addAll(leftViews);
		leftViews.clear();
		for (SparseArray<StockItemData> row : priceRows) {
			// Same reuse, add and remove rule as setRenGurightContent, applied to leftViews.
			if (tempViews.size() == priceRows.size()) {
				view = tempViews.get(nPos);
			}else if (tempViews.size() < priceRows.size()) {
				if(tempViews.size()>nPos){
					view = tempViews.get(nPos);
				}else{
					view = LayoutInflater.from(context).inflate(
							R.layout.trade_zhdc_trade_content_item, null, false);
				}
			}else if(tempViews.size()>nPos){
				view = tempViews.get(nPos);
				if(tempViews.size() - priceRows.size() > nPos)
					contentLayout.removeView(tempViews.get(tempViews.size()-(nPos+1)));
			}
			if(view != null){

			LinearLayout llytAddView = (LinearLayout) view
					.findViewById(R.id.llyt_add_view);

			llytAddView.setTag(stocks.get(nPos));
			llytAddView.setOnClickListener(addClickListener);

			int size = llytAddView.getChildCount();
			// columns are filled in reverse order, children from the first one
			int childIndex = 0;
			// e.g. fields [5, 7, 9] fill children 0, 1 and 2 with the cells for 9, 7 and 5.
			for (int i = showFields.size() - 1; i >= 0; --i) {
				Integer nColumn = showFields.get(i);
				tempItem = row.get(nColumn);
				if (size > 0) {
					TextView item = (TextView) llytAddView.getChildAt(childIndex);
					fillCell(tempItem, item);
				}else
					addCell(tempItem, llytAddView, windowWidth);
				childIndex++;
			}
			if(tempViews.size() == 0){
				contentLayout.addView(view);
			}else if(tempViews.size() < priceRows.size()){
				if(nPos >= tempViews.size()){
					contentLayout.addView(view);
				}
			}
			leftViews.add(view);
			}
			nPos++;
		}
	}

	private void addLabelCell(int windowWidth, int nColumn) {
			// Callers pass the full screen width, and dividing by five here makes labels as wide
			// as the row cells.
			windowWidth /= 5;
		TextView item = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		item.setLayoutParams(lp);
		item.setGravity(Gravity.CENTER);
			// Label text is the name FiledToName gives for the field id.
			item.setText(FiledToName.byFiledIdGetName(nColumn));
		TextSizeUtils.setTextSize(item, getContext(), R.dimen.page_center_list_control_size);
		item.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
		item.setBackgroundColor(getResources().getColor(
				R.color.ql_txbj_put_filed_bg));
		contentLayout.addView(item);
	}

	/**
	 * A null item, or a failure while setting its text or colour, shows "----"; fillCell follows
	 * the same rule.
	 */
	private void addCell(StockItemData cellItem, LinearLayout llytAddView,
			int windowWidth) {
		TextView item = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		item.setLayoutParams(lp);
		item.setGravity(Gravity.CENTER);
		if (cellItem != null) {
			try {
				item.setText(cellItem.stockItem);
				item.setTextColor(cellItem.colorId);
			} catch (Exception e) {
				item.setText("----");
			}
		} else
			item.setText("----");

		TextSizeUtils.setTextSize(item, context, com.sellalia.R.dimen.page_center_list_control_size);
		llytAddView.addView(item);
	}

	/**
	 * Rewrites an existing cell in place and applies the text size again on each fill.
	 */
	private void fillCell(StockItemData cellItem, TextView item) {
		if (cellItem != null) {
			try {
				item.setText(cellItem.stockItem);
				item.setTextColor(cellItem.colorId);
			} catch (Exception e) {
				item.setText("----");
			}
		} else
			item.setText("----");
		TextSizeUtils.setTextSize(item, getContext(), R.dimen.page_center_list_control_size);
	}

	/**
	 * 实现HorizontalScrollView滑动监听的回调接口
	 *
	 *
	 */
	public interface OnScrollViewListener {
		/**
		 * 回调方法， 返回滑动的x y 坐标
		 *
		 * @param scrollView
		 * @param x
		 * @param y
		 */
		public void onScrolled(HorizontalScrollView scrollView, int x, int y);
	}

	/**
	 * 确保保证此组件下的内容布局
	 *
	 * @param context
	 */
	private void ensureContentLayout(Context context, int orientation) {
		// Only the first call creates the container, so later orientation arguments have no
		// effect.
		if (contentLayout == null) {
			contentLayout = new LinearLayout(context);
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
			contentLayout.setOrientation(orientation);
			// A HorizontalScrollView holds one direct child, so every label or row goes into this
			// container.
			ZhdcMLinkageHScrollView.this.addView(contentLayout);
		}

	}

	/**
	 * Runs on the thread whose Looper it was built on. Message 1 binds a prepared row from the
	 * ViewBean and attaches it if it is new; message 2 removes the given view from the content.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nPos = msg.what;
			ViewBean vb = (ViewBean) msg.obj;
			// state is used as the row index, startIndex as the previous row count and endIndex as
			// the new count, with the same attach rule as the row builders.
			int nActualPos = vb.state;
			int priceSize = vb.endIndex;
			int preSize = vb.startIndex;
			List<Integer> fieldsss = vb.positions;
			List<StockInfo> stockInfos = vb.stocks;
			View view = vb.view;
			OnClickListener addClickListener = vb.clickListener;
			SparseArray<StockItemData> mStockItemDatas = vb.stockData;
			List<View> itemViews = vb.views;
			int windowWidth;
			switch (nPos) {
			case 1:
				StockItemData tempItem;
				LinearLayout llytAddView = (LinearLayout) view
						.findViewById(R.id.llyt_add_view);

				llytAddView.setTag(stockInfos.get(nActualPos));
				llytAddView.setOnClickListener(addClickListener);

				 int size = llytAddView.getChildCount();
				for (int i = 0, length = fieldsss.size(); i < length; i++) {
					tempItem = mStockItemDatas.get(fieldsss.get(i));
					if (size > 0) {
						TextView item = (TextView) llytAddView.getChildAt(i);
						fillCell(tempItem, item);
					} else {
						windowWidth = ScreenUtils.getScreenWidth(context) / 5;

						addCell(tempItem, llytAddView, windowWidth);
					}
				}

				if(preSize == 0){
					contentLayout.addView(view);
				}else if(preSize < priceSize){
					if(nActualPos >= preSize){
						contentLayout.addView(view);
					}
				}
				itemViews.add(view);

				break;
			case 2:
				contentLayout.removeView(view);
				break;
			}
		}
	}
}
