// Stand-in for FlycoDialog's DialogMenuItem (FlycoDialog is not served; see README).
package com.flyco.dialog.entity;

/** One entry of a list dialog: its text and an optional icon resource (0 for none). */
public class DialogMenuItem {
    public String mOperName;
    public int mResId;

    public DialogMenuItem(String operName, int resId) {
        mOperName = operName;
        mResId = resId;
    }

    @Override
    public String toString() {
        return mOperName;
    }
}
