/*
 * Callbacks LockUnlockPresenter uses to show lock lists, quantities and messages, and to read the
 * current selection.
 */
package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.CoveredEnableLock;

import java.util.List;

public interface ILockUnlockView {
    void showErrorMessage(String msg);
    void showStatusMessage(String msg);
    void showLockList(List<CoveredEnableLock> list);
    void showEnableQuantity(String qty);
    CoveredEnableLock getSelectedLock();
}
