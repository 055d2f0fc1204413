// Stand-in for FlycoDialog's ActionSheetDialog (FlycoDialog is not served; see README).
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.widget.internal.BaseListDialog;

import java.util.ArrayList;

/** A list of choices at the bottom of the screen with a cancel entry under it. */
public class ActionSheetDialog extends BaseListDialog<ActionSheetDialog> {
    private String mCancelText = "取消";
    private int mCancelTextColor = 0xFF44A2FF;
    private float mCancelTextSize = 17.5f;

    /** animateView, the view the sheet would slide over, is not needed here. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, items);
        mGravity = Gravity.BOTTOM;
        widthScale(0.95f);
    }

    public ActionSheetDialog(Context context, ArrayList<DialogMenuItem> items, View animateView) {
        super(context, items);
        mGravity = Gravity.BOTTOM;
        widthScale(0.95f);
    }

    public ActionSheetDialog(Context context, BaseAdapter adapter, View animateView) {
        super(context, adapter);
        mGravity = Gravity.BOTTOM;
        widthScale(0.95f);
    }

    public ActionSheetDialog cancelText(String text) {
        mCancelText = text;
        return this;
    }

    public ActionSheetDialog cancelTextColor(int color) {
        mCancelTextColor = color;
        return this;
    }

    public ActionSheetDialog cancelTextSize(float sizeSp) {
        mCancelTextSize = sizeSp;
        return this;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createList());
        TextView cancel = text(mCancelText, mCancelTextColor, mCancelTextSize);
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackground(rounded(Color.WHITE, mCornerRadius));
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48));
        params.setMargins(0, dp2px(8), 0, dp2px(8));
        root.addView(cancel, params);
        return root;
    }
}
