/*
 * Shows a titled page whose body is the text of an asset file, with both names taken from the
 * launching intent, and can offer a button that withdraws the user's earlier privacy consent.
 * initParams reads the extras, initView binds the views and wires the optional withdraw button,
 * and initData puts the title and asset text into views that must already be bound. The consent
 * flags live in app.spUtils and are shared with the rest of the app. Confirming a withdrawal
 * clears them, then either closes this page with a login event or exits the app, depending on
 * clientId.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.widgetmodle.dialog.QlDialog;

import org.greenrobot.eventbus.EventBus;

public final class PublicLoadlocalFileActivity extends BaseActivity {

    private TextView titleView,contentView;
    /**
     * Intent extra key for the header text; a missing extra makes title null, and setText(null)
     * then shows an empty header.
     */
    public static String EXTRA_TITLE = "title";
    //文件名字
    public static String EXTRA_FILE_NAME = "fileName";

    /**
     * Starts empty but is overwritten by initParams whenever an intent exists, even with null.
     */
    private String title="";
    private String fileName="";

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.publicloadfile_activity);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if(null!=intent){
            title = intent.getStringExtra(EXTRA_TITLE);
            fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        }
    }

    @Override
    protected void initData() {
        titleView.setText(title);
        // The whole asset named by the fileName extra becomes the page body through
        // FileUtils.getFromAssets.
        contentView.setText(FileUtils.getFromAssets(this,fileName));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is added only when the app config forbids screenshots and
        // HqUtil.isSupportScreenshotsBroker also reports true for this activity; otherwise
        // screenshots stay allowed.
        if(QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()
                && HqUtil.isSupportScreenshotsBroker(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());
        contentView = findViewById(R.id.tv_content);

        // Client 61 keeps its consent under its own key yinSiXieYiAndMianZe_CAIFU, while every
        // other client uses yinSiXieYiAndMianZe; both default to false when unset.
        boolean privacyAgreed = app.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        boolean isAgreed = false;
        if (clientId == 61) {
            isAgreed = app.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
        } else {
            isAgreed = privacyAgreed;
        }

        // The withdraw button stays hidden unless the caller sets show_recall_view and the user
        // has already agreed; both default to false.
        boolean show_recall_view = getIntent().getBooleanExtra("show_recall_view", false);

        TextView tv_withdraw_exit_app = findViewById(R.id.tv_withdraw_exit_app);

        if (show_recall_view && isAgreed) {

            int contentResId     = R.string.text_withdraw_exit;
            String withdrawText;
            String title;

            // Client 49 gets its own button text and dialog wording, which match its confirm
            // action of returning to login instead of exiting the app.
            if (clientId == 49) {
                contentResId     = R.string.text_withdraw_exit_1;
                withdrawText = "撤回同意";
                title = "确定撤回同意?";
            } else {
                withdrawText = "撤回同意并退出APP";
                title = "撤回同意并退出APP,我们无法再为您服务";
            }

            tv_withdraw_exit_app.setText(withdrawText);
            tv_withdraw_exit_app.setVisibility(View.VISIBLE);

            // Effectively final copies let the click lambda capture the chosen button text and
            // dialog title.
            int finalContentResId = contentResId;
            String finalTitle = title;
            tv_withdraw_exit_app.setOnClickListener(v -> {
                QlDialog.Builder builder = new QlDialog.Builder(this, finalTitle);
                builder.setMessageColor(getResources().getColor(R.color.ql_text_main));
                builder.setPositiveTextColor(getResources().getColor(R.color.btn_blue_normal));
                builder.setNegativeTextColor(getResources().getColor(R.color.btn_blue_normal));
                builder.setPositiveText(finalContentResId);
                builder.setNegativeText(R.string.text_continue_use);
                // Confirming sets login_privacy_checked to false, plus the same per-client consent
                // key that initView read, so the agreed check fails afterwards.
                builder.setPositiveListener(() -> {
                    app.spUtils.putBooleanNew("login_privacy_checked", false);
                    if (clientId == 61) {
                        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", false);
                    } else {
                        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                    }

                    // Client 49 posts a sticky LoginEvent(3), which EventBus keeps so a subscriber
                    // registering later still receives it, and closes only this page. Other
                    // clients finish every activity below this one with the same affinity and then
                    // call app.ExitApp.
                    if (clientId == 49) {
                        EventBus.getDefault().postSticky(new LoginEvent(3));
                        finish();
                    } else {
                        finishAffinity();
                        app.ExitApp();
                    }
                });
                builder.show();
            });
        }


    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to AtyModule as a pair, both tagged with the app name
        // string.
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));

    }

    @Override
    protected void onResume() {
        super.onResume();
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
