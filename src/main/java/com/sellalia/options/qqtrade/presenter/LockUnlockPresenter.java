/*
 * Drives a lock and unlock screen for covered positions. The view supplies the selected
 * CoveredEnableLock, and the presenter hands it to a LockUnlockModel that sends the requests.
 * handleResponse routes the replies by type, group and event id. Type 1 replies carry MDBF records
 * or error strings: they either update the view or start a follow-up model query. Type 0 replies
 * deliver the stock list behind the lock list. loadLockList starts the chain with
 * queryAccountBase. When a 245 reply has no records, or arrives in group 102,
 * queryEnableLockAmount is called instead of parsing.
 */
package com.sellalia.options.qqtrade.presenter;

import android.text.TextUtils;

import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.qqtrade.model.LockUnlockModel;
import com.sellalia.options.qqtrade.view.ILockUnlockView;

import java.util.List;

public class LockUnlockPresenter extends BasePresenter {
    private ILockUnlockView view;
    private LockUnlockModel model;

    public LockUnlockPresenter(ILockUnlockView view) {
        this.view = view;
        model = new LockUnlockModel();
    }

    /**
     * The selection is read from the view at call time and passed, with isLock, to the model's
     * transfer-number query.
     */
    public void toggleLock(boolean isLock) {
        CoveredEnableLock selected = view.getSelectedLock();
        model.queryTransferNum(selected, isLock);
    }

    public void loadLockList() {
        model.queryAccountBase();
    }

    /**
     * Works like toggleLock, but submits the entrust straight away with the caller's entrustProp
     * instead of querying the transfer number.
     */
    public void toggleLockByCode(String entrustProp, boolean isLock) {
        CoveredEnableLock selected = view.getSelectedLock();
        model.submitLockEntrust(selected, entrustProp, isLock);
    }

    @Override
    public void handleResponse(int type, int group, int eventId, Object o) {
        if (type == 1) {
            switch (group) {
                case 100:
                    switch (eventId) {
                        case 215:
                            if (o instanceof MDBF) {
                                MDBF amountData = (MDBF) o;
                                String enableAmount = amountData.getString(22);
                                // A null or empty field 22 becomes "0", so the cut below always
                                // has a value to work on.
                                if (TextUtils.isEmpty(enableAmount)) {
                                    enableAmount = "0";
                                }
                                // only the integer part is shown
                                String integerPart = enableAmount.indexOf(".") != -1
                                        ? enableAmount.substring(0, enableAmount.indexOf("."))
                                        : enableAmount;
                                // For example "1200.00" is cut at its first dot to "1200", while a
                                // value with no dot, such as "35", is shown unchanged.
                                view.showEnableQuantity(integerPart);
                            }
                            break;
                        case 228:
                            MDBF mainQuery = (MDBF) o;
                            model.parseLockRecords(mainQuery);
                            break;
                        case 216:
                            if (o instanceof MDBF) {
                                MDBF msgFeedback = (MDBF) o;
                                String errorMsg = msgFeedback.getString(24);
                                view.showStatusMessage(errorMsg);
                            }
                            break;
                        case 245:
                            if (o instanceof MDBF) {
                                MDBF lockList = (MDBF) o;
                                // An empty list falls back to querying the enable-lock amount.
                                // Otherwise the records go to parseLockRecordsSwapped, not the
                                // parseLockRecords used for event 228.
                                if (lockList.getRecordCount() == 0) {
                                    model.queryEnableLockAmount();
                                } else {
                                    model.parseLockRecordsSwapped(lockList);
                                }
                            }
                            break;
                    }
                    break;
                case 102:
                    if (eventId == 216) {
                        String errMsg = (String) o;
                        view.showErrorMessage(errMsg);
                    } else if (eventId == 245) {
                        // A 245 reply in group 102 takes the same fallback as an empty 245 list in
                        // group 100.
                        model.queryEnableLockAmount();
                    }
                    break;
            }
        } else if (type == 0) {
            switch (group) {
                case 100:
                    if (eventId == 36) {
                        List<StockInfo> result = (List<StockInfo>) o;
                        // Group 100 has the model fill in names for the received stocks before
                        // display. Group 102 shows the model's current list as it stands.
                        view.showLockList(model.fillStockNames(result));
                    }
                    break;
                case 102:
                    if (eventId == 36) {
                        view.showLockList(model.getLockList());
                    }
                    break;
            }
        }
    }

    @Override
    public void handleResponseDetail(int type, int result, int arg1, int arg2, Object obj) {

    }
}
