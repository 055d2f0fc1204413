/*
 * Shows an explanation dialog before asking for a runtime permission, or asks straight away. The
 * public overloads supply texts, the permission (WRITE_EXTERNAL_STORAGE or READ_PHONE_STATE), a
 * request code (122 unless the caller gives one) and the outside-touch flag to the private
 * showPermissionTip. With isShowDialog true it styles and shows a DialogUtils dialog. OK issues
 * the system request, calls confirm and dismisses; cancel only calls cancle and dismisses. The
 * outcome reaches the Activity's onRequestPermissionsResult under the same request code.
 */
package com.sellalia.utils;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;

public class PermissionTipDialogUtils {
    private static PermissionTipDialogUtils instance = null;

    /**
     * synchronized makes concurrent first calls share one lazily created instance.
     */
    public synchronized static PermissionTipDialogUtils getInstance()  {
        if (instance == null) {
            instance = new PermissionTipDialogUtils();
        }
        return instance;
    }

    /**
     * 申请权限
     */
    private void requestPermissions(String[] permissions, int requestCode, Activity activity) {
        // A null or empty array skips the system call, so no result callback arrives.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void showPermissionExternalStorageTip(final Activity activity, PermissionOnclickLisenner lisenner, boolean isShowDialog, int requestCode) {
        if (activity == null) return;
        // The empty noBtn skips setting a cancel label, and touches outside the dialog are allowed
        // to cancel it.
        showPermissionTip(activity, lisenner, isShowDialog, activity.getResources().getString(R.string.dongwu_authority_dialog_btnyes_content), "", activity.getResources().getString(R.string.permission_external_storage_msg), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode, true);
    }

    public void showPermissionTip(final Activity activity, PermissionOnclickLisenner lisenner, boolean isShowDialog) {
        if (activity == null) return;
        showPermissionTip(activity, lisenner, isShowDialog, activity.getResources().getString(R.string.dongwu_authority_dialog_btnyes_content), "", activity.getResources().getString(R.string.dongwu_authority_dialog_msg), new String[]{Manifest.permission.READ_PHONE_STATE}, 122, true);
    }

    public void showPermissionTip(final Activity activity, PermissionOnclickLisenner lisenner, boolean isShowDialog, String yesBtn, String noBtn, boolean isCanceledOnTouchOutside) {
        if (activity == null) return;
        showPermissionTip(activity, lisenner, isShowDialog, yesBtn, noBtn, activity.getResources().getString(R.string.dongwu_authority_dialog_msg), new String[]{Manifest.permission.READ_PHONE_STATE}, 122, isCanceledOnTouchOutside);
    }

    public void showPermissionTip(final Activity activity) {
        if (activity == null) return;
        // Fixed labels, no listener, a dialog that is always shown and that outside touches cannot
        // cancel, so the request can only follow OK.
        showPermissionTip(activity, null, true, "同意", "取消", activity.getResources().getString(R.string.dongwu_authority_dialog_msg), new String[]{Manifest.permission.READ_PHONE_STATE}, 122, false);
    }

    private void showPermissionTip(final Activity activity, PermissionOnclickLisenner lisenner, boolean isShowDialog, String yesBtn, String noBtn, String msg, final String[] permissions, final int requestCode, boolean isCanceledOnTouchOutside) {
        if (activity == null) return;
        if (isShowDialog) {
            final DialogUtils dialog = new DialogUtils(activity, activity.getResources().getString(R.string.dongwu_authority_dialog_title), msg, null,isCanceledOnTouchOutside);
            dialog.show();
            dialog.setTitleIsBold(true);
            dialog.setTitleGravityLeft();
            dialog.setTitleSize(18);
            dialog.setTitleColor(R.color.dongwu_authority_dialog_titlecolor);
            dialog.setContentGravityLeft();
            dialog.setBtnYesTitle(yesBtn);
            dialog.setBtnYesTitleColor(R.color.dongwu_authority_dialog_btncolor);
            // A cancel label and its gray color are set only for a non-empty noBtn.
            if (!TextUtils.isEmpty(noBtn)) {
                dialog.setBtnCancelTitle(noBtn);
                dialog.setBtnCancelTitleColor(R.color.ql_yinsi_gray);
            }
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // The system request is issued before confirm runs and before the dialog is
                    // dismissed.
                    requestPermissions(permissions, requestCode, activity);
                    if (lisenner != null) {
                        lisenner.confirm();
                    }
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    if (lisenner != null) {
                        lisenner.cancle();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // Without the dialog the request is made at once and the listener is never called.
            requestPermissions(permissions, requestCode, activity);
        }
    }

    public interface PermissionOnclickLisenner {
        void confirm();
        void cancle();
    }
}
