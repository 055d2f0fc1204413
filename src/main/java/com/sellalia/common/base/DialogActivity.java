/*
 * Dialog-sized activity that shows the intent's message extra with an OK button that finishes it,
 * and sets FLAG_SECURE when both screenshot checks pass. While resumed it is in the skin library's
 * foreground set and reported to AtyModule under the app name; onPause removes it and reports the
 * pause.
 */
package com.sellalia.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.HqUtil;

/**
 * Shows the "message" extra of the intent in a dialog-styled activity.
 */

public final class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it sits here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full width, with height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_dialog_view);
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            if (HqUtil.isSupportScreenshotsBroker(this)) {//券商支持截图才禁止
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
            }
        }

        TextView textView = findViewById(R.id.txt_dialog_message);
        // A missing extra yields null, and the text view then shows nothing.
        textView.setText(getIntent().getStringExtra("message"));
        findViewById(R.id.txt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SkinBaseFragmentActivity.foregroundActivities.remove(this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));

    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.foregroundActivities.add(this);
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));

    }
}
