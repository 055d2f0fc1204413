/*
 * A dialog with four modes: none, text input, single-choice list and custom view. The show and set
 * methods store the mode and its data, and they must be called before the dialog is shown.
 * onCreate runs on the first show and reads those fields once to set visibilities and fill the
 * views, so changes made later are not applied. Confirm and list clicks dismiss the dialog and
 * report a value and index to the IOnClickListener; cancel only dismisses.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.SPUtils;

public class MultifunctionDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private LinearLayout groupLayout;
	private LinearLayout buttonLayout;
	private LinearLayout titleLayout;
	private IOnClickListener listener;
	private EditText inputEdit;
	private ListView choiceList;
	private View dividerLine;
	private String[] items;
	/**
	 * The row drawn with the selected icon and scrolled to; it stays 0 unless
	 * showChoiceWithSelection sets it.
	 */
	private int selectedIndex; // 选中的选项
	private String initialText;
	private View customView;
	private int mode = 0;// 0:无，1:输入，2:选择，3:自定义
	private String title = ""; // 带有选择页面时需要的title
	/**
	 * The value -1 keeps the row layout's own text gravity.
	 */
	private int gravity = -1;
	private int listHeight = -1; // 单选列表的可见高度

	public MultifunctionDialog(Context context) {
		super(context);
		// Requested here because a window feature has to be set before onCreate calls
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SPUtils.getInstance(getContext()).getInt("account_type_qq",-1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			dismiss();
		} else if (id == R.id.btn_confirm) {
			// The dialog is dismissed before the listener runs. Modes 1 and 2 pass the trimmed
			// input text with index 0, mode 3 passes an empty string, and mode 0 calls nothing.
			dismiss();
			switch (mode) {
			case 0:
				break;
			case 1:
				listener.onChoice(inputEdit.getText().toString().trim(), 0);
				break;
			case 2:
				listener.onChoice(inputEdit.getText().toString().trim(), 0);
				break;
			case 3:
				listener.onChoice("", 0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ql_dialog_multifunction);
		initViews();

		titleView.setText(title);
		switch (mode) {
		case 1:// 输入
			inputEdit.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			choiceList.setVisibility(View.GONE);

			inputEdit.setText(initialText);
			// The cursor goes to the trimmed length, so "12 " puts it at 2, before the trailing
			// space.
			inputEdit.setSelection(initialText.trim().length());
			break;
		case 2:// 选择
			inputEdit.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			// The title defaults to an empty string, so the title row shows only after
			// setMessageTitle.
			if (TextUtils.isEmpty(title)) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
			}
			dividerLine.setVisibility(View.GONE);
			choiceList.setVisibility(View.VISIBLE);

			MyAdapter adapter = new MyAdapter();
			choiceList.setAdapter(adapter);
			// Only a listHeight other than -1 replaces the list's layout params, keeping full
			// width.
			if (listHeight != -1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
				choiceList.setLayoutParams(params);
			}
			choiceList.setSelection(selectedIndex);
			// A row tap dismisses and returns that item and its position; the button row is hidden
			// in this mode.
			choiceList.setOnItemClickListener((parent, view, position, id) -> {
				dismiss();
				listener.onChoice(items[position], position);
			});
			break;
		case 3:// 自定义
			// Without a custom view, the layout's default visibilities are left as they are.
			if (customView == null) break;
			groupLayout.addView(customView);
			buttonLayout.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.GONE);
			choiceList.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		groupLayout = (LinearLayout) findViewById(R.id.ll_group);
		buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		inputEdit = (EditText) findViewById(R.id.et_input);
		choiceList = (ListView) findViewById(R.id.lv_chose);
		dividerLine = (View) findViewById(R.id.divider_line);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);

		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	public static final class ViewHolder {
		public TextView textView;
		public ImageView iconView;
	}

	/**
	 * Rows read items and selectedIndex directly, so the list reflects the values stored before
	 * onCreate.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getContext(), R.layout.ql_dialog_singlechoise_item_second, null);
				holder.textView = (TextView) convertView.findViewById(R.id.text1);
				if (gravity != -1) {
					holder.textView.setGravity(gravity);
				}
				holder.iconView = (ImageView) convertView.findViewById(R.id.ql_btn_radio_pressed);
				// The layout's own icon is kept in the tag, so a recycled row that was selected
				// can be set back to it.
				holder.iconView.setTag(holder.iconView.getDrawable());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The selected row gets the selected icon; other rows get back the icon the row layout
			// gave them.
			if (position == selectedIndex) {
				holder.iconView.setImageResource(R.mipmap.btg_icon_priority_0_selected);
			} else {
				holder.iconView.setImageDrawable((Drawable) holder.iconView.getTag());
			}
			holder.textView.setText(items[position]);
			return convertView;
		}
	}

	public void showChoiceWithSelection(String[] items, int selectedIndex, IOnClickListener listener) {
		this.mode = 2;
		this.selectedIndex = selectedIndex;
		this.items = items;
		this.listener = listener;
	}
	public void showChoice(String[] items, IOnClickListener listener) {
		this.mode = 2;
		this.items = items;
		this.listener = listener;
	}

	public void showInput(String originValue, IOnClickListener listener) {
		this.mode = 1;
		this.listener = listener;
		this.initialText = originValue;
	}

	public void setMessageTitle(String message) {
		this.title = message;
	}

	/**
	 * customView is added to groupLayout in onCreate, so it must not already have a parent view.
	 */
	public void showCustomView(View customView, IOnClickListener listener) {
		this.mode = 3;
		this.customView = customView;
		this.listener = listener;
	}

	public interface IOnClickListener {
		public void onChoice(String value, int index);
	}
}
