/*
 * A DialogFragment showing a title, a message, and OK and cancel buttons. newInstance stores the
 * title and content in the arguments bundle and the callback in a field. onCreateView sets up the
 * window, then finds the views, attaches listeners and fills the text from the arguments. Either
 * button reports to the callback, if there is one, and then dismisses.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.utils.L;

public class MultipleContentDialogFragment extends DialogFragment implements View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private TextView titleView;
	private TextView contentView;
	private IClickCallBack callback;

	public static MultipleContentDialogFragment newInstance(String title, String content, IClickCallBack callback) {
		return createFragment(title, content, callback);
	}

	/**
	 * The bundle keys must match those read in bindArguments; the callback is not in the bundle,
	 * so an instance the system rebuilds from arguments has none, and clicks only dismiss.
	 */
	private static MultipleContentDialogFragment createFragment(String title, String content, IClickCallBack callback) {
		MultipleContentDialogFragment fragment = new MultipleContentDialogFragment();
		fragment.callback = callback;
		Bundle bundle = new Bundle();
		bundle.putString("button_title", title);
		bundle.putString("button_content", content);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void bindArguments() {
		Bundle bundle = getArguments();
		String button_title = bundle.getString("button_title");
		String button_content = bundle.getString("button_content");
		this.titleView.setText(button_title);
		this.contentView.setText(button_content);
	}

	private void bindListeners() {
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
	}

	private void setupWindow() {
		// Runs before the view is inflated, while a window feature can still be requested; a
		// failure, such as having no dialog, is only logged.
		try {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
			getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_ok) {
			if (this.callback != null)
				this.callback.onClickOk();
		} else if (id == R.id.button_cancel) {
			if (this.callback != null) {
				this.callback.onClickCancel();
			}
		}
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupWindow();
		View inflate = inflater.inflate(R.layout.multiple_content, container, false);
		// bindViews has to run first, since bindListeners and bindArguments use the fields it
		// sets.
		bindViews(inflate);
		bindListeners();
		bindArguments();
		return inflate;
	}

	private void bindViews(View inflate) {
		this.okButton = (Button) inflate.findViewById(R.id.button_ok);
		this.cancelButton = (Button) inflate.findViewById(R.id.button_cancel);
		this.titleView = (TextView) inflate.findViewById(R.id.tView_title);
		this.contentView = (TextView) inflate.findViewById(R.id.tView_content);
	}
}
