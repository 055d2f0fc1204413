/*
 * Shows a registration dialog when the stored account register info calls for it, and reports
 * whether it did. Pressing the dialog button dismisses it, sends a request over the trade
 * connection, and then runs the caller's callback.
 */
package com.sellalia.utils

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.net.TradeNetProcess
import com.sellalia.common.view.SDXFragmentDialog

object RegisterTip {

    fun showRegisterInfo(activity: FragmentActivity, showSdxInfo: (() -> Unit)): Boolean {
        // Both values come from the shared app instance's account info, so they reflect whatever
        // was last stored there.
        val registerFlag = QlMobileApp.getInstance().gpAccountInfo.mRegisterInfo.registerFlag
        val registerBtn = QlMobileApp.getInstance().gpAccountInfo.mRegisterInfo.registerBtn

        //注册标记为3时弹出注册提示框
        if (!TextUtils.isEmpty(registerFlag) && TextUtils.equals(registerFlag, "3") && !TextUtils.isEmpty(
                registerBtn
            )
        ) {
            var sendID = ""
            try {
                // With "a,b", only "a" is sent; a string without commas is sent whole.
                sendID = registerBtn.split(",")[0] //只取第一项作为请求功能
            } catch (e: Exception) {
                L.e(e.message)
                // If the split throws, the dialog is not shown and the method reports false.
                return false
            }

            val dialogTitle = QlMobileApp.getInstance().gpAccountInfo.mRegisterInfo.registerTitle
            val dialogContent = QlMobileApp.getInstance().gpAccountInfo.mRegisterInfo.registerParam
            val args = Bundle()
            args.putString("dialog_title", dialogTitle)
            args.putString("dialog_content", dialogContent)
            // The dialog gets the full button string, while only the first comma part is used as
            // the request ID.
            args.putString("dialog_button", registerBtn)
            val SDXFDialog = SDXFragmentDialog.newInstance(args)
            SDXFDialog.setButtonListener(object : SDXFragmentDialog.SDXDialogButton {
                override fun onButtonClick(item: SDXFragmentDialog.MutualInfoItem) {
                    SDXFDialog.dismiss()
                    // The request is sent after dismissal and before the caller's callback runs.
                    TradeNetProcess.sendStringRequest(
                        QlMobileApp.getInstance().mTradegpNet,
                        sendID
                    )
                    showSdxInfo.invoke()
                }
            })
            SDXFDialog.show(activity.supportFragmentManager, "sdxFragmentDialog")
            // True only means the dialog was shown; it does not mean the button was pressed.
            return true
        }
        return false
    }

}
