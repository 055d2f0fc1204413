/*
 * Shows a bottom popup with a wheel of bank names and, when OK is pressed, passes the chosen
 * BankDataInfo to OnSelectStockListener. The constructor inflates the picker layout and wires the
 * buttons. loadBankNames then filters the given list into two parallel lists: bankNames feeds the
 * wheel and shownBanks is used for lookup, so a wheel index points to the same position in both.
 * onChanged keeps selectedIndex in step with the wheel, and onClick reads it. getInstance caches
 * one instance statically, so later calls reuse the first context, list and title until release
 * clears the cache.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class BankPickerWindow extends PopupWindow
		implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Cached popup returned by getInstance; while it is set, the arguments of later getInstance
	 * calls are ignored.
	 */
	private static BankPickerWindow instance;
	/**
	 * Gate for release: while false, release leaves the cached instance in place.
	 */
	private static boolean reuseEnabled = true;

	private WheelView wheelView;
	private StockTextAdapter adapter;
	private OnSelectStockListener selectListener;
	/**
	 * Wheel position of the current choice; it starts at 0, which matches the wheel's initial
	 * item.
	 */
	private int selectedIndex = 0;

	private List<BankDataInfo> bankList = new ArrayList<>();

	private ArrayList<String> bankNames = new ArrayList<>();

	/**
	 * Parallel to bankNames: entry i is the bank whose name is entry i of bankNames, so a wheel
	 * index still finds the right object after null or nameless entries are skipped.
	 */
	private List<BankDataInfo> shownBanks = new ArrayList<>();

	private Context context;
	private View contentView;

	private BankPickerWindow(Context context, List<BankDataInfo> bankList, String title) {
		this.context = context;
		this.bankList = bankList;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.ql_view_market_picker, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xff888888));
		setAnimationStyle(android.R.style.Animation_Dialog);
		update();
		contentView.findViewById(R.id.btnOk).setOnClickListener(this);
		contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText(StringUtils.isEmpty(title)?"":title);
		wheelView = (WheelView) contentView.findViewById(R.id.wheel);

		// The adapter is filled before the wheel's current item is set. With an empty or fully
		// filtered list, the wheel has no items.
		loadBankNames();
		wheelView.setVisibleItems(3);
		wheelView.setCurrentItem(0);
		wheelView.addChangingListener(this);
	}

	public static BankPickerWindow getInstance(Context context, List<BankDataInfo> bankList, String title) {
		if (instance == null) instance = new BankPickerWindow(context, bankList, title);
		return instance;
	}

	/**
	 * Drops the cached instance only while reuse is enabled, then disables reuse, so a second call
	 * does nothing until setReuseEnabled(true).
	 */
	public static void release() {
		if (reuseEnabled) {
			instance = null;
			reuseEnabled = false;
		}
	}

	@Override
	public void onClick(View view) {
		// The size check covers an empty list, where selectedIndex 0 has no bank. Both Cancel and
		// OK dismiss the popup.
		if (view.getId() == R.id.btnOk && selectListener != null && selectedIndex < shownBanks.size()) {
			selectListener.onSelected(shownBanks.get(selectedIndex));
		}
		dismiss();
	}

	public static void setReuseEnabled(boolean reuse) {
		reuseEnabled = reuse;
	}

	/**
	 * Moves the wheel to the first name equal to bankName. TextUtils.equals treats two nulls as
	 * equal, and an unknown name leaves the wheel where it was.
	 */
	public void selectItem(String bankName){
		int index = 0;
		for (String item : bankNames){
			if (TextUtils.equals(item, bankName)){
				wheelView.setCurrentItem(index);
				return;
			}
			index++;
		}
	}

	private void loadBankNames() {
		bankNames.clear();
		shownBanks.clear();
		for (BankDataInfo bankInfo : bankList) {
			// Skips null entries and empty names; for example, [A, null, B] gives names A and B at
			// indexes 0 and 1 in both lists.
			if (bankInfo != null && !StringUtils.isEmpty(bankInfo.yhname)) {
				bankNames.add(bankInfo.yhname);
				shownBanks.add(bankInfo);
			}
		}
		adapter = new StockTextAdapter(context,
				bankNames, 0, 20, 16);
		wheelView.setViewAdapter(adapter);
	}

	public void togglePopup(View anchor) {
		if (!isShowing()) {
			// On API 21 only, the popup is raised by the navigation bar height; on other levels it
			// sits at the very bottom.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
				showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
			} else {
				showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			}
		} else {
			dismiss();
		}
	}

	public void setOnSelectStockListener(OnSelectStockListener listener) {
		selectListener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Takes the wheel's current item rather than newValue, and passes it on so the adapter
		// knows the current row.
		selectedIndex = wheel.getCurrentItem();
		L.d("cur:"+selectedIndex+"new:"+newValue);
		adapter.setCurrentIndex(selectedIndex);
	}

	public interface OnSelectStockListener {
		void onSelected(BankDataInfo bankInfo);
	}

	private class StockTextAdapter extends AbstractWheelTextAdapter {

		private ArrayList<String> items;

		protected StockTextAdapter(Context context, ArrayList<String> items, int current,
								   int maxsize, int textSize) {
			super(context, R.layout.ql_item_textview, 0, current, maxsize, textSize);
			this.items = items;
			setItemTextResource(R.id.tvContent);
		}

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			return super.getItemView(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// A null list counts as zero items.
			return items == null ? 0 : items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + items.get(index);
		}
	}
}
