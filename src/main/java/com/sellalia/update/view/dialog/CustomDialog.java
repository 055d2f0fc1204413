/*
 * A Dialog whose content comes from one inflated layout, filled in by the nested Builder. Callers
 * set the title, a message or custom view, and button texts with listeners, then call create().
 * create() fills the layout's views, hides any button whose text is null and returns the dialog
 * without showing it. Button clicks reach the DialogInterface.OnClickListener given to the
 * Builder, together with the created dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.sellalia.update.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.update.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
        private View customView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private TextView messageView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

		public Builder setPositiveButton(String positiveText, OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText, OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call inflates a new layout and constructs a new dialog, so one Builder can produce
		 * several independent dialogs from its current settings.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog1);
			View layout = inflater.inflate(R.layout.opt_trade_view_dialog_custom, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// set the confirm button
			if (positiveText != null) {
				((TextView)layout.findViewById(R.id.positiveButton)).setText(positiveText);
				// Without a listener the button is still shown, but clicking it does nothing and
				// the dialog stays open.
				if (positiveListener != null) {
					layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			}else {
				// The divider is hidden when either text is null, so it stays visible only when
				// both buttons are present.
				layout.findViewById(R.id.divider_line).setVisibility(View.GONE);
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			// set the cancel button
			if (negativeText != null) {
				((TextView)layout.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.divider_line).setVisibility(View.GONE);
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				messageView = (TextView)layout.findViewById(R.id.message);
				messageView.setText(message);
			}else if (customView != null){
				((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout)layout.findViewById(R.id.content)).addView(customView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}

			dialog.setContentView(layout);
			// Back presses and outside touches cannot close the dialog, so it closes only when
			// code such as a button listener dismisses it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}

}
