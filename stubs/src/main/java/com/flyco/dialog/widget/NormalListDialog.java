// Stand-in for FlycoDialog's NormalListDialog (FlycoDialog is not served; see README).
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.internal.BaseListDialog;

import java.util.ArrayList;

/** A titled list of choices in the middle of the screen. */
public class NormalListDialog extends BaseListDialog<NormalListDialog> {
    public NormalListDialog(Context context, String[] items) {
        super(context, items);
    }

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
        super(context, items);
    }

    public NormalListDialog(Context context, BaseAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View onCreateView() {
        return createList();
    }
}
