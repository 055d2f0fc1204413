/*
 * Stores a title, message and button texts, then show() builds and displays a CustomDialog through
 * its Builder, creating a new dialog on every call. A button click first dismisses the dialog and
 * then forwards to the optional OnDialogListener. The click handlers read the listener field only
 * when clicked, so it can be set before or after show(). isShowing and dismiss act on the dialog
 * from the latest show(), and before any show() they return false or do nothing.
 */
package com.sellalia.update.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * dialog utils
 */

public class CommonDialog {

    private CustomDialog dialog;
    private CustomDialog.Builder builder;
    private Context context;
    private String title;
    private String message;
    private View customView;
    private String positiveText;
    private String negativeText;

    private OnDialogListener dialogListener;

    public CommonDialog(Context context, String title, String msg, String positiveText, String negate) {
        this.context = context;
        this.title = title;
        this.message = msg;
        this.positiveText = positiveText;
        this.negativeText = negate;
    }

    public void show() {
        builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        // A non-null message wins; otherwise the customView field is handed to the builder, which
        // inserts it only when it is non-null.
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setCustomView(customView);
        }
        // The positive button is always registered; if positiveText is null, CustomDialog hides
        // that button instead.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onPositive(customView, dialog, which);
                }
            }
        });
        // An empty or null negative text leaves the builder's negative text null, so CustomDialog
        // hides the negative button and the divider.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (dialogListener != null) {
                        dialogListener.onNegative(customView, dialog, which);
                    }
                }

            });
        }

        dialog = builder.create();
        dialog.show();
    }

    public CommonDialog setDialogListener(OnDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    /**
     * 判断Dialog是够处于显示状态
     */
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * dismiss dialog
     */
    public void dismiss() {
        if (dialog != null && isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 监听器
     */
    public interface OnDialogListener {
        void onPositive(View customView, DialogInterface dialog, int which);

        void onNegative(View customView, DialogInterface dialog, int which);
    }
}
