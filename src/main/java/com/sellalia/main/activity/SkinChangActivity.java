/*
 * Lets the user switch between the default skin and a skin packaged as black.skin in assets,
 * marking the active choice with one of two check images. The "skin_style" boolean preference
 * records the choice: true, or no stored value, means the default style, and initView reads it to
 * place the check marks. The two Select handlers update the marks, store the flag and then switch
 * the skin through SkinManager.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.FileUtils;

import java.io.File;

/**
 * 描述：   黑白主题
 */

public final class SkinChangActivity extends BaseActivity {

    private TextView titleView;
    private ImageView styleOneCheck;
    private ImageView styleTwoCheck;

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        styleOneCheck = (ImageView) findViewById(R.id.iv_selected);
        styleTwoCheck = (ImageView) findViewById(R.id.iv_selected2);
        if (app.spUtils.getBoolean("skin_style", true)) {
            styleOneCheck.setVisibility(View.VISIBLE);
            styleTwoCheck.setVisibility(View.INVISIBLE);
        } else {
            styleOneCheck.setVisibility(View.INVISIBLE);
            styleTwoCheck.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initData() {
        titleView.setText("\u98ce\u683c\u5207\u6362");
    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.ql_activity_skin_chang);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinChangActivity.this.finish();
            }
        });
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * Stores true and returns SkinManager to its default theme; the View argument is not used.
     */
    public void SelectStyle(View v) {
        styleOneCheck.setVisibility(View.VISIBLE);
        styleTwoCheck.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", true);
        SkinManager.getInstance().restoreDefaultTheme();
    }

    public void SelectStyle2(View v) {
        styleTwoCheck.setVisibility(View.VISIBLE);
        styleOneCheck.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", false);
        // Copies black.skin from assets into the app's files directory on every selection, then
        // loads it from that absolute path.
        String skinFullPath = getFilesDir() + File.separator + "black.skin";
        FileUtils.copyApkFromAssets(context, "black.skin", skinFullPath);
        File f = new File(skinFullPath);
        SkinManager.getInstance().load(f.getAbsolutePath(), null);
    }

}
