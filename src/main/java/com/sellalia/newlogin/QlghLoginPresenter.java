/*
 * Logs into the quote server over netty and handles the result. connectHq takes the type-2
 * connection and sends the login at once if it is connected; otherwise the login is sent when
 * onHqEvent gets code 108 with event type 2. A successful 144/7 reply syncs the stock dictionary,
 * stores notice fields and may show an update dialog instead of reporting success. Failures retry
 * connectHq until failCount passes 5. Ini QSID 75 reports success on connect and swallows
 * failures.
 */
package com.sellalia.newlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.manager.StockDictManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.update.activity.UpdateApkActivity;
import com.sellalia.update.view.dialog.CommonDialog;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;

public class QlghLoginPresenter extends BasePresenterNew<IHqLoginView> {
    private static final String TAG = "QlghLoginPresenter";
    /**
     * For QSID 40001 or 3000, the login carries phone and password; other QSIDs send only
     * passport, broker id and version.
     */
    private boolean isSimpleConfig = app.mConfigInfo.getQsid() == 40001 ||app.mConfigInfo.getQsid() == 3000 ;
    private Activity activity;
    private CommonDialog dialog;
    private int failCount;
    private boolean isUpdateSkipped = false;
    private OptHqNettyNet netty;
    /**
     * Set by the type 1 constructor. Success is then reported without the dictionary sync or the
     * update check, and failures go straight to the view.
     */
    private boolean isSilent = false;


    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context) {
        super(lifecycle);
        // A non-Activity context leaves activity null, which disables the update dialog.
        if (context instanceof Activity) this.activity = (Activity) context;
        setView(view);
    }
    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context, int type){
        super(lifecycle);
        if (context instanceof Activity) this.activity = (Activity) context;
        if (type == 1){
            isSilent = true;
        }
        setView(view);

    }
    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context, Activity activity){
        super(lifecycle);
        this.activity = activity;
        setView(view);
    }

    @Override
    public void onHqEvent(int code, int arg1, int arg2, int arg3, Object object, LiveEventBusInfo event) {
        if(code == 108 && event.type == 2) {
            if(app.getQSIDFromMIniFile() == 75) {
                getView().hqLoginSuccess();
            }
            buildLoginInfo();
        }else if(code == 109) {
            if (isUpdateSkipped) {
                return;
            }
            onLoginFailed("行情连接失败!");
        }else if(code == 102) {
            String msg = "行情返回结果出错";
            L.i(TAG, msg);
            if(arg1 == 144 && arg2 == 7) {
                if(object instanceof String) {
                    msg = (String) object;
                }
                onLoginFailed(msg);
            }
        }else if(code == 100 && event.type == 2) {
            if(arg1 == 144 && arg2 == 7) {
                L.i(TAG, "行情登录成功");
                if (isSilent){
                    getView().hqLoginSuccess();
                    return;
                }
                StockDictManager.getInstance().syncDictionary();
                if(object instanceof MDBF) {
                    MDBF mdbf = (MDBF) object;
                    app.notificationMsg = mdbf.getString(38);
                    app.fieldPMDTxt = mdbf.getString(74);

                    String packageUrl = mdbf.getString(46);
                    L.i(TAG, "版本更新地址:" + packageUrl);
                    // When an update is offered, success is not reported here. It comes only from
                    // the dialog's cancel button.
                    if(!TextUtils.isEmpty(packageUrl) && !app.isSdk && !isUpdateSkipped && activity != null) {
                        getView().removeHqPresenter();
                        String packageInfo = mdbf.getString(28);
                        app.isUpdate = true;
                        showUpdateDialog("提示", packageInfo, packageUrl, activity);
                        return;
                    }
                }
                if (app.getQSIDFromMIniFile() != 75) {
                    getView().hqLoginSuccess();
                }
            }
        }
    }

    private void buildLoginInfo() {
        UserInfo userInfo = null;
        if (getView() != null){
             userInfo = getView().getUserInfo();
        }
        HqLoginInfo info = new HqLoginInfo();
        if(isSimpleConfig) {
            // Credentials come from the view's UserInfo, or failing that from the router's
            // QqZhhtService. If neither exists, phone and password stay unset.
            if (userInfo != null){
                info.phone = userInfo.phone;
                info.password = userInfo.password;
            }else {
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService())
                        .ifPresent(new HqLoginConsumer(info));
            }
        }
        info.passport = app.passport;
        app.spUtils.putString("sjtxz",info.passport);
        info.qsdm = app.mConfigInfo.getQsid();
        info.version = app.ql_version;
        GlobalNetProcess.sendHqLogin(netty,info);
    }

    /**
     * 连接行情
     */

    public void connectHq(){
        // If the connection is not up, no login is sent here. It follows from onHqEvent once the
        // default hq net reports code 108.
        netty = (OptHqNettyNet) NettyManager.getInstance().getHqNetByType(2);
        if (netty != null && netty.isConnected()) {
            if(app.getQSIDFromMIniFile() == 75) {
                getView().hqLoginSuccess();
            }
            buildLoginInfo();
        }else {
            netty = NettyManager.getInstance().getHqNet();
        }
    }

    private void onLoginFailed(String msg) {
        L.i(TAG, msg);
        if (app.getQSIDFromMIniFile() == 75) {
            return;
        }
        if (!isUpdateSkipped && !isSilent) {
            // The post-increment allows six retries (counts 0 to 5), so the seventh failure
            // reaches the view.
            if (failCount++ > 5) {
                getView().hqLoginFail(msg);
                return;
            }
            connectHq();
        } else {
            getView().hqLoginFail(msg);
        }
    }

    public void showUpdateDialog(String title, final String content, final String url, Activity activity) {
        // A forced update passes a null neutral name, so no cancel button is offered.
        final boolean forceUpdata = content.contains(activity.getString(R.string.force_updata));
        String neutralName = null;
        if (!forceUpdata) {
            neutralName = "取消";
        }
        // Dismisses an earlier dialog so that repeated logins do not stack dialogs.
        if(dialog != null) {
            dialog.dismiss();
        }
        dialog = new CommonDialog(activity, title, content, "确定", neutralName);
        dialog.setDialogListener(new CommonDialog.OnDialogListener() {
            @Override
            public void onPositive(View v, DialogInterface dialog, int which) {
                // Only http(s) URLs ending in ".apk" start the download, with request code 100.
                // Other URLs just close the dialog.
                if (url.startsWith("http") && url.endsWith(".apk")) {
                    Intent intent = new Intent(activity, UpdateApkActivity.class);
                    intent.putExtra("download_apk_url", url);
                    intent.putExtra("isForceUpdata", forceUpdata);
                    activity.startActivityForResult(intent, 100);
                }
                dialog.dismiss();
            }

            @Override
            public void onNegative(View v, DialogInterface dialog, int which) {
                getView().hqLoginSuccess();
                dialog.dismiss();
                QlMobileApp.getInstance().isUpdate = false;
            }
        });
        dialog.show();
    }
}
