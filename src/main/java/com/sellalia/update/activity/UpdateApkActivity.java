/*
 * Shows an update screen that downloads an APK from the URL in the launching intent, shows its
 * progress, and hands the finished file to the system installer. onCreate may first ask for
 * storage permission, then startDownload starts the request through RequestFactory and registers a
 * progress listener keyed by the same URL. At 100 percent the update button appears, and
 * installOrRequestInstall checks the unknown-sources permission before installApk runs. Cancel and
 * close both go through cancelUpdate, whose canceled flag picks the failure text and stops
 * progress redraws.
 */
package com.sellalia.update.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.sellalia.update.R;
import com.sellalia.update.http.DownloadApkUtils;
import com.sellalia.update.http.IRequestCallback;
import com.sellalia.update.http.RequestFactory;
import com.sellalia.update.utils.L;
import com.sellalia.update.view.dialog.CommonDialog;

import java.io.File;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

public class UpdateApkActivity extends Activity {

    private static final String TAG = UpdateApkActivity.class.getSimpleName();

    /**
     * Views bound in onCreate. For 45 percent, tvProgress shows 45% and tvProgressPercent shows
     * 45/100.
     */
    ProgressBar progressBar;
    TextView tvProgress;
    TextView tvProgressPercent;
    TextView tvUpdate;
    TextView tvCancel;
    TextView tvMsg;
    LinearLayout llContent;
    ImageView ivClose;

    //下载的url
    private String downloadUrl;
    /**
     * Read from the isForceUpdata extra. When true, the close icon is hidden and cancelling ends
     * the whole process instead of finishing this screen.
     */
    private boolean forceUpdate = false;

    /**
     * Latest percent, written on the listener's thread and read inside the runnable posted to the
     * UI thread.
     */
    private int progress;
    /**
     * Set by cancelUpdate. Later failures then show the cancel text, and progress events no longer
     * redraw the views.
     */
    private boolean canceled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opt_trade_activity_update_apk);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvProgressPercent = (TextView) findViewById(R.id.tv_progress_precent);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvMsg = (TextView) findViewById(R.id.tv_msg);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelUpdate();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelUpdate();
            }
        });

        // The update button becomes visible only when progress reaches 100.
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installOrRequestInstall();
            }
        });

        // If reading the extras fails, the error is logged and the defaults remain: a null URL,
        // which the request manager ignores, and no forced update.
        try {
            downloadUrl = getIntent().getStringExtra("download_apk_url");
            forceUpdate = getIntent().getBooleanExtra("isForceUpdata", false);
        } catch (Exception e) {
            L.logError(e.getMessage());
        }
        if (forceUpdate) {
            ivClose.setVisibility(View.GONE);
        }
        //判断是否6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 write storage is a runtime permission. Without it, the content
            // panel is hidden and the download waits for the permission result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                llContent.setVisibility(View.GONE);
                showPermissionDialog();
            } else {
                //下载
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    //权限弹窗
    private void showPermissionDialog() {
        // The dialog cannot be cancelled and has only a confirm button. Confirming shows the panel
        // again and asks for storage with code 10000.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("需要下列权限才能正常使用");
        builder.setMessage("为了使程序能正常更新,因此需要读取您的设备存储权限.");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                llContent.setVisibility(View.VISIBLE);
                dialogInterface.dismiss();
                ActivityCompat.requestPermissions(UpdateApkActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10000 is storage: a grant starts the download, and a denial shows a failure text.
        // Code 10010 is installing unknown apps.
        switch (requestCode) {
            case 10000:
                //读写权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    tvMsg.setText("更新失败!");
                }
                break;
            case 10010:
                //安装未知来源应用权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    //未授权时跳转系统设置引导用户手动打开
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    // If the install permission is denied, this package's unknown-sources settings
                    // page opens with code 10012, and onActivityResult rechecks on return.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10012);
                }
                break;
        }

    }


    /**
     * Back does nothing, so the screen is left through cancelUpdate.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings reruns the check, so the install goes ahead if the user enabled
        // it and the prompt reappears if not.
        switch (requestCode) {
            case 10012:
                //从未知来源设置页返回
                installOrRequestInstall();
                break;
        }
    }

    //取消更新
    private void cancelUpdate() {
        // The flag is set before cancelling, so the failure callback caused by the cancel shows
        // the cancel text.
        canceled = true;
        RequestFactory.getRequestManager().cancel();
        // Under forced update the process is terminated. Otherwise the screen finishes with result
        // code 100 for the caller.
        if (forceUpdate) {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());//关闭掉进程
        }else {
            setResult(100);
            finish();
        }
    }


    private void installOrRequestInstall() {
        // From Android 8.0, installing needs the per-app unknown-sources permission. If it is off,
        // a dialog asks with code 10010, and dismissing it leaves the update button available to
        // retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                CommonDialog dialog = new CommonDialog(UpdateApkActivity.this, "", "安装应用需要打开未知来源权限,请去设置中开启权限?", "确定", "取消");
                dialog.setDialogListener(new CommonDialog.OnDialogListener() {
                    @Override
                    public void onPositive(View view, DialogInterface dialog, int btn) {
                        ActivityCompat.requestPermissions(UpdateApkActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(View view, DialogInterface dialog, int btn) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            installApk();
        }
    }

    //安装应用
    private void installApk() {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // Rebuilds the path the download wrote to: the external Downloads dir plus the last
            // URL segment.
            File apkTmp = new File(DownloadApkUtils.getDownloadDir(UpdateApkActivity.this), DownloadApkUtils.getFileName(downloadUrl));
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7.0 a file URI cannot be passed to another app. A FileProvider content
            // URI with the authority package name plus .provider is used instead, and the read
            // grant lets the installer open it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0版本兼容处理 FileProvider
                L.logTaggedInfo(TAG, "getPackageName():" + getPackageName());
                Uri contentUri = FileProvider.getUriForFile(UpdateApkActivity.this, getPackageName() + ".provider", apkTmp);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {

                install.setDataAndType(Uri.fromFile(apkTmp), "application/vnd.android.package-archive");
            }
            startActivity(install);
        } catch (Exception e) {
            L.logTaggedError(TAG, "update-->" + e);
        }
    }


    private void startDownload() {
        // The activity is passed as the context the manager uses to find the download dir.
        RequestFactory.getRequestManager().get(downloadUrl, new IRequestCallback() {
            @Override
            public void onSuccess(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMsg.setText(message);
                    }
                });
                L.logTaggedInfo(TAG, message);
            }

            @Override
            public void onFailure(Throwable e) {

                String errorMessage = canceled ? "取消更新" : "更新失败";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMsg.setText(errorMessage);
                    }
                });

                L.logTaggedInfo(TAG, "onFailure" + e.getMessage());
            }
        }, this);
        // Progress comes from the ProgressManager hook on the shared OkHttp client and is matched
        // to this screen by the download URL.
        ProgressManager.getInstance().addResponseListener(downloadUrl, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {

                UpdateApkActivity.this.progress = progressInfo.getPercent();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // After a cancel, late progress events leave the views untouched.
                        if (canceled) {
                            return;
                        }

                        progressBar.setProgress(progress);
                        tvProgress.setText(progress + "%");
                        tvProgressPercent.setText(progress + "/" + 100);

                        // At 100 the cancel button is swapped for the update button, which starts
                        // the install flow.
                        if (progress == 100) {
                            tvCancel.setVisibility(View.GONE);
                            tvUpdate.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(long id, Exception e) {
                L.logTaggedError(TAG, "ProgressManager--> onError:" + e.toString());
            }
        });
    }


}
