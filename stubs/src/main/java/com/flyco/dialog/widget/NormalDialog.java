// Stand-in for FlycoDialog's NormalDialog (FlycoDialog is not served; see README).
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.Gravity;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

/** An alert with a coloured line under the title (style 0), or with title and message centred (style 1). */
public class NormalDialog extends BaseAlertDialog<NormalDialog> {
    public static final int STYLE_ONE = 0;
    public static final int STYLE_TWO = 1;

    public NormalDialog(Context context) {
        super(context);
        mTitleLineColor = 0xFF61AEDC;
        mTitleLineHeight = 1;
    }

    public NormalDialog titleLineColor(int color) {
        mTitleLineColor = color;
        return this;
    }

    public NormalDialog titleLineHeight(float heightDp) {
        mTitleLineHeight = heightDp;
        return this;
    }

    public NormalDialog dividerColor(int color) {
        mDividerColor = color;
        return this;
    }

    public NormalDialog style(int style) {
        boolean centred = style == STYLE_TWO;
        mTitleGravity = centred ? Gravity.CENTER : Gravity.START;
        mContentGravity = centred ? Gravity.CENTER : Gravity.CENTER_VERTICAL;
        if (centred) {
            mTitleLineHeight = 0;
        }
        return this;
    }
}
