/*
 * Dialog fragment for entering a quantity for a group deposit request. It shows contract details
 * and two margin amounts that scale with the quantity. newInstance stores the GroupDepositInfo in
 * a static field, and initViews reads it when the view is created to fill the views, prefill the
 * quantity with the available amount and register listeners. Typing, or pressing the minus and
 * plus buttons, changes the quantity text, and the text watcher recomputes both margins from it.
 * Confirm checks the quantity against the available amount before calling OrderConfirmListerner.
 */
package com.brisavex.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;

public class GroupDepositDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Static, so every dialog of this class sees the info from the latest newInstance call; it
	 * must be set before onCreateView runs.
	 */
	private static GroupDepositInfo depositInfo;
	private View rootView;
	private TextView titleView;
	private TextView clearingCodeView;
	private TextView clearingNameView;
	private TextView securityNameView;
	private TextView contractCodeView;
	private TextView typeView;
	private TextView availableNumView;
	private LinearLayout deleteButtonLayout;
	private LinearLayout addButtonLayout;
	private EditText quantityEdit;
	private TextView marginClearingView;
	private TextView marginFeeView;
	private TextView contractCountView;
	private LinearLayout marginClearingLayout;
	private LinearLayout marginFeeLayout;
	private OrderConfirmListerner confirmListener;

	private String quantityText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A background with alpha zero lets the inflated layout draw its own frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		rootView = inflater.inflate(R.layout.ql_dialog_gropdeposit, container,
				false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static GroupDepositDialog newInstance(GroupDepositInfo groupInfo) {
		GroupDepositDialog dialogFragment = new GroupDepositDialog();
		depositInfo = groupInfo;
		return dialogFragment;
	}

	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		clearingCodeView = (TextView) rootView.findViewById(R.id.tv_cldm);
		clearingNameView = (TextView) rootView.findViewById(R.id.tv_clmc);
		securityNameView = (TextView) rootView.findViewById(R.id.tv_zqmc);
		contractCodeView = (TextView) rootView.findViewById(R.id.tv_hydm);
		typeView = (TextView) rootView.findViewById(R.id.tv_type);
		availableNumView = (TextView) rootView.findViewById(R.id.tv_kbnum);
		deleteButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.line_wtnum_del);
		addButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.line_wtnum_add);
		quantityEdit = (EditText) rootView.findViewById(R.id.et_wtnum);
		this.marginClearingView = (TextView) this.rootView
				.findViewById(R.id.tv_bzjsq);
		this.marginFeeView = (TextView) this.rootView
				.findViewById(R.id.tv_bzjsf);
		this.contractCountView = (TextView) this.rootView
				.findViewById(R.id.tv_hynum);
		this.marginClearingLayout = (LinearLayout) this.rootView
				.findViewById(R.id.line_bzjsq);
		this.marginFeeLayout = (LinearLayout) this.rootView
				.findViewById(R.id.line_bzjsf);

		// The initial margins multiply the unit amounts by the available quantity with scale
		// argument 2. That is the same quantity that prefills the edit box.
		this.marginClearingView.setText(NumConverter.multiply(
				depositInfo.dwbzjsq, depositInfo.kbsl, 2));
		this.marginFeeView.setText(NumConverter.multiply(depositInfo.dwbzjsf,
				depositInfo.kbsl, 2));
		this.quantityEdit.setText(depositInfo.kbsl);

		availableNumView.setText(depositInfo.kbsl);

		if (depositInfo.isShowbzjsq) {
			this.marginClearingLayout.setVisibility(View.VISIBLE);
		} else {
			this.marginClearingLayout.setVisibility(View.GONE);
		}

		if (depositInfo.isShowbzjsf) {
			this.marginFeeLayout.setVisibility(View.VISIBLE);

		} else {
			this.marginFeeLayout.setVisibility(View.GONE);
		}

		// Type 45 shows the first label; any other type shows the second.
		if (depositInfo.type == 45) {
			typeView.setText("构建组合");
		} else {
			typeView.setText("转备兑");
		}

		titleView.setTextColor(getResources().getColorStateList(
				R.color.ql_price_up));

		// With a second leg, the two contract codes are joined by a comma and the count is 2;
		// otherwise only the top leg's code is shown with count 1. topValues is read in both
		// branches.
		if (depositInfo.bottomValues != null) {
			contractCodeView.setText(depositInfo.topValues.hydm + ","
					+ depositInfo.bottomValues.hydm);
			contractCountView.setText("2");
		}else{
			contractCodeView.setText(depositInfo.topValues.hydm);
			contractCountView.setText("1");
		}

		securityNameView.setText(depositInfo.zqmc);
		clearingNameView.setText(depositInfo.clmc);
		clearingCodeView.setText(depositInfo.cldm);
		titleView.setText(depositInfo.title);

		// Puts the cursor after the prefilled text.
		quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
		deleteButtonLayout.setOnClickListener(this);
		addButtonLayout.setOnClickListener(this);
		// The watcher is added after the prefill, so the initial setText does not trigger it; the
		// margins for that text are set directly above.
		quantityEdit.addTextChangedListener(quantityWatcher);

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.btn_cancel) {
			dismiss();
		} else if (clickId == R.id.btn_confirm) {
			if (confirmListener != null) {
				// Non-numeric input skips the listener but still falls through to dismiss.
				if (StringUtils.isNumeric(quantityEdit.getText().toString())) {
					BigDecimal bidQty = new BigDecimal(quantityEdit.getText()
							.toString());
					BigDecimal kbQty = new BigDecimal("0");
					// A missing info object or empty available amount leaves the limit at 0, so
					// any positive quantity is then rejected.
					if (depositInfo != null
							&& !TextUtils.isEmpty(depositInfo.kbsl)) {
						kbQty = new BigDecimal(depositInfo.kbsl);
					}
					// A quantity above the available amount shows a toast and returns without
					// dismissing, so the user can correct it; for example, with 5 available, 7 is
					// rejected and 5 passes.
					if(kbQty.compareTo(bidQty)<0) {
						Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
						return;
					}
					quantityText = quantityEdit.getText().toString();
					confirmListener.onConfirm(quantityText);
				}

			}
			dismiss();
		} else if (clickId == R.id.line_wtnum_del) {
			adjustQuantity(clickId);
		} else if (clickId == R.id.line_wtnum_add) {
			adjustQuantity(clickId);
		}
	}

	private TextWatcher quantityWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text counts as 0, so the margins are recomputed for a zero quantity while the
			// box is cleared. Other non-numeric text leaves the last margins showing.
			String qty = s.toString();
			if (TextUtils.isEmpty(qty)) {
				qty = "0";
			}
			if (StringUtils.isNumeric(qty)) {
				marginClearingView.setText(NumConverter.multiply(
						depositInfo.dwbzjsq, qty, 2));
				marginFeeView.setText(NumConverter.multiply(
						depositInfo.dwbzjsf, qty, 2));
			}
		}
	};

	/**
	 * Steps the quantity by one: minus stops at 1 and plus stops at the available amount. Empty or
	 * non-numeric text starts from 0, and the parsed double is cast to int, which truncates toward
	 * zero.
	 */
	private void adjustQuantity(int actionId) {
		String strQty = quantityEdit.getText().toString().trim();
		if (StringUtils.isEmpty(strQty)) {
			strQty = "0";
		}
		if (!StringUtils.isNumeric(strQty)) {
			strQty = "0";
		}
		double defVal = 0;
		try {
			defVal = Double.parseDouble(strQty);
		} catch (Exception ex) {
			L.e(ex.getMessage());
			return;
		}
		int modifyValue = (int) defVal;

		if (actionId == R.id.line_wtnum_del) {
			// Both 0 and 1 block the decrement, so minus never goes below 1 and leaves 0
			// unchanged.
			if (modifyValue == 1 || modifyValue == 0) {
				return;
			} else {
				modifyValue = modifyValue - 1;
			}

		} else if (actionId == R.id.line_wtnum_add) {
			double maxQty = 0;
			try {
				// If the available amount fails to parse, the limit stays 0.
				maxQty = Double.parseDouble(depositInfo.kbsl);
			} catch (Exception ex) {
				L.e(ex.getMessage());
			}
			// Plus is blocked only when the quantity equals the limit; for example, with limit 10,
			// 9 becomes 10 and then 10 stays.
			if (modifyValue == maxQty) {
				return;
			} else {
				modifyValue = modifyValue + 1;
			}
		}
		// Setting the text fires quantityWatcher, which recomputes both margins.
		quantityEdit.setText(String.valueOf(modifyValue));
	}
	public void setOrderConfirmListener(OrderConfirmListerner listener) {
		confirmListener = listener;
	}

	public interface OrderConfirmListerner {
		void onConfirm(String qty);
	}
}
