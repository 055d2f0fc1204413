// Stand-in for FlycoDialog's MaterialDialog (FlycoDialog is not served; see README).
package com.flyco.dialog.widget;

import android.content.Context;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

/** An alert with the title and message on the left and no line under the title. */
public class MaterialDialog extends BaseAlertDialog<MaterialDialog> {
    public MaterialDialog(Context context) {
        super(context);
    }
}
