package com.sellalia.widgetmodle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of a title, content rows, a message and a negative and a positive button. Either
 * button closes it; the positive one runs its listener first.
 */
public class QlDialog extends Dialog {

    private QlDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final List<String> contents = new ArrayList<>();
        private String message;
        private int titleColor = 0xFF222222;
        private int messageColor = 0xFF333333;
        private int positiveText = android.R.string.ok;
        private int negativeText = android.R.string.cancel;
        private int positiveTextColor = 0xFF2F6FD6;
        private int negativeTextColor = 0xFF666666;
        private boolean cancelable = true;
        private Runnable positiveListener;

        public Builder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder addContent(String content) {
            contents.add(content);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            messageColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            positiveText = textRes;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            negativeText = textRes;
            return this;
        }

        public Builder setPositiveTextColor(int color) {
            positiveTextColor = color;
            return this;
        }

        public Builder setNegativeTextColor(int color) {
            negativeTextColor = color;
            return this;
        }

        public Builder setPositiveListener(Runnable listener) {
            positiveListener = listener;
            return this;
        }

        public QlDialog show() {
            final QlDialog dialog = new QlDialog(context);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(padding, padding, padding, padding);

            TextView titleView = text(title, titleColor, 18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
            for (String content : contents) {
                root.addView(text(content, 0xFF333333, 15));
            }
            if (!TextUtils.isEmpty(message)) {
                root.addView(text(message, messageColor, 15));
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setPadding(0, padding, 0, 0);
            TextView negativeButton = text(context.getString(negativeText), negativeTextColor, 16);
            negativeButton.setOnClickListener(v -> dialog.dismiss());
            TextView positiveButton = text(context.getString(positiveText), positiveTextColor, 16);
            positiveButton.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.run();
                }
                dialog.dismiss();
            });
            for (TextView button : new TextView[]{negativeButton, positiveButton}) {
                button.setGravity(Gravity.CENTER);
                buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }

        private TextView text(String text, int color, int sizeSp) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(sizeSp);
            view.setPadding(0, 6, 0, 6);
            return view;
        }
    }
}
