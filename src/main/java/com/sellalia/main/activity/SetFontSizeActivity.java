/*
 * Lets the user choose between standard and larger text, previews the choice by resizing this
 * screen's own text, and saves it only on leaving. initData restores the saved type and scale,
 * applies the preview and checks the matching radio button. onCheckedChanged updates the index,
 * scale, type and preview image. saveAndExit, reached from the back view and the back key, stores
 * the type, hands the scale to FontScaleUtil and finishes.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.FontScaleUtil;
import com.sellalia.utils.SPUtils;

/**
 * desc:(字体大小设置)
 */
public final class SetFontSizeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private TextView titleView, backView;
    private RadioGroup radioGroup;
    private RadioButton standardButton, biggerButton;
    /**
     * Position of the checked button in radioGroup: 0 for standard, 1 for bigger.
     */
    private int currentIndex = -1;
    // BaseActivity runs initData (which checks the stored choice) before initListener sets the listener, so the first change it hears is the user's.
    private boolean isFirst = false;
    private ImageView iv_1;

    /**
     * Multiplier for the preview sizes and the value saved on exit: 1 for standard,
     * mExtraFontScale for bigger.
     */
    private float mFontScale = 1f;

    /**
     * 超大字体的额外放大倍数
     */
    private float mExtraFontScale = 1.2f;

    /**
     * 默认标准字体
     */
    private String fontSizeType = "1";

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_setfontsize);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

        // A font_size_type of "2" selects bigger, and any other value, including a missing one,
        // selects standard. The scale is read separately from fontScale, defaulting to 1.
        fontSizeType = SPUtils.getInstance(context).getString("font_size_type");
        mFontScale = app.spUtils.getFloat("fontScale", 1f);
        if (!TextUtils.isEmpty(fontSizeType) && TextUtils.equals(fontSizeType, "2")) {
            currentIndex = 1;
            iv_1.setImageResource(R.mipmap.font_bigger);
        } else {
            currentIndex = 0;
        }
        applyChangeFontScale(mFontScale);
        // Relies on the first two children of rg_tab being the standard and bigger buttons, in
        // that order.
        View childAt = radioGroup.getChildAt(currentIndex);
        if (childAt instanceof RadioButton) {
            ((RadioButton)childAt).setChecked(true);
        }
    }

    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (isFirst) {
            isFirst = false;
            return;
        }
        if (checkedId == R.id.rbtn_1) {
            iv_1.setImageResource(R.mipmap.font_standard);
            currentIndex = 0;
            mFontScale = 1f;
            fontSizeType = "1";
            applyChangeFontScale(mFontScale);
        } else if (checkedId == R.id.rbtn_2) {
            iv_1.setImageResource(R.mipmap.font_bigger);
            currentIndex = 1;
            // Bigger uses 1.2, so the preview text grows by a fifth.
            mFontScale = mExtraFontScale;
            fontSizeType = "2";
            applyChangeFontScale(mFontScale);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            saveAndExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves and returns true, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.tv_back);
        radioGroup = findViewById(R.id.rg_tab);
        standardButton = findViewById(R.id.rbtn_1);
        biggerButton = findViewById(R.id.rbtn_2);
        titleView = findViewById(R.id.tv_title);
        iv_1 = findViewById(R.id.image_1);
        titleView.setText("字体大小");
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    private void saveAndExit() {
        // Saving happens only here; the type string is stored and the scale is applied app-wide
        // through FontScaleUtil before the page closes.
        SPUtils.getInstance(context).putString("font_size_type", fontSizeType);
        FontScaleUtil.setAppFontScale(mFontScale);
        finish();
    }

    private void applyChangeFontScale(float scale) {

        // getDimension returns pixels, so sizes are set in PX after scaling; for example, a 16 px
        // content size at 1.2 becomes 19.2 px. Each call starts from the resource values, so
        // switching back and forth never compounds the scale.
        float top_title_text_size = context.getResources().getDimension(R.dimen.page_top_title_size);
        float top_content_text_size = context.getResources().getDimension(R.dimen.page_top_content_size);
        float center_default_text_size = context.getResources().getDimension(R.dimen.page_center_default_size);

        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, top_content_text_size * scale);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, top_title_text_size * scale);
        standardButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, center_default_text_size * scale);
        biggerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, center_default_text_size * scale);
    }
}
