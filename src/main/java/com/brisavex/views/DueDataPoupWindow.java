/*
 * Shows a bottom popup with a wheel of five fixed due-date labels and, when OK is pressed, passes
 * the chosen label and an index to OnSelectDueDateListener. loadDueDateItems fills the list and
 * presets selectedDueDate to the first label. onChanged updates the label and the index as the
 * wheel moves, and onClick hands them on. getInstance caches one instance statically and reuses it
 * until release clears it.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;

public class DueDataPoupWindow extends PopupWindow
		implements View.OnClickListener, OnWheelChangedListener {
	/**
	 * Shared popup; while it is set, the title passed to later getInstance calls is ignored.
	 */
	private static DueDataPoupWindow instance;
	private static boolean reuseEnabled = true;
	private WheelView wheelView;
	private DueDateTextAdapter adapter;
	private OnSelectDueDateListener dueDateListener;
	/**
	 * Stays -1 until the wheel first changes. After that, onChanged sets it to newValue minus 1,
	 * so moving to the third label (newValue 2) gives 1.
	 */
	private int selectedIndex=-1;
	private String selectedDueDate;
	private ArrayList<String> dueDateItems=new ArrayList<>();
	private Context context;
	private View contentView;

	private DueDataPoupWindow(Context context, String title) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		loadDueDateItems();
		wheelView.setVisibleItems(3);
		wheelView.setCurrentItem(0);
		wheelView.addChangingListener(this);
	}

	public static DueDataPoupWindow getInstance(Context context,  String title) {
		if (instance == null) {
			instance = new DueDataPoupWindow(context, title);
		}
		return instance;
	}

	/**
	 * Clears the cache only while reuse is enabled and then disables reuse, so further calls do
	 * nothing until setReuseEnabled(true).
	 */
	public static void release() {
		if (reuseEnabled) {
			instance = null;
			reuseEnabled = false;
		}
	}

	@Override
	public void onClick(View view) {
		// If the wheel was never moved, the listener gets the first label with index -1.
		if (view.getId() == R.id.btnOk && dueDateListener!=null) {
				dueDateListener.onDueDateSelected(selectedDueDate,selectedIndex);
		}
		dismiss();
	}

	public static void setReuseEnabled(boolean reuse) {
		reuseEnabled = reuse;
	}

	/**
	 * Positions the wheel directly by index, where 0 is the first label; this fires onChanged like
	 * a user scroll.
	 */
	public void selectItem(int index) {
	    wheelView.setCurrentItem(index);
    }

	private void loadDueDateItems() {
		dueDateItems.clear();
		dueDateItems.add("全部");
		dueDateItems.add("当月");
		dueDateItems.add("下月");
		dueDateItems.add("下季");
		dueDateItems.add("隔季");
		adapter = new DueDateTextAdapter(context,
				dueDateItems, 0, 20, 16);
		wheelView.setViewAdapter(adapter);
		// Presets the label, so pressing OK before any wheel movement still reports one.
		selectedDueDate = dueDateItems.get(0);
	}

	public void togglePopup(View anchor) {
		if (!isShowing()) {
			// On API 21 only, the popup is lifted by the navigation bar height; on other levels it
			// sits at the bottom edge.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
				showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
			} else {
				showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			}
		} else {
			dismiss();
		}
	}

		public void setOnSelectDueDateListener(OnSelectDueDateListener listener) {
		dueDateListener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The label comes from the wheel's current item, while the index and the adapter's current
		// row come from newValue.
		selectedDueDate = (String) adapter.getItemText(wheel.getCurrentItem());
		L.d("index"+wheel.getCurrentItem()+"newValue:"+newValue);
		selectedIndex = newValue-1;
		adapter.setCurrentIndex(newValue);
	}

	public interface OnSelectDueDateListener {
		void onDueDateSelected(String dueDate, int index);
	}

	private class DueDateTextAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> items;

		protected DueDateTextAdapter(Context context, ArrayList<String> items,
									 int current, int maxsize, int textSize) {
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
			// The list passed in here is the initialised dueDateItems field.
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + items.get(index);
		}
	}
}
