// Stand-in for FlycoDialog's OnBtnClickL (FlycoDialog is not served; see README).
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
